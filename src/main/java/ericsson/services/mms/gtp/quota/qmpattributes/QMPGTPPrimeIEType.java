/*
 * Defines the GTPPrimeIEType attribute from code and length constants; its validation skips the
 * inherited length check and accepts only a decoded value of 255.
 */
package ericsson.services.mms.gtp.quota.qmpattributes;

import ericsson.services.mms.gtp.quota.QMPConstants;
import ericsson.services.mms.gtp.quota.QMPValidationException;

public class QMPGTPPrimeIEType extends QMPBaseAttribute {
	public QMPGTPPrimeIEType() {
		super("GTPPrimeIEType", QMPConstants.GTPPrimeIEType_code, QMPConstants.Type.Int, QMPConstants.GTPPrimeIEType_Length, false);
	}

	@Override
	public void validate(QMPElement element) throws QMPValidationException {
	try{
	if(element.getIntValue()!=255){
		throw new QMPValidationException("Unexpected parameter Value for attribute "+this.getName());
	}
	}catch(Exception ex){
		throw new QMPValidationException("Unexpected parameter Value for attribute "+this.getName());
	}
	}
}
