package cmg.protocols.cdr.asn1.types.parser;

import cmg.protocols.cdr.asn1.exception.ParserException;
import cmg.protocols.cdr.asnparser.ASN1Parser;
import cmg.protocols.cdr.asnparser.ConstructedObject;
import cmg.protocols.cdr.asnparser.DataUnit;

/**
 * Parser for ASN.1 Data type <b>INTEGER</b>. Parses the data type and set the
 * min and max value
 */
public class IntegerParser extends DataTypeParser {

	/**
	 * Constructor
	 * 
	 * @param asnParser
	 */
	public IntegerParser(ASN1Parser asnParser) {
		super(asnParser);
	}

	/**
	 * Method to set the min and max value to data type for INTEGER data type.
	 * 
	 * @param du
	 * @param constructedObject
	 * @throws ParserException 
	 */
	public void parse(DataUnit du, ConstructedObject constructedObject) throws ParserException {

		// Parsing and setting minValue and maxValue to data type
		int index = constructedObject.getHeader().indexOf("(");
		if(index != -1)
		{
			// Everything after the first "(" is kept, e.g. a header ending in "(0..65535)" gives
			// "0..65535)". Min is the text before the first ".", max lies between the last "." and
			// ")".
			String valueRange = constructedObject.getHeader().substring(index + 1,
					constructedObject.getHeader().length());
			valueRange = valueRange.trim();
			// A malformed range, such as a non-number or a missing ")", is rethrown as
			// ParserException.
			try {
				// Bounds are parsed as long, so a range wider than 32 bits is kept.
				du.getDataType().setMinValue(
						Long.parseLong(
								valueRange.substring(0,
										valueRange.indexOf("."))));
				du.getDataType()
						.setMaxValue(
								Long.parseLong(valueRange.substring(
										valueRange.lastIndexOf(".")+1,
										valueRange.indexOf(")")).trim()));
				
			} catch (NumberFormatException nfe) {
				throw new ParserException(nfe);
			} catch (StringIndexOutOfBoundsException sobe) {
				throw new ParserException(sobe);
			}
		}else
		{
			// No range given: use the 32-bit signed integer range
			du.getDataType().setMinValue(-2147483648L);
			du.getDataType().setMaxValue(2147483647L);
		}
	}

}
