/*
 * Groups parameters in a HashMap keyed by parameter name and rejects a second parameter with the
 * same name. executeOperations runs each parameter's operation chain. The value from the
 * collection under the parameter's name is the starting value, and the results are gathered into a
 * new map. When one parameter fails, its result is the string "EXECUTION_FAILED", the error is
 * logged, and the other parameters still run. toJava writes, for each parameter, generated code
 * that copies the input value and then wraps the parameter's own generated code in try/catch.
 */
package ericsson.services.mms.pips.sdk.paroper.holders;

import cmg.stdapp.formatter.xml2java.JavaFormatterRenderer;

import ericsson.services.mms.pips.sdk.paroper.exceptions.DuplicateException;
import ericsson.services.mms.pips.sdk.paroper.exceptions.ExecutionException;
import ericsson.services.mms.pips.sdk.paroper.interfaces.Parameter;
import ericsson.services.mms.pips.sdk.paroper.interfaces.ParameterGroup;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

/**
 * BasicParameterGroup is the generic parameter-group implementation, holding its parameters by name. */ 
public class BasicParameterGroup implements ParameterGroup {
	private Map<String, Parameter> parameters;
	private String groupName = "defaultname";
	/**
	 * Keeps each parameter's value as it was when the parameter was added, under the same key as
	 * parameters.
	 */
	private Map<String, Object> defaultParameterValues; 

	public BasicParameterGroup() {
		parameters = new HashMap<String, Parameter>();
		defaultParameterValues = new HashMap<String, Object>();
	}

	@Override
	public void setGroupName(String name)
    {
		this.groupName = name;
	}
	
	@Override
	public String getGroupName() {
		return this.groupName;
	}

	/**
	 * Only one parameter with the exact same name is allowed in the group. */
	@Override
	public void addParameter(Parameter parameter) throws DuplicateException {
		// Parameters are matched by name only, so two different objects with one name still clash.
		if (parameters.containsKey(parameter.getName())) {
			throw new DuplicateException("Parameter '" + parameter.getName() + "' already exist in the group.");
		}

		parameters.put(parameter.getName(), parameter);
		defaultParameterValues.put(parameter.getName(), parameter.getValue());
	}

	@Override
	public Parameter getParameter(String parameterName) {
		return parameters.get(parameterName);
	}

	/**
	 * Perform all operations connected to the parameter group. */
	@Override
	public Map<String, Object> executeOperations(Map<String, Object> collection) 
	throws ExecutionException {
        // Uses the "business.logic.formatter" logger.
        return executeOperations(collection, getLogger());
    }
	
	@Override
	public Map<String, Object> executeOperations(
			Map<String, Object> collection, Logger pLogger) 
	throws ExecutionException {
		// HashMap gives no fixed order, so parameters do not run in the order they were added.
		Set<String> keys = parameters.keySet();
		Iterator<String> keyIterator = keys.iterator();
		Parameter currentParameter;
		Map<String, Object> executionResult = new HashMap<String, Object>(); 
		while (keyIterator.hasNext()) {
			String key = keyIterator.next();
			currentParameter = parameters.get(key);
			try
			{
				// If the collection has no entry for the key, null is passed, and ParameterImpl
				// then starts from its own value. The whole collection also goes to every
				// operation.
				executionResult.put(currentParameter.getName(), currentParameter.executeOperations(collection, collection.get(key)));
			}
			catch(ExecutionException e)
			{
				// Catching here keeps one failure from stopping the loop; only ExecutionException
				// is caught.
				executionResult.put(currentParameter.getName(), "EXECUTION_FAILED");
				pLogger.severe("Error during execution of parameter: " + 
												currentParameter.getName() + ". " + e.getMessage());
			}
		}
		return executionResult;
	}
	
	
	@Override
	public int containsParameters(String[] parameterList) {
		Parameter currentParameter = null;
		for (int i = 0; i < parameterList.length; i++) {
			currentParameter = parameters.get(parameterList[i]);
			if(currentParameter == null) return i;
		}
		return -1;
	}
	
    private Logger getLogger()
    {
        Logger logger = Logger.getLogger("business.logic.formatter");
        return logger;

    }

    @Override
    public void toJava(JavaFormatterRenderer ren) {
    	for (Parameter param : parameters.values()) {
   			ren.println("// ======================================================================");
			ren.println("// Modifying parameter: " + param.getName());
    		ren.println("// ======================================================================");
			ren.println("");
			// The generated code first seeds resultMap with the input value, so the parameter's
			// generated null check falls back to its default only when the input is missing.
			ren.println("resultMap.put(\"" + param.getName() + "\", inputMap.get(\"" + param.getName() + "\"));");
			ren.println("");
   			ren.println("try");
   			ren.println("{").indent();
   				param.toJava(ren);
   			ren.outdent().println("}");
   			// The generated catch does what the runtime does: it reports the error and stores
   			// "EXECUTION_FAILED" for the parameter.
   			ren.println("catch(Exception e)");
   			ren.println("{").indent();
   				ren.println("error(e.getMessage());");
   				ren.println("resultMap.put(\"" + param.getName() + "\", \"EXECUTION_FAILED\" );");
   			ren.outdent().println("}");
    	}
    }
}
