/*
 * Formats numeric values as plain decimal strings with a configurable range of fraction digits and
 * a chosen decimal separator, and can also emit equivalent Java source. Settings come from init or
 * from the three setters and go into one shared DecimalFormat, which execute then uses for every
 * value. Settings must therefore be applied before execute for them to take effect. toJava writes
 * the current min, max and separator into a call to a generated helper method, which builds the
 * same kind of formatter each time it is called.
 */
package ericsson.services.mms.pips.sdk.paroper.operations.numberformatter;

import cmg.stdapp.formatter.xml2java.JavaFormatterRenderer;

import ericsson.services.mms.pips.sdk.paroper.exceptions.DataTypeException;
import ericsson.services.mms.pips.sdk.paroper.exceptions.ExecutionException;
import ericsson.services.mms.pips.sdk.paroper.exceptions.InitException;
import ericsson.services.mms.pips.sdk.paroper.holders.AbstractBaseOperation;
import ericsson.services.mms.pips.sdk.paroper.holders.DataTypeHelper;
import ericsson.services.mms.pips.sdk.paroper.parser.XMLMethods;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Vector;

import org.w3c.dom.Node;

public class NumberFormatter extends AbstractBaseOperation {
	private static final String TAG_DECIMALS = "Decimals";
	private static final String ATT_MIN = "min";
	private static final String ATT_MAX = "max";
	private static final String ATT_DECIMALSEPARATOR = "decimalseparator";
	
	//default values
	private String minStr;
	/**
	 * Both digit counts start at 300 until init or a setter replaces them.
	 */
	protected int min = 300;
	private String maxStr;
	protected int max = 300;
	private String decimalSeparatorStr = ".";
	/**
	 * The char is derived once from the default string. Later changes go through init or
	 * setDecimalSeparator, which update the char and the symbols together.
	 */
	protected char decimalSeparatorChar = decimalSeparatorStr.charAt(0);
	
	private DecimalFormatSymbols decimalSymbol = new DecimalFormatSymbols();
	private DecimalFormat decimalFormat = new DecimalFormat();
	
	public NumberFormatter() {
		super();
		this.decimalSymbol.setDecimalSeparator(this.decimalSeparatorChar);
		this.decimalFormat.setDecimalFormatSymbols(this.decimalSymbol);
		this.decimalFormat.setMinimumFractionDigits(this.min);
		this.decimalFormat.setMaximumFractionDigits(this.max);
		// Grouping is turned off only here and nothing turns it back on, so 12345.6 never gains
		// thousands separators.
		this.decimalFormat.setGroupingUsed(false);
	}
	
	@Override
	public Object execute(Object value) throws ExecutionException 
	{
		if( value == null ) return null;
		
		try 
		{
			double doubleValue = DataTypeHelper.getDoubleValue(value);
			// With min=2, max=4 and separator ',', the value 3.14159 formats as "3,1416" and 1.5
			// as "1,50".
			value = this.decimalFormat.format(doubleValue);
		} 
		catch (DataTypeException nfe) 
		{
			// value still holds the original input here, because it is only reassigned after the
			// conversion succeeds.
			throw new ExecutionException(this.operationName + " : The value " + value + " is not a number");
		}
		return value;
	}

	@Override
	public void init(Node config) throws InitException {
		super.init(config);

		// Only the first Decimals element is read, and any further ones are ignored.
		Vector<Node> convertVec = XMLMethods.getElementsByTagName(TAG_DECIMALS, config);
		if (convertVec.size() == 0) throw new InitException(operationName + ": <" + TAG_DECIMALS + ">is missing.");

		Node decimalNode = convertVec.get(0); // NOSONAR

		// For the decimals min attribute
		this.minStr = XMLMethods.getAttributeValue(ATT_MIN, decimalNode);

		if (minStr == null) 
		{
			throw new InitException(operationName + ":  Missing '" + ATT_MIN + "' attribute in <" + TAG_DECIMALS + ">.");
		}
		
		try 
		{
			// Both min and max are required. min is applied before max, and NumberFormat adjusts
			// the other bound to keep min not above max, so min=4 with max=2 ends with both at 2.
			this.min = Integer.parseInt(minStr);
			this.decimalFormat.setMinimumFractionDigits(this.min);
		} 
		catch (NumberFormatException ne) 
		{
			throw new InitException(operationName + ":" + ATT_MIN + "=" + minStr + " is not a number in <" + TAG_DECIMALS + ">.");
		}				
		
		// For the decimals max attribute
		this.maxStr = XMLMethods.getAttributeValue(ATT_MAX, decimalNode);

		if (maxStr == null) 
		{
			throw new InitException(operationName + ":  Missing '" + ATT_MAX + "' attribute in <" + TAG_DECIMALS + ">.");
		}
		
		try 
		{
			this.max = Integer.parseInt(maxStr);
			this.decimalFormat.setMaximumFractionDigits(this.max);
		} 
		catch (NumberFormatException ne) 
		{
			throw new InitException(operationName + ":" + ATT_MAX + "=" + maxStr + " is not a number in <" + TAG_DECIMALS + ">.");
		}						
		
		// For the optional decimalseparator attribute
		this.decimalSeparatorStr = XMLMethods.getAttributeValue(ATT_DECIMALSEPARATOR, decimalNode);
		
		// The separator is optional. When it is absent, the previous char (by default '.') stays,
		// and only the first character of the attribute is used, so ",," gives ','.
		if (null != decimalSeparatorStr)
		{
			this.decimalSeparatorChar = decimalSeparatorStr.charAt(0);
			this.decimalSymbol.setDecimalSeparator(this.decimalSeparatorChar);
			this.decimalFormat.setDecimalFormatSymbols(this.decimalSymbol);
		}
	} // end of method init

	/**
	 * Set the min fraction digit to be formatted
	 * @param minStr min fraction digit to be formatted
	 * @throws NumberFormatException
	 */
	public void setMin(String minStr) throws NumberFormatException
	{
		// Unlike in init, a non-numeric string throws NumberFormatException directly to the
		// caller, and minStr is left unchanged.
		this.min = Integer.parseInt(minStr);
		this.decimalFormat.setMinimumFractionDigits(this.min);
	}
	
	
	/**
	 * Sets the max fraction digit to be formatted
	 * @param maxStr max fraction digit to be formatted
	 * @throws NumberFormatException 
	 */
	public void setMax(String maxStr) throws NumberFormatException
	{
		this.max = Integer.parseInt(maxStr);
		this.decimalFormat.setMaximumFractionDigits(this.max);
	}
	
	
	/**
	 * Sets the decimal separator
	 * @param separator the separator
	 */
	public void setDecimalSeparator( String separator )
	{
		this.decimalSeparatorChar = separator.charAt(0);
		this.decimalSymbol.setDecimalSeparator(this.decimalSeparatorChar);
		this.decimalFormat.setDecimalFormatSymbols(this.decimalSymbol);
	}
	
	@Override
	public void toJava( JavaFormatterRenderer ren )
	{
		ren.println("{").indent();
		// min, max and the separator are written as literals when the code is generated, so setter
		// calls made afterwards do not change code that was already emitted.
		ren.println("Object paramValue = formatNumber(resultMap.get(\"" + paramName + "\"), " + min + ", " + max + ", '" + decimalSeparatorChar + "');");		
		ren.println("resultMap.put(\"" + paramName + "\", paramValue);");
		ren.outdent().println("}");		

		// The helper source is stored under the fixed key "formatNumber". Every NumberFormatter
		// produces the same text, and each call passes its own settings as arguments.
		String s = "";
		s += "    private String formatNumber(Object value, int min, int max, char separator)\n";
		s += "    {\n";
		s += "        DecimalFormatSymbols decimalSymbol = new DecimalFormatSymbols();\n";
		s += "        DecimalFormat decimalFormat = new DecimalFormat();\n";
		s += "        \n";
		s += "        decimalSymbol.setDecimalSeparator(separator);\n";
		s += "        \n";
		s += "        decimalFormat.setDecimalFormatSymbols(decimalSymbol);\n";
		s += "        decimalFormat.setMinimumFractionDigits(min);\n";
		s += "        decimalFormat.setMaximumFractionDigits(max);\n";
		s += "        decimalFormat.setGroupingUsed(false);\n";
		s += "        \n";
		s += "        decimalSymbol.setDecimalSeparator(separator);\n";
		s += "        decimalFormat.setDecimalFormatSymbols (decimalSymbol);\n";
		s += "        \n";
		s += "        if (value == null) return null;\n";
		// The generated helper converts with Double.parseDouble rather than DataTypeHelper, so a
		// non-numeric value raises NumberFormatException at run time instead of
		// ExecutionException.
		s += "        double doubleValue = Double.parseDouble(String.valueOf(value));\n";
		s += "        return decimalFormat.format(doubleValue);\n";
		s += "    }\n";
		ren.getMethods().put("formatNumber",s);
	}
} // end of class NumberFormatter
