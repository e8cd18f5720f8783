/*
 * A named parameter with a default value and an ordered list of operations. executeOperations
 * passes a value through the operations in list order. It starts from the incoming value, or from
 * the parameter's own value when the incoming value is null. toJava writes code that stores the
 * default in resultMap when the entry is null, then writes each operation's code in the same
 * order.
 */
package ericsson.services.mms.pips.sdk.paroper.holders;

import cmg.stdapp.formatter.xml2java.JavaFormatterRenderer;

import ericsson.services.mms.pips.sdk.paroper.exceptions.ExecutionException;
import ericsson.services.mms.pips.sdk.paroper.exceptions.PassedParameterException;
import ericsson.services.mms.pips.sdk.paroper.interfaces.Parameter;
import ericsson.services.mms.pips.sdk.paroper.interfaces.ParameterOperation;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ParameterImpl implements Parameter {

	private String name;
	private Object value;
	/**
	 * List order is the order the operations are applied. addOperation does not check for
	 * duplicates, so one operation can appear twice.
	 */
	protected List<ParameterOperation> operations = new ArrayList<ParameterOperation>();

	public ParameterImpl() {
	}

	@Override
	public void addOperation(ParameterOperation operation) {
		// Null operations are ignored without an error.
		if (operation != null)
			operations.add(operation);
	}

	@Override
	public void removeOperation(ParameterOperation operation)
			throws PassedParameterException {
		if (operation == null) {
			throw new PassedParameterException(
					"Cannot remove operation. Operation is null.");
		}

		// List.remove removes the first element that is equal by equals and returns false when
		// there is none, which is turned into an exception here.
		if (operations.remove(operation) == false)
			throw new PassedParameterException("Operation '" + operation.getName()
					+ "' is not defined for parameter '" + name + "'");
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	/**
	 * incommingValue is sent by the parameter-group that holds this parameter.
	 * When it is null, the parameter's own value is used as the starting value. */
	public Object executeOperations(Map<String, Object> collection, Object incommingValue)
			throws ExecutionException {
    	// An explicit null from the group cannot override the default, because null always means
    	// "use this.value". For example, with value "x", no operations and incoming null, the
    	// result is "x".
    	Object resultValue = (incommingValue == null) ? this.value : incommingValue;

    	for (int i = 0; i < operations.size(); i++) {
			resultValue = operations.get(i).execute(resultValue, collection);
		}

		return resultValue;
	}

	@Override
	public Object getValue() {
		return value;
	}

	@Override
	public void setValue(Object value) {
		this.value = value;
	}

	@Override
	public int countOperations() {
		return operations.size();
	}

	@Override
	public ParameterOperation getOperation(int index) {
        // operations is set when the field is declared, so the null branch matters only if a
        // subclass clears the protected field. A bad index still throws IndexOutOfBoundsException.
        if (operations != null)
            return operations.get(index);
        else
            return null;
	}

	@Override
	public String toString() {
		return name + "=" + value;
	}

	@Override
	public void toJava(JavaFormatterRenderer ren) {
    	// The generated code mirrors the fallback in executeOperations: the default is written
    	// only when resultMap holds null for this name.
    	ren.println("if( resultMap.get(\"" + name + "\") == null )");
   		ren.println("{").indent();
   			// A null value is emitted as the literal null, a String value is escaped as is, and any
   			// other value goes through String.valueOf.
   			if (value == null)
   				ren.println("resultMap.put(\"" + name + "\", null );");
   			else
   				ren.println("resultMap.put(\"" + name + "\", \"" + AbstractBaseOperation.escape(value != null && value instanceof String ? (String) value : String.valueOf(value)) + "\" );");
   		ren.outdent().println("}").println("");
    			
    	
		// Each operation's generated code follows a "// Applying:" comment in list order, matching
		// the runtime order.
		for (ParameterOperation form : operations) {
			ren.println("// Applying: " + form.getName());
			form.toJava(ren);
			ren.println("");
		}
	}

}
