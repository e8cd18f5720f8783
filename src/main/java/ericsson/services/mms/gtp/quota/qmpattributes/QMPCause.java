/*
 * Defines the Cause attribute with code 17 as a one-byte integer; validate applies the inherited
 * length check, then accepts only values found in QMPConstants.CauseCodes, reporting others with
 * the decoded value in the message.
 */
package ericsson.services.mms.gtp.quota.qmpattributes;

import cmg.protocols.gtp.IllegalTypeFormatException;

import ericsson.services.mms.gtp.quota.QMPConstants;
import ericsson.services.mms.gtp.quota.QMPValidationException;

public class QMPCause extends QMPBaseAttribute {

public QMPCause() {
	super("Cause", 17, QMPConstants.Type.Int, 1, false);
}

@Override
	public void validate(QMPElement element) throws QMPValidationException {
	super.validate(element);
	try {
		int causeCode = element.getIntValue();
		for (int i : QMPConstants.CauseCodes) {
			if (i == causeCode)
				return;
		}
		throw new QMPValidationException(
				"Illegal Cause TLV Value in Quota Message :" + causeCode);
	} catch (IllegalTypeFormatException e) {
		throw new QMPValidationException("Illegal value in element :"
				+ getName());
	}
	
}
}
