/*
 * ASCII-string node whose only difference from its parent is that getAvpType reports type 15.
 */
package cmg.stdapp.diameter.model;

import java.util.logging.Logger;

class QoSFilterRuleNode extends AsciiStringNode {

	public QoSFilterRuleNode(String name, int avpCode, int vendorId,
			boolean mFlag, Logger aLogger) {
		super(name, avpCode, vendorId, mFlag, aLogger);
	}

	@Override
	public int getAvpType() {
		return 15;
	}

}
