package ericsson.services.mms.gtp.quota.qmpattributes;

import ericsson.services.mms.gtp.quota.QMPConstants;
import ericsson.services.mms.gtp.quota.QMPElementRepository;

import java.util.ArrayList;

/**
 * Delay before reauthorization and the action to take. The children must be registered before this attribute.
 */
public class QMPReauthorizationDelay extends QMPGroupedBaseAttribute {

	public QMPReauthorizationDelay() {
		super("ReauthorizationDelay", QMPConstants.QMPReauthorizationDelay_Code, QMPConstants.QMPReauthorizationDelay_Length);
		childAttributes = new ArrayList<QMPAttribute>();
		childAttributes.add(QMPElementRepository.getAttribute("Delay"));
		childAttributes.add(QMPElementRepository.getAttribute("Action"));
	}
}
