/*
 * Declares the grouped GrantedQuadrans attribute: the parent constructor takes its code and
 * length, and the constructor then fills the child list with attributes looked up by name.
 */
package ericsson.services.mms.gtp.quota.qmpattributes;

import ericsson.services.mms.gtp.quota.QMPConstants;
import ericsson.services.mms.gtp.quota.QMPElementRepository;

import java.util.ArrayList;

/**
 * Granted quadrans: unit, flags, threshold and amount. The children must be registered before this attribute.
 */
public class QMPGrantedQuadrons extends QMPGroupedBaseAttribute {

	public QMPGrantedQuadrons() {
		super("GrantedQuadrans", QMPConstants.QMPGrantedQuadrons_Code, QMPConstants.QMPGrantedQuadrons_Length);
		// Children are added in the order Units, Flags, Threshold, then the QualifiedQuadransChild
		// amount, and the list keeps that order.
		childAttributes = new ArrayList<QMPAttribute>();
		childAttributes.add(QMPElementRepository.getAttribute("Units"));
		childAttributes.add(QMPElementRepository.getAttribute("Flags"));
		childAttributes.add(QMPElementRepository.getAttribute("Threshold"));
		childAttributes.add(QMPElementRepository.getAttribute("QualifiedQuadransChild"));
	}
}
