/*
 * Describes the RADIUS Accounting-Response message (code 5), using the same static-table layout as
 * the request class. Every attribute type has rule value 0 and an empty name, except Proxy-State
 * (33), which gets rule value 1.
 */
package cmg.protocols.radius.messages;

public class AccountingResponse implements RadiusCodeRules {
	public final static String NAME = "Accounting-Response";
	public final static int CODE = 5;
	private final static short[] attributeRules = new short[255];
	static {
		for (int i = 0; i < 255; i++) {
			attributeRules[i] = 0;
		}
		attributeRules[33] = 1; // Proxy-State
	}
	private final static String[] attributeNames = new String[255];
	static {
		for (int i = 0; i < 255; i++) {
			attributeNames[i] = "";
		}
		attributeNames[33] = "Proxy-State";
	}
	
	/**
	 * Hands out the shared static array, so writes made by a caller affect all instances.
	 */
	public short[] getAttributeRules() {
		return AccountingResponse.attributeRules;
	}
	
	public String getAttributeName(int type) {
		return AccountingResponse.attributeNames[type];
	}
	
	public int getCode() {
		return AccountingResponse.CODE;
	}
	
	public String getName() {
		return AccountingResponse.NAME;
	}
}
