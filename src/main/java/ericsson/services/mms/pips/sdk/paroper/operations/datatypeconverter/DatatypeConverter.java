/*
 * Converts one value to a target wrapper type chosen by the configured Output element. The target
 * is one of Integer, Long, Short, Double, Byte, Float, String or Boolean, resolved by init or a
 * setDataType overload. execute converts at run time, and toJava emits Java source with the same
 * branches. The branches are: null passes through, a Number is narrowed or widened, a Boolean
 * becomes 1 or 0, and anything else is parsed from its string form.
 */
package ericsson.services.mms.pips.sdk.paroper.operations.datatypeconverter;

import cmg.stdapp.formatter.xml2java.JavaFormatterRenderer;

import ericsson.services.mms.pips.sdk.paroper.exceptions.ExecutionException;
import ericsson.services.mms.pips.sdk.paroper.exceptions.InitException;
import ericsson.services.mms.pips.sdk.paroper.holders.AbstractBaseOperation;
import ericsson.services.mms.pips.sdk.paroper.parser.XMLMethods;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;

/**
 * This class handles a data type conversion between
 * String, Boolean (true(1), false(0)), Byte, Short, Integer, Long, Float, Double.
 */
public class DatatypeConverter extends AbstractBaseOperation
{

	/**
	 * Name of the config element whose text names the target type, such as "Long".
	 */
	private static final String TAG_OUTPUT = "Output";

	/**
	 * Target type read by execute and toJava; it only ever holds a class from supportedDataTypes
	 * or the String default.
	 */
	private Class< ? > to; //One of the types. See supported list below.

	/**
	 * Searched in insertion order by checkDataType, which returns the first class whose full name
	 * ends with the given text.
	 */
	private static final List<Class< ? >> supportedDataTypes = new ArrayList<Class< ? >>();

	static
	{
		supportedDataTypes.add( Integer.class );
		supportedDataTypes.add( Long.class );
		supportedDataTypes.add( Short.class );
		supportedDataTypes.add( Double.class );
		supportedDataTypes.add( Byte.class );
		supportedDataTypes.add( Float.class );
		supportedDataTypes.add( String.class );
		supportedDataTypes.add( Boolean.class );
	}

	/**
	 * Until init or setDataType runs, values are converted to String.
	 */
	public DatatypeConverter()
	{
		to = String.class;
	}

	@Override
	public void init( Node config ) throws InitException
	{
		super.init( config );

		String output = XMLMethods.getElementValue( TAG_OUTPUT, config );

		// A missing Output element is reported through the inherited tag exception helper rather
		// than reaching checkDataType with null.
		if ( output == null )
			throw_ToManyOrNoneTagException( TAG_OUTPUT );

		this.to = checkDataType( output );
	}

	private static Class< ? > checkDataType( String dataType ) throws InitException
	{
		if ( dataType == null )
			throw new InitException( "Invalid datatype null." );

		for ( int i = 0; i < supportedDataTypes.size(); i++ )
		{
			Class< ? > supportedType = supportedDataTypes.get(i);
			// For example "Integer" matches "java.lang.Integer", and the full name
			// "java.lang.Integer" matches too, since a string ends with itself.
			if ( supportedType.getName().endsWith( dataType) ) //Example of getName() = "java.lang.String"
				return supportedType;
		}

		throw new InitException( "Datatype '"+ dataType +"' is not supported.");
	}

	public void setDataType( String dataType ) throws InitException
	{
		this.to = checkDataType( dataType );
	}

	public void setDataType( Class<?> dataType ) throws InitException
	{
		// The class name is full, e.g. "java.lang.Long", which checkDataType accepts by the same
		// suffix test.
		this.to = checkDataType( dataType.getName() );
	}

	@Override
	public Object execute( Object value ) throws ExecutionException
	{
		// Null input is returned as null for every target type.
		if ( value == null )
			return null;

		if ( value instanceof Number )
		{
			Number theNumber = (Number) value;
			// With target Boolean, shortValue 1 gives TRUE and 0 gives FALSE; any other number,
			// e.g. 2, becomes "2", which Boolean.valueOf reads as false.
			if( to == Boolean.class )
			{
				/*handle the cases where 1 = true and 0 = false*/
				if(theNumber.shortValue() == 1)
					return Boolean.TRUE;
				else if(theNumber.shortValue() == 0)
					return Boolean.FALSE;
				else
					return Boolean.valueOf( String.valueOf(theNumber) );
			}else if( to == Long.class ) return theNumber.longValue();
			else if ( to == Short.class ) return theNumber.shortValue();
			else if( to == Double.class ) return theNumber.doubleValue();
			else if( to == Byte.class ) return theNumber.byteValue();
			else if( to == Float.class ) return theNumber.floatValue();
			else if( to == Integer.class ) return theNumber.intValue();
			else if( to == String.class ) return String.valueOf(value);
			else throw new ExecutionException( "Operation DatatypeConvert cannot convert to datatype: " + to );
		}
		else if( value instanceof Boolean )
		{
			// A Boolean input is mapped to 1 or 0 first, then cast to the target; a Boolean target
			// has no branch here and ends in the ExecutionException.
			short bolVal = 0; //false
			if( (Boolean)value == true )
				bolVal = 1;

			if( to == Integer.class ) return (int)bolVal;
			else if( to == Long.class ) return (long)bolVal;
			else if ( to == Short.class ) return bolVal;
			else if( to == Double.class ) return (double)bolVal;
			else if( to == Byte.class ) return (byte)bolVal;
			else if( to == Float.class ) return (float)bolVal;
			else if( to == String.class ) return String.valueOf( bolVal ); //Returns "1" or "0"
			else throw new ExecutionException( "Operation DatatypeConvert cannot convert to datatype: " + to );
		}

		// Every other input, such as a String, is parsed from its String.valueOf form: "42" to
		// Integer gives 42.
		final String theValue = String.valueOf( value );

		try
		{
			if( to == Integer.class ) return Integer.valueOf( theValue );
			else if( to == Long.class ) return Long.valueOf( theValue );
			else if ( to == Short.class ) return Short.valueOf( theValue );
			else if( to == Double.class ) return Double.valueOf( theValue );
			else if( to == Byte.class ) return Byte.valueOf( theValue );
			else if( to == Float.class ) return Float.valueOf( theValue );
			else if( to == Boolean.class ) return Boolean.valueOf( theValue );
			else if( to == String.class ) return value; //The original object is returned, no String.valueOf conversion.
			else throw new ExecutionException( "Operation DatatypeConvert cannot convert to datatype: " + to );
		}
		catch (NumberFormatException e)
		{
			// Unparsable text like "abc", or out-of-range text like "300" for Byte, raises
			// NumberFormatException, which surfaces here; Boolean.valueOf never throws and gives
			// false for such text.
			throw new ExecutionException(
					"Could not convert '" + theValue + "' to datatype: " + to.getName() + ". The value is not a valid number." );
		}
	}

	@Override
	public void toJava( JavaFormatterRenderer ren )
	{
		// Generated local names carry a suffix from ren.nextSuffix().
		final String value = "value_" + ren.nextSuffix();
		final String number = "number_" + ren.nextSuffix();

		// The generated code reads the current value from resultMap under paramName and writes the
		// converted value back at the end.
		ren.println( "Object " + value + " = resultMap.get(\"" + paramName +"\");" );
		// The empty statement leaves a null value as null, matching execute.
		ren.println( "if( "+ value+" == null ) ;" );
		ren.println( "else if( " + value+ " instanceof Number )").println( "{" ).indent();

			ren.println( "Number " + number + " = (Number)"+value+";");
			// Declared outside the Number branch because the Boolean and fallback branches reuse
			// it.
			String conversion = "";
			if( to == Boolean.class )
			{
				ren.println( "//handle the cases where 1 = true and 0 = false");
				ren.println( "     if( "+ number + ".shortValue() == 1 ) "+ value +" = Boolean.TRUE;");
				ren.println( "else if( "+ number + ".shortValue() == 0 ) "+ value +" = Boolean.FALSE;");
				ren.println( "else "+ value +" = Boolean.valueOf( String.valueOf("+ number + ") );" );
			} else {

				if( to == Long.class ) conversion += number + ".longValue();";
				else if ( to == Short.class ) conversion += number + ".shortValue();";
				else if( to == Double.class ) conversion += number + ".doubleValue();";
				else if( to == Byte.class ) conversion += number + ".byteValue();";
				else if( to == Float.class ) conversion += number + ".floatValue();";
				else if( to == Integer.class ) conversion += number + ".intValue();";
				else if( to == String.class ) conversion += "String.valueOf(" + number + ");";

				ren.println( value + " = " + conversion );
			}

		ren.outdent().println( "}" ).println( "else if( "+ value + " instanceof Boolean )" ).println( "{" ).indent();

		if( to != Boolean.class )
		{
			// The emitted code mirrors execute: the flag starts at 0 and becomes 1 for TRUE.
			final String bolVal = "boolVal_"+ ren.nextSuffix();
			ren.println( "short " + bolVal + " = 0; //false" );
			ren.println( "if( ((Boolean)"+value+").booleanValue() )" ).indent();
				ren.println( ""+bolVal+" = 1;" ).outdent();

			if( to == Integer.class ) conversion = "Integer";
			else if( to == Long.class ) conversion = "Long";
			else if ( to == Short.class ) conversion = "Short";
			else if( to == Double.class ) conversion = "Double";
			else if( to == Byte.class ) conversion = "Byte";
			else if( to == Float.class ) conversion = "Float";
			else if( to == String.class ) conversion = "String";

			// Only Byte needs the cast, because Byte.valueOf takes a byte; the other valueOf
			// methods accept the short by widening, and String.valueOf yields "1" or "0".
			conversion += ".valueOf( " + ( to == Byte.class ? "(byte)" : "" ) + bolVal + " );";
			ren.println(  value + " = " +conversion );
		}
		else
		{
			/*
			 * It is not allowed to convert Boolean to Boolean, bug in XMLFormatter.
			 */
			ren.println( "// CHECK THIS" );
			// The emitted throw mirrors execute, which also rejects a Boolean input when the
			// target is Boolean.
			ren.println( "// If the original value is of type Boolean, and it should be converted to Boolean,");
			ren.println( "// an exception is thrown by the XMLFormatter due to a bug, thus :");
            ren.println( 		"throw new Exception(\"Boolean to Boolean not allowed!\");" );
		}

		ren.outdent().println( "}" ).println( "else" ).println( "{" ).indent();

		{
			// When true, the assignment is emitted as a comment, so the generated code keeps the
			// original object for a String target, as execute does.
			boolean stringBug = false;
			final String tmp = "tmp_"+ ren.nextSuffix();
			ren.println( "final String " + tmp + " = String.valueOf( "+value + " );");

			if( to == Integer.class ) conversion = "Integer";
			else if( to == Long.class ) conversion = "Long";
			else if ( to == Short.class ) conversion = "Short";
			else if( to == Double.class ) conversion = "Double";
			else if( to == Byte.class ) conversion = "Byte";
			else if( to == Float.class ) conversion = "Float";
			else if( to == Boolean.class) conversion = "Boolean";
			else if( to == String.class )
			{
				ren.println( "// CHECK THIS" );
				ren.println( "// The XMLFormatter will return the orignal object, without doing a String.valueOf()");
				ren.println( "// This is an error since the result may not be of type String, but to be");
				ren.println( "// XMLFormatter compatible the correct code is commented below.");
				conversion = "String";
				stringBug = true;
			}

			conversion += ".valueOf( "+ tmp + " );" ;
			ren.println( (stringBug ? "// " : "") + value + " = " + conversion );
		}

		ren.outdent().println( "}" );
		// Emitted after all three branches, so the converted value, or the untouched null, is
		// stored back under paramName.
		ren.println("resultMap.put(\"" + paramName + "\", "+value+" );");
	}
}
