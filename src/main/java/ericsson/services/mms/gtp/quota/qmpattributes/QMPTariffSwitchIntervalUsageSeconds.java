package ericsson.services.mms.gtp.quota.qmpattributes;

import ericsson.services.mms.gtp.quota.QMPConstants;

/**
 * Seconds used in the interval after the tariff switch.
 */
public class QMPTariffSwitchIntervalUsageSeconds extends QMPBaseAttribute {

	public QMPTariffSwitchIntervalUsageSeconds() {
		super("TariffSwitchIntervalUsageSeconds", QMPConstants.QMPTariffSwitchIntervalUsageSeconds_Code, QMPConstants.Type.Long, QMPConstants.QMPTariffSwitchIntervalUsageSeconds_Length, false);
	}
}
