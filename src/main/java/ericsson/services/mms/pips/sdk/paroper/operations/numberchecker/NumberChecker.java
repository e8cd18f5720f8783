package ericsson.services.mms.pips.sdk.paroper.operations.numberchecker;

import cmg.stdapp.formatter.xml2java.JavaFormatterRenderer;

import ericsson.services.mms.pips.sdk.paroper.exceptions.ConfigException;
import ericsson.services.mms.pips.sdk.paroper.exceptions.DataTypeException;
import ericsson.services.mms.pips.sdk.paroper.exceptions.ExecutionException;
import ericsson.services.mms.pips.sdk.paroper.exceptions.InitException;
import ericsson.services.mms.pips.sdk.paroper.holders.AbstractBaseOperation;
import ericsson.services.mms.pips.sdk.paroper.holders.DataTypeHelper;
import ericsson.services.mms.pips.sdk.paroper.interfaces.ParameterOperation;
import ericsson.services.mms.pips.sdk.paroper.parser.DefinitionParser;
import ericsson.services.mms.pips.sdk.paroper.parser.XMLMethods;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.w3c.dom.Node;

/**
 * CHK operation to check in the input parameter is within the range of numbers specified.
 * depending on the data type specified the can be used for Shorts, Integers, etc....
 * 
 *
 */
public class NumberChecker extends AbstractBaseOperation
{
	/**
	 * Lower bound of each range in config order; every element is boxed as the type chosen by
	 * dataType, because initRange builds only that type and execute casts back to it.
	 */
	private List<Number> minNumbers = new ArrayList<Number>(); 
	private List<Number> maxNumbers = new ArrayList<Number>(); 
	/**
	 * Operation list per range, added right after that range's bounds, so its index lines up with
	 * minNumbers and maxNumbers.
	 */
	private List<List<ParameterOperation>> todosOperationArrays = new ArrayList<List<ParameterOperation>>();
	private List<ParameterOperation> fallBackDo;
	/**
	 * Type code as used by the branches below: 0 int, 1 short, 2 long, 3 double, 4 float; toJava
	 * also uses it as an index into Constants.dataTypes.
	 */
	private short dataType = 0;

	
	@Override
	public void init(Node config) throws InitException 
	{
		super.init(config);
		
		String dataTypeString = XMLMethods.getElementValue("Datatype", config);
		dataType = Constants.getDataTypeCode( dataTypeString );
		// Constants.getDataTypeCode signals an unsupported Datatype value with -1.
		if( dataType == -1)
   			throw new InitException( operationName +  " : Datatype not supported : '" + dataTypeString +"'");
		
		// Get the Range tags from the operation config
		Vector<Node> ranges = XMLMethods.getElementsByTagName( "Range" , config);
		// At least one Range is required.
		if(ranges.size() == 0 )
			throw_ToManyOrNoneTagException( "Range");
		
		for( int i = 0; i < ranges.size(); i++ )
		{
			Node rangeNode = ranges.get(i);
			
			// Find the values to compare
			String min = XMLMethods.getElementValueAndRemoveNode( "Min" ,rangeNode);
			// Min and Max elements are removed from the range node before DefinitionParser reads
			// that node for the range's operations.
			if( null ==  min ) throw new InitException( operationName +  " : <" + "Min" + "> is not defined.");
			
			String max = XMLMethods.getElementValueAndRemoveNode( "Max" ,rangeNode);
			if( null ==  max ) throw new InitException( operationName +  " : <" + "Max" + "> is not defined.");
			
			// Parses and appends this range's bounds; the operation list is appended next, keeping
			// the parallel lists aligned.
			initRange( min,max );
			//insert todos
			// find the todos Tag and create parameter operation from it
			try {todosOperationArrays.add(DefinitionParser.buildParameterOperationArray(rangeNode));}
			catch (ConfigException e) {throw new InitException( operationName +  " : " + e.getMessage() );}				
		}
		
		// find the fallback to operation tag and create it;
		Vector<Node> fallBack = XMLMethods.getElementsByTagName( "Fallback" , config);
		// Exactly one Fallback is accepted; zero or two both fail.
		if(fallBack.size() != 1 )
			throw_ToManyOrNoneTagException( "Fallback");
		
		try {fallBackDo = DefinitionParser.buildParameterOperationArray( fallBack.get( 0 ) ); }
		catch( ConfigException e ) 	{throw new InitException( operationName +  " : " + e.getMessage() );}				
	}

	/**
	 * Parses one range into the selected type and appends it. A case-insensitive literal "Min" or
	 * "Max" means that type's extreme, e.g. for int, Min "min" and Max "100" give
	 * [Integer.MIN_VALUE, 100]. Min equal to Max is accepted as a one-value range, and overlapping
	 * ranges are not rejected.
	 */
	private void initRange( String min, String max ) throws InitException
	{
		Number minObject = null;
		Number maxObject = null;
		
		if(dataType == 1){ // short
			try{
				if( min.equalsIgnoreCase( "Min" ) )
					minObject = Short.MIN_VALUE;
				else
					minObject = Short.valueOf( min );
			}catch( NumberFormatException e ){
				throw new InitException( operationName +  " : <" + "Min" + "> is not a valid number '" +  min + "'");
			}
			
			try{
				if( max.equalsIgnoreCase( "Max" ) )
					maxObject = Short.MAX_VALUE;
				else 
					maxObject  = Short.valueOf( max );
			}catch( NumberFormatException e ){
				throw new InitException( operationName +  " : <" + "Max" + "> is not a valid number '" +  max + "'");
			}
			
			if( (( Short )minObject).compareTo( ( Short )maxObject ) > 0 )
				throw new InitException( operationName + " : Min is bigger than Max.");
			
		}
		
		if(dataType == 0){ // int
			try{
				if( min.equalsIgnoreCase( "Min" ) )
					minObject = Integer.MIN_VALUE;
				else
					minObject  = Integer.valueOf( min );
			}catch( NumberFormatException e ){
				throw new InitException( operationName +  " : <" + "Min" + "> is not a valid number '" +  min + "'");
			}
			
			try{
				if( max.equalsIgnoreCase( "Max" ) )
					maxObject = Integer.MAX_VALUE;
				else
					maxObject  = Integer.valueOf( max );
			}catch( NumberFormatException e ){
				throw new InitException( operationName +  " : <" + "Max" + "> is not a valid number '" +  max + "'");
			}
			
			if( (( Integer )minObject).compareTo( ( Integer )maxObject ) > 0 )
				throw new InitException( operationName + " : Min is bigger than Max.");
		}
		
		if(dataType == 3){ // double
			try{
				if( min.equalsIgnoreCase( "Min" ) )
					minObject = new Double(-Double.MAX_VALUE);
				else
					minObject = new Double(min);
			}catch( NumberFormatException e ){
				throw new InitException( operationName +  " : <" + "Min" + "> is not a valid number '" +  min + "'");
			}
			try{
				if( max.equalsIgnoreCase( "Max" ) )
					maxObject = new Double(Double.MAX_VALUE);
				else
					maxObject = new Double(max);
			}catch( NumberFormatException e ){
				throw new InitException( operationName +  " : <" + "Max" + "> is not a valid number '" +  max + "'");
			}
			
			if( (( Double )minObject).compareTo( ( Double )maxObject ) > 0 )
				throw new InitException( operationName + " : Min is bigger than Max.");
		}
		
		if(dataType == 4){ // float
			try{
				if( min.equalsIgnoreCase( "Min" ) )
					minObject = -Float.MAX_VALUE;
				else
					minObject = Float.valueOf( min );
			}catch( NumberFormatException e ){
				throw new InitException( operationName +  " : <" + "Min" + "> is not a valid number '" +  min + "'");
			}
			
			try{
				if( max.equalsIgnoreCase( "Max" ) )
					maxObject = Float.MAX_VALUE;
				else
					maxObject  = Float.valueOf( max );
			}catch( NumberFormatException e ){
				throw new InitException( operationName +  " : <" + "Max" + "> is not a valid number '" +  max + "'");
			}
			
			if( (( Float )minObject).compareTo( ( Float )maxObject ) > 0 )
				throw new InitException( operationName + " : Min is bigger than Max.");
		}
		
		if(dataType == 2){ // long
			try{
				if( min.equalsIgnoreCase( "Min" ) )
					minObject = Long.MIN_VALUE;
				else
					minObject  = Long.valueOf( min );
			}catch( NumberFormatException e ){
				throw new InitException( operationName +  " : <" + "Min" + "> is not a valid number '" +  min + "'");
			}
			
			try{
				if( max.equalsIgnoreCase( "Max" ) )
					maxObject  = Long.MAX_VALUE;
				else
					maxObject  = Long.valueOf( max );
			}catch( NumberFormatException e ){
				throw new InitException( operationName +  " : <" + "Max" + "> is not a valid number '" +  max + "'");
			}
			if( (( Long )minObject).compareTo( ( Long )maxObject ) > 0 )
				throw new InitException( operationName + " : Min is bigger than Max.");
		}
		// Bounds are appended only after both parses and the order check pass.
		minNumbers.add(minObject);
		maxNumbers.add(maxObject);
	}

	/**
	 * Returns null for a null input without running the fallback. Otherwise the input is converted
	 * to the configured type, with a DataTypeException rethrown as ExecutionException, and ranges
	 * are tested in config order. The first match wins: with ranges 0..10 and 5..20, input 7 runs
	 * only the first range's operations. Otherwise the fallback runs, and the result is whatever
	 * executeOperations returns for the chosen list.
	 */
	@Override
	public Object execute( Object value, Map<String, Object> resultMap ) throws ExecutionException 
	{
		if (value == null )	return null;
		
		{
			if(dataType == 1) // short
			{
				short input = 0;
				
				try { input 	= DataTypeHelper.getShortValue( value );}
				catch( DataTypeException e ) {throw new ExecutionException( operationName +  " : " + e.getMessage() );}
				
				for (int i = 0; i < minNumbers.size(); i++) 
				{
					short min = ((Short) minNumbers.get( i ) ).shortValue();
					short max = ((Short) maxNumbers.get( i ) ).shortValue();
					// Both bounds are inclusive, so an input equal to Min or Max matches.
					if(( input >= min ) && ( input <= max ) )
						return executeOperations( todosOperationArrays.get(i), value, resultMap );
				}
			}
			
			if(dataType == 0) // int
			{
				int input = 0;
				
				try { input 	= DataTypeHelper.getIntValue( value );}
				catch( DataTypeException e ) 	{ throw new ExecutionException( operationName +  " : " + e.getMessage() );}
				
				for (int i = 0; i < minNumbers.size(); i++) 
				{
					int min = ((Integer) minNumbers.get( i ) ).intValue();
					int max = ((Integer) maxNumbers.get( i ) ).intValue();
					if(( input >= min ) && ( input <= max ) )
						return executeOperations( todosOperationArrays.get(i), value, resultMap );				
				}
			}
		
		
			if(dataType == 2) // long
			{
				long input = 0;
				
				try { input = DataTypeHelper.getLongValue( value ); }
				catch( DataTypeException e ) { throw new ExecutionException( operationName +  " : " + e.getMessage());	}
				
				for (int i = 0; i < minNumbers.size(); i++) 
				{
					long min = ((Long) minNumbers.get( i ) ).longValue();
					long max = ((Long) maxNumbers.get( i ) ).longValue();
					if(( input >= min ) && ( input <= max ) )
						return executeOperations( todosOperationArrays.get(i), value, resultMap );
				}				
			}
		
		
			// A NaN input fails every comparison below and so always reaches the fallback; the
			// float branch behaves the same way.
			if(dataType == 3) // double
			{
				double input = 0;
				
				try { input 	= DataTypeHelper.getDoubleValue( value );}
				catch( DataTypeException e ) 	{ throw new ExecutionException( operationName +  " : " + e.getMessage() );}
				
				for (int i = 0; i < minNumbers.size(); i++) 
				{
					double min = ((Double) minNumbers.get( i ) ).doubleValue();
					double max = ((Double) maxNumbers.get( i ) ).doubleValue();
					if(( input >= min ) && ( input <= max ) )
						return executeOperations( todosOperationArrays.get(i), value, resultMap );				
				}
			}
		
		
			if(dataType == 4) // float
			{
				float input = 0;
				
				try { input 	= DataTypeHelper.getFloatValue( value );}
				catch( DataTypeException e ) 	{ throw new ExecutionException( operationName +  " : " + e.getMessage() );}
				
				for (int i = 0; i < minNumbers.size(); i++) 
				{
					float min = ((Float) minNumbers.get( i ) ).floatValue();
					float max = ((Float) maxNumbers.get( i ) ).floatValue();
					if(( input >= min ) && ( input <= max ) )
						return executeOperations( todosOperationArrays.get(i), value, resultMap );				
				}
			}
		}
		// Reached only when no range contains the input.
		return executeOperations( fallBackDo,value, resultMap );
	}

	/**
	 * The single-argument form is refused; callers must supply a result map.
	 */
	@Override
	public Object execute( Object value ) throws ExecutionException
	{
		throw new ExecutionException("Method not supported. A map collection is requried.");
	}

	@Override
	public void toJava( JavaFormatterRenderer ren )
	{
		// Maps the type code to the type name that generateJava builds identifiers and literals
		// from.
		String type =  Constants.dataTypes[dataType];
		generateJava(ren, type);
	}
	
	
	/**
	 * Emits code that reads paramName from resultMap, skips everything when it is null, and
	 * converts it with DataTypeHelper.get<Type>Value. It then prints one if/else-if block per
	 * range holding that range's operations' own generated code, followed by a final block for the
	 * fallback.
	 */
	private void generateJava(JavaFormatterRenderer ren, String type ) 
	{
		// Suffix appended to each bound literal. With "l", a long bound such as
		// 9223372036854775807 compiles as a long rather than an out-of-range int. With "f", a
		// float bound stays a float literal, matching the stored Float values.
		String l = "long".equalsIgnoreCase( type ) ? "l" : "float".equalsIgnoreCase( type ) ? "f" : "";
		// Capitalises the type name, e.g. "short" becomes "Short" and "int" becomes "Int", to form
		// method names such as getShortValue and getIntValue.
		String className	= type.toUpperCase().substring(0,1) + type.toLowerCase().substring(1);
		String termName 	= type.toLowerCase();
		
		String varInput 	= "input_" + ren.nextSuffix();
		String varValue 	= "value_" + ren.nextSuffix();
		// The generated null check skips both the ranges and the fallback, as execute does for a
		// null input.
		ren.println( "Object  "+ varValue 	+ " = resultMap.get(\"" +paramName+"\");" );
		ren.println( "if( " + varValue + " != null )" ).println( "{" ).indent();
		ren.println( termName +" "+ varInput +" = 0;");
		ren.println( varInput	+ "  = DataTypeHelper.get" + className + "Value( " + varValue + " ); // throws DataTypeException");
			
		for (int i = 0; i < minNumbers.size(); i++) 
		{
			// Prefixing "else " from the second range on keeps the first-match order that execute
			// uses.
			ren.println( (i > 0 ? "else " : "") +"if( (" + varInput + " >= " + minNumbers.get( i ) + l + ") && ("+ varInput + " <= " + maxNumbers.get( i )+l+") )");
			ren.println("{").indent();

			for (ParameterOperation op : todosOperationArrays.get(i))
				op.toJava(ren);
			
			ren.outdent().println("}");
		}
		
		// With no ranges, no "else" is printed and the fallback block would run unconditionally;
		// init rejects that case by requiring at least one Range.
		ren.println( minNumbers.size() > 0 ? "else" : "").println("{").indent();

		for (ParameterOperation op : fallBackDo)
			op.toJava(ren);
		
		ren.outdent().println("}");
		// The second outdent closes the null-check block opened before the conversion.
		ren.outdent().println("}");
	}
}
