package ericsson.services.mms.pips.sdk.paroper.operations.numberbaseconverter;

import cmg.stdapp.formatter.xml2java.JavaFormatterRenderer;

import ericsson.services.mms.pips.sdk.paroper.exceptions.DataTypeException;
import ericsson.services.mms.pips.sdk.paroper.exceptions.ExecutionException;
import ericsson.services.mms.pips.sdk.paroper.exceptions.InitException;
import ericsson.services.mms.pips.sdk.paroper.holders.AbstractBaseOperation;
import ericsson.services.mms.pips.sdk.paroper.holders.DataTypeHelper;
import ericsson.services.mms.pips.sdk.paroper.parser.XMLMethods;

import java.util.Vector;

import org.w3c.dom.Node;

/**
 * Class encapsulates number to number base conversion.
 */
public class NumberBaseConverter extends AbstractBaseOperation {

	/**
	 * Constants for tag and attribute identifiers.
	 */
	private static final String TAG_CONVERT = "Convert";
	private static final String ATTR_FROM = "from";
	private static final String ATTR_TO = "to";

	/**
	 * The number base attribute from.
	 */
	private String from;

	/**
	 * The number base attribute to.
	 */
	private String to;

	/**
	 * Constants for legal number formats.
	 */
	private static final String DEC_STR = "DEC";
	private static final String HEX_STR = "HEX";
	private static final String BIN_STR = "BIN";
	private static final String OCT_STR = "OCT";

	/**
	 * The codes follow the order of allowedFormats, but setFromPath and setToPath map names
	 * explicitly, not by index.
	 */
	private static final int DEC = 0;
	private static final int HEX = 1;
	private static final int BIN = 2;
	private static final int OCT = 3;

	/**
	 * Allowed formats.
	 */
	private static String[] allowedFormats = { DEC_STR, HEX_STR, BIN_STR,
			OCT_STR };

	/**
	 * Initial values for from and to path are set to 0.
	 */
	private int fromPath = 0;
	/**
	 * Both default to DEC, so without init a value is converted from decimal to decimal.
	 */
	private int toPath = 0;

	/**
	 * Initialize an operation.
	 * 
	 * @param config
	 *            the operation configuration.
	 * 
	 * @throws InitException
	 *             init exception.
	 */
	@Override
	public void init(Node config) throws InitException {
		super.init(config);

		// get all Convert tags.
		Vector<Node> convertVec = XMLMethods.getElementsByTagName(TAG_CONVERT,
				config);
		// At least one Convert tag should be found.
		if (convertVec.size() == 0) {
			// Only the no-tag case fails; if there are several Convert tags, the first is used and
			// the rest are ignored.
			throw_ToManyOrNoneTagException(TAG_CONVERT);
		}

		// get the first Convert tag.
		Node convertNode = convertVec.get(0);

		// Get and validate number base from.
		from = XMLMethods.getAttributeValue(ATTR_FROM, convertNode);

		if (from == null) {
			throw_MissingAttributeException(TAG_CONVERT, ATTR_FROM, null);
		}
		// validate are the attributes is legal
		if (!validAttribute(from)) {
			// validAttribute ignores case, so "hex" and "Hex" are accepted.
			throw new InitException(operationName + " : " + ATTR_FROM + "="
					+ from + " is not a valid numberbase.");
		} else {
			// set from path. To be used for conversion.
			setFromPath();
		}

		// Get and validate number base to.
		to = XMLMethods.getAttributeValue(ATTR_TO, convertNode);

		if (to == null) {
			throw_MissingAttributeException(TAG_CONVERT, ATTR_TO, null);
		}
		// validate are the attributes is legal
		if (!validAttribute(to)) {
			throw new InitException(operationName + " : " + ATTR_TO + "="
					+ to + " is not a valid numberbase>.");
		} else {
			// set to path for conversion.
			setToPath();
		}
	}

	/**
	 * Perform the NumberBase conversion.
	 * 
	 * @param value
	 *            the value to be converted.
	 * 
	 * @return String the converted value.
	 * @throws ExecutionException
	 *             if the value is not a number.
	 */
	@Override
	public Object execute(Object value) throws ExecutionException {
		// A null input yields null without an error.
		if (value == null) {
			return null;
		}
		try {
			String in = null;
			long aLong = 0;
			// A String is parsed in the from base as given. Any other value becomes a long and
			// then decimal text, which is then read in the from base. For example, Integer 10 with
			// from=HEX parses "10" as 16.
			if (value instanceof String) {
				in = (String) value;
			} else {
				aLong = DataTypeHelper.getLongValue(value);
				in = String.valueOf(aLong);
			}
			// parseLong accepts a leading sign but no "0x" prefix. Out-of-range input throws
			// NumberFormatException, which is reported below as not a number.
			if (fromPath == DEC) {
				// From decimal.
				aLong = Long.parseLong(in, 10);
			} else if (fromPath == HEX) {
				// From Hexadecimal.
				aLong = Long.parseLong(in, 16);
			} else if (fromPath == BIN) {
				// From Binary.
				aLong = Long.parseLong(in, 2);
			} else if (fromPath == OCT) {
				// From Octal.
				aLong = Long.parseLong(in, 8);
			}

			// The hex, binary and octal forms show the two's-complement bits with no sign, so -1
			// to HEX gives "ffffffffffffffff", while DEC keeps "-1".
			if (toPath == DEC) {
				// To Decimal.
				return Long.toString(aLong);
			} else if (toPath == HEX) {
				// To Hexadecimal.
				return Long.toHexString(aLong);
			} else if (toPath == BIN) {
				// To Binary.
				return Long.toBinaryString(aLong);
			} else if (toPath == OCT) {
				// To Octal.
				return Long.toOctalString(aLong);
			}
		} catch (NumberFormatException ne) {
			throw new ExecutionException(operationName
					+ " : The parameter " + value + " is not a number");
		} catch (DataTypeException e) {
			throw new ExecutionException(operationName + " : "
					+ e.getMessage());
		}
		
		// Reached only if toPath holds none of the four codes, which setToPath never assigns; the
		// input is then returned unchanged.
		return value;
	}

   /**
    * Writes Java code performing the same number base conversion.
    */   
	@Override
  public void toJava(JavaFormatterRenderer ren)
  {
     // The emitted code repeats execute but reads the value from resultMap under paramName and
     // writes the result back to that key.
     String varValue = "value_" + ren.nextSuffix();
     String varIn = "in_" + ren.nextSuffix();
     String varALong = "aLong_" + ren.nextSuffix();
     
     ren.println("Object "+varValue+" = resultMap.get(\""+paramName+"\");");
     ren.println("if ("+varValue+" != null)").println("{").indent();
     ren.println("String "+varIn+" = null;");
     ren.println("long "+varALong+" = 0;");
     ren.println("if ("+varValue+" instanceof String)");
     ren.println("{");
     ren.indent();
     ren.println(varIn+" = (String)"+varValue+";");
     ren.outdent();
     ren.println("}");
     ren.println("else");
     ren.println("{"); 
     ren.indent();
     ren.println(varALong+" = DataTypeHelper.getLongValue("+varValue+");");
     ren.println(varIn+" = String.valueOf("+varALong+");");
     ren.outdent();
     ren.println("}");
     ren.println("");
     
     if (fromPath == DEC) {
       // From decimal.
       ren.println(varALong+" = Long.parseLong("+varIn+", 10);");
     } else if (fromPath == HEX) {
       // From Hexadecimal.
       ren.println(varALong+" = Long.parseLong("+varIn+", 16);");
     } else if (fromPath == BIN) {
       // From Binary.
       ren.println(varALong+" = Long.parseLong("+varIn+", 2);");
     } else if (fromPath == OCT) {
       // From Octal.
       ren.println(varALong+" = Long.parseLong("+varIn+", 8);");
     }
     
     if (toPath == DEC) {
       // To Decimal.
       ren.println("resultMap.put(\""+paramName+"\", Long.toString("+varALong+"));");
     } else if (toPath == HEX) {
       // To Hexadecimal.
       ren.println("resultMap.put(\""+paramName+"\", Long.toHexString("+varALong+"));");
     } else if (toPath == BIN) {
       // To Binary.
       ren.println("resultMap.put(\""+paramName+"\", Long.toBinaryString("+varALong+"));");
     } else if (toPath == OCT) {
       // To Octal.
       ren.println("resultMap.put(\""+paramName+"\", Long.toOctalString("+varALong+"));");
     }
     ren.outdent().println("}");
     
     ren.println("");
  }

	
   /*
    * Method for test if an attribute is legal or not. 
    * AllowedFormats list is used for validatino.
    * @return true value if the attribute is legal.
    */
	private boolean validAttribute(String attribute) {
		for (int i = 0; i < allowedFormats.length; i++) {
			if (allowedFormats[i].equalsIgnoreCase(attribute)) {
				return true;
			}
		}
		return false;
	}

    /**
     * Set the number base attribute from. 
     */
	public void setFrom(String from) {
		// Only the name is stored; execute reads fromPath, which only init updates.
		this.from = from;
	}

    /**
     * Set the number base attribute To. 
     */
	public void setTo(String to) {
		// Only the name is stored; execute reads toPath, which only init updates.
		this.to = to;
	}

	/*
	 * Sets the fromPath to use.
	 */
	private void setFromPath() throws InitException {
		if (from.equalsIgnoreCase(DEC_STR)) {
			fromPath = DEC;
		} else if (from.equalsIgnoreCase(HEX_STR)) {
			fromPath = HEX;
		} else if (from.equalsIgnoreCase(BIN_STR)) {
			fromPath = BIN;
		} else if (from.equalsIgnoreCase(OCT_STR)) {
			fromPath = OCT;
		} else {
			// init calls this only after validAttribute has accepted the name, so this branch is
			// not reached from init.
			throw new InitException(
					"Error setting fromPath from= " + from + " invalid value.");
		}
	}

	/*
	 * Sets the toPath to use.
	 */
	private void setToPath() throws InitException {
		if (to.equalsIgnoreCase(DEC_STR)) {
			toPath = DEC;
		} else if (to.equalsIgnoreCase(HEX_STR)) {
			toPath = HEX;
		} else if (to.equalsIgnoreCase(BIN_STR)) {
			toPath = BIN;
		} else if (to.equalsIgnoreCase(OCT_STR)) {
			toPath = OCT;
		} else {
			throw new InitException(operationName
					+ " : Error settting toPath to= " + to + " invalid value.");
		}
	}

}
