package cmg.protocols.cdr.asn1.types.parser;

import cmg.protocols.cdr.asn1.exception.ParserException;
import cmg.protocols.cdr.asnparser.ASN1Parser;
import cmg.protocols.cdr.asnparser.ConstructedObject;
import cmg.protocols.cdr.asnparser.DataUnit;

/**
 * Base of the parsers of the ASN.1 data types: fills a data unit from the definition text of its
 * type, resolving referenced types through the ASN.1 parser.
 */
public abstract class DataTypeParser {

	protected ASN1Parser asnParser;

	public DataTypeParser(ASN1Parser asnParser) {
		this.asnParser = asnParser;
	}

	public abstract void parse(DataUnit du, ConstructedObject constructedObject) throws ParserException;
}
