/*
 * Declares the grouped QualifiedQuadrans attribute: the parent receives its code and length, and
 * the constructor then lists its two children.
 */
package ericsson.services.mms.gtp.quota.qmpattributes;

import ericsson.services.mms.gtp.quota.QMPConstants;
import ericsson.services.mms.gtp.quota.QMPElementRepository;

import java.util.ArrayList;

/**
 * Quadrans with their unit. The children must be registered before this attribute.
 */
public class QMPQualifiedQuadrons extends QMPGroupedBaseAttribute {

	public QMPQualifiedQuadrons() {
		super("QualifiedQuadrans", QMPConstants.QMPQualifiedQuadrons_Code, QMPConstants.QMPQualifiedQuadrons_Length);
		// Units comes before the QualifiedQuadransChild amount; QualifiedQuotaRemaining and
		// QualifiedUsage list the same pair in the same order.
		childAttributes = new ArrayList<QMPAttribute>();
		childAttributes.add(QMPElementRepository.getAttribute("Units"));
		childAttributes.add(QMPElementRepository.getAttribute("QualifiedQuadransChild"));
	}
}
