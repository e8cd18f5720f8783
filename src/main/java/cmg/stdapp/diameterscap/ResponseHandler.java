/*
 * Builds a SCAP accounting answer from a request and the MapEvent that comes back from processing.
 * Each known event parameter is read, converted to the type its SCAPAca setter takes, and copied
 * onto a new answer. Every field is set inside its own try, so a missing or malformed parameter is
 * logged, mostly at FINER, and the remaining fields are still filled. The private converters
 * accept either Number objects or numeric strings, and the granted-unit list is an instance field
 * reused across calls.
 */
package cmg.stdapp.diameterscap;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.MapEvent;
import com.ericsson.pps.diameter.api.base.ApplicationId;
import com.ericsson.pps.diameter.api.scap.CostInformation;
import com.ericsson.pps.diameter.api.scap.SCAPAca;
import com.ericsson.pps.diameter.api.scap.SCAPAcr;
import com.ericsson.pps.diameter.api.scap.SubscriptionId;
import com.ericsson.pps.diameter.api.scap.Unit;

import java.util.List;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ResponseHandler {

	/**
	 * There is one list per handler, which each createResponse that finds a GrantedUnitType clears
	 * and refills, so all calls made on the same handler use this one list.
	 */
	private List<Unit> grantedUnitList = new Vector<Unit>();
	private Logger myLogger;

	/**
	 * Sets the data that is returned to the PPS application on an ACA-object.
	 * 
	 * @param logger
	 */
	public ResponseHandler(Logger logger) {
		myLogger = logger;
	}

	/**
	 * 
	 * @param acr
	 *            SCAPAcr
	 * 
	 * @return ACA-object with new data from MAP-event. Assambles Data inserted in
	 *         MAP-event and sets them to ACA-object.
	 */
	public SCAPAca createResponse(SCAPAcr acr, MapEvent event) {

		// The answer starts from the request, and each later step only adds to it, so a field
		// whose parameter is missing or fails keeps what this constructor set.
		SCAPAca aca = new SCAPAca(acr, -1);

		Object obj = event.getParameter("GrantedUnitType");
		if (obj != null) {
			try {
				// The list is cleared before the unit is built, so if GrantedUnitValue is absent
				// (getDouble returns null and doubleValue throws) it stays empty and is not
				// attached. For example, type "1", value "10.5" and currency "978" give Unit(1,
				// 10.5, 978).
				grantedUnitList.clear();
				Unit unit = new Unit(getInteger(obj).intValue(),
						getDouble(event.getParameter("GrantedUnitValue"))
								.doubleValue(),
						getInteger(event.getParameter("GrantedUnitCurrency"))
								.intValue());
				grantedUnitList.add(unit);
				aca.setGrantedServiceUnitList(grantedUnitList);
			} catch (Exception e) {
				if (myLogger.isLoggable(Level.FINER)) {
					myLogger.log(Level.FINER, "Grantedunitlist Exception: " + e.getMessage(), e);
				}
			}
		}

		try {
			// A missing ReturnCode reaches the setter as null, and a non-integer one fails in
			// parsing; any exception here is only logged at FINER.
			aca.setResultCode(getInteger(event.getParameter("ReturnCode")));
		} catch (Exception e) {
			if (myLogger.isLoggable(Level.FINER)) {
				myLogger
						.log(
								Level.FINER,
								"No ReturnCode found in the returning Map Event to SCAP Diameter, thus ReturnCode set to 5002(UNKNOWN SESSION) as default",
								e);

			}
		}

		try {
			// An absent SessionID makes toString throw, which is caught and logged at FINER.
			aca.setSessionId(event.getParameter("SessionID").toString());
		} catch (Exception e) {
			if (myLogger.isLoggable(Level.FINER)) {
				myLogger.log(Level.FINER, "SessionID Exception :" + e, e);
			}
		}

		obj = event.getParameter("VendorID");
		if (obj != null) {
			try {
				// This runs only when VendorID is present. The two application ids use the same
				// conversion and are passed as null when absent.
				aca.setVendorSpecificApplicationId(new ApplicationId(
						getInteger(obj), getInteger(event
								.getParameter("AccountingApplicationID")),
						getInteger(event
								.getParameter("AuthenticationApplicationID"))));
			} catch (Exception e) {
				if (myLogger.isLoggable(Level.FINER)) {
					myLogger.log(Level.FINER, "Vendorspecific Exception :" + e, e);
				}
			}
		}
		try {
			
			// A missing OriginRealm is the only absent field reported at WARNING level, tagged
			// with the event's SessionID, which prints as null when that is missing too.
			if (event.getParameter("OriginRealm") != null) {
				aca.setOriginRealm(event.getParameter("OriginRealm").toString());
			} else {
				this.myLogger
						.warning("[Session Id=" + event.getParameter("SessionID")
								+ "] " + "OriginRealm"
								+ " not found in mapevent.");
			}
		} catch (Exception e) {
			if (myLogger.isLoggable(Level.FINER)) {
				myLogger.log(Level.FINER, "OriginRealm Exception :" + e, e);
			}
		}

		try {
			aca.setAccountingRecordType(getInteger(event
					.getParameter("AccountingRecordType")));
		} catch (Exception e) {
			if (myLogger.isLoggable(Level.FINER)) {
				myLogger.log(Level.FINER, "AccountRecordType Exception :" + e, e);
			}
		}

		try {
			aca.setAccountingRecordNumber(getInteger(event
					.getParameter("AccountingRecordNumber")));
		} catch (Exception e) {
			if (myLogger.isLoggable(Level.FINER)) {
				myLogger.log(Level.FINER, "AccountingRecordNumber Exception :" + e,
						e);
			}
		}

		obj = event.getParameter("UserName");
		if (obj != null) {
			try {
				aca.setUserName(obj.toString());
			} catch (Exception e) {
				if (myLogger.isLoggable(Level.FINER)) {
					myLogger.log(Level.FINER, "UserName Exception :" + e, e);
				}

			}
		}

		obj = event.getParameter("AccountingRadiusSessionID");
		if (obj != null) {
			try {
				aca.setAccountingRADIUSSessionId(obj.toString());
			} catch (Exception e) {
				if (myLogger.isLoggable(Level.FINER)) {
					myLogger.log(Level.FINER,
							"AccountingRadiusSessionID Exception :" + e, e);
				}
			}
		}

		obj = event.getParameter("AccountingInterimInterval");
		if (obj != null) {
			try {
				aca.setAccountingInterimInterval(getInteger(obj));
			} catch (Exception e) {
				if (myLogger.isLoggable(Level.FINER)) {
					myLogger.log(Level.FINER,
							"AccountingInterrimInterval Exception :" + e, e);
				}
			}
		}

		obj = event.getParameter("SubscriptionIDData");
		if (obj != null) {
			try {
				// The data is taken as text, while SubscriptionIDType is converted separately and
				// is null when absent.
				aca.setSubscriptionId(new SubscriptionId(obj.toString(),
						getInteger(event.getParameter("SubscriptionIDType"))));
			} catch (Exception e) {
				if (myLogger.isLoggable(Level.FINER)) {
					myLogger.log(Level.FINER, "Subscrition Exception :" + e, e);
				}
			}
		}

		if (event.getParameter("CostInformation") != null) {
			try {
				// The amount comes from CostInformation as a double and the currency from
				// CostInformationCurrency as an integer, so "12.50" with 978 gives
				// CostInformation(12.5, 978).
				aca
						.setCostInformation(new CostInformation(
								getDouble(event
										.getParameter("CostInformation")),
								getInteger(
										event
												.getParameter("CostInformationCurrency"))));
			} catch (Exception e) {
				if (myLogger.isLoggable(Level.FINER)) {
					myLogger.log(Level.FINER, "CostInformation Exception :" + e, e);
				}
			}
		}
		if (event.getParameter("DeductedAmountValue") != null) {

			try {
				aca.setDeductedAmount(getDouble(
						event.getParameter("DeductedAmountValue")), getInteger(
						event.getParameter("DeductedAmountCode")));
			} catch (Exception e) {
				// Failures in this block and in the three that follow are printed to standard
				// error as well as logged at FINER.
				e.printStackTrace();
				if (myLogger.isLoggable(Level.FINER)) {
					myLogger.log(Level.FINER, "DeductedAmountValue Exception :" + e,e);
				}
			}
		}

		if (event.getParameter("UsedAmountValue") != null) {

			try {
				aca.setUsedAmount(getDouble(
						event.getParameter("UsedAmountValue")),
						getInteger(event.getParameter("UsedAmountCode")));
			} catch (Exception e) {
				e.printStackTrace();
				if (myLogger.isLoggable(Level.FINER)) {
					myLogger
							.log(Level.FINER, "UsedAmountValue Exception :" + e, e);
				}
			}
		}

		if (event.getParameter("FinalUnitIndication") != null) {

			try {
				aca
						.setFinalUnitIndication(getInteger(
								event.getParameter("FinalUnitIndication")));
			} catch (Exception e) {
				e.printStackTrace();
				if (myLogger.isLoggable(Level.FINER)) {
					myLogger.log(Level.FINER,
							"FinalUnitIndication Exception :" + e, e);
				}
			}
		}

		if (event.getParameter("ResultReasonCode") != null) {
			try {
				aca
						.setResultReasonCode(getInteger(
								event.getParameter("ResultReasonCode")));
			} catch (Exception e) {
				e.printStackTrace();

				if (myLogger.isLoggable(Level.FINER)) {
					myLogger.log(Level.FINER, "ResultReasonCode Exception :" + e,
							e);
				}
			}
		}
		return aca;
	}

	/**
	 * Converts from Object to double. if Object is an Instance of an Number the
	 * doubleValue() is used, otherwise it is converted by parseDouble.
	 * 
	 * @return converts object to double
	 */

	private Double getDouble(Object obj) {
		Double value;
		// Null maps to null instead of failing, and a string such as "abc" raises
		// NumberFormatException, which every caller catches.
		if (obj == null)
			value = null;
		else if (obj instanceof Number)
			value = ((Number) obj).doubleValue();
		else
			value = Double.parseDouble(obj.toString());

		return value;
	}

	/**
	 * Converts from Object to int. if Object is an Instance of an Number the
	 * intValue() is used, otherwise it is converted by parseInt.
	 * 
	 * @return converts object to Int
	 */

	private Integer getInteger(Object obj) {
		Integer value;
		// Number inputs are narrowed, so 2.9 becomes 2 and a Long beyond int range keeps only its
		// low 32 bits. Strings must be plain integers, so "2.5" throws NumberFormatException.
		if (obj == null)
			value = null;
		else if (obj instanceof Number)
			value = ((Number) obj).intValue();
		else
			value = Integer.parseInt(obj.toString());

		return value;
	}

	/**
	 * Converts from Object to Long. if Object is an Instance of an Number the
	 * longValue() is used, otherwise it is converted by parseLong.
	 * 
	 * @return Converts from Object to Long
	 */

	private Long getLong(Object obj) {
		Long value;
		// Follows the same null, Number and parse rules as getInteger, but on long values.
		if (obj == null)
			value = null;
		else if (obj instanceof Number)
			value = ((Number) obj).longValue();
		else
			value = Long.parseLong(obj.toString());

		return value;
	}
}
