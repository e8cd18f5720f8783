/*
 * Cuts a value's string form down to a configured maximum length, keeping either its first or its
 * last characters. init reads the single Truncate element's "at" and "size" attributes into the
 * position and size fields, and execute applies them at runtime. toJava instead emits equivalent
 * source: it registers a stringTruncate helper and two position constants with the renderer, then
 * prints one call that passes this operation's size and position. Both paths read the same two
 * fields, so init or the setters must run before execute or toJava.
 */
package ericsson.services.mms.pips.sdk.paroper.operations.stringtruncate;

import cmg.stdapp.formatter.xml2java.JavaFormatterRenderer;

import ericsson.services.mms.pips.sdk.paroper.exceptions.ExecutionException;
import ericsson.services.mms.pips.sdk.paroper.exceptions.InitException;
import ericsson.services.mms.pips.sdk.paroper.holders.AbstractBaseOperation;
import ericsson.services.mms.pips.sdk.paroper.parser.XMLMethods;

import java.util.Map;
import java.util.Vector;

import org.w3c.dom.Node;

public class StringTruncate extends AbstractBaseOperation
{
    private static final String TAG_TRUNCATE = "Truncate";
    private static final String ATTR_AT   = "at";
    private static final String ATTR_SIZE = "size";
    /**
     * The same codes are written into the generated constants, so the generated helper compares
     * positions with the values execute uses.
     */
    private static final short POSITION_END = 1;
    private static final short POSITION_BEGIN = 2;
    private short position = POSITION_END;
    /**
     * No string is longer than Integer.MAX_VALUE, so until a size is configured execute returns
     * every input unchanged.
     */
    private int size = Integer.MAX_VALUE;

    public StringTruncate()
    {
        super();
    }

    @Override
    public Object execute( Object value ) throws ExecutionException
    {
        if( value == null )
        	return null;
        
        // Non-string values are measured by their text, e.g. the Integer 12345 becomes "12345".
        String in = String.valueOf(value);

        // With "abcdef" and size 4, POSITION_END keeps "abcd", and POSITION_BEGIN keeps "cdef"
        // (from index 6 - 4 = 2 to 6), so it removes characters from the front.
        if( in.length() > size )
        {
        	if( position == POSITION_END )
        	    return in.substring(0, size);
        	else
        	    return in.substring(in.length() - size, in.length());
        }

        // A short enough value comes back as the original object, not its string form, so its type
        // is kept.
        return value;
    }

    public void setSize( int size )
    {
    	this.size = size;
    }
    public int getSize()
    {
    	return this.size;
    }

    public void setPosition( short position )
    {
    	this.position = position;
    }
    public int getposition()
    {
    	return this.position;
    }
    
	@Override
    public void init( Node config ) throws InitException
	{
		super.init(config);
		
		Vector<Node> truncateVec = XMLMethods.getElementsByTagName(TAG_TRUNCATE, config);
		// Exactly one Truncate element is accepted; none or several abort init.
		if( truncateVec.size() != 1 )
		{
			throw_ToManyOrNoneTagException(TAG_TRUNCATE);
		}
		Node truncateNode = truncateVec.get(0);


	    String at = XMLMethods.getAttributeValue( ATTR_AT, truncateNode );
	    // Only the exact, case-sensitive text "begin" changes the position; any other or absent
	    // value leaves it at its current setting, POSITION_END by default.
	    if( "begin".equals(at) )
	        position = POSITION_BEGIN;


	    String s_size = XMLMethods.getAttributeValue( ATTR_SIZE, truncateNode );
	    // Unlike "at", the size has no usable default from the configuration and must be present.
	    if( s_size == null )
	    {
	        throw_MissingAttributeException(TAG_TRUNCATE, ATTR_SIZE, null );
	    }

	    try {
            size = Integer.parseInt( s_size );
        } catch( NumberFormatException e ) {
            throw new InitException( operationName + " : "+ ATTR_SIZE + "=" + s_size + " is not a number in <"+TAG_TRUNCATE+">." );
        }
	}

	@Override
	public void toJava( JavaFormatterRenderer ren )
	{
		Map<String,String> methods = ren.getMethods();
		// The helper and constants are added only when no stringTruncate method is registered yet,
		// so several truncate operations share one copy.
		if( !methods.containsKey("stringTruncate") )
		{
			ren.getMembers().put("POSITION_END",   "private static final short POSITION_END   = 1;");
			ren.getMembers().put("POSITION_BEGIN", "private static final short POSITION_BEGIN = 2;");

			
			methods.put("stringTruncate",
						"\n"
						+ "private Object stringTruncate( Object value, int length, short position )\n"
						+ "{\n"
						+ "    if( value == null )\n"
						+ "        return null;\n"
						+ "    String in = String.valueOf(value);\n\n"
						+ "    if( in.length() > length )\n"
						+ "    {\n"
						+ "        if( position == POSITION_END )\n"
						+ "        {\n"
						+ "            return in.substring(0,length);\n"
						+ "        }\n"
						+ "        return in.substring(in.length() - length, in.length());\n"
						+ "    }\n"
						+ "    return value;\n"
						+ "}");
		}

		// For paramName "msisdn", size 10 and the default position this prints resultMap.put(
		// "msisdn", stringTruncate( resultMap.get( "msisdn" ), 10, POSITION_END ) );
		ren.println( "resultMap.put( \"" + paramName + "\", stringTruncate( resultMap.get( \"" + paramName + "\" ), " + size + ", POSITION_"+ (position==POSITION_END?"END":"BEGIN") + " ) );");

	}
}
