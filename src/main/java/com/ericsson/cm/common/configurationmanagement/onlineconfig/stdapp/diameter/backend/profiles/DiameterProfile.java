/*
 * Declares the settings of the Diameter back end as Property fields bound to this profile, and, as
 * shared static constants, the names of the map event parameters that the back end reads and
 * writes. Own identity, realm, application id and listener port are given as text defaults, and
 * the timers in seconds with bounds. The routing table is a seven-column matrix that
 * PeerGroups.fromMatrix turns into peer groups. The parameter constants are built once, when the
 * class loads, by the parameter factory.
 */
package com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.diameter.backend.profiles;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.ActivityProfile;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.BaseSystem;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.Property;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.MapEventParameterInfo;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.propertyvalidation.Validator;

/**
 * Own node and destination peers of the Diameter back end. The realm routing tree holds one peer a
 * row, in the columns of PeerGroups.Column.
 */
public class DiameterProfile extends ActivityProfile {
	private static final long serialVersionUID = -7201693316020372712L;

	public DiameterProfile(BaseSystem esys) {
		super(esys);
	}

	// Map event parameters read and written by the back end
	public static final MapEventParameterInfo SESSION_ID = parameter("Session-Id");
	public static final MapEventParameterInfo COMMAND_CODE = parameter("Command-Code");
	public static final MapEventParameterInfo RESULT_CODE = parameter("Result-Code");
	public static final MapEventParameterInfo DESTINATION_HOST = parameter("Destination-Host");
	public static final MapEventParameterInfo PEER_ID = parameter("Peer-Id");
	public static final MapEventParameterInfo PEER_GROUP_ID = parameter("Peer-Group-Id");
	public static final MapEventParameterInfo P_FLAG = parameter("P-Flag");
	public static final MapEventParameterInfo T_FLAG = parameter("T-Flag");

	public Property ownDiameterIdentity = new Property(this, "localhost", true);
	public Property ownRealm = new Property(this, "localdomain", true);
	public Property ownVendorId = new Property(this, "0", true);
	public Property ownProductID = new Property(this, "Mediation", true);
	public Property ownAuthAppId = new Property(this, "4", true);
	public Property firmwareRevision = new Property(this, "", false);
	public Property supportSystem = new Property(this, "BSS", false);
	public Property transportProtocol = new Property(this, "TCP", true);
	public Property ownListenerPort = new Property(this, "3868", true);
	public Property isTLSRequired = new Property(this, false);
	public Property reconnectTime = new Property(this, 30, "seconds", 1, 3600);
	public Property primaryReconnectTime = new Property(this, 30, "seconds", 1, 3600);
	public Property watchDogTimeout = new Property(this, 30, "seconds", 6, 3600);
	/**
	 * The headers follow the order of PeerGroups.Column because fromMatrix reads each cell by its
	 * column's ordinal, so reordering the headers alone would put entered values under the wrong
	 * Column; the widths pair with the headers one to one.
	 */
	public Property realmRoutingTree = new Property(this, 10, 7, new String[] {"Realm", "Peer URI", "Connect Address",
			"Strategy", "Vendor Id", "Auth Application Id", "Acct Application Id"}, new int[] {100, 150, 100, 80, 60, 60, 60},
			new Validator[] {});

	/**
	 * Both parameterName() and toString() return the given name, so logs and lookups show the bare
	 * name.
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
