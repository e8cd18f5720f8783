package com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.diameter.frontend.profiles;

import java.util.ListResourceBundle;

/**
 * Names of the DiameterProfile settings of the Diameter front end, and the columns of its tables.
 */
public class DiameterProfileRB extends ListResourceBundle {

	/** Columns of the locally supported applications table (localAppTable). */
	public enum LocallySupportedColumnNames {
		REALM, VENDOR_ID, AUTH_APPLICATION_ID, ACCT_APPLICATION_ID, PROTOCOL_DEFINITION
	}

	/** Columns of the locally supported applications table with origin information (localAppTableDCF). */
	public enum LocallySupportedColumnNamesDCF {
		REALM, VENDOR_ID, AUTH_APPLICATION_ID, ACCT_APPLICATION_ID, PROTOCOL_DEFINITION, ORIGIN_HOST, ORIGIN_REALM
	}

	/** Columns of the realm routing table (routingTable). */
	public enum RoutingColumnNames {
		REALM, REALM_ACTION, SERVER_IDENTIFIER, VENDOR_ID, AUTH_APPLICATION_ID, ACCT_APPLICATION_ID, ROUTE_STRATEGY
	}

	/** Columns of the proxy applications table (proxyAppTable). */
	public enum ProxyColumnNames {
		REALM, SERVER_IDENTIFIER, VENDOR_ID, AUTH_APPLICATION_ID, ACCT_APPLICATION_ID, ROUTE_STRATEGY, PROTOCOL_DEFINITION
	}

	/** Columns of the protocol definitions table of DiameterProtocolDefinitionProfile. */
	public enum ProtocolDefinitionColumnNames {
		NAME, DEFINITION
	}

	/** Columns of the peer table (peersToAllowTable). */
	public enum PeerColumnNames {
		HOST, PORT
	}

	public Object[][] getContents() {
		return contents;
	}

	static final Object[][] contents = {
		{ "ownHost.name", "Own Diameter Identity" },
		{ "ownRealm.name", "Own Realm" },
		{ "ownListenerPort.name", "Listener Port" },
		{ "localAppTable.name", "Locally Supported Applications" },
		{ "routingTable.name", "Realm Routing Table" },
		{ "peersToAllowTable.name", "Peer Table" },
	};
}
