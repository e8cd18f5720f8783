package cmg.stdapp.scapr;

/**
 * The names of the SCAP RADIUS vendor specific attributes (vendor 10923), indexed by type 0 to 17;
 * the map event keys of the attributes that are read as plain numbers.
 */
final class SCAPRadiusAttrTypes {

	static final String[] ATTRIBUTE_KEYS = {
		null, "Requested-Service-Unit", "Used-Service-Unit", "Granted-Service-Unit", "Unit-Type", "Unit-Value",
		"Value-Digits", "Exponent", "Currency-Code", "Subscription-Id", "Additional-Subscription-Id",
		"Subscription-Id-Type", "Subscription-Id-Data", "Event-Timestamp", "Accounting-Record-Number", "Result-Code",
		"Accounting-Interim-Interval", "Origin-State-Id"
	};

	private SCAPRadiusAttrTypes() {
	}
}
