package com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.diameter.frontend.routingtable;

/**
 * A locally supported application of the Diameter front end: a realm, an application and the
 * protocol definition that maps its messages to map events.
 */
public class LocalEntry {

	private final String realm;

	private final int authAppId;

	private final int acctAppId;

	private final int vendorId;

	private final String protocolDef;

	public LocalEntry(String realm, int authAppId, int acctAppId, int vendorId, String protocolDef) {
		this.realm = realm;
		this.authAppId = authAppId;
		this.acctAppId = acctAppId;
		this.vendorId = vendorId;
		this.protocolDef = protocolDef;
	}

	public String getRealm() {
		return realm;
	}

	public int getAuthAppId() {
		return authAppId;
	}

	public int getAcctAppId() {
		return acctAppId;
	}

	public int getVendorId() {
		return vendorId;
	}

	/**
	 * @return The XML protocol definition.
	 */
	public String getProtocolDef() {
		return protocolDef;
	}
}
