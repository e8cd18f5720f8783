package cmg.protocols.cdr.asn1.types.parser;

import cmg.protocols.cdr.asn1.exception.ParserException;
import cmg.protocols.cdr.asn1.helper.ASN1ParserHelper;
import cmg.protocols.cdr.asnparser.ASN1Parser;
import cmg.protocols.cdr.asnparser.ConstructedObject;
import cmg.protocols.cdr.asnparser.DataUnit;

/**
 * Parser for ASN.1 Data type <b>SEQUENCE-OF</b>.
 */
public class SequenceOfParser extends DataTypeParser {

	/**
	 * Constructor
	 * 
	 * @param asnParser
	 */
	public SequenceOfParser(ASN1Parser asnParser) {
		super(asnParser);
	}

	/**
	 * Method to parse ASN.1 data type SEQUENCE OF
	 * 
	 * @param du
	 * @param constructedObject
	 * @throws ParserException 
	 */
	public void parse(DataUnit du, ConstructedObject constructedObject) throws ParserException {
		String definitionString = constructedObject
				.getHeader();
		
		if (definitionString.contains("SIZE")) {
			// The greedy pattern strips everything up to the last "(", e.g. "SEQUENCE (SIZE
			// (1..10)) OF X" leaves "1..10)) OF X", giving min 1 and max 10.
			definitionString = definitionString.replaceAll(".*\\(SIZE.*\\(", "");
			
			du.getDataType().setMinValue(
					Long.parseLong(definitionString.substring(0,
							definitionString.indexOf("."))));
			du.getDataType()
					.setMaxValue(
							Long.parseLong(definitionString.substring(
									definitionString.lastIndexOf(".") + 1,
									definitionString.indexOf(")")).trim()));
		} else {
			// Without SIZE, the element count is unbounded: 0 to Long.MAX_VALUE.
			du.getDataType().setMinValue(0L);
			du.getDataType().setMaxValue(Long.MAX_VALUE);
		}
		
		/**
		 *  <b>Setting sequence of type information to dataType object</b>
		 *  To identify the type of each inner element of sequence of field
		 */
		// Getting the type of sequence of field
		String typeForSequenceOfField = ASN1ParserHelper
				.getTypeForSequenceOfField(definitionString);
		// The element type is read from the stripped string when SIZE was present, otherwise from
		// the full header. It is then parsed through asnParser, and its data unit is kept as the
		// reference for each element.
		du.getDataType().setSequenceOfType(
				typeForSequenceOfField);

		// Getting Data Unit for that data type
		du.getDataType().setSequenceOfReferenceDU(
				asnParser.parse(typeForSequenceOfField));
	}
}
