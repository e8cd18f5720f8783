package cmg.protocols.cdr.asn1.types.parser;

import cmg.protocols.cdr.asn1.exception.ParserException;
import cmg.protocols.cdr.asnparser.ASN1Parser;
import cmg.protocols.cdr.asnparser.ConstructedObject;
import cmg.protocols.cdr.asnparser.DataUnit;

/**
 * Parser for ASN.1 Data type <b>BOOLEAN</b>. As Boolean data type doesn't have
 * any constraints related to it, there is no implementation required in this
 * class.
 */
public class BooleanParser extends DataTypeParser {

	/**
	 * Constructor
	 * 
	 * @param asnParser
	 */
	public BooleanParser(ASN1Parser asnParser) {
		// parse leaves the data unit untouched, so a BOOLEAN field carries only the data type and
		// properties its caller sets.
		super(asnParser);
	}

	/**
	 * Empty Implementation
	 */
	public void parse(DataUnit du, ConstructedObject constructedObject) throws ParserException {
	}

}
