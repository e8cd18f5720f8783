/* Stand-in for the ASN.1 tools, written from its callers. */
package com.ericsson.tools.decoders;

import com.ericsson.tools.asn1.datatypes.DUType;

import java.io.IOException;
import java.util.Map;

/** Decodes one element of a stream as a type, into values keyed by path as DUType.populateValues takes them. */
public interface IDecoder {
	Map<String, Object> decodeData(BerInputStream stream, DUType dataUnit) throws IOException;
}
