/*
 * Stand-in for the rating engine's service provider (outside code, not served), written from its
 * caller cmg.stdapp.ere.EREPool: one <serviceProvider> of the manager file.
 */
package ericsson.ere.management;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/** A service provider and its rating plans, by name. */
public class ServiceProvider {
	private final String name;
	private final Map<String, RatingPlan> ratingPlans = new LinkedHashMap<String, RatingPlan>();

	public ServiceProvider(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void addRatingPlan(RatingPlan plan) {
		ratingPlans.put(plan.getName(), plan);
	}

	public RatingPlan getRatingPlan(String planName) {
		return ratingPlans.get(planName);
	}

	public Collection<RatingPlan> getRatingPlans() {
		return ratingPlans.values();
	}

	@Override
	public String toString() {
		return name;
	}
}
