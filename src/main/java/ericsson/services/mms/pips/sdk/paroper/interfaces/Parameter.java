/*
 * Declares a named parameter that holds a value and an ordered list of ParameterOperation steps,
 * which can be counted, read by index, run together or rendered as Java source.
 */
package ericsson.services.mms.pips.sdk.paroper.interfaces;

import cmg.stdapp.formatter.xml2java.JavaFormatterRenderer;

import ericsson.services.mms.pips.sdk.paroper.exceptions.ExecutionException;
import ericsson.services.mms.pips.sdk.paroper.exceptions.PassedParameterException;

import java.util.Map;

/**
 * A named value and the operations that turn it, in order.
 */
public interface Parameter {

	void addOperation(ParameterOperation operation);

	void removeOperation(ParameterOperation operation) throws PassedParameterException;

	void setName(String name);

	String getName();

	/**
	 * Runs the steps on incommingValue; collection carries the group's other values for steps that
	 * read them, and failures surface as ExecutionException.
	 */
	Object executeOperations(Map<String, Object> collection, Object incommingValue) throws ExecutionException;

	Object getValue();

	void setValue(Object value);

	int countOperations();

	ParameterOperation getOperation(int index);

	void toJava(JavaFormatterRenderer ren);
}
