/*
 * Defines the one-byte integer Flags attribute; validate applies the inherited length check and
 * then requires the decoded value to be one of QMPConstants.Flags, turning a type mismatch into an
 * illegal-value error naming the attribute.
 */
package ericsson.services.mms.gtp.quota.qmpattributes;

import cmg.protocols.gtp.IllegalTypeFormatException;

import ericsson.services.mms.gtp.quota.QMPConstants;
import ericsson.services.mms.gtp.quota.QMPValidationException;

public class QMPFlags extends QMPBaseAttribute {
public QMPFlags() {
	super("Flags", 0, QMPConstants.Type.Int, 1, false);
}
@Override
public void validate(QMPElement element) throws QMPValidationException {
	super.validate(element);
	try {
		int flagType = element.getIntValue();
		for (int i : QMPConstants.Flags) {
			if (i == flagType)
				return;
		}
		throw new QMPValidationException("Illegal Flag Value :" + flagType);
	} catch (IllegalTypeFormatException e) {
		throw new QMPValidationException("Illegal value in element :"
				+ getName());
	}
	
}
}
