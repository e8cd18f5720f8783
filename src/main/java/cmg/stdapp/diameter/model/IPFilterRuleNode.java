/*
 * Models an AVP node that keeps all string handling from AsciiStringNode and only reports its own
 * AVP type code, 14.
 */
package cmg.stdapp.diameter.model;

import java.util.logging.Logger;

class IPFilterRuleNode extends AsciiStringNode {

	public IPFilterRuleNode(String nodeName, int avpCode, int vendorId,
			boolean mFlag, Logger aLogger) {
		super(nodeName, avpCode, vendorId, mFlag, aLogger);
	}

	public int getAvpType() {
		return 14;
	}
}
