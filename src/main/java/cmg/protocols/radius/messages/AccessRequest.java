package cmg.protocols.radius.messages;

/**
 * Static tables of attribute rule codes and display names for an Access-Request, indexed by attribute
 * type 0 to 254, after the attribute tables of RFC 2865 and RFC 2869. Codes: 0 not allowed, 1 zero
 * or more, 2 zero or one, 3 exactly one.
 */
public class AccessRequest implements RadiusCodeRules {
	public final static String NAME = "Access-Request";
	public final static int CODE = 1;
	private final static short[] attributeRules = new short[255];
	static {
		// Unlisted types are not allowed.
		attributeRules[1] = 2; // User-Name
		attributeRules[2] = 2; // User-Password
		attributeRules[3] = 2; // CHAP-Password
		attributeRules[4] = 2; // NAS-IP-Address
		attributeRules[5] = 2; // NAS-Port
		attributeRules[6] = 2; // Service-Type
		attributeRules[7] = 2; // Framed-Protocol
		attributeRules[8] = 2; // Framed-IP-Address
		attributeRules[9] = 2; // Framed-IP-Netmask
		attributeRules[12] = 2; // Framed-MTU
		attributeRules[13] = 1; // Framed-Compression
		attributeRules[14] = 1; // Login-IP-Host
		attributeRules[19] = 2; // Callback-Number
		attributeRules[24] = 2; // State
		attributeRules[26] = 1; // Vendor-Specific
		attributeRules[30] = 2; // Called-Station-Id
		attributeRules[31] = 2; // Calling-Station-Id
		attributeRules[32] = 2; // NAS-Identifier
		attributeRules[33] = 1; // Proxy-State
		attributeRules[34] = 2; // Login-LAT-Service
		attributeRules[35] = 2; // Login-LAT-Node
		attributeRules[36] = 2; // Login-LAT-Group
		attributeRules[60] = 2; // CHAP-Challange
		attributeRules[61] = 2; // NAS-Port-Type
		attributeRules[62] = 2; // Port-Limit
		attributeRules[63] = 2; // Login-LAT-Port
		attributeRules[70] = 2; // ARAP-Password
		attributeRules[73] = 2; // ARAP-Security
		attributeRules[74] = 1; // ARAP-Security-Data
		attributeRules[77] = 2; // Connect-Info
		attributeRules[79] = 1; // EAP-Message
		attributeRules[80] = 2; // Message-Authenticator
		attributeRules[87] = 2; // NAS-Port-Id
	}
	private final static String[] attributeNames = new String[255];
	static {
		for (int i = 0; i < 255; i++) {
			attributeNames[i] = "";
		}
		attributeNames[1] = "User-Name";
		attributeNames[2] = "User-Password";
		attributeNames[3] = "CHAP-Password";
		attributeNames[4] = "NAS-IP-Address";
		attributeNames[5] = "NAS-Port";
		attributeNames[6] = "Service-Type";
		attributeNames[7] = "Framed-Protocol";
		attributeNames[8] = "Framed-IP-Address";
		attributeNames[9] = "Framed-IP-Netmask";
		attributeNames[13] = "Framed-Compression";
		attributeNames[14] = "Login-IP-Host";
		attributeNames[19] = "Callback-Number";
		attributeNames[24] = "State";
		attributeNames[26] = "Vendor-Specific";
		attributeNames[30] = "Called-Station-Id";
		attributeNames[31] = "Calling-Station-Id";
		attributeNames[32] = "NAS-Identifier";
		attributeNames[33] = "Proxy-State";
		attributeNames[34] = "Login-LAT-Service";
		attributeNames[35] = "Login-LAT-Node";
		attributeNames[36] = "Login-LAT-Group";
		attributeNames[60] = "CHAP-Challange";
		attributeNames[61] = "NAS-Port-Type";
		attributeNames[62] = "Port-Limit";
		attributeNames[63] = "Login-LAT-Port";
		attributeNames[70] = "ARAP-Password";
		attributeNames[73] = "ARAP-Security";
		attributeNames[74] = "ARAP-Security-Data";
		attributeNames[77] = "Connect-Info";
		attributeNames[79] = "EAP-Message";
		attributeNames[80] = "Message-Authenticator";
		attributeNames[87] = "NAS-Port-Id";
	}

	public short[] getAttributeRules() {
		return AccessRequest.attributeRules;
	}

	public String getAttributeName(int type) {
		return AccessRequest.attributeNames[type];
	}

	public int getCode() {
		return AccessRequest.CODE;
	}

	public String getName() {
		return AccessRequest.NAME;
	}
}
