/*
 * Stand-in for the rating engine's rating data set (outside code, not served), written from its
 * caller cmg.stdapp.ere.EREPool: the <dataSet/> of a service in the manager file.
 */
package com.ericsson.ere.dataset;

import com.ericsson.ere.dataset.task.TimeBasedTask;
import com.ericsson.ere.dataset.task.TreeTask;
import com.ericsson.ere.math.RatingDecimal;

import ericsson.ere.management.DateUtil;
import ericsson.ere.management.RatingPlan;
import ericsson.ere.management.Service;
import ericsson.ere.trace.RatingTraceInterface;

import java.util.Calendar;
import java.util.Date;

/**
 * Rates the service's quantity, read from the value map, with the tree task of the service. A
 * duration grant is bounded by the max cost and by the duration to the next time switch where they
 * are set, and puts TariffTimeChange (a tariff change within the grant, or null) into the map.
 */
public class RatingDataSet extends DefaultDataSet {
	private static final String TARIFF_TIME_CHANGE = "TariffTimeChange";

	private final Service service;
	private RatingDecimal maxCost;
	private long durationToNextTimeSwitch = -1;
	private RatingDecimal cost = new RatingDecimal(0);

	public RatingDataSet(Service service) {
		super(service.createTask());
		this.service = service;
	}

	public void setMaxCost(RatingDecimal maxCost) {
		this.maxCost = maxCost;
	}

	public void setDurationToNextTimeSwitch(long seconds) {
		this.durationToNextTimeSwitch = seconds;
	}

	public RatingDecimal getCost() {
		return cost;
	}

	@Override
	protected void execute(RatingPlan plan, Calendar time, RatingTraceInterface trace) throws Exception {
		cost = new RatingDecimal(0);
		Object quantity = service.getQuantityName() == null ? null : valueMap.get(service.getQuantityName());
		if (trace != null) {
			trace.println("Rating " + service + " with " + plan + " at " + DateUtil.format(time.getTime()));
		}
		treeTask.rate(plan, service.getName(), time, TreeTask.parseQuantity(quantity),
				maxCost == null ? -1 : maxCost.doubleValue(), durationToNextTimeSwitch, trace);
		cost = new RatingDecimal(treeTask.getCost());
		if (treeTask instanceof TimeBasedTask) {
			Long change = ((TimeBasedTask) treeTask).getTariffTimeChange();
			valueMap.put(TARIFF_TIME_CHANGE, change == null ? null : DateUtil.format(new Date(change)));
		}
	}
}
