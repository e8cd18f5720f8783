package cmg.protocols.radius.messages;

/**
 * Static tables of attribute rule codes and display names for an Access-Challenge, indexed by attribute
 * type 0 to 254, after the attribute tables of RFC 2865 and RFC 2869. Codes: 0 not allowed, 1 zero
 * or more, 2 zero or one, 3 exactly one.
 */
public class AccessChallenge implements RadiusCodeRules {
	public final static String NAME = "Access-Challenge";
	public final static int CODE = 11;
	private final static short[] attributeRules = new short[255];
	static {
		// Unlisted types are not allowed.
		// Message-Authenticator stays 0: a response copies attributes from the event and never
		// computes the HMAC that the attribute needs.
		attributeRules[18] = 1; // Reply-Message
		attributeRules[24] = 2; // State
		attributeRules[26] = 1; // Vendor-Specific
		attributeRules[27] = 2; // Session-Timeout
		attributeRules[28] = 2; // Idle-Timeout
		attributeRules[33] = 1; // Proxy-State
		attributeRules[71] = 2; // ARAP-Features
		attributeRules[73] = 2; // ARAP-Security
		attributeRules[74] = 1; // ARAP-Security-Data
		attributeRules[76] = 2; // Prompt
		attributeRules[79] = 1; // EAP-Message
		attributeRules[84] = 2; // ARAP-Challenge-Response
	}
	private final static String[] attributeNames = new String[255];
	static {
		for (int i = 0; i < 255; i++) {
			attributeNames[i] = "";
		}
		attributeNames[18] = "Reply-Message";
		attributeNames[24] = "State";
		attributeNames[26] = "Vendor-Specific";
		attributeNames[27] = "Session-Timeout";
		attributeNames[28] = "Idle-Timeout";
		attributeNames[33] = "Proxy-State";
		attributeNames[71] = "ARAP-Features";
		attributeNames[73] = "ARAP-Security";
		attributeNames[74] = "ARAP-Security-Data";
		attributeNames[76] = "Prompt";
		attributeNames[79] = "EAP-Message";
		attributeNames[84] = "ARAP-Challenge-Response";
	}

	public short[] getAttributeRules() {
		return AccessChallenge.attributeRules;
	}

	public String getAttributeName(int type) {
		return AccessChallenge.attributeNames[type];
	}

	public int getCode() {
		return AccessChallenge.CODE;
	}

	public String getName() {
		return AccessChallenge.NAME;
	}
}
