/*
 * Validates the integer units element: after the base checks pass, its value must appear in
 * QMPConstants.Units, and a value that can't be read as an integer is reported under the element's
 * name.
 */
package ericsson.services.mms.gtp.quota.qmpattributes;

import cmg.protocols.gtp.IllegalTypeFormatException;

import ericsson.services.mms.gtp.quota.QMPConstants;
import ericsson.services.mms.gtp.quota.QMPValidationException;

public class QMPUnits extends QMPBaseAttribute {

    public QMPUnits() {
        super("Units", 0, QMPConstants.Type.Int, 1, false);
    }

    @Override
    public void validate(QMPElement element) throws QMPValidationException {
        super.validate(element);

        try {
            int unitValue = element.getIntValue();
            // A linear scan returns at the first match; reaching the throw means no listed unit
            // matched.
            for (int i : QMPConstants.Units) {
                if (i == unitValue) {
                    return;
                }
            }
            throw new QMPValidationException("Illegal Unit Value :" + unitValue);
        } catch (IllegalTypeFormatException e) {
            throw new QMPValidationException("Illegal value in element :" + getName());
        }
    }

}
