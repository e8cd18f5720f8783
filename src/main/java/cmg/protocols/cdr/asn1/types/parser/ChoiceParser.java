package cmg.protocols.cdr.asn1.types.parser;

import cmg.protocols.cdr.asn1.exception.ParserException;
import cmg.protocols.cdr.asn1.helper.ASN1ParserHelper;
import cmg.protocols.cdr.asn1.types.factory.ASN1MetaInfo;
import cmg.protocols.cdr.asnparser.ASN1Parser;
import cmg.protocols.cdr.asnparser.ConstructedObject;
import cmg.protocols.cdr.asnparser.DataUnit;

import java.util.List;

/**
 * Parser for ASN.1 Data type <b>CHOICE</b>.
 */
public class ChoiceParser extends DataTypeParser {

	/**
	 * Constructor
	 * 
	 * @param asnParser
	 */
	public ChoiceParser(ASN1Parser asnParser) {
		super(asnParser);
	}

	/**
	 * Method to parse ASN.1 DataType <b>CHOICE</b> field. Fields are parsed and
	 * alloted to Data Unit one by one.
	 * 
	 * @param du
	 * @param constructedObject
	 * @throws ParserException
	 */
	public void parse(DataUnit du, ConstructedObject constructedObject)
			throws ParserException {

		List<String> fields = constructedObject.getFields();

		// To get list of choice field
		DataUnit subDU = null;
		for (String field : fields) {

			// Getting Field Datatype
			String datatype = ASN1ParserHelper.retrieveFieldDataType(field);

			// A type already known to the parser is taken as a cloned data unit instead of being
			// parsed again from the field text.
			if (asnParser.isDataTypeAvailable(datatype)) {
				subDU = asnParser.getClonedDU(datatype);

			} else {

				// Otherwise the field is parsed as an inline type, with the field text itself
				// serving as the header.
				ASN1MetaInfo metaInfo = ASN1ParserHelper.getASN1MetaInfo(
						asnParser, field);

				// Setting metaInfo
				subDU = new DataUnit();
				subDU.setDataType(metaInfo.getDataType());

				// Creating and setting constructed object
				ConstructedObject subConstructedObject = new ConstructedObject();
				subConstructedObject.setHeader(field);

				metaInfo.getDataTypeParser().parse(subDU,
						subConstructedObject);
			}

			// Properties and the encoded identifier are set before the tag number is read, because
			// that lookup takes the data unit as well as the field.
			ASN1ParserHelper.setDUBasicProperty(subDU, field);
			ASN1ParserHelper.retrieveAndEncodeIdentifier(subDU, field);

			// Retriving tag number
			String tagNumber = ASN1ParserHelper.retreiveTagNumber(subDU, field);
			// Alternatives are keyed by tag number, so each choice field needs a distinct tag.
			du.getDataType().setChoiceDataUnit(tagNumber, subDU);
		}
	}

}
