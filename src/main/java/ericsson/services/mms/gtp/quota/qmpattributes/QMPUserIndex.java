package ericsson.services.mms.gtp.quota.qmpattributes;

import ericsson.services.mms.gtp.quota.QMPConstants;
import ericsson.services.mms.gtp.quota.QMPElementRepository;

import java.util.ArrayList;

/**
 * The user's IP address followed by the user identifier, which takes the remaining bytes. The children must be registered before this attribute.
 */
public class QMPUserIndex extends QMPGroupedBaseAttribute {

	public QMPUserIndex() {
		super("UserIndex", QMPConstants.QMPUserIndexTLV_Code, QMPConstants.QMPUserIndexTLV_Length);
		childAttributes = new ArrayList<QMPAttribute>();
		childAttributes.add(QMPElementRepository.getAttribute("IPAddress"));
		childAttributes.add(QMPElementRepository.getAttribute("UserID"));
	}
}
