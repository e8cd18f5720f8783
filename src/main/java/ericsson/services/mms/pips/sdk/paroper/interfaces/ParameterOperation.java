package ericsson.services.mms.pips.sdk.paroper.interfaces;

import cmg.stdapp.formatter.xml2java.JavaFormatterRenderer;

import ericsson.services.mms.pips.sdk.paroper.exceptions.ExecutionException;
import ericsson.services.mms.pips.sdk.paroper.exceptions.InitException;

import java.util.Map;

import org.w3c.dom.Node;

/**
 * One step of a parameter: configured once from its XML element, then run on the value that the
 * step before it gave.
 */
public interface ParameterOperation {

	void init(Node config) throws InitException;

	void setName(String name);

	String getName();

	Object execute(Object value) throws ExecutionException;

	/**
	 * @param collection the values of the whole parameter group, for operations that read others
	 */
	Object execute(Object value, Map<String, Object> collection) throws ExecutionException;

	/**
	 * Renders the operation as Java source that works on resultMap.
	 */
	void toJava(JavaFormatterRenderer ren);
}
