/*
 * Declares the grouped QualifiedQuotaRemaining attribute, giving the parent its code and length
 * and then building its child list from registered attributes.
 */
package ericsson.services.mms.gtp.quota.qmpattributes;

import ericsson.services.mms.gtp.quota.QMPConstants;
import ericsson.services.mms.gtp.quota.QMPElementRepository;

import java.util.ArrayList;

/**
 * Remaining quota with its unit. The children must be registered before this attribute.
 */
public class QMPQualifiedQuotaRemaining extends QMPGroupedBaseAttribute {

	public QMPQualifiedQuotaRemaining() {
		super("QualifiedQuotaRemaining", QMPConstants.QMPQualifiedQuotaRemaining_Code, QMPConstants.QMPQualifiedQuotaRemaining_Length);
		// Children are fetched by name from QMPElementRepository in order: Units first, then the
		// QualifiedQuadransChild amount.
		childAttributes = new ArrayList<QMPAttribute>();
		childAttributes.add(QMPElementRepository.getAttribute("Units"));
		childAttributes.add(QMPElementRepository.getAttribute("QualifiedQuadransChild"));
	}
}
