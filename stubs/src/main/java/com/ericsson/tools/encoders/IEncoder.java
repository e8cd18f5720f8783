/* Stand-in for the ASN.1 tools, written from its callers. */
package com.ericsson.tools.encoders;

import com.ericsson.tools.asn1.datatypes.DUType;
import com.ericsson.tools.encoders.exception.EncodingException;

/** Encodes a filled type. */
public interface IEncoder {
	byte[] encode(DUType dataUnit) throws EncodingException;
}
