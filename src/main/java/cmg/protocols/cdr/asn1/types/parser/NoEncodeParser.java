package cmg.protocols.cdr.asn1.types.parser;

import cmg.protocols.cdr.asn1.exception.ParserException;
import cmg.protocols.cdr.asnparser.ASN1Parser;
import cmg.protocols.cdr.asnparser.ConstructedObject;
import cmg.protocols.cdr.asnparser.DataUnit;

/**
 * Parser for ASN.1 Data type <b>NO-ENCODE</b>. As NO-ENCODE data type doesn't
 * have any constraints related to it, there is no implementation required in
 * this class.
 */
public class NoEncodeParser extends DataTypeParser {

	/**
	 * Constructor
	 * 
	 * @param asnParser
	 */
	public NoEncodeParser(ASN1Parser asnParser) {
		// parse sets no min, max or size, so a NO-ENCODE field keeps only what its caller assigns
		// to the data unit.
		super(asnParser);
	}

	/**
	 * Empty Implementation. No constraints to be set.
	 */
	public void parse(DataUnit du, ConstructedObject constructedObject)
			throws ParserException {
	}

}
