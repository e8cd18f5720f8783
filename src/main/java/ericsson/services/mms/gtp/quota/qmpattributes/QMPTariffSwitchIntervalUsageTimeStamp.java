package ericsson.services.mms.gtp.quota.qmpattributes;

import ericsson.services.mms.gtp.quota.QMPConstants;
import ericsson.services.mms.gtp.quota.QMPElementRepository;

import java.util.ArrayList;

/**
 * First and last billable times after the tariff switch. The children must be registered before this attribute.
 */
public class QMPTariffSwitchIntervalUsageTimeStamp extends QMPGroupedBaseAttribute {

	public QMPTariffSwitchIntervalUsageTimeStamp() {
		super("TariffSwitchIntervalUsageTimeStamp", QMPConstants.QMPTariffSwitchIntervalUsageTimeStamp_Code, QMPConstants.QMPTariffSwitchIntervalUsageTimeStamp_Length);
		childAttributes = new ArrayList<QMPAttribute>();
		childAttributes.add(QMPElementRepository.getAttribute("TimeStampFirstBillable"));
		childAttributes.add(QMPElementRepository.getAttribute("TimeStampLastBillable"));
	}
}
