/*
 * Base class for parameter operations that are configured from a DOM node. init keeps the node and
 * walks up from it, the node itself included, to the first "Parameter" element and takes its name
 * attribute. The two-argument execute ignores the collection and calls the single-argument
 * execute, which this class does not define. The throw_ helpers always throw an InitException
 * whose message starts with operationName. toJava writes only a placeholder comment, and escape
 * turns text into the body of a Java string literal.
 */
package ericsson.services.mms.pips.sdk.paroper.holders;

import cmg.stdapp.formatter.xml2java.JavaFormatterRenderer;

import ericsson.services.mms.pips.sdk.paroper.exceptions.ExecutionException;
import ericsson.services.mms.pips.sdk.paroper.exceptions.InitException;
import ericsson.services.mms.pips.sdk.paroper.interfaces.ParameterOperation;

import java.util.List;
import java.util.Map;

import org.w3c.dom.Node;

public abstract class AbstractBaseOperation implements ParameterOperation {
	/**
	 * Used as the message prefix by the throw_ helpers until setName replaces it.
	 */
	protected String operationName = "Operation name is missing. ";
	protected Node node;
	protected String paramName;
	
	@Override
	public void init(Node config) throws InitException {
		node = config;
		Node tmpNode = node;
		// Walk up to the enclosing <Parameter> element to pick up its name
		while (tmpNode != null && paramName == null) {
			if ("Parameter".equals(tmpNode.getNodeName())) {
				paramName = tmpNode.getAttributes().getNamedItem("name").getNodeValue();
			} else {
				tmpNode = tmpNode.getParentNode();
			}
		}
	}

	@Override
	public void setName(String name) {
		this.operationName = name;

	}

	@Override
	public String getName() {
		return operationName;
	}

	public Object executeOperations(List<ParameterOperation> operations, Object value, Map<String, Object> collection) throws ExecutionException {
		// Each operation gets the previous one's output. With an empty list the input value comes
		// back unchanged.
		for (ParameterOperation operation : operations) {
			value = operation.execute(value, collection);
		}
		return value;
	}
	
	/**
	 * Ignores the collection and delegates to the single-argument execute method.
	 */
	@Override
	public Object execute(Object value, Map<String, Object> collection)
			throws ExecutionException {
		return execute(value);
	}
	
	public void throw_MissingAttributeException (String tag, String attribute, String attributeValue)throws InitException {
		throw new InitException(operationName + " : Attribute '" + attribute + "' in tag <" + tag + "> is missing or contains incorrect value = " + attributeValue + ".");
	}
	
	public void throw_ToManyTagsException (String tag)throws InitException {
		throw new InitException(operationName + " : Too many <" + tag + "> found. Expected only one.");
	}
	
	public void throw_ToManyOrNoneTagException(String tag) throws InitException {
		throw new InitException(operationName + " : Too many or missing <" + tag + ">. Expected only one.");
	}

	@Override
	public void toJava(JavaFormatterRenderer ren) {
		ren.println("//FIXME No java conversion has been implemented for " + getName());
	}

	public static String escape(String str) {
		// Backslashes are doubled first so that the backslashes added by the later replacements
		// are not doubled again; for example a"b becomes a\"b.
		return str.replace("\\","\\\\")
			.replace("\"", "\\\"")
			.replace("\n","\\n")
			.replace("\r","\\r")
			.replace("\t","\\t");
	}
}
