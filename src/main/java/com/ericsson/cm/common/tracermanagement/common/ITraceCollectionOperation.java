package com.ericsson.cm.common.tracermanagement.common;

/**
 * A trace collection command or event of the tracer: it names the operation that it asks for or answers.
 */
public interface ITraceCollectionOperation {

	/** The trace collection operations. */
	enum OperationType {
		EXPORT_TC,
	}

	OperationType getSupportedOperation();
}
