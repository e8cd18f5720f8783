/*
 * Defines the BillingPlanID attribute as a String-typed attribute whose own code and length come
 * from QMPConstants.
 */
package ericsson.services.mms.gtp.quota.qmpattributes;

import ericsson.services.mms.gtp.quota.QMPConstants;

/**
 * Billing plan identifier, as text.
 */
public class QMPBillingPlanID extends QMPBaseAttribute {

	public QMPBillingPlanID() {
		super("BillingPlanID", QMPConstants.QMPBillingPlanID_Code, QMPConstants.Type.String, QMPConstants.QMPBillingPlanID_Length, false);
	}
}
