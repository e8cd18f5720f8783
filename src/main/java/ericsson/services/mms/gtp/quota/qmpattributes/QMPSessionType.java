/*
 * Validates the integer session type element: after the base checks pass, its value must appear in
 * QMPConstants.SessionTypes, and a value that can't be read as an integer is reported under the
 * element's name.
 */
package ericsson.services.mms.gtp.quota.qmpattributes;

import cmg.protocols.gtp.IllegalTypeFormatException;

import ericsson.services.mms.gtp.quota.QMPConstants;
import ericsson.services.mms.gtp.quota.QMPValidationException;

public class QMPSessionType extends QMPBaseAttribute {

    public QMPSessionType() {
        super("SessionType", 55, QMPConstants.Type.Int, 1, false);
    }

    @Override
    public void validate(QMPElement element) throws QMPValidationException {
        super.validate(element);
        try {
            int sessionType = element.getIntValue();
            // A linear scan returns at the first match; falling out of the loop means the value is
            // not listed.
            for (int i : QMPConstants.SessionTypes) {
                if (i == sessionType) {
                    return;
                }
            }
            throw new QMPValidationException("Illegal Session Type :" + sessionType);
        } catch (IllegalTypeFormatException e) {
            throw new QMPValidationException("Illegal value in element :" + getName());
        }
    }

}
