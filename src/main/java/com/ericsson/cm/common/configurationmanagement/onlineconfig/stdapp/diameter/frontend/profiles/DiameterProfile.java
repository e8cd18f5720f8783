/*
 * Describes the Diameter front end as Property fields of an ActivityProfile: the own node
 * identity, the listener transport and port, peer timers and flags, redirect caching, and five
 * tables. Each table takes its column count and titles from a DiameterProfileRB enum through
 * names(), and every column is 100 wide through widths(). Adding an enum constant therefore adds a
 * column. The static parameter() factory builds the MapEventParameterInfo constants, which report
 * the given text both as parameterName() and as toString().
 */
package com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.diameter.frontend.profiles;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.ActivityProfile;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.BaseSystem;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.Property;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.MapEventParameterInfo;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.propertyvalidation.Validator;

/**
 * Own node, peers and routing of the Diameter front end. The columns of its tables are named in
 * DiameterProfileRB.
 */
public class DiameterProfile extends ActivityProfile {
	private static final long serialVersionUID = 3091848310474516880L;

	public DiameterProfile(BaseSystem esys) {
		super(esys);
	}

	/** The transport protocols of the own listener. */
	public enum TransportOption {
		/**
		 * transportProtocol stores one of these names as text, and its default is TCP.
		 */
		TCP, SCTP
	}

	/**
	 * The Redirect-Host-Usage values of RFC 6733 in the order of their codes; NOT_SET sends none.
	 */
	public enum RedirectHostUsageOption {
		/**
		 * Declaration order makes ordinal() equal the RFC code for the first seven constants; for
		 * example, ALL_REALM is 2. NOT_SET has ordinal 7 and is the default of redirectHostUsage.
		 */
		DONT_CACHE, ALL_SESSION, ALL_REALM, REALM_AND_APPLICATION, ALL_APPLICATION, ALL_HOST, ALL_USER, NOT_SET
	}

	// Map event parameters read and written by the front end
	public static final MapEventParameterInfo SESSION_KEY_NAME = parameter("Session-Id");
	/**
	 * Each constant prints as its quoted text; for example, COMMAND_CODE gives Command-Code.
	 */
	public static final MapEventParameterInfo COMMAND_CODE = parameter("Command-Code");
	public static final MapEventParameterInfo APPLICATION_ID = parameter("Application-Id");
	public static final MapEventParameterInfo AUTH_APPLICATION_ID = parameter("Auth-Application-Id");
	public static final MapEventParameterInfo ACCT_APPLICATION_ID = parameter("Acct-Application-Id");
	public static final MapEventParameterInfo HEADER_FLAGS = parameter("Header-Flags");
	public static final MapEventParameterInfo P_FLAGS = parameter("P-Flag");
	public static final MapEventParameterInfo T_FLAGS = parameter("T-Flag");
	public static final MapEventParameterInfo END_TO_END_ID = parameter("End-To-End-Id");
	public static final MapEventParameterInfo HOP_BY_HOP_ID = parameter("Hop-By-Hop-Id");
	public static final MapEventParameterInfo RESULT_CODE = parameter("Result-Code");
	public static final MapEventParameterInfo EXPERIMENTAL_RESULT_CODE = parameter("Experimental-Result-Code");
	public static final MapEventParameterInfo DESTINATION_REALM = parameter("Destination-Realm");
	public static final MapEventParameterInfo PEER_INFO = parameter("Peer-Info");
	public static final MapEventParameterInfo AUTHORIZATION_LIFETIME = parameter("Authorization-Lifetime");
	public static final MapEventParameterInfo SESSION_SUPERVISION_TIME = parameter("Session-Supervision-Time");
	/**
	 * Here the field names and the parameter texts differ: BASE_INTERIM_PERIOD is seen as
	 * Acct-Interim-Interval, and DCC_INTERIM_PERIOD as Interim-Period.
	 */
	public static final MapEventParameterInfo BASE_INTERIM_PERIOD = parameter("Acct-Interim-Interval");
	public static final MapEventParameterInfo DCC_INTERIM_PERIOD = parameter("Interim-Period");

	public Property ownHost = new Property(this, "localhost", true);
	public Property ownRealm = new Property(this, "localdomain", true);
	public Property ownVendorId = new Property(this, "0", true);
	public Property ownProductID = new Property(this, "Mediation", true);
	public Property firmwareRevision = new Property(this, "", false);
	public Property transportProtocol = new Property(this, TransportOption.TCP.name(), true);
	/**
	 * The vendor id and the listener port are held as text ("0" and "3868", the standard Diameter
	 * port), so no numeric bounds are passed for them.
	 */
	public Property ownListenerPort = new Property(this, "3868", true);
	public Property isTLSRequired = new Property(this, false);
	public Property reconnectTime = new Property(this, 30, "seconds", 1, 3600);
	/**
	 * The lowest value allowed is 6 seconds, not the 1 second that reconnectTime allows.
	 */
	public Property watchDogTimeout = new Property(this, 30, "seconds", 6, 3600);
	public Property acceptUnknownPeer = new Property(this, true);
	public Property sendReplyToUnknownPeer = new Property(this, true);
	public Property connectToPeers = new Property(this, false);
	public Property redirectHostUsage = new Property(this, RedirectHostUsageOption.NOT_SET.name(), true);
	/**
	 * This is the only timer here that accepts 0. Its upper bound is Integer.MAX_VALUE seconds.
	 */
	public Property redirectMaxCacheTime = new Property(this, 3600, "seconds", 0, Integer.MAX_VALUE);
	public Property dcfRevision = new Property(this, false);
	public Property allowOriginHostInfo = new Property(this, false);
	/**
	 * The column count is the enum size: 5 here and 7 in the DCF variant, which adds ORIGIN_HOST
	 * and ORIGIN_REALM. The titles are the constant names, such as REALM. EntryFactory reads the
	 * cells by each constant's ordinal, so the enum order is the column order.
	 */
	public Property localAppTable = new Property(this, 10, DiameterProfileRB.LocallySupportedColumnNames.values().length,
			names(DiameterProfileRB.LocallySupportedColumnNames.values()), widths(DiameterProfileRB.LocallySupportedColumnNames.values()),
			new Validator[] {});
	public Property localAppTableDCF = new Property(this, 10, DiameterProfileRB.LocallySupportedColumnNamesDCF.values().length,
			names(DiameterProfileRB.LocallySupportedColumnNamesDCF.values()), widths(DiameterProfileRB.LocallySupportedColumnNamesDCF.values()),
			new Validator[] {});
	/**
	 * routingTable and proxyAppTable have 7 columns each, and peersToAllowTable has 2 (HOST,
	 * PORT).
	 */
	public Property routingTable = new Property(this, 10, DiameterProfileRB.RoutingColumnNames.values().length,
			names(DiameterProfileRB.RoutingColumnNames.values()), widths(DiameterProfileRB.RoutingColumnNames.values()),
			new Validator[] {});
	public Property proxyAppTable = new Property(this, 10, DiameterProfileRB.ProxyColumnNames.values().length,
			names(DiameterProfileRB.ProxyColumnNames.values()), widths(DiameterProfileRB.ProxyColumnNames.values()),
			new Validator[] {});
	public Property peersToAllowTable = new Property(this, 10, DiameterProfileRB.PeerColumnNames.values().length,
			names(DiameterProfileRB.PeerColumnNames.values()), widths(DiameterProfileRB.PeerColumnNames.values()),
			new Validator[] {});

	/**
	 * @return True when the profile holds the revision with origin information in its locally
	 *         supported applications table.
	 */
	public boolean getDCFRevision() {
		// This returns the flag's boolean value. getAllowOriginHostInfo below returns the Property
		// itself instead.
		return dcfRevision.getBooleanValue();
	}

	public Property getAllowOriginHostInfo() {
		return allowOriginHostInfo;
	}

	/**
	 * This returns one title per constant in declaration order; for example, PeerColumnNames gives
	 * HOST, then PORT.
	 */
	private static String[] names(Enum<?>[] columns) {
		String[] names = new String[columns.length];
		for (int i = 0; i < columns.length; i++) {
			names[i] = columns[i].name();
		}
		return names;
	}

	private static int[] widths(Enum<?>[] columns) {
		int[] widths = new int[columns.length];
		// Every column gets the same width of 100, whatever it holds.
		java.util.Arrays.fill(widths, 100);
		return widths;
	}

	/**
	 * The anonymous MapEventParameterInfo keeps the final name, and both methods return that name
	 * unchanged.
	 */
	static MapEventParameterInfo parameter(final String name) {
		return new MapEventParameterInfo() {
			public String parameterName() {
				return name;
			}

			@Override
			public String toString() {
				return name;
			}
		};
	}
}
