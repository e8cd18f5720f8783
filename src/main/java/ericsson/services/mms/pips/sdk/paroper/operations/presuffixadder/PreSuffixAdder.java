package ericsson.services.mms.pips.sdk.paroper.operations.presuffixadder;

import cmg.stdapp.formatter.xml2java.JavaFormatterRenderer;

import ericsson.services.mms.pips.sdk.paroper.exceptions.ConfigException;
import ericsson.services.mms.pips.sdk.paroper.exceptions.ExecutionException;
import ericsson.services.mms.pips.sdk.paroper.exceptions.InitException;
import ericsson.services.mms.pips.sdk.paroper.holders.AbstractBaseOperation;
import ericsson.services.mms.pips.sdk.paroper.interfaces.ParameterOperation;
import ericsson.services.mms.pips.sdk.paroper.parser.DefinitionParser;
import ericsson.services.mms.pips.sdk.paroper.parser.XMLMethods;

import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.w3c.dom.Node;

/**
 * Concatenates the fixed prefix, the prefix operations' result, the value, the fixed suffix and
 * the suffix operations' result. Without operations, prefix "+", value 46 and suffix "#" give
 * "+46#".
 */
public class PreSuffixAdder extends AbstractBaseOperation
{
	/**
	 * Empty defaults let an absent tag or value attribute add nothing.
	 */
	private String prefix = "";
	private String suffix = "";

	private static final String TAG_PREFIX = "Prefix";
	private static final String TAG_SUFFIX = "Suffix";
	private static final String ATTR_VALUE = "value";

	
	/**
	 * These stay null when the matching tag is absent, hence the null checks before use.
	 */
	protected List<ParameterOperation> prefixOperations;
	protected List<ParameterOperation> suffixOperations;




	/**
	 * Builds the result from the configured prefix, the results of the prefix
	 * operations, the value itself, the configured suffix and the results of
	 * the suffix operations.
	 */
	@Override
	public Object execute( Object value, Map<String,Object> collection ) throws ExecutionException
	{
		if( value == null ) return null;
		
		StringBuilder strBuf = new StringBuilder();
		
		strBuf.append( prefix );

		if( prefixOperations != null && prefixOperations.size() > 0 )
		{// Execute prefix defined by operation
			// The operations receive the original value and the collection, not the text built so
			// far.
			strBuf.append( executeOperations( prefixOperations, value, collection ) );
		} // end if
		
		strBuf.append( String.valueOf(value) );
		
		strBuf.append( suffix );
		
		if( suffixOperations != null && suffixOperations.size() > 0 )
		{// Execute suffix defined by operation
			strBuf.append( executeOperations( suffixOperations, value, collection ) );
		} // end if
		
		return strBuf.toString();
	}

	/**
	 * Initialize the Operation from an XMLConfig Nodetree.
	 */
	@Override
	public void init( Node config ) throws InitException
	{ // start init method
		super.init(config);

		
		Vector<Node>prefixNodes = XMLMethods.getElementsByTagName(TAG_PREFIX, config);  //Prefix tags
		// A second <Prefix> goes to throw_ToManyTagsException; with no tag the defaults stay.
		if(prefixNodes.size() > 1)
		{
			this.throw_ToManyTagsException(TAG_PREFIX);
		} // end if
		if(prefixNodes.size() == 1)
		{
			// Optional "value" attribute of <Prefix>
			String pre = XMLMethods.getAttributeValue(ATTR_VALUE, prefixNodes.get(0));
			
			if(pre != null)
			{ 
				this.prefix = pre; 
			} // end if
			try 
			{
				// The operations are nested inside the <Prefix> element; parse errors are rethrown
				// with this operation's name.
				this.prefixOperations = DefinitionParser.buildParameterOperationArray(prefixNodes.get(0));
			} 
			catch (ConfigException e) 
			{ 
				throw new InitException(this.operationName + " : " + e.getMessage()); 
			} // end try - catch
		} // end if
		
		
		Vector<Node>suffixNodes = XMLMethods.getElementsByTagName(TAG_SUFFIX, config);  //Suffix tags
		if(suffixNodes.size() > 1)
		{
			this.throw_ToManyTagsException(TAG_SUFFIX);
		} // end if
		if(suffixNodes.size() == 1)
		{
			// Optional "value" attribute of <Suffix>
			String suf = XMLMethods.getAttributeValue(ATTR_VALUE, suffixNodes.get(0));
			if(suf != null)
			{ 
				this.suffix = suf; 
			} // end if
			try 
			{
				this.suffixOperations = DefinitionParser.buildParameterOperationArray(suffixNodes.get(0));
			} 
			catch (ConfigException e) 
			{ 
				throw new InitException(this.operationName + " : " + e.getMessage()); 
			} // end try - catch
		} // end if
	} // end init method


	/**
	 * For this operation this method must not be called
	 */
	@Override
	public Object execute( Object value ) throws ExecutionException
	{
		// Only the map form is supported, because the prefix and suffix operations need the
		// collection.
		throw new ExecutionException("Method not supported. A map collection is requried.");
	}

	
	@Override
	public void toJava( JavaFormatterRenderer ren )
	{
		String value = "value_" + ren.nextSuffix();

		// Escaped so the text can sit inside a Java string literal in the generated code.
		String prefix = escape(this.prefix);
		String suffix = escape(this.suffix);

		ren.println("Object " + value + " = resultMap.get(\"" + paramName + "\");");
		ren.println("if( " + value + " != null )").println("{").indent();
		
		ren.println("StringBuilder bob = new StringBuilder( \"" + prefix + "\" );");

		if( prefixOperations != null && prefixOperations.size() > 0)
		{
			for(ParameterOperation op : prefixOperations)
				op.toJava( ren );
				
			// The emitted code reads the nested operations' result back from resultMap under
			// paramName; the value appended next comes from the variable read before they ran.
			ren.println("bob.append( resultMap.get(\"" + paramName + "\") );");
		}
		
		
		ren.println("bob.append( String.valueOf(" + value + ") );");
		ren.println("bob.append( \"" + suffix + "\" );");

		if( suffixOperations != null && suffixOperations.size() > 0)
		{
			ren.println("resultMap.put(\"" + paramName + "\", " + value + ");");
			for(ParameterOperation op : suffixOperations)
				op.toJava( ren );

			ren.println("bob.append( resultMap.get(\"" + paramName + "\") );");
		}

		ren.println("resultMap.put(\"" + paramName + "\", bob.toString() );");
		ren.outdent().println("}");

	}

} // end class PreSuffixAdder
