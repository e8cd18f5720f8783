package ericsson.services.mms.gtp.quota.qmpattributes;

import ericsson.services.mms.gtp.quota.QMPConstants;
import ericsson.services.mms.gtp.quota.QMPElementRepository;

import java.util.ArrayList;

/**
 * Bytes uploaded and downloaded after the tariff switch, under its TLV name. The children must be registered before this attribute.
 */
public class QMPTarrifSwitchIntervalUsageIpBytes extends QMPGroupedBaseAttribute {

	public QMPTarrifSwitchIntervalUsageIpBytes() {
		super("TarrifSwitchIntervalUsageIpBytes", QMPConstants.QMPTarrifSwitchIntervalUsageIPBytesTLV_Code, QMPConstants.QMPTarrifSwitchIntervalUsageIPBytesTLV_Length);
		childAttributes = new ArrayList<QMPAttribute>();
		childAttributes.add(QMPElementRepository.getAttribute("UploadedBytes"));
		childAttributes.add(QMPElementRepository.getAttribute("DownloadedBytes"));
	}
}
