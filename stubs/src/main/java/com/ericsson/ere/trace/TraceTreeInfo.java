/*
 * Stand-in for the rating engine's trace of a data set execution (outside code, not served),
 * written from its caller cmg.stdapp.ere.EREPool.
 */
package com.ericsson.ere.trace;

import java.util.ArrayList;
import java.util.List;

/** The steps of one execution and the failure that ended it, if any. */
public class TraceTreeInfo {
	private final List<String> lines = new ArrayList<String>();
	private final Structure structure = new Structure();

	public void add(String line) {
		lines.add(line);
	}

	public Structure getStructure() {
		return structure;
	}

	/** The steps, one a line, each indented by the given number of tabs. */
	public String getTraceAsString(int indent) {
		StringBuilder text = new StringBuilder();
		for (String line : lines) {
			for (int i = 0; i < indent; i++) {
				text.append('\t');
			}
			text.append(line).append('\n');
		}
		if (structure.exception != null) {
			text.append(structure.exception).append('\n');
		}
		return text.toString();
	}

	/** The outcome of the execution. */
	public static class Structure {
		private Throwable exception;

		public Throwable getException() {
			return exception;
		}

		public void setException(Throwable exception) {
			this.exception = exception;
		}
	}
}
