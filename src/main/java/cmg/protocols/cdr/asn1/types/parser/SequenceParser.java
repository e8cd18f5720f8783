/*
 * Builds the data unit for a SEQUENCE by turning each field line into a child data unit and adding
 * it to du in field order. The identifier in the header is encoded on du before any field is
 * handled. A field whose type the ASN1Parser already holds is taken from it as a cloned unit. Any
 * other field gets a new unit, which is filled by the type parser named in its meta info.
 */
package cmg.protocols.cdr.asn1.types.parser;

import cmg.protocols.cdr.asn1.exception.ParserException;
import cmg.protocols.cdr.asn1.helper.ASN1ParserHelper;
import cmg.protocols.cdr.asn1.types.factory.ASN1MetaInfo;
import cmg.protocols.cdr.asnparser.ASN1Parser;
import cmg.protocols.cdr.asnparser.ConstructedObject;
import cmg.protocols.cdr.asnparser.DataUnit;

import java.util.List;

/**
 * Parser for ASN.1 Data type <b>SEQUENCE</b>.
 */
public class SequenceParser extends DataTypeParser {

	/**
	 * Constructor
	 * 
	 * @param asnParser
	 */
	public SequenceParser(ASN1Parser asnParser) {
		super(asnParser);
	}

	/**
	 * Method to parse ASN.1 data type SEQUENCE
	 * 
	 * @param du
	 * @param constructedObject
	 * @throws ParserException
	 */
	public void parse(DataUnit du, ConstructedObject constructedObject)
			throws ParserException {

		List<String> fields = constructedObject.getFields();

		DataUnit subDU = null;
		
		ASN1ParserHelper.retrieveAndEncodeIdentifier(du, constructedObject
				.getHeader());
		
		for (String field : fields) {

			// Getting Field Datatype
			String datatype = ASN1ParserHelper.retrieveFieldDataType(field);

			if (asnParser.isDataTypeAvailable(datatype)) {
				subDU = asnParser.getClonedDU(datatype);

			} else {

				ASN1MetaInfo metaInfo = ASN1ParserHelper.getASN1MetaInfo(
						asnParser, field);

				// Setting metaInfo
				subDU = new DataUnit();
				subDU.setDataType(metaInfo.getDataType());

				// Creating and setting constructed object
				ConstructedObject subConstructedObject = new ConstructedObject();
				subConstructedObject.setHeader(field);

				// The field line is used as the header, so the nested parser reads that field's
				// own constraints.
				metaInfo.getDataTypeParser().parse(subDU,
						subConstructedObject);
			}
			// Runs on both branches, so cloned units and newly parsed units get the same field
			// properties and identifier.
			ASN1ParserHelper.setDUBasicProperty(subDU, field);
			ASN1ParserHelper.retrieveAndEncodeIdentifier(subDU, field);
			
			// Children are added in the order the fields are listed.
			du.setField(subDU);
			
		}

	}

}
