/*
 * Defines the IPAddress attribute as up to four raw bytes; validation only limits length, and any
 * failure inside its try block is reported as an illegal type format at this attribute.
 */
package ericsson.services.mms.gtp.quota.qmpattributes;

import ericsson.services.mms.gtp.quota.QMPConstants;
import ericsson.services.mms.gtp.quota.QMPValidationException;

public class QMPIPAddress extends QMPBaseAttribute {
public QMPIPAddress() {
	super("IPAddress", 0, QMPConstants.Type.Bytes, 4, false);
}

@Override
public void validate(QMPElement element) throws QMPValidationException {
	super.validate(element);
	try {
		if(element.getBytes().length>this.getMaxLength()){
			throw new QMPValidationException(getName() +"greater than expected length");
		}
	} catch (Exception ex) {
		throw new QMPValidationException("Illegal type format found at"
				+ getName());
	}
}
}
