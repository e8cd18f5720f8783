/*
 * Strips configured strings from the start or end of a value's string form, and can emit the same
 * logic as Java source. init turns each Remove element into an entry through addToRemove, kept in
 * document order. execute and toJava both walk that list in the same order, so each removal works
 * on the output of the ones before it. For example, "0" at the beginning repeated, followed by "+"
 * at the beginning, turns "00+5" into "5", while the reverse order leaves "+5".
 */
package ericsson.services.mms.pips.sdk.paroper.operations.prefixsuffixremover;

import cmg.stdapp.formatter.xml2java.JavaFormatterRenderer;

import ericsson.services.mms.pips.sdk.paroper.exceptions.ExecutionException;
import ericsson.services.mms.pips.sdk.paroper.exceptions.InitException;
import ericsson.services.mms.pips.sdk.paroper.holders.AbstractBaseOperation;
import ericsson.services.mms.pips.sdk.paroper.parser.XMLMethods;

import java.util.Vector;

import org.w3c.dom.Node;

public class PrefixSuffixRemover extends AbstractBaseOperation
{
	private static final String TAG_REMOVE = "Remove";
	private static final String ATTR_ONCE = "once";
	private static final String ATTR_AT = "at";
	/**
	 * execute and toJava only test for POSITION_BEGIN, so any other short, not just POSITION_END,
	 * removes from the end.
	 */
	public static final short POSITION_END = 1;
	public static final short POSITION_BEGIN = 2;

	private Vector<StringDesc> strings = new Vector<>();

	public void addToRemove( String toRemove, short position, boolean onceFlag )
	{
		StringDesc strDesc = new StringDesc();
		strDesc.string = toRemove;
		strDesc.position = position;
		// An empty string always matches startsWith and endsWith, so a repeating removal would
		// loop forever. Forcing once makes it remove zero characters a single time.
		strDesc.onceFlag = onceFlag || toRemove.isEmpty();
		strDesc.stringSize = toRemove.length();

		strings.add( strDesc );
	}

	/**
	 * Initialize the Operation from an XMLConfig Nodetree.
	 */
	@Override
	public void init( Node config ) throws InitException
	{
		super.init(config);
		Vector<Node> removeVec = XMLMethods.getElementsByTagName( TAG_REMOVE, config );
		for (int i = 0; i < removeVec.size(); i++)
		{
			Node removeNode = removeVec.get( i );
			boolean onceFlag = true;
			// once defaults to true, and only the exact value "no" turns on repeated removal.
			if( "no".equals(XMLMethods.getAttributeValue( ATTR_ONCE, removeNode ))) onceFlag = false;
			
			short position = POSITION_BEGIN;
			// Any at value other than "end", including a missing attribute, means the beginning.
			if( "end".equals(XMLMethods.getAttributeValue( ATTR_AT, removeNode )))
				position = POSITION_END;
			
			String valueToRemove = XMLMethods.getCurrentElementValue( removeNode );
			
			addToRemove( valueToRemove, position, onceFlag );
		}
	}


	/**
	 * Executes the operation. The PrefixSuffixRemover will remove any postfix and
	 * prefix strings defined in the configuration.
	 */
	@Override
	public Object execute( Object value ) throws ExecutionException
	{
		if( value == null ) return null;
		
		String in = String.valueOf(value);

		for(int i=0; i<strings.size(); i++)
		{
			StringDesc str = strings.get( i );

			if( str.position == POSITION_BEGIN )
			{
				if( str.onceFlag )
				{
					// Removing "+" once turns "++49" into "+49", while repeated removal gives
					// "49". Repeated removal of "0" at the end turns "1200" into "12".
					if( in.startsWith( str.string)) 
						in = in.substring( str.stringSize, in.length());
				}
				else
				{
					while( in.startsWith( str.string))
						in = in.substring( str.stringSize, in.length());
				}
			}
			else
			{
				if( str.onceFlag )
				{
					if( in.endsWith( str.string )) 
						in = in.substring( 0, in.length() - str.stringSize);
				}
				else
				{
					while( in.endsWith( str.string))
						in = in.substring( 0, in.length() - str.stringSize);
				}

			}

		} // end for
		return in;
	}

	@Override
	public void toJava( JavaFormatterRenderer ren )
	{
		// The generated code mirrors execute, with stringSize written as a literal and the string
		// passed through escape.
		String value = "value_" + ren.nextSuffix();
		String str   = "str_" + ren.nextSuffix();

		ren.println("Object " + value + " = resultMap.get(\"" + paramName + "\");");
		// The result is written back only inside the null check, so a null entry is left as it is,
		// matching execute returning null.
		ren.println("if( " + value + " != null )").println("{").indent();

		ren.println("String " + str + " = String.valueOf( " + value + " );");


		for (int i = 0; i < strings.size(); i++)
		{
			StringDesc strDesc = strings.get( i );

			if( strDesc.position == POSITION_BEGIN )
			{// POSITION_BEGIN
				if( strDesc.onceFlag )
				{
					ren.println("if( " + str + ".startsWith( \"" + escape(strDesc.string) + "\") )").println("{");
					ren.indent().println("" + str + " = " + str + ".substring( " + strDesc.stringSize + ", " + str + ".length());");
					ren.outdent().println("}");
				}
				else
				{// Remove repeatedly
					ren.println("while( " + str + ".startsWith(\"" + escape(strDesc.string) + "\") )").println("{");
					ren.indent().println(str + " = " + str + ".substring(" + strDesc.stringSize + "," + str + ".length());");
					ren.outdent().println("}");
				}
			}
			else
			{// POSITION_END

				if( strDesc.onceFlag )
				{
					ren.println("if( " + str + ".endsWith( \"" + escape(strDesc.string) + "\") )").println("{");
					ren.indent().println("" + str + " = " + str + ".substring( 0," + str + ".length() - "+strDesc.stringSize+" );");
					ren.outdent().println("}");
				}
				else
				{// Remove repeatedly
					ren.println("while( " + str + ".endsWith(\"" + escape(strDesc.string) + "\") )").println("{");
					ren.indent().println(str + " = " + str + ".substring( 0," + str + ".length() - "+strDesc.stringSize+");");
					ren.outdent().println("}");
				}

			}

		} // end for
		ren.println("resultMap.put(\"" + paramName + "\", " + str + " );");
		ren.outdent().println("}");

	} // end toJava()
} // end class PrefixSuffixRemover
