package ericsson.services.mms.gtp.quota.qmpattributes;

import ericsson.services.mms.gtp.quota.QMPConstants;
import ericsson.services.mms.gtp.quota.QMPElementRepository;

import java.util.ArrayList;

/**
 * Bytes uploaded and downloaded in the interval. The children must be registered before this attribute.
 */
public class QMPIntervalUsageIpBytes extends QMPGroupedBaseAttribute {

	public QMPIntervalUsageIpBytes() {
		super("IntervalUsageIpBytes", QMPConstants.QMPIntervalUsageIPBytesTLV_Code, QMPConstants.QMPIntervalUsageIPBytesTLV_Length);
		childAttributes = new ArrayList<QMPAttribute>();
		childAttributes.add(QMPElementRepository.getAttribute("UploadedBytes"));
		childAttributes.add(QMPElementRepository.getAttribute("DownloadedBytes"));
	}
}
