package ericsson.services.mms.pips.sdk.paroper.interfaces;

import cmg.stdapp.formatter.xml2java.JavaFormatterRenderer;

import ericsson.services.mms.pips.sdk.paroper.exceptions.DuplicateException;
import ericsson.services.mms.pips.sdk.paroper.exceptions.ExecutionException;

import java.util.Map;
import java.util.logging.Logger;

/**
 * A named set of parameters, each unique by name, run together on one collection of values.
 */
public interface ParameterGroup {

	void setGroupName(String name);

	String getGroupName();

	void addParameter(Parameter parameter) throws DuplicateException;

	Parameter getParameter(String parameterName);

	Map<String, Object> executeOperations(Map<String, Object> collection) throws ExecutionException;

	Map<String, Object> executeOperations(Map<String, Object> collection, Logger pLogger) throws ExecutionException;

	/**
	 * @return the index of the first name that is not in the group, or -1 when all are
	 */
	int containsParameters(String[] parameterList);

	void toJava(JavaFormatterRenderer ren);
}
