/*
 * Returns the character count of a value's string form, e.g. 12345 gives 5, with null passed
 * through; toJava emits one resultMap statement doing the same.
 */
package ericsson.services.mms.pips.sdk.paroper.operations.getlength;

import cmg.stdapp.formatter.xml2java.JavaFormatterRenderer;

import ericsson.services.mms.pips.sdk.paroper.exceptions.ExecutionException;
import ericsson.services.mms.pips.sdk.paroper.exceptions.InitException;
import ericsson.services.mms.pips.sdk.paroper.holders.AbstractBaseOperation;

import org.w3c.dom.Node;

public class GetLength extends AbstractBaseOperation {

	@Override
	public Object execute( Object value ) throws ExecutionException
	{
		if ( value == null )
			return null;

		// Any non-null object is measured through String.valueOf, so an empty String gives 0.
		return String.valueOf(value).length();
	}

	@Override
	public void init(Node config) throws InitException {
		super.init(config);
	}

	@Override
	public void toJava(JavaFormatterRenderer ren) {
		// The emitted statement reads resultMap three times and boxes the length with
		// Integer.valueOf.
		ren.println("resultMap.put(\"" + paramName + "\", resultMap.get(\"" + paramName + "\") == null ? null : Integer.valueOf( String.valueOf( resultMap.get(\"" + paramName + "\") ).length() ) );");
	}
}
