package com.ericsson.cm.common.performancemonitor;

import java.io.Serializable;

/**
 * A series of a monitoring program: the counter that it shows, with the expression of a custom
 * counter, and its new value: 0 to stop the series, another value to start it.
 */
public class NameToSeriesVO implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String myName;

	private final String myExpression;

	private final Integer myNewValue;

	public NameToSeriesVO(String aName, String aExpression, Integer aNewValue) {
		myName = aName;
		myExpression = aExpression;
		myNewValue = aNewValue;
	}

	public String getName() {
		return myName;
	}

	public String getExpression() {
		return myExpression;
	}

	public Integer getNewValue() {
		return myNewValue;
	}
}
