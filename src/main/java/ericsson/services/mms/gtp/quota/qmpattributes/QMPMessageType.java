/*
 * Defines the MessageType attribute, code 65518, as an integer of up to two bytes; after the
 * inherited length check, values outside QMPConstants.MessageType_Set and type mismatches both
 * raise errors carrying Service Not Supported as their second argument.
 */
package ericsson.services.mms.gtp.quota.qmpattributes;

import cmg.protocols.gtp.IllegalTypeFormatException;

import ericsson.services.mms.gtp.quota.QMPConstants;
import ericsson.services.mms.gtp.quota.QMPValidationException;

public class QMPMessageType extends QMPBaseAttribute {
public QMPMessageType() {
	super("MessageType", 65518, QMPConstants.Type.Int, 2, false);
}

@Override
public void validate(QMPElement element) throws QMPValidationException {
	super.validate(element);
	try {
		int messageType = element.getIntValue();
		for (int i : QMPConstants.MessageType_Set) {
			if (i == messageType)
				return;
		}
		throw new QMPValidationException("Illegal Message Type :" + messageType, "Service Not Supported");
	} catch (IllegalTypeFormatException e) {
		throw new QMPValidationException("Illegal value in element :"
				+ getName(), "Service Not Supported");
	}
	
}
}
