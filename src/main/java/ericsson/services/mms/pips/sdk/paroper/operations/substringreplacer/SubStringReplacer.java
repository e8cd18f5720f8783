/*
 * Replaces every non-overlapping occurrence of a configured substring with another string. init
 * takes both strings from the from and to attributes of the first Replace element, or the setters
 * assign them directly; execute needs both set. execute scans the value's text left to right and
 * builds the result in a StringBuilder. toJava emits code that does the same job with
 * String.replace on the parameter's entry in resultMap.
 */
package ericsson.services.mms.pips.sdk.paroper.operations.substringreplacer;

import cmg.stdapp.formatter.xml2java.JavaFormatterRenderer;

import ericsson.services.mms.pips.sdk.paroper.exceptions.ExecutionException;
import ericsson.services.mms.pips.sdk.paroper.exceptions.InitException;
import ericsson.services.mms.pips.sdk.paroper.holders.AbstractBaseOperation;
import ericsson.services.mms.pips.sdk.paroper.parser.XMLMethods;

import java.util.Vector;

import org.w3c.dom.Node;

public class SubStringReplacer extends AbstractBaseOperation
{
	private static final String TAG_REPLACE = "Replace";
	private static final String ATT_FROM = "from";
	private static final String ATT_TO = "to";
	/* operation specific configurations */
	private String from;
	private String to;

	@Override
	public Object execute( Object value ) throws ExecutionException
	{
		if( value == null )
			return null;

		String in = String.valueOf(value);
		int fromLength = from.length();

		// If the pattern is absent the original object is returned as is, not its string form.
		int start = in.indexOf(from);
		if( start == -1 )
			return value;
		// The scan below moves forward by the pattern's length, so an empty pattern goes to
		// String.replace, which puts the replacement around every character: "ab" with to "-"
		// becomes "-a-b-".
		if( fromLength == 0 )
			return in.replace(from, to);

		// A replacement at least as long as the pattern cannot shrink the text, so the input
		// length is used as the starting capacity.
		boolean greaterLength = to.length() >= fromLength;

		StringBuilder buffer;
		if( greaterLength )
		{
			// Replacing a string by itself changes nothing, so the original object is returned.
			if( from.equals(to) )
				return value;

			buffer = new StringBuilder(in.length());
		}
		else
		{
			buffer = new StringBuilder();
		}
		char[] inChars = in.toCharArray();
		int copyFrom = 0;
		// Each match copies the gap before it and the replacement, then resumes after the match,
		// so matches never overlap: "aaa" with from "aa" and to "b" matches at 0, resumes at 2,
		// finds nothing and ends as "ba".
		while( start != - 1 )
		{
			buffer.append(inChars, copyFrom, start - copyFrom);
			buffer.append(to);
			copyFrom = start + fromLength;
			start = in.indexOf(from, copyFrom);
		}

		// Copies whatever follows the last match; with a match at the very end this appends
		// nothing.
		buffer.append(inChars, copyFrom, inChars.length - copyFrom);

		return buffer.toString();
	}

	@Override
	public void init( Node config ) throws InitException
	{
		super.init(config);

		Vector<Node> truncateVec = XMLMethods.getElementsByTagName(TAG_REPLACE, config);
		// Only the first Replace element is used; any further ones are ignored.
		if ( truncateVec.size() == 0 )
		{
			throw new InitException(operationName + ": <" + TAG_REPLACE + "> is missing.");
		}
		Node replaceNode = truncateVec.get(0);
		from = XMLMethods.getAttributeValue( ATT_FROM, replaceNode );
		if( from == null )
		{
			throw new InitException( operationName + ": Missing '" + ATT_FROM + "' attribute in <" + TAG_REPLACE + ">.");
		}
		to = XMLMethods.getAttributeValue( ATT_TO, replaceNode);
		if( to == null )
		{
			throw new InitException( operationName + ": Missing '" + ATT_TO + "' attribute in <" + TAG_REPLACE + ">.");
		}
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
    public void toJava( JavaFormatterRenderer ren )
    {
		String varValue = "value_" + ren.nextSuffix();

		// The value is turned into a String before replacing, so the generated code stores text
		// even for non-string inputs, like execute does when a match is found.
		ren.println("String "+varValue+" = resultMap.get(\"" + paramName + "\") == null ? null : String.valueOf( resultMap.get(\"" + paramName + "\") );" );
		ren.println("if( " + varValue + " != null )");
		ren.println("{").indent();

		// Both strings pass through escape before they are placed inside the generated string
		// literals.
		ren.println(""+varValue+" = "+varValue+".replace(\""+escape(from)+"\", \""+escape(to)+"\");");
		ren.println("resultMap.put(\""+paramName+"\", "+varValue+");");

		ren.outdent().println("}");
    }
}
