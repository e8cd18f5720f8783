/* Stand-in for the ASN.1 tools, written from its callers. */
package com.ericsson.tools.decoders;

/** Gives the decoder of an encoding type; BER is the one implemented. */
public class DecoderFactory {
	/** Returns null for an encoding type without a decoder. */
	public static IDecoder getDecoder(String encodingType) {
		return "BER".equalsIgnoreCase(encodingType) ? new BerDecoder() : null;
	}
}
