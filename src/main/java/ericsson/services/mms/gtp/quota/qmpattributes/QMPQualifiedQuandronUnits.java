/*
 * Defines the one-byte integer QualifiedQuandronUnits attribute; validate applies the inherited
 * length check, then accepts only a decoded value listed in QMPConstants.Units, and reports a type
 * mismatch as an illegal value named after the attribute.
 */
package ericsson.services.mms.gtp.quota.qmpattributes;

import cmg.protocols.gtp.IllegalTypeFormatException;

import ericsson.services.mms.gtp.quota.QMPConstants;
import ericsson.services.mms.gtp.quota.QMPValidationException;

public class QMPQualifiedQuandronUnits extends QMPBaseAttribute {
public QMPQualifiedQuandronUnits() {
	super("QualifiedQuandronUnits", 0, QMPConstants.Type.Int, 1, false);
}

@Override
public void validate(QMPElement element) throws QMPValidationException {
	super.validate(element);
	try {
		int unitValue = element.getIntValue();
		for (int i : QMPConstants.Units) {
			if (i == unitValue)
				return;
		}
		throw new QMPValidationException("Illegal Unit Value :" + unitValue);
	} catch (IllegalTypeFormatException e) {
		throw new QMPValidationException("Illegal value in element :"
				+ getName());
	}
	
}
}
