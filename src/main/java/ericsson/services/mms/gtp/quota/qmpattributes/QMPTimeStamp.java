/*
 * Declares the grouped TimeStamp attribute, giving the parent its TLV code and length before
 * listing its two children.
 */
package ericsson.services.mms.gtp.quota.qmpattributes;

import ericsson.services.mms.gtp.quota.QMPConstants;
import ericsson.services.mms.gtp.quota.QMPElementRepository;

import java.util.ArrayList;

/**
 * Start time and duration. The children must be registered before this attribute.
 */
public class QMPTimeStamp extends QMPGroupedBaseAttribute {

	public QMPTimeStamp() {
		super("TimeStamp", QMPConstants.QMPTimeStampTLV_Code, QMPConstants.QMPTimeStampTLV_Length);
		childAttributes = new ArrayList<QMPAttribute>();
		// StartTime is added before Duration, and both are fetched by name from
		// QMPElementRepository.
		childAttributes.add(QMPElementRepository.getAttribute("StartTime"));
		childAttributes.add(QMPElementRepository.getAttribute("Duration"));
	}
}
