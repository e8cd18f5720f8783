package com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.diameter.common;

import java.io.Serializable;
import java.util.List;

/**
 * A map event value that was joined from several AVPs, together with the separators it was joined
 * with, so that it can be split again.
 */
public class AvpValue implements Serializable {
	private static final long serialVersionUID = -3117430385125563330L;

	private final Object value;

	private final List<String> seperators;

	public AvpValue(Object value, List<String> seperators) {
		this.value = value;
		this.seperators = seperators;
	}

	public Object getValue() {
		return value;
	}

	public List<String> getSeperators() {
		return seperators;
	}

	@Override
	public String toString() {
		return String.valueOf(value);
	}
}
