/*
 * Stand-in for the rating engine's service (outside code, not served), written from its caller
 * cmg.stdapp.ere.EREPool: one <service> of the manager file.
 */
package ericsson.ere.management;

import com.ericsson.ere.dataset.DataSet;
import com.ericsson.ere.dataset.task.TimeBasedTask;
import com.ericsson.ere.dataset.task.TreeTask;

import ericsson.ere.RatingData;

/**
 * A rated service: it rates duration (seconds) or volume, read from its quantity field, and holds
 * its rating data (when it has fields) and its data set (when it has one).
 */
public class Service {
	private final String name;
	private final boolean timeBased;
	private final String quantityName;
	private final ClassRepository classRepository = new ClassRepository();
	private RatingData ratingData;
	private DataSet dataSet;

	public Service(String name, boolean timeBased, String quantityName) {
		this.name = name;
		this.timeBased = timeBased;
		this.quantityName = quantityName;
	}

	public String getName() {
		return name;
	}

	/** Name of the field or event value that holds the used duration or the volume; null for none. */
	public String getQuantityName() {
		return quantityName;
	}

	/** A new task that rates this service: time based for duration, plain for volume. */
	public TreeTask createTask() {
		return timeBased ? new TimeBasedTask() : new TreeTask();
	}

	public ClassRepository getClassRepository() {
		return classRepository;
	}

	public RatingData getRatingData() {
		return ratingData;
	}

	public void setRatingData(RatingData ratingData) {
		this.ratingData = ratingData;
	}

	public DataSet getDataSet() {
		return dataSet;
	}

	public void setDataSet(DataSet dataSet) {
		this.dataSet = dataSet;
	}

	@Override
	public String toString() {
		return name;
	}
}
