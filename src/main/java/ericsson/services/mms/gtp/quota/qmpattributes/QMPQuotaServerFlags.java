/*
 * Defines the QuotaServerFlags attribute, code 68, as an integer of up to four bytes that must
 * decode to exactly 1.
 */
package ericsson.services.mms.gtp.quota.qmpattributes;

import cmg.protocols.gtp.IllegalTypeFormatException;

import ericsson.services.mms.gtp.quota.QMPConstants;
import ericsson.services.mms.gtp.quota.QMPValidationException;

public class QMPQuotaServerFlags extends QMPBaseAttribute {
public QMPQuotaServerFlags() {
	super("QuotaServerFlags", 68, QMPConstants.Type.Int, 4, false);
}

@Override
public void validate(QMPElement element) throws QMPValidationException {
	super.validate(element);
	try {
		int flagValue= element.getIntValue();
		// Any width up to four bytes passes if the value is 1, e.g. {0x01} or {0x00, 0x00, 0x00,
		// 0x01}.
		if(flagValue!=1){
			throw new QMPValidationException("Illegal Quota Server Flag :" + flagValue);
		}
	} catch (IllegalTypeFormatException e) {
		throw new QMPValidationException("Illegal value in element :"
				+ getName());
	}
	
}
}
