/*
 * Defines the one-byte integer ActionCode attribute; validation first applies the inherited length
 * check, then accepts only values listed in QMPConstants.ActionCodes.
 */
package ericsson.services.mms.gtp.quota.qmpattributes;

import cmg.protocols.gtp.IllegalTypeFormatException;

import ericsson.services.mms.gtp.quota.QMPConstants;
import ericsson.services.mms.gtp.quota.QMPValidationException;

public class QMPActionCode extends QMPBaseAttribute {

public QMPActionCode() {
	super("ActionCode", 0, QMPConstants.Type.Int, 1, false);
}

@Override
	public void validate(QMPElement element) throws QMPValidationException {
	super.validate(element);
	try {
		// For one byte this decodes to 0 to 255, e.g. 0x05 gives 5, which is then searched for
		// linearly in the set.
		int actionCode = element.getIntValue();
		for (int i : QMPConstants.ActionCodes) {
			if (i == actionCode)
				return;
		}
		throw new QMPValidationException("Illegal Action Code :" + actionCode);
	} catch (IllegalTypeFormatException e) {
		throw new QMPValidationException("Illegal value in element :"
				+ getName());
	}

}
}
