/*
 * Stand-in for the rating engine's rating data (outside code, not served), written from its caller
 * cmg.stdapp.ere.EREPool: the fields of a service, by name, and the rating of their values.
 */
package ericsson.ere;

import com.ericsson.ere.dataset.task.TimeBasedTask;
import com.ericsson.ere.dataset.task.TreeTask;

import ericsson.ere.defs.EreDefs;
import ericsson.ere.defs.FieldDefinition;
import ericsson.ere.exception.RatingException;
import ericsson.ere.management.DateUtil;
import ericsson.ere.management.RatingPlan;
import ericsson.ere.management.Service;
import ericsson.ere.management.ServiceProvider;
import ericsson.ere.trace.RatingTraceInterface;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;

/**
 * After rate, totalCost holds the cost; for a duration service accumulatedDuration is the used
 * duration read from the quantity field and currentDuration the duration reached with the grant.
 * A field named TariffTimeChange receives the time of a tariff change within the grant.
 */
public class RatingData extends Hashtable<String, RatingDataField> {
	private static final long serialVersionUID = 1L;
	static final String TARIFF_TIME_CHANGE = "TariffTimeChange";

	public double totalCost;
	public long currentDuration;
	public long accumulatedDuration;

	private final transient Service service;
	private transient RatingTraceInterface trace;

	public RatingData(Service service) {
		this.service = service;
		for (FieldDefinition definition : service.getClassRepository().getFieldDefinitions()) {
			put(definition.getName(), new RatingDataField(definition.getName(), definition.getType()));
		}
	}

	public RatingDataField getRatingDataFieldByName(String name) {
		return get(name);
	}

	public void setTrace(RatingTraceInterface trace) {
		this.trace = trace;
	}

	/** Clears the values, the results and the trace. */
	public void reset() {
		for (RatingDataField field : values()) {
			field.reset();
		}
		totalCost = 0;
		currentDuration = 0;
		accumulatedDuration = 0;
		trace = null;
	}

	/**
	 * Rates the service at the date (yyyyMMdd'T'HHmmssSSS) with the plan: a volume is priced, a
	 * duration is granted from the used one on, up to maxDuration seconds and to maxCost
	 * ("unscaled:scale[:currency]").
	 */
	public void rate(ServiceProvider provider, RatingPlan plan, String date, String maxDuration, String maxCost)
			throws RatingException {
		Calendar start;
		try {
			start = DateUtil.stringToCalendar(date);
		} catch (ParseException e) {
			throw new RatingException(RatingException.BAD_INPUT, "Date can not be interpreted " + date);
		}
		if (trace != null) {
			trace.println("Rating " + service + " with " + provider + "/" + plan + " at " + date);
		}
		RatingDataField quantityField = service.getQuantityName() == null ? null : get(service.getQuantityName());
		long quantity = TreeTask.parseQuantity(quantityField == null ? null : String.join("#", quantityField.getValueArray()));
		TreeTask task = service.createTask();
		task.rate(plan, service.getName(), start, quantity, EreDefs.monetaryUnitStringToDouble(maxCost),
				Long.parseLong(maxDuration), trace);
		totalCost = task.getCost();
		if (task instanceof TimeBasedTask) {
			TimeBasedTask timeTask = (TimeBasedTask) task;
			accumulatedDuration = quantity;
			currentDuration = quantity + timeTask.getTotalDuration();
			RatingDataField change = get(TARIFF_TIME_CHANGE);
			if (change != null && timeTask.getTariffTimeChange() != null) {
				change.setValues(change.getType(), new String[] { DateUtil.format(new Date(timeTask.getTariffTimeChange())) });
			}
		}
	}
}
