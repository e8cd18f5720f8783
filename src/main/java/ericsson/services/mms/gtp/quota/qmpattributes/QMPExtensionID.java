/*
 * Defines the ExtensionID attribute, code 35, as an integer of up to two bytes; validation runs
 * the inherited length check, then requires the big-endian value, e.g. {0x00, 0x03} read as 3, to
 * be in QMPConstants.ExtensionID_Set.
 */
package ericsson.services.mms.gtp.quota.qmpattributes;

import cmg.protocols.gtp.IllegalTypeFormatException;

import ericsson.services.mms.gtp.quota.QMPConstants;
import ericsson.services.mms.gtp.quota.QMPValidationException;

public class QMPExtensionID extends QMPBaseAttribute {
	@Override
	public void validate(QMPElement element) throws QMPValidationException {
	super.validate(element);
	try {
		int actionCode = element.getIntValue();
		for (int i : QMPConstants.ExtensionID_Set) {
			if (i == actionCode)
				return;
		}
		throw new QMPValidationException("Illegal ExtensionID Value :"
				+ actionCode);
	} catch (IllegalTypeFormatException e) {
		throw new QMPValidationException("Illegal value in element :"
				+ getName());
	}

}
public QMPExtensionID() {
	super("ExtensionID", 35, QMPConstants.Type.Int, 2, false);
}

}
