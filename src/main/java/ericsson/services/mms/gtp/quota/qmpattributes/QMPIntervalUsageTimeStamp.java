package ericsson.services.mms.gtp.quota.qmpattributes;

import ericsson.services.mms.gtp.quota.QMPConstants;
import ericsson.services.mms.gtp.quota.QMPElementRepository;

import java.util.ArrayList;

/**
 * First and last usage times of the interval. The children must be registered before this attribute.
 */
public class QMPIntervalUsageTimeStamp extends QMPGroupedBaseAttribute {

	public QMPIntervalUsageTimeStamp() {
		super("IntervalUsageTimeStamp", QMPConstants.QMPIntervalUsageTimeStampTLV_Code, QMPConstants.QMPIntervalUsageTimeStampTLV_Length);
		childAttributes = new ArrayList<QMPAttribute>();
		childAttributes.add(QMPElementRepository.getAttribute("TimeStampFirstUsage"));
		childAttributes.add(QMPElementRepository.getAttribute("TimeStampLastUsage"));
	}
}
