package cmg.protocols.cdr.asn1.types.parser;

import cmg.protocols.cdr.asn1.exception.ParserException;
import cmg.protocols.cdr.asnparser.ASN1Parser;
import cmg.protocols.cdr.asnparser.ConstructedObject;
import cmg.protocols.cdr.asnparser.DataUnit;

import java.util.List;

/**
 * Parser for ASN.1 Data type <b>ENUMERATED</b>.
 */
public class EnumeratedParser extends DataTypeParser {

	/**
	 * Constructor
	 * 
	 * @param asnParser
	 */
	public EnumeratedParser(ASN1Parser asnParser) {
		super(asnParser);
	}

	/**
	 * Method to set the Enumeration field with their corresponding Tag
	 * 
	 * @param du
	 * @param constructedObject
	 * @throws ParserException
	 */
	public void parse(DataUnit du, ConstructedObject constructedObject)
			throws ParserException {

		// Retriving fields
		List<String> fields = constructedObject.getFields();

		for (String field : fields) {
			// Each field must look like "name(number)", e.g. "active (1)" gives name "active" and
			// tag "1". A field without parentheses throws StringIndexOutOfBoundsException, which
			// is not wrapped in ParserException.
			String enumerationField = field
					.substring(0, field.indexOf("(")).trim();
			String enumerationTagNo = field.substring(field.indexOf("(")+1,
					field.indexOf(")")).trim();
			du.getDataType().setEnumerationField(enumerationField,
					enumerationTagNo);
		}

	}
}
