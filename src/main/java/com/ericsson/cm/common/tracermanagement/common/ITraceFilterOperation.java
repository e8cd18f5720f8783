package com.ericsson.cm.common.tracermanagement.common;

/**
 * A trace filter command or event of the tracer: it names the operation that it asks for or answers.
 */
public interface ITraceFilterOperation {

	/** The trace filter operations. */
	enum OperationType {
		GET_ALL_FILTER__NAMES,
		GET_ACTIVE_FILTERS,
		LOAD_FILTER,
		SAVE_FILTER,
		DELETE_FILTER,
		UPDATE_FILTER,
		START_FILTER,
		STOP_FILTER,
		AUTO_STOP
	}

	OperationType getSupportedOperation();
}
