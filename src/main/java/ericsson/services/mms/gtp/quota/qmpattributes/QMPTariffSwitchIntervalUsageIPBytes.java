package ericsson.services.mms.gtp.quota.qmpattributes;

import ericsson.services.mms.gtp.quota.QMPConstants;
import ericsson.services.mms.gtp.quota.QMPElementRepository;

import java.util.ArrayList;

/**
 * Bytes uploaded and downloaded after the tariff switch. The children must be registered before this attribute.
 */
public class QMPTariffSwitchIntervalUsageIPBytes extends QMPGroupedBaseAttribute {

	public QMPTariffSwitchIntervalUsageIPBytes() {
		super("TariffSwitchIntervalUsageIPBytes", QMPConstants.QMPTariffSwitchIntervalUsageIPBytes_Code, QMPConstants.QMPTariffSwitchIntervalUsageIPBytes_Length);
		childAttributes = new ArrayList<QMPAttribute>();
		childAttributes.add(QMPElementRepository.getAttribute("UploadedBytes"));
		childAttributes.add(QMPElementRepository.getAttribute("DownloadedBytes"));
	}
}
