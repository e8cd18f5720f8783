/* Stand-in for the Diameter stack's API, written from its callers. */
package com.ericsson.pps.diameter.rfcapi.base.avp.avpdatatypes;

/** An application: vendor id with an accounting and an authentication application id. */
public class ApplicationId {
	private final int vendorId;
	private final int acctApplId;
	private final int authApplId;

	public ApplicationId(int vendorId, int acctApplId, int authApplId) {
		this.vendorId = vendorId;
		this.acctApplId = acctApplId;
		this.authApplId = authApplId;
	}

	public int getVendorId() {
		return vendorId;
	}

	public int getAcctApplId() {
		return acctApplId;
	}

	public int getAuthApplId() {
		return authApplId;
	}

	/** The id that the message header carries: the authentication id, else the accounting id. */
	public long getApplicationId() {
		return (authApplId != 0 ? authApplId : acctApplId) & 0xFFFFFFFFL;
	}

	public boolean equals(Object o) {
		return o instanceof ApplicationId && ((ApplicationId) o).vendorId == vendorId
				&& ((ApplicationId) o).acctApplId == acctApplId && ((ApplicationId) o).authApplId == authApplId;
	}

	public int hashCode() {
		return vendorId * 31 * 31 + acctApplId * 31 + authApplId;
	}

	public String toString() {
		return "ApplicationId(vendor=" + vendorId + ",acct=" + acctApplId + ",auth=" + authApplId + ")";
	}
}
