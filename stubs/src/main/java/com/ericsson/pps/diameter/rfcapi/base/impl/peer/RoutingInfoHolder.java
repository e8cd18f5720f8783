/* Stand-in for the Diameter stack's API, written from its callers. */
package com.ericsson.pps.diameter.rfcapi.base.impl.peer;

/** The application id and realm (null: any realm) that a request listener serves. */
public class RoutingInfoHolder {
	private final long applicationId;
	private final String realm;

	public RoutingInfoHolder(long applicationId) {
		this(applicationId, null);
	}

	public RoutingInfoHolder(long applicationId, String realm) {
		this.applicationId = applicationId;
		this.realm = realm;
	}

	public long getApplicationId() {
		return applicationId;
	}

	public String getRealm() {
		return realm;
	}

	public boolean equals(Object o) {
		if (!(o instanceof RoutingInfoHolder)) {
			return false;
		}
		RoutingInfoHolder other = (RoutingInfoHolder) o;
		return applicationId == other.applicationId
				&& (realm == null ? other.realm == null : realm.equalsIgnoreCase(other.realm));
	}

	public int hashCode() {
		return (int) applicationId + (realm == null ? 0 : realm.toLowerCase().hashCode());
	}

	public String toString() {
		return "app " + applicationId + (realm == null ? "" : " realm " + realm);
	}
}
