/*
 * Looks up a value by key in a map container and falls back to a configured list of OnNull
 * operations when the value is null. init reads the config: Required set to "yes" in any case,
 * exactly one OnNull element built into the operation list, and exactly one Value element with a
 * non-empty key attribute. execute with a map does the lookup, while the single-argument execute
 * always fails. toJava emits matching code that reads inputMap and writes resultMap, and it relies
 * on init having filled onNullOperations.
 */
package ericsson.services.mms.pips.sdk.paroper.operations.getvalue;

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
import java.util.logging.Level;
import java.util.logging.Logger;

import org.w3c.dom.Node;

/**
 * Retrieve an object (value) from container match key with parameter key
 */
public class GetValue extends AbstractBaseOperation
{
	// Constants
	private static final String TAG_REQUIRED = "Required";

	private static final String TAG_ONNULL = "OnNull";

	private static final String TAG_VALUE = "Value";

	private static final String ATTRIBUTE_KEY = "key";

	// Attributes
	protected String key = "";

	/**
	 * True only when the Required element reads "yes" ignoring case; a missing element or any
	 * other text leaves it false.
	 */
	public boolean required = false;

	//Since there is "any number of Operation", we have to keep a list of Operations.
	public List<ParameterOperation> onNullOperations;

	@Override
	public void init( Node config ) throws InitException
	{
    	super.init( config );

    	final String theRequired = XMLMethods.getElementValue( TAG_REQUIRED, config );
    	this.required = "yes".equalsIgnoreCase( theRequired );

   		final Vector<Node> onNull = XMLMethods.getElementsByTagName( TAG_ONNULL, config );

        // OnNull must appear exactly once even if it holds no operations; an empty list just means
        // execute returns null.
        if ( onNull.size() != 1)
            throw_ToManyOrNoneTagException( TAG_ONNULL);

        try {
			this.onNullOperations = DefinitionParser.buildParameterOperationArray(onNull.get(0));
		} catch (ConfigException e) {
			// Only the ConfigException message is kept, prefixed with the operation name.
			throw new InitException( this.operationName +" : "+ e.getMessage() );
		}

		final Vector<Node> newValue = XMLMethods.getElementsByTagName( TAG_VALUE, config );

		if ( newValue.size() != 1 )
			throw_ToManyOrNoneTagException( TAG_VALUE );

		// The lookup key comes from the key attribute of the single Value element; null or empty
		// is rejected next.
		this.key = XMLMethods.getAttributeValue( ATTRIBUTE_KEY, newValue.get(0));
		if ( key == null || key.equals("") )
			throw_MissingAttributeException( TAG_VALUE, ATTRIBUTE_KEY , key );
	}

	/**
	 * Assigns the lookup key directly, without init's non-empty test.
	 */
	public void setKey( String key )
	{
		this.key = key;
	}

	@Override
    public Object execute( Object value, Map<String,Object> dataContainer ) throws ExecutionException
	{
		if ( dataContainer == null )
			throw new ExecutionException( this.operationName + " : Can't use container. Container is not initialized." );

		// Only absence is checked here; a required key mapped to null passes and reaches the
		// OnNull handling below.
		if( required && !dataContainer.containsKey(key) )
			throw new ExecutionException( this.operationName + " : Key object = '" + key + "' does not exist." );

		final Object obj = dataContainer.get(key);

		/*
		 * A key mapped to null is treated like a missing key: the OnNull operations are run, if any.
		 */
		if ( obj == null )
		{
			if( this.onNullOperations.size() > 0 )
			{
				// The OnNull operations run on the same value and container, and their result
				// replaces the null lookup.
				final Object res = executeOperations(onNullOperations, value, dataContainer);
				if(res != null && getLogger().isLoggable( Level.FINER))
					getLogger().finer(this.operationName + " : Key object = '"+key+"' does not exist. Returning "+ res );
				return res;
			}
			else
			{
				if( getLogger().isLoggable( Level.FINER))
					getLogger().finer( operationName + " : Key object = '"+ key +"' does not exist. Returning null");
			}
		}
		// Reached with the found object, or with null when no OnNull operations are configured.
		return obj;
	}

	@Override
	public Object execute(Object value) throws ExecutionException {
		// This operation always needs the container, so the one-argument form refuses every call.
		throw new ExecutionException( "Method not supported. A map collection is requried." );
	}

	private Logger getLogger()
	{
		return Logger.getLogger("business.logic.formatter");
	}

	@Override
	public void toJava(JavaFormatterRenderer ren) {

		// The local shadows the field and holds the escaped key placed inside the generated string
		// literals.
		final String key = escape(this.key);
		if (this.required) {
			String mess = "Missing required parameter: " + key;
			// The generated required check uses containsKey, like execute.
			ren.println("if(!inputMap.containsKey(\""+key+"\"))");
			ren.println("{").indent();
			ren.println("throw new Exception(\"" + mess + "\");");
			ren.outdent().println("}").println("");
		}

		boolean hasNullOps = !this.onNullOperations.isEmpty();

		if (hasNullOps) {
			/*
			 * Checks inputMap.get() == null rather than containsKey(),
			 * so a key mapped to null also runs the OnNull operations.
			 */
			ren.println("if(inputMap.get(\""+key+"\") == null)");
			ren.println("{").indent();

			// Each OnNull operation emits its own code into the null branch, in list order.
			for (ParameterOperation oper :onNullOperations)
				oper.toJava(ren);

			ren.outdent().println("}").println("else").println("{").indent();
		}

		// Copies the input value to resultMap under paramName; with OnNull operations this runs
		// only in the non-null branch.
		ren.println("resultMap.put(\"" + paramName + "\", inputMap.get(\"" + key + "\"));");

		if (hasNullOps)
			ren.outdent().println("}");
        ren.println("");
	}
}
