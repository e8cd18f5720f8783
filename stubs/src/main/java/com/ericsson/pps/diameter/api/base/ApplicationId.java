/* Stand-in for the Diameter stack's API, written from its callers. */
package com.ericsson.pps.diameter.api.base;

/** An application: vendor id with an accounting and an authentication application id. */
public class ApplicationId extends com.ericsson.pps.diameter.rfcapi.base.avp.avpdatatypes.ApplicationId {
	public ApplicationId(int vendorId, int acctApplId, int authApplId) {
		super(vendorId, acctApplId, authApplId);
	}
}
