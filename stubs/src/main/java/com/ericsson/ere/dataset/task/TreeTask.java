/*
 * Stand-in for the rating engine's rating task (outside code, not served), written from its caller
 * cmg.stdapp.ere.EREPool: the task that rates a volume.
 */
package com.ericsson.ere.dataset.task;

import ericsson.ere.exception.RatingException;
import ericsson.ere.management.RatingPlan;
import ericsson.ere.trace.RatingTraceInterface;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Calendar;

/** Prices a quantity with the tariff in effect at the start; the cost may not pass a max cost (none when below 0). */
public class TreeTask {
	protected double cost;

	public double getCost() {
		return cost;
	}

	public void rate(RatingPlan plan, String service, Calendar start, long quantity, double maxCost, long maxDuration,
			RatingTraceInterface trace) throws RatingException {
		RatingPlan.Tariff tariff = plan.getTariff(service, start.getTimeInMillis());
		cost = round(quantity * tariff.getUnitPrice());
		trace(trace, "Volume " + quantity + " at " + tariff + " costs " + cost);
		if (maxCost >= 0 && cost > maxCost) {
			throw new RatingException(RatingException.OVER_LIMIT, "Cost " + cost + " exceeds max cost " + maxCost);
		}
	}

	/** A quantity as text: a number, or several joined by '#' (envelopes) that add up; none is 0. */
	public static long parseQuantity(Object value) throws RatingException {
		long sum = 0;
		if (value != null && !value.toString().isEmpty()) {
			try {
				for (String part : value.toString().split("#")) {
					sum += Long.parseLong(part.trim());
				}
			} catch (NumberFormatException e) {
				throw new RatingException(RatingException.BAD_INPUT, "Quantity can not be interpreted " + value);
			}
		}
		return sum;
	}

	protected static double round(double amount) {
		return BigDecimal.valueOf(amount).setScale(6, RoundingMode.HALF_UP).doubleValue();
	}

	protected static void trace(RatingTraceInterface trace, String msg) {
		if (trace != null) {
			trace.println(msg);
		}
	}
}
