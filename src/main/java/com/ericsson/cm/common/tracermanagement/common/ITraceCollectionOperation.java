package com.ericsson.cm.common.tracermanagement.common;

/**
 * A trace collection command or event of the tracer: it names the operation that it asks for
 * or answers.
 */
public interface ITraceCollectionOperation {

	/** The trace collection operations. */
	enum OperationType {
		EXPORT_TC,
		GET_MAX_ALL_FOR_IMPORT,
		IMPORT_TC,
		DELETE_ALL_TC,
		GET_DEFAULT_COPY_NAME,
		COPY_TC,
		DELETE_TC
	}

	OperationType getSupportedOperation();
}
