/*
 * Stand-in for the rating engine's rating plan (outside code, not served), written from its caller
 * cmg.stdapp.ere.EREPool: one <ratingPlan> of a service provider in the manager file.
 */
package ericsson.ere.management;

import ericsson.ere.exception.RatingException;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/** A rating plan: the tariffs of its services, each for a time of day window. */
public class RatingPlan {
	private static final long DAY = 24L * 3600 * 1000;

	private final String name;
	private final List<Tariff> tariffs = new ArrayList<Tariff>();

	public RatingPlan(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void addTariff(Tariff tariff) {
		tariffs.add(tariff);
	}

	/** The tariff of the service in effect at the time (milliseconds since the epoch). */
	public Tariff getTariff(String service, long time) throws RatingException {
		long ofDay = millisOfDay(time);
		for (Tariff tariff : tariffs) {
			if (tariff.service.equals(service) && tariff.covers(ofDay)) {
				return tariff;
			}
		}
		throw new RatingException(RatingException.NO_TARIFF, "No tariff for service " + service + " in rating plan "
				+ name + " at " + DateUtil.format(new Date(time)));
	}

	static long millisOfDay(long time) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(time);
		return ((calendar.get(Calendar.HOUR_OF_DAY) * 60L + calendar.get(Calendar.MINUTE)) * 60
				+ calendar.get(Calendar.SECOND)) * 1000 + calendar.get(Calendar.MILLISECOND);
	}

	@Override
	public String toString() {
		return name;
	}

	/** A price per unit ("per" seconds or volume units) in the window [from, to) of the day; from equal to to is the whole day. */
	public static class Tariff {
		final String service;
		final long from;
		final long to;
		final double price;
		final long per;

		/** from and to are "HH:mm". */
		public Tariff(String service, String from, String to, double price, long per) {
			this.service = service;
			this.from = toMillis(from);
			this.to = toMillis(to);
			this.price = price;
			this.per = per;
		}

		private static long toMillis(String hhmm) {
			String[] parts = hhmm.split(":");
			return (Long.parseLong(parts[0].trim()) * 60 + Long.parseLong(parts[1].trim())) * 60 * 1000;
		}

		boolean covers(long ofDay) {
			return from == to || (from < to ? ofDay >= from && ofDay < to : ofDay >= from || ofDay < to);
		}

		/** The price of one second or one volume unit. */
		public double getUnitPrice() {
			return price / per;
		}

		/** Milliseconds from the time until this tariff's window ends, Long.MAX_VALUE for a whole day tariff. */
		public long millisToEnd(long time) {
			return from == to ? Long.MAX_VALUE : ((to - millisOfDay(time)) % DAY + DAY) % DAY;
		}

		@Override
		public String toString() {
			return service + " " + price + " per " + per;
		}
	}
}
