package cmg.protocols.cdr.asn1.types.parser;

import cmg.protocols.cdr.asn1.exception.ParserException;
import cmg.protocols.cdr.asn1.helper.ASN1ParserHelper;
import cmg.protocols.cdr.asnparser.ASN1Parser;
import cmg.protocols.cdr.asnparser.ConstructedObject;
import cmg.protocols.cdr.asnparser.DataUnit;

/**
 * Parser for ASN.1 Data type <b>OCTET STRING</b>. Parse the data type and set
 * the min and max value to data Constructed Object
 */
public class OctetStringParser extends DataTypeParser {

	/**
	 * Constructor
	 * 
	 * @param asnParser
	 */
	public OctetStringParser(ASN1Parser asnParser) {
		super(asnParser);
	}

	/**
	 * Method to set min and max size of OCTET STRING data Type
	 * 
	 * @param du
	 * @param constructedObject
	 */
	public void parse(DataUnit du, ConstructedObject constructedObject)
			throws ParserException {

		String fieldDefinition = ASN1ParserHelper
				.retrieveFieldDefinition(constructedObject
						.getHeader());
		if(fieldDefinition.contains("("))
		{
			// "SIZE (1..8)" reduces to "1..8)" once "(" and SIZE are removed, giving min 1 and max
			// 8. "SIZE (8)" reduces to "8)", giving a fixed size of 8 with no max set.
			String tempString = fieldDefinition.substring(fieldDefinition
					.indexOf("("));
			tempString = tempString.replaceAll("\\(", "");
			tempString = tempString.replaceAll("SIZE", "");
			tempString = tempString.trim();
			
			if(tempString.indexOf(".") != -1)
			{
				// Parse failures are not wrapped here, so a NumberFormatException escapes
				// unchecked.
				du.getDataType().setMinValue(Long.parseLong(tempString.substring(0,
						tempString.indexOf("."))));
				du.getDataType().setMaxValue(	Long.parseLong(tempString.substring(tempString.lastIndexOf(".")+1,
										tempString.indexOf(")")).trim()));
			}else
			{
				du.getDataType().setMinValue(	Long.parseLong(tempString.substring(0,
										tempString.indexOf(")"))));
				du.getDataType().setFixedSize(true);
			}
		}else
		{
			// Without a constraint, the size defaults to 0..255.
			du.getDataType().setMinValue(0L);
			du.getDataType().setMaxValue(255L);
		}
			
	}
}
