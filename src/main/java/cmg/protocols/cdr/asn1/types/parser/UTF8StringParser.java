package cmg.protocols.cdr.asn1.types.parser;

import cmg.protocols.cdr.asn1.exception.ParserException;
import cmg.protocols.cdr.asn1.helper.ASN1ParserHelper;
import cmg.protocols.cdr.asnparser.ASN1Parser;
import cmg.protocols.cdr.asnparser.ConstructedObject;
import cmg.protocols.cdr.asnparser.DataUnit;

/**
 * Parser for ASN.1 Data type <b>UTF8String</b>. Parse the data type and set the
 * min and max value to data Constructed Object
 */
public class UTF8StringParser extends DataTypeParser {

	/**
	 * Constructor
	 * 
	 * @param asnParser
	 */
	public UTF8StringParser(ASN1Parser asnParser) {
		super(asnParser);
	}

	/**
	 * Method to set min and max size of UTF8String data Type
	 * 
	 * @param du
	 * @param constructedObject
	 * @throws ParserException
	 */
	public void parse(DataUnit du, ConstructedObject constructedObject)
			throws ParserException {

		String fieldDefinition = ASN1ParserHelper
				.retrieveFieldDefinition(constructedObject
						.getHeader());
		if(fieldDefinition.contains("("))
		{
			// "SIZE (1..64)" reduces to "1..64)", giving min 1 and max 64.
			String tempString = fieldDefinition.substring(fieldDefinition
					.indexOf("("));
			tempString = tempString.replaceAll("\\(", "");
			tempString = tempString.replaceAll("SIZE", "");
			tempString = tempString.trim();
			
			// A single size such as "SIZE (10)" has no ".", so no bounds are set at all, unlike
			// OCTET STRING.
			if(tempString.indexOf(".") != -1)
			{
				du.getDataType().setMinValue(Long.parseLong(tempString.substring(0,
						tempString.indexOf("."))));
				du.getDataType().setMaxValue(	Long.parseLong(tempString.substring(tempString.lastIndexOf(".")+1,
										tempString.indexOf(")")).trim()));
			}
		}else
		{
			// Without a constraint, the length is bounded only by Long.MAX_VALUE.
			du.getDataType().setMinValue(0L);
			du.getDataType().setMaxValue(Long.MAX_VALUE);
		}
			
	}
}
