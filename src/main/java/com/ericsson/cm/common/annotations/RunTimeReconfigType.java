package com.ericsson.cm.common.annotations;

/**
 * What a change of a configuration at run time takes, from the least to the most severe.
 */
public enum RunTimeReconfigType {
	NoEffect,
	ConfigRestart;

	public boolean hasHigherSeverity(RunTimeReconfigType anOther) {
		return compareTo(anOther) > 0;
	}
}
