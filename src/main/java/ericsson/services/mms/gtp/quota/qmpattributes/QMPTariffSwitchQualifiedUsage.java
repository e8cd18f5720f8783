package ericsson.services.mms.gtp.quota.qmpattributes;

import ericsson.services.mms.gtp.quota.QMPConstants;
import ericsson.services.mms.gtp.quota.QMPElementRepository;

import java.util.ArrayList;

/**
 * Usage after the tariff switch, with its unit. The children must be registered before this attribute.
 */
public class QMPTariffSwitchQualifiedUsage extends QMPGroupedBaseAttribute {

	public QMPTariffSwitchQualifiedUsage() {
		super("TariffSwitchQualifiedUsage", QMPConstants.QMPTariffSwitchQualifiedUsage_Code, QMPConstants.QMPTariffSwitchQualifiedUsage_Length);
		childAttributes = new ArrayList<QMPAttribute>();
		childAttributes.add(QMPElementRepository.getAttribute("Units"));
		childAttributes.add(QMPElementRepository.getAttribute("QualifiedQuadransChild"));
	}
}
