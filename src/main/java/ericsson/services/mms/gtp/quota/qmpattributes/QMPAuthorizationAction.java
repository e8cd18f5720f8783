package ericsson.services.mms.gtp.quota.qmpattributes;

import ericsson.services.mms.gtp.quota.QMPConstants;
import ericsson.services.mms.gtp.quota.QMPElementRepository;

import java.util.ArrayList;

/**
 * An action code followed by its data. The children must be registered before this attribute.
 */
public class QMPAuthorizationAction extends QMPGroupedBaseAttribute {

	public QMPAuthorizationAction() {
		super("AuthorizationAction", QMPConstants.QMPAuthorizationAction_Code, QMPConstants.QMPAuthorizationAction_Length);
		childAttributes = new ArrayList<QMPAttribute>();
		childAttributes.add(QMPElementRepository.getAttribute("ActionCode"));
		childAttributes.add(QMPElementRepository.getAttribute("ActionSpecificData"));
	}
}
