package cmg.protocols.radius.messages;

/**
 * Static tables of attribute rule codes and display names for an Access-Reject, indexed by attribute
 * type 0 to 254, after the attribute tables of RFC 2865 and RFC 2869. Codes: 0 not allowed, 1 zero
 * or more, 2 zero or one, 3 exactly one.
 */
public class AccessReject implements RadiusCodeRules {
	public final static String NAME = "Access-Reject";
	public final static int CODE = 3;
	private final static short[] attributeRules = new short[255];
	static {
		// Unlisted types are not allowed.
		// Message-Authenticator stays 0: a response copies attributes from the event and never
		// computes the HMAC that the attribute needs.
		attributeRules[18] = 1; // Reply-Message
		attributeRules[33] = 1; // Proxy-State
		attributeRules[75] = 2; // Password-Retry
		attributeRules[79] = 1; // EAP-Message
	}
	private final static String[] attributeNames = new String[255];
	static {
		for (int i = 0; i < 255; i++) {
			attributeNames[i] = "";
		}
		attributeNames[18] = "Reply-Message";
		attributeNames[33] = "Proxy-State";
		attributeNames[75] = "Password-Retry";
		attributeNames[79] = "EAP-Message";
	}

	public short[] getAttributeRules() {
		return AccessReject.attributeRules;
	}

	public String getAttributeName(int type) {
		return AccessReject.attributeNames[type];
	}

	public int getCode() {
		return AccessReject.CODE;
	}

	public String getName() {
		return AccessReject.NAME;
	}
}
