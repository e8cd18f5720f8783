/*
 * Stand-in for the rating engine's data set (outside code, not served), written from its caller
 * cmg.stdapp.ere.EREPool.
 */
package com.ericsson.ere.dataset;

import com.ericsson.ere.dataset.task.TreeTask;
import com.ericsson.ere.trace.TraceTreeInfo;

import ericsson.ere.management.RatingPlan;

import java.util.Calendar;

/** Rates the values of its value map with a rating plan at a time. */
public interface DataSet {
	TreeTask getTreeTask();

	void execute(RatingPlan plan, Calendar time) throws Exception;

	/** Executes while tracing; a failure is kept in the trace's structure, not thrown. */
	TraceTreeInfo executeWithTrace(RatingPlan plan, Calendar time);
}
