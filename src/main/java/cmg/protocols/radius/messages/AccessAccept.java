package cmg.protocols.radius.messages;

/**
 * Static tables of attribute rule codes and display names for an Access-Accept, indexed by attribute
 * type 0 to 254, after the attribute tables of RFC 2865 and RFC 2869. Codes: 0 not allowed, 1 zero
 * or more, 2 zero or one, 3 exactly one.
 */
public class AccessAccept implements RadiusCodeRules {
	public final static String NAME = "Access-Accept";
	public final static int CODE = 2;
	private final static short[] attributeRules = new short[255];
	static {
		// Unlisted types are not allowed.
		// Message-Authenticator stays 0: a response copies attributes from the event and never
		// computes the HMAC that the attribute needs.
		attributeRules[6] = 2; // Service-Type
		attributeRules[7] = 2; // Framed-Protocol
		attributeRules[8] = 2; // Framed-IP-Address
		attributeRules[9] = 2; // Framed-IP-Netmask
		attributeRules[10] = 2; // Framed-Routing
		attributeRules[11] = 1; // Filter-Id
		attributeRules[12] = 2; // Framed-MTU
		attributeRules[13] = 1; // Framed-Compression
		attributeRules[14] = 1; // Login-IP-Host
		attributeRules[15] = 2; // Login-Service
		attributeRules[16] = 2; // Login-TCP-Port
		attributeRules[18] = 1; // Reply-Message
		attributeRules[19] = 2; // Callback-Number
		attributeRules[20] = 2; // Callback-Id
		attributeRules[22] = 1; // Framed-Route
		attributeRules[23] = 2; // Framed-IPX-Network
		attributeRules[24] = 2; // State
		attributeRules[25] = 1; // Class
		attributeRules[26] = 1; // Vendor-Specific
		attributeRules[27] = 2; // Session-Timeout
		attributeRules[28] = 2; // Idle-Timeout
		attributeRules[29] = 2; // Termination-Action
		attributeRules[33] = 1; // Proxy-State
		attributeRules[34] = 2; // Login-LAT-Service
		attributeRules[35] = 2; // Login-LAT-Node
		attributeRules[36] = 2; // Login-LAT-Group
		attributeRules[37] = 2; // Framed-AppleTalk-Link
		attributeRules[38] = 1; // Framed-AppleTalk-Network
		attributeRules[39] = 2; // Framed-AppleTalk-Zone
		attributeRules[62] = 2; // Port-Limit
		attributeRules[63] = 2; // Login-LAT-Port
		attributeRules[71] = 2; // ARAP-Features
		attributeRules[72] = 2; // ARAP-Zone-Access
		attributeRules[78] = 1; // Configuration-Token
		attributeRules[79] = 1; // EAP-Message
		attributeRules[84] = 2; // ARAP-Challenge-Response
		attributeRules[85] = 2; // Acct-Interim-Interval
		attributeRules[88] = 2; // Framed-Pool
	}
	private final static String[] attributeNames = new String[255];
	static {
		for (int i = 0; i < 255; i++) {
			attributeNames[i] = "";
		}
		attributeNames[6] = "Service-Type";
		attributeNames[7] = "Framed-Protocol";
		attributeNames[8] = "Framed-IP-Address";
		attributeNames[9] = "Framed-IP-Netmask";
		attributeNames[10] = "Framed-Routing";
		attributeNames[11] = "Filter-Id";
		attributeNames[12] = "Framed-MTU";
		attributeNames[13] = "Framed-Compression";
		attributeNames[14] = "Login-IP-Host";
		attributeNames[15] = "Login-Service";
		attributeNames[16] = "Login-TCP-Port";
		attributeNames[18] = "Reply-Message";
		attributeNames[19] = "Callback-Number";
		attributeNames[20] = "Callback-Id";
		attributeNames[22] = "Framed-Route";
		attributeNames[23] = "Framed-IPX-Network";
		attributeNames[24] = "State";
		attributeNames[25] = "Class";
		attributeNames[26] = "Vendor-Specific";
		attributeNames[27] = "Session-Timeout";
		attributeNames[28] = "Idle-Timeout";
		attributeNames[29] = "Termination-Action";
		attributeNames[33] = "Proxy-State";
		attributeNames[34] = "Login-LAT-Service";
		attributeNames[35] = "Login-LAT-Node";
		attributeNames[36] = "Login-LAT-Group";
		attributeNames[37] = "Framed-AppleTalk-Link";
		attributeNames[38] = "Framed-AppleTalk-Network";
		attributeNames[39] = "Framed-AppleTalk-Zone";
		attributeNames[62] = "Port-Limit";
		attributeNames[63] = "Login-LAT-Port";
		attributeNames[71] = "ARAP-Features";
		attributeNames[72] = "ARAP-Zone-Access";
		attributeNames[78] = "Configuration-Token";
		attributeNames[79] = "EAP-Message";
		attributeNames[84] = "ARAP-Challenge-Response";
		attributeNames[85] = "Acct-Interim-Interval";
		attributeNames[88] = "Framed-Pool";
	}

	public short[] getAttributeRules() {
		return AccessAccept.attributeRules;
	}

	public String getAttributeName(int type) {
		return AccessAccept.attributeNames[type];
	}

	public int getCode() {
		return AccessAccept.CODE;
	}

	public String getName() {
		return AccessAccept.NAME;
	}
}
