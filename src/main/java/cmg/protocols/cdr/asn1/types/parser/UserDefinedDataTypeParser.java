package cmg.protocols.cdr.asn1.types.parser;

import cmg.protocols.cdr.asn1.exception.ParserException;
import cmg.protocols.cdr.asn1.helper.ASN1ParserHelper;
import cmg.protocols.cdr.asnparser.ASN1Parser;
import cmg.protocols.cdr.asnparser.ConstructedObject;
import cmg.protocols.cdr.asnparser.DataUnit;

/**
 * Parser for ASN.1 Data type <b>User-Defined</b>. Parses the referenced data
 * type and copies its data type and fields to the Data Unit
 */
public class UserDefinedDataTypeParser extends DataTypeParser {

	/**
	 * Constructor
	 * 
	 * @param asnParser
	 */
	public UserDefinedDataTypeParser(ASN1Parser asnParser) {
		super(asnParser);
	}

	/**
	 * Method to copy the data type and fields of the referenced data type
	 * 
	 * @param du
	 * @param constructedObject
	 * @throws ParserException 
	 */
	public void parse(DataUnit du, ConstructedObject constructedObject) throws ParserException {

		// The header names the referenced type, which asnParser resolves by that name.
		String duType = ASN1ParserHelper
				.retrieveFieldDataType(constructedObject
						.getHeader());

		//Taking the data unit associated with it
		DataUnit subDU = asnParser.parse(duType);
		// The data unit takes over the referenced type's data type and replaces all of its own
		// fields with the referenced ones.
		du.setDataType(subDU.getDataType());
		du.replaceAllFields(subDU.getAllFields());

	}
}
