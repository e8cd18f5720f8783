/*
 * Splits a value into tokens, runs a configured chain of parameter operations on each token and
 * joins the results back with the same delimiter. init reads the delimiter and the first
 * ForEachToken element from the XML config and builds the chain through DefinitionParser. execute
 * applies the chain at run time, and toJava emits equivalent Java source that works on the
 * resultMap entry for paramName. All three share the delimiter and operation list, and
 * addOperation and setdelimiter can change both after init.
 */
package ericsson.services.mms.pips.sdk.paroper.operations.tokenizer;

import cmg.stdapp.formatter.xml2java.JavaFormatterRenderer;

import ericsson.services.mms.pips.sdk.paroper.exceptions.ConfigException;
import ericsson.services.mms.pips.sdk.paroper.exceptions.ExecutionException;
import ericsson.services.mms.pips.sdk.paroper.exceptions.InitException;
import ericsson.services.mms.pips.sdk.paroper.holders.AbstractBaseOperation;
import ericsson.services.mms.pips.sdk.paroper.interfaces.ParameterOperation;
import ericsson.services.mms.pips.sdk.paroper.parser.DefinitionParser;
import ericsson.services.mms.pips.sdk.paroper.parser.XMLMethods;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.w3c.dom.Node;

/**
 * This operation will execute a define list of inner parer operations for each
 * token having separated an input by the passed delimiter .
 */
public class Tokenizer
	extends AbstractBaseOperation
{
	/**
	 * The delimiter tag
	 */
	private static final String TAG_DELIMITER = "Delimiter";
	/**
	 * The forEachToken tag
	 */
	private static final String TAG_FOREACHTOKEN = "ForEachToken";
	/**
	 * The parameter post operations
	 */
	private List<ParameterOperation> operations = new ArrayList<ParameterOperation>();
	/**
	 * The delimiter used to concatenate the result
	 */
	private String delimiter = ";";

	public void init( Node config )
	throws InitException
	{
		super.init( config );
		
		// Only the first text node of the first Delimiter child is taken, so an empty Delimiter
		// element gives null and is reported the same way as a missing one.
		delimiter = XMLMethods.getElementValue( TAG_DELIMITER, config );
		if( delimiter == null )
		{
			throw_ToManyOrNoneTagException( TAG_DELIMITER );
		}
		
		// Only direct ForEachToken children count, and if there are several only the first is
		// used.
		List<Node> forEachTokenVec = XMLMethods.getElementsByTagName( TAG_FOREACHTOKEN, config );
		if( forEachTokenVec.size() == 0 )
		{
			throw_ToManyOrNoneTagException( TAG_FOREACHTOKEN );
		}
		
		// we have read all config parameters now we can build our operations.
		Node forEachTokenNode = forEachTokenVec.get( 0 );
		try
		{
			// Every child element of ForEachToken except refid references becomes an operation, in
			// document order; a ConfigException for an unregistered or failing operation is
			// rethrown as InitException prefixed with operationName.
			operations = DefinitionParser.buildParameterOperationArray( forEachTokenNode );			
		}
		catch( ConfigException e )
		{
			throw new InitException(operationName + " : "+e.getMessage()); 
		}
	}

	public Object execute(Object value, Map<String,Object> collection)
	throws ExecutionException
	{
		// A null value passes through as null and no operation runs.
		if (value == null)
		{
			return null;
		}

		StringBuilder strBuf = new StringBuilder();
		// StringTokenizer treats each character of delimiter as a separate separator and skips
		// empty tokens, so "a;b;;c" with ";" yields a, b and c, and a value with no separator is a
		// single token.
		StringTokenizer tokenizer = new StringTokenizer(String.valueOf( value), delimiter);
		while ( tokenizer.hasMoreElements() )
		{
			Object token =  tokenizer.nextToken();
			// Each token goes through the whole chain with the shared collection, and the chain's
			// result, which may be any object, is appended in its string form.
			token = executeOperations(operations, token, collection );
			strBuf.append( token );
			strBuf.append( delimiter );
		}

		String result = strBuf.toString();
		// Cuts the one delimiter appended after the last token, so "a;b;c;" becomes "a;b;c"; an
		// empty or separator-only input gives an empty string.
		if (result.endsWith(delimiter))
		{
			result = result.substring(0, result.length() - delimiter.length());
		}

		return result;
	}

	public void addOperation(ParameterOperation operation)
	{
		operations.add(operation);
	}

	public void setdelimiter(String delimiter)
	{
		this.delimiter = delimiter;
	}

	public Object execute(Object value) throws ExecutionException
	{
		// Always fails, because the token chain needs the collection; only the two-argument
		// execute does the work.
		throw new ExecutionException("Method not supported. A map collection is requried.");
	}

	@Override
    public void toJava(JavaFormatterRenderer ren)
    {
    	String varResult = "result_" + ren.nextSuffix();
    	String varTokenizer = "tokenizer_" + ren.nextSuffix();

    	// Like execute, a null value is left as it is.
    	ren.println("if(resultMap.get(\""+paramName+"\") != null)").println("{").indent();
    	ren.println("StringBuilder " + varResult  +  " = new StringBuilder();");
    	ren.println("StringTokenizer "+varTokenizer+" = new StringTokenizer(String.valueOf(resultMap.get(\""+paramName+"\")), \""+escape( delimiter)+"\");");
    	ren.println("while ("+varTokenizer+".hasMoreElements())");
    	ren.println("{");
    	ren.indent();
    	// Each token is written into resultMap under paramName, so the code emitted by the inner
    	// operations reads and updates it there.
    	ren.println("resultMap.put(\""+paramName+"\", "+varTokenizer+".nextToken());");
    	ren.println("");

    	for( ParameterOperation oper : operations)
    	{
    		oper.toJava( ren );
    	}
    	
    	ren.println("");
    	ren.println(varResult+".append(resultMap.get(\""+paramName+"\"));");
    	// The emitted loop appends the delimiter only while more tokens follow, so, unlike
    	// execute, no trailing delimiter has to be cut afterwards.
    	ren.println("if("+varTokenizer+".hasMoreElements())");
    	ren.println("{");
    	ren.indent();
    	ren.println(varResult+".append(\""+escape(delimiter)+"\");");
    	ren.outdent();
    	ren.println("}");
    	ren.outdent();
    	ren.println("}");
    	
    	// only put to the collevtion one time
    	ren.println("resultMap.put(\""+paramName+"\", "+varResult+".toString());");
    	ren.outdent().println("}");
    }

}
