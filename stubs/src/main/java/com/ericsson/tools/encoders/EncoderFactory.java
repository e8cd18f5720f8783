/* Stand-in for the ASN.1 tools, written from its callers. */
package com.ericsson.tools.encoders;

/** Gives the encoder of an encoding type; BER is the one implemented. */
public class EncoderFactory {
	/** Returns null for an encoding type without an encoder. */
	public static IEncoder getEncoder(String encodingType, boolean indefiniteLength) {
		return "BER".equalsIgnoreCase(encodingType) ? new BerEncoder(indefiniteLength) : null;
	}
}
