/*
 * Converts time values between numeric time units and SimpleDateFormat date patterns. init reads
 * the From and To element texts and asks TimeUnits.getFactorFor about each: a text it accepts
 * becomes a unit with a factor, and one it rejects with UnsupportedUnitException becomes a pattern
 * with a formatter. The pair of outcomes picks one of four paths stored in logicPath, and execute
 * dispatches on it using the factors, formatters and a reused Date. toJava does not reuse this
 * state; it emits code that builds a new TimeFormatter and calls convertToTimeUnit or
 * convertToStringPattern on it.
 */
package ericsson.services.mms.pips.sdk.paroper.operations.timeformatter;

import cmg.stdapp.formatter.xml2java.JavaFormatterRenderer;

import ericsson.services.mms.pips.sdk.paroper.exceptions.DataTypeException;
import ericsson.services.mms.pips.sdk.paroper.exceptions.ExecutionException;
import ericsson.services.mms.pips.sdk.paroper.exceptions.InitException;
import ericsson.services.mms.pips.sdk.paroper.holders.AbstractBaseOperation;
import ericsson.services.mms.pips.sdk.paroper.holders.DataTypeHelper;
import ericsson.services.mms.pips.sdk.paroper.parser.XMLMethods;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.w3c.dom.Node;

public class TimeFormatter extends AbstractBaseOperation
{
	/**
	 * Path codes: the part before "2" names the kind of From, the part after it the kind of To.
	 */
	static final int unit2unit     = 0;
	static final int unit2format   = 1;
	static final int format2unit   = 2;
	static final int format2format = 3;

	private static final String TAG_FROM = "From";
    private static final String TAG_TO = "To";

	/**
	 * Defaults only; init replaces both and fails if either element is missing.
	 */
	protected String from = "yyyy-MM-dd hh:mm:ss";
	protected String to = "yyyy-MM-dd HH:mm:ss";

	private short logicPath = unit2unit;
	/**
	 * unit2unit uses both factors, unit2format only the first, format2unit only the second;
	 * format2format uses neither.
	 */
	private long firstFactor = 0;
	private long secondFactor = 0;

	protected SimpleDateFormat fromFormatter;
	protected SimpleDateFormat toFormatter;

	/**
	 * One Date is reused through setTime by the unit2format and format2format paths instead of
	 * allocating one per call.
	 */
	Date tempDate = new Date();

	public TimeFormatter()
	{
		super();
	}

    public void setFrom( String from )
    {
    	this.from = from;
    }

    public void setTo( String to )
    {
    	this.to = to;
    }

    @Override
    public void init( Node config ) throws InitException
    {
        super.init(config);

        from = XMLMethods.getElementValue( TAG_FROM, config );
        if( from == null )
        {
            throw new InitException( operationName + ": <" + TAG_FROM + ">is missing." );
        }

        to = XMLMethods.getElementValue( TAG_TO, config );
        if( to == null )
        {
            throw new InitException( operationName + ": <" + TAG_TO + ">is missing." );
        }

        // The outer catch means From is not a unit, the inner ones mean To is not, so a From unit
        // with a To pattern ends in unit2format and two patterns end in format2format.
        try
        {
            // default: from time ==> to time
            firstFactor = TimeUnits.getFactorFor(from);

            try
            {
                secondFactor = TimeUnits.getFactorFor(to);
                logicPath = unit2unit;
            }
            catch (UnsupportedUnitException e)
            {
                logicPath = unit2format;
                toFormatter = new SimpleDateFormat(to);
            }
        }
        catch (UnsupportedUnitException e)
        {
            fromFormatter = new SimpleDateFormat( from);
            try
            {
                secondFactor = TimeUnits.getFactorFor(to);
                logicPath = format2unit;
            }
            catch (UnsupportedUnitException f)
            {
                logicPath = format2format;
                toFormatter = new SimpleDateFormat(to);
            }
        }
    }

    @Override
    public Object execute( Object value ) throws ExecutionException
    {
        if( value == null )
            return null;

        if( logicPath == unit2unit )
        {
            long l_in = 0;
            try
            {
                l_in = DataTypeHelper.getLongValue(value);
                // Multiplying before dividing keeps precision: 90 with factors 1000 and 60000
                // gives 90000 / 60000, which integer division truncates to 1.
                l_in = l_in * firstFactor / secondFactor;
                return l_in;
            }
            catch (NumberFormatException e)
            {
            	throw new ExecutionException( operationName + " : Could not parse " + value + " to long" );
            }
            catch(DataTypeException dte)
            {
                throw new ExecutionException( operationName + " : " + dte.getMessage() );
            }
        }
        else if( logicPath == unit2format )
        {
            long l_in = 0;
            try
            {
                l_in = DataTypeHelper.getLongValue(value);
                // The From factor scales the value into the milliseconds that Date.setTime
                // expects, and the To pattern then formats that instant.
                l_in *= firstFactor;
                tempDate.setTime(l_in);
                return getDateAsString(tempDate, toFormatter);
            }
            catch (NumberFormatException e)
            {
                throw new ExecutionException( operationName + " : Could not parse " + value + " to long" );
            }
            catch(DataTypeException dte)
            {
                throw new ExecutionException( operationName + " : " + dte.getMessage() );
            }
        }
        else if( logicPath == format2unit )
        {
            long fromLong = 0;
            // A string is parsed with the From pattern and turned into milliseconds since 1970;
            // any other value is read as milliseconds already. Both are then divided by the To
            // factor.
            if (value instanceof String)
            {
                Date date = getDateFromString( (String)value, fromFormatter );
                long msSince1970 = date.getTime();
                return msSince1970 / secondFactor;
            }
            else
            {
                try
                {
                    fromLong = DataTypeHelper.getLongValue(value);
                    return fromLong / secondFactor;
                }
                catch(DataTypeException dte)
                {
                    throw new ExecutionException( operationName + " : " + dte.getMessage() );
                }
            }
        }
        else if ( logicPath == format2format )
        {
            long fromLong = 0;
            if (value instanceof String)
            {
                // A string is reformatted from the From pattern into the To pattern; any other
                // value is formatted as milliseconds since 1970.
                return getDateAsString(getDateFromString((String) value, fromFormatter), toFormatter);
            }
            else
            {
                try
                {
                    fromLong = DataTypeHelper.getLongValue(value);
                }
                catch(DataTypeException dte)
                {
                    throw new ExecutionException( operationName + " : " + dte.getMessage() );
                }

                tempDate.setTime(fromLong);
                return getDateAsString(tempDate, toFormatter);
            }
        }

        // Reached only if logicPath holds none of the four codes.
        throw new ExecutionException( operationName + ": Internal error. Logic path not set.");
    }

    /**
     * Any formatting failure becomes an ExecutionException that names the expected pattern.
     */
    private String getDateAsString( Date myDate, SimpleDateFormat formatter ) throws ExecutionException
    {
        String myDateStr = "";
        try
        {
            myDateStr = formatter.format(myDate);
        }
        catch(Exception y)
        {
            throw new ExecutionException(operationName + " : Error parsing date... : "+ y.getMessage() +
                                         " Expected time format '" + formatter.toPattern() + "'");
        }

        return myDateStr;
    }

    /**
     * Text that does not match the From pattern is reported with that pattern in the message.
     */
    private Date getDateFromString( String myDateStr, SimpleDateFormat formatter ) throws ExecutionException
    {
       Date myDate = null;
        try
        {
            myDate = formatter.parse(myDateStr);
        }
        catch (Exception y)
        {
            throw new ExecutionException(operationName + " : Error parsing date... : "+ y.getMessage() +
                                         " Expected time format '" + formatter.toPattern() + "'");
        }

        return myDate;
    }

    @Override
    public void toJava( JavaFormatterRenderer ren )
    {
        // The configured From and To are written into the generated source as comments, ahead of
        // the conversion code.
        ren.println("// from: " + from);
        ren.println("// to  : " + to);
        ren.println("");

        // Escaped copies for the string literals; the fields keep the configured text.
        final String to   = escape(this.to);
        final String from = escape(this.from);

        String timeFormatter = "timeFormatter_" + ren.nextSuffix();
        String value         = "value_" + ren.nextSuffix();
        
        ren.println("").println("Object " + value + " = resultMap.get(\"" + paramName + "\");");
        ren.println("").println("TimeFormatter " + timeFormatter + " = new TimeFormatter();");

        // The generated instance gets the escaped From text, so it starts from the same source
        // unit or pattern.
        ren.println(timeFormatter + ".setFrom(\"" + from + "\");");

        switch(logicPath)
        {
            case unit2unit:
            case format2unit:
            {
                // The loop looks To up case-insensitively in TimeUnits.S_FACTORS and uppercases
                // the match to name a TimeUnits.Units constant; with no match the emitted unit
                // stays MILLISECONDS.
                String unit = "TimeUnits.Units.MILLISECONDS";
                for (String u : TimeUnits.S_FACTORS)
                {
                    if (u.equalsIgnoreCase(to))
                    {
                        unit = "TimeUnits.Units." + u.toUpperCase();
                        break;
                    }
                }
                ren.println(value + " = " + timeFormatter + ".convertToTimeUnit( " + unit + ", " + value + " );");
            } break;

            case unit2format:
            case format2format:
            {
                // For pattern targets the escaped To text is passed as a literal pattern to the
                // generated call.
                ren.println(value + " = " + timeFormatter + ".convertToStringPattern( \"" + to + "\", " + value +");");
            } break;

            default:
                // An unknown path prints an error text into the generated source instead of a
                // conversion.
                ren.println("Error: no conversion created. logicPath=" + logicPath + " is unknown.");
        }

        // The converted value is stored back under the same parameter name it was read from.
        ren.println("").println("resultMap.put(\"" + paramName + "\", " + value + " );");
    }
}
