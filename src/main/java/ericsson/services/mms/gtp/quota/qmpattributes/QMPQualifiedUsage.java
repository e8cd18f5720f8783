/*
 * Declares the grouped QualifiedUsage attribute with its own code and length, holding a unit and
 * an amount as children.
 */
package ericsson.services.mms.gtp.quota.qmpattributes;

import ericsson.services.mms.gtp.quota.QMPConstants;
import ericsson.services.mms.gtp.quota.QMPElementRepository;

import java.util.ArrayList;

/**
 * Usage with its unit. The children must be registered before this attribute.
 */
public class QMPQualifiedUsage extends QMPGroupedBaseAttribute {

	public QMPQualifiedUsage() {
		super("QualifiedUsage", QMPConstants.QMPQualifiedUsage_Code, QMPConstants.QMPQualifiedUsage_Length);
		// The unit child is added first and the amount second, the same order QualifiedQuadrans
		// and QualifiedQuotaRemaining use.
		childAttributes = new ArrayList<QMPAttribute>();
		childAttributes.add(QMPElementRepository.getAttribute("Units"));
		childAttributes.add(QMPElementRepository.getAttribute("QualifiedQuadransChild"));
	}
}
