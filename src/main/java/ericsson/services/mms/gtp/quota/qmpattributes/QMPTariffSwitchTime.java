/*
 * Declares the TariffSwitchTime attribute, passing its own code, an Int value type and its length
 * to QMPBaseAttribute.
 */
package ericsson.services.mms.gtp.quota.qmpattributes;

import ericsson.services.mms.gtp.quota.QMPConstants;

/**
 * Time of the tariff switch.
 */
public class QMPTariffSwitchTime extends QMPBaseAttribute {

	public QMPTariffSwitchTime() {
		super("TariffSwitchTime", QMPConstants.QMPTariffSwitchTime_Code, QMPConstants.Type.Int, QMPConstants.QMPTariffSwitchTime_Length, false);
	}
}
