/*
 * Stand-in for the rating engine's default data set (outside code, not served), written from its
 * caller cmg.stdapp.ere.EREPool.
 */
package com.ericsson.ere.dataset;

import com.ericsson.ere.dataset.task.TreeTask;
import com.ericsson.ere.trace.TraceTreeInfo;

import ericsson.ere.management.RatingPlan;
import ericsson.ere.trace.RatingTraceInterface;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/** A data set that reads its values from, and writes its results to, the value map it is handed. */
public abstract class DefaultDataSet implements DataSet {
	protected Map<Object, Object> valueMap = new HashMap<Object, Object>();
	protected final TreeTask treeTask;

	protected DefaultDataSet(TreeTask treeTask) {
		this.treeTask = treeTask;
	}

	public void setValueMap(Map<Object, Object> valueMap) {
		this.valueMap = valueMap;
	}

	public TreeTask getTreeTask() {
		return treeTask;
	}

	public void execute(RatingPlan plan, Calendar time) throws Exception {
		execute(plan, time, null);
	}

	public TraceTreeInfo executeWithTrace(RatingPlan plan, Calendar time) {
		final TraceTreeInfo info = new TraceTreeInfo();
		try {
			execute(plan, time, new RatingTraceInterface() {
				public void print(String msg) {
					info.add(msg);
				}

				public void println(String msg) {
					info.add(msg);
				}
			});
		} catch (Exception e) {
			info.getStructure().setException(e);
		}
		return info;
	}

	protected abstract void execute(RatingPlan plan, Calendar time, RatingTraceInterface trace) throws Exception;
}
