/*
 * Stand-in for the rating engine's time based rating task (outside code, not served), written from
 * its caller cmg.stdapp.ere.EREPool: the task that grants a duration across tariff changes.
 */
package com.ericsson.ere.dataset.task;

import ericsson.ere.exception.RatingException;
import ericsson.ere.management.RatingPlan;
import ericsson.ere.trace.RatingTraceInterface;

import java.util.Calendar;

/**
 * Grants seconds from the used duration (the quantity) on, priced per second by the tariff in
 * effect at each moment, until maxDuration seconds are granted or maxCost would be passed. With
 * no maxDuration (below 0) the grant ends at the next tariff change.
 */
public class TimeBasedTask extends TreeTask {
	private long totalDuration;
	private Long tariffTimeChange;

	/** Seconds granted by the last rating. */
	public long getTotalDuration() {
		return totalDuration;
	}

	/** Time (milliseconds since the epoch) of the first tariff change within the grant, or null. */
	public Long getTariffTimeChange() {
		return tariffTimeChange;
	}

	@Override
	public void rate(RatingPlan plan, String service, Calendar start, long quantity, double maxCost, long maxDuration,
			RatingTraceInterface trace) throws RatingException {
		cost = 0;
		totalDuration = 0;
		tariffTimeChange = null;
		double spent = 0;
		long time = start.getTimeInMillis() + quantity * 1000;
		while (maxDuration < 0 || totalDuration < maxDuration) {
			RatingPlan.Tariff tariff = plan.getTariff(service, time);
			long toEnd = tariff.millisToEnd(time);
			long piece = toEnd == Long.MAX_VALUE ? Long.MAX_VALUE : (toEnd + 999) / 1000;
			if (maxDuration >= 0) {
				piece = Math.min(piece, maxDuration - totalDuration);
			}
			double unitPrice = tariff.getUnitPrice();
			if (maxCost >= 0 && unitPrice > 0) {
				long affordable = (long) Math.floor((maxCost - spent) / unitPrice + 1e-9);
				if (affordable < piece) {
					piece = affordable;
					maxDuration = totalDuration + piece;
				}
			}
			if (piece == Long.MAX_VALUE) {
				throw new RatingException(RatingException.OVER_LIMIT, "Neither a max duration nor a max cost limits the grant");
			}
			if (tariffTimeChange == null && totalDuration > 0 && piece > 0) {
				tariffTimeChange = time;
			}
			spent += piece * unitPrice;
			totalDuration += piece;
			time += piece * 1000;
			trace(trace, piece + " s at " + tariff);
			if (maxDuration < 0) {
				break;
			}
		}
		cost = round(spent);
		trace(trace, "Granted " + totalDuration + " s from " + quantity + " s on, costing " + cost);
	}
}
