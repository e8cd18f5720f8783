/*
 * Describes the RADIUS Accounting-Request message (code 4) through the RadiusCodeRules methods.
 * Two static tables indexed by attribute type hold a rule value and a display name for each type,
 * and they are filled once by the static initializers when the class loads. Instances carry no
 * state of their own. Every getter reads the shared class-level tables, so all instances see the
 * same data.
 */
package cmg.protocols.radius.messages;

public class AccountingRequest implements RadiusCodeRules {
	public final static String NAME = "Accounting-Request";
	public final static int CODE = 4;
	/**
	 * Indexed by attribute type from 0 to 254. Type 255 has no slot, so an index of 255 is out of
	 * range. Entries are the small values 0 to 3 that callers of getAttributeRules interpret.
	 */
	private final static short[] attributeRules = new short[255];
	static {
		// Every type starts at rule value 2, and only the types listed below get another value. An
		// unlisted type such as 1 therefore keeps 2.
		for (int i = 0; i < 255; i++) {
			attributeRules[i] = 2;
		}
		attributeRules[2] = 0; // User-Password
		attributeRules[3] = 0; // CHAP-Password
		attributeRules[11] = 1; // Filter-Id
		attributeRules[13] = 1; // Framed-Compression
		attributeRules[14] = 1; // Login-IP-Host
		attributeRules[18] = 0; // Reply-Message
		attributeRules[22] = 1; // Framed-Route
		attributeRules[24] = 0; // State
		attributeRules[25] = 1; // Class
		attributeRules[26] = 1; // Vendor-Specific
		attributeRules[33] = 1; // Proxy-State
		// Acct-Status-Type and Acct-Session-Id are the only two entries set to 3 in this table.
		attributeRules[40] = 3; // Acct-Status-Type
		attributeRules[44] = 3; // Acct-Session-Id
		attributeRules[50] = 1; // Acct-Multi-Session-Id
		attributeRules[51] = 1; // Acct-Link-Count
		attributeRules[60] = 0; // CHAP-Challange
		// These entries set 2, which is already the default from the loop above. Removing them
		// would change nothing; they only record the value for these types next to the others.
		attributeRules[52] = 2; // Acct-Input-Gigawords
		attributeRules[53] = 2; // Acct-Output-Gigawords
		attributeRules[55] = 2; // Event-Timestamp
		attributeRules[87] = 2; // NAS-Port-Id
		attributeRules[77] = 1; // Connect-Info
		attributeRules[80] = 0; // Message-Authenticator
		attributeRules[84] = 0; // ARAP-Challenge-Response
		attributeRules[72] = 0; // ARAP-Zone-Access
		attributeRules[71] = 0; // ARAP-Features
		attributeRules[70] = 0; // ARAP-Password
		attributeRules[73] = 0; // ARAP-Security
		attributeRules[74] = 0; // ARAP-Security-Data
		attributeRules[85] = 0; // Acct-Interim-Interval
		attributeRules[88] = 0; // Framed-Pool
		attributeRules[76] = 0; // Prompt
		attributeRules[75] = 0; // Password-Retry
		attributeRules[78] = 0; // Configuration-Token
		attributeRules[79] = 0; // EAP-Message
	}
	/**
	 * Parallel to attributeRules, with the same index range, so a type number finds both its rule
	 * and its name.
	 */
	private final static String[] attributeNames = new String[255];
	static {
		// Unlisted types get an empty string rather than null. As a result, getAttributeName
		// returns a non-null String for every type from 0 to 254.
		for (int i = 0; i < 255; i++) {
			attributeNames[i] = "";
		}
		attributeNames[2] = "User-Password";
		attributeNames[3] = "CHAP-Password";
		attributeNames[11] = "Filter-Id";
		attributeNames[13] = "Framed-Compression";
		attributeNames[14] = "Login-IP-Host";
		attributeNames[18] = "Reply-Message";
		attributeNames[22] = "Framed-Route";
		attributeNames[24] = "State";
		attributeNames[25] = "Class";
		attributeNames[26] = "Vendor-Specific";
		attributeNames[33] = "Proxy-State";
		attributeNames[40] = "Acct-Status-Type";
		attributeNames[44] = "Acct-Session-Id";
		attributeNames[50] = "Acct-Multi-Session-Id";
		attributeNames[51] = "Acct-Link-Count";
		attributeNames[60] = "CHAP-Challange";
		attributeNames[52] = "Acct-Input-Gigawords";
		attributeNames[53] = "Acct-Output-Gigawords";
		attributeNames[55] = "Event-Timestamp";
		attributeNames[87] = "NAS-Port-Id";
		attributeNames[77] = "Connect-Info";
		attributeNames[80] = "Message-Authenticator";
		attributeNames[84] = "ARAP-Challenge-Response";
		attributeNames[72] = "ARAP-Zone-Access";
		attributeNames[71] = "ARAP-Features";
		attributeNames[70] = "ARAP-Password";
		attributeNames[73] = "ARAP-Security";
		attributeNames[74] = "ARAP-Security-Data";
		attributeNames[85] = "Acct-Interim-Interval";
		attributeNames[88] = "Framed-Pool";
		attributeNames[76] = "Prompt";
		attributeNames[75] = "Password-Retry";
		attributeNames[78] = "Configuration-Token";
		attributeNames[79] = "EAP-Message";
	}
	
	/**
	 * Returns the static array itself, so a caller that writes into it changes the rules seen by
	 * every instance and by every later lookup.
	 */
	public short[] getAttributeRules() {
		return AccountingRequest.attributeRules;
	}
	
	/**
	 * There is no bounds check here. A negative type, or a type of 255 or more, throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public String getAttributeName(int type) {
		return AccountingRequest.attributeNames[type];
	}
	
	public int getCode() {
		return AccountingRequest.CODE;
	}
	
	public String getName() {
		return AccountingRequest.NAME;
	}
}
