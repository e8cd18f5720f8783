/*
 * Turns an incoming SCAP accounting request into a MapEvent by walking the request message's
 * top-level AVPs and adding named parameters for each recognized AVP code. Simple AVPs are read
 * straight from the AVP data, while the grouped ones and the event timestamp come from the
 * SCAPAcr's parsed accessors. Codes not listed in the switch are ignored. The request's additional
 * info, when present, is added after all AVPs.
 */
package cmg.stdapp.diameterscap;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.EventFactory;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.MapEvent;
import com.ericsson.pps.diameter.api.base.Avp;
import com.ericsson.pps.diameter.api.base.DiameterMessage;
import com.ericsson.pps.diameter.api.scap.SCAPAcr;
import com.ericsson.pps.diameter.api.scap.ServiceParameterInfo;
import com.ericsson.pps.diameter.api.scap.SubscriptionId;
import com.ericsson.pps.diameter.api.scap.Unit;

import java.util.List;
import java.util.logging.Logger;

public class RequestHandler {
	private final EventFactory eventFactory;
	private final Logger myLogger;

	public RequestHandler(EventFactory eventFactory, Logger logger) {
		this.myLogger = logger;
		this.eventFactory = eventFactory;
	}

	/**
	 * Synchronized, so concurrent callers build events one at a time through the shared factory.
	 * Each AVP is handled inside its own try, so a failing conversion or a missing nested value
	 * logs a warning and the loop goes on with the next AVP, leaving a partly filled event rather
	 * than none.
	 */
	public synchronized MapEvent createEvent(SCAPAcr acr) {
		MapEvent event = this.eventFactory.createEvent();
		DiameterMessage msg = acr.getDiameterMessage();
		for (Avp avp : msg.getAvps()) {
			try {

				switch (avp.getAvpCode()) {
				case 263:
					event.addParameter("SessionID", avp.getAsUTF8String());
					break;

				case 264:
					event.addParameter("OriginHostID", avp.getAsUTF8String());
					break;

				case 278:
					event.addParameter("OriginStateID", Integer.toString(avp
							.getAsInt()));
					break;
				case 1:
					event.addParameter("UserName", avp.getAsUTF8String());
					break;
				case 50:
					event.addParameter("AccountingMultiSessionID", avp
							.getAsUTF8String());
					break;
				// The three application ids are first set to "0" so they exist even when the group
				// lacks them, and matching inner AVPs 266, 259 and 258 then overwrite them. For
				// example, a group holding only 266 with value 10 yields VendorID "10" and "0" for
				// the other two.
				case 260:
					event.addParameter("VendorID", "0");
					event.addParameter("AccountingApplicationID", "0");
					event.addParameter("AuthenticationApplicationID", "0");

					Object[] avpList = avp.getDataAsGroup().toArray();
					for (int i = 0; i < avpList.length; i++) {
						Avp vendorAvp = (Avp) avpList[i];
						if (vendorAvp.getAvpCode() == 266)
							event.addParameter("VendorID", vendorAvp.getAsInt()
									+ "");
						else if (vendorAvp.getAvpCode() == 259)
							event.addParameter("AccountingApplicationID",
									vendorAvp.getAsInt() + "");
						else if (vendorAvp.getAvpCode() == 258)
							event.addParameter("AuthenticationApplicationID",
									vendorAvp.getAsInt() + "");
					}
					break;

				case 283:
					event.addParameter("DestinationRealm", avp.getAsUTF8String());
					break;

				case 296:
					event.addParameter("OriginRealm", avp.getAsUTF8String());
					break;

				case 480:
					event.addParameter("AccountingRecordType", Integer
							.toString(avp.getAsInt()));
					break;

				case 44:
					event.addParameter("AccountingRadiusSessionID", avp
							.getAsUTF8String());
					break;

				 case 482:
					event.addParameter("AccountingInterimInterval", Integer
							.toString(avp.getAsInt()));
					break;

				case 485:
					event.addParameter("AccountingRecordNumber", Integer
							.toString(avp.getAsInt()));
					break;

				case 600:
					event.addParameter("AbnormalTerminationReason", Integer
							.toString(avp.getAsInt()));
					break;

				case 605:
					event.addParameter("AccountingCorrelationID", avp
							.getAsUTF8String());
					break;

				case 610:
					// The value is the request's parsed timestamp as a date object, not text from
					// this AVP's raw data.
					event.addParameter("EventTimeStamp", acr
							.getEventTimeStampAsDate());
					break;

				case 615:
					event.addParameter("RequestedAction", Integer.toString(avp
							.getAsInt()));
					break;

				case 607: // grouped
					// Every ServiceParameterInfo in the request becomes its own parameter keyed by
					// its type, so type 5 gives "ServiceParameterInfo_5". The whole list is added
					// again for each 607 AVP met.
					List<ServiceParameterInfo> infos = acr
							.getServiceParameterInfoList();
					for (int i = 0; i < infos.size(); i++) {
						ServiceParameterInfo serviceParameter = infos.get(i);
						event.addParameter("ServiceParameterInfo_"
								+ serviceParameter.getType(), serviceParameter.getValue());
					}
					break;

				case 553:
					// Data and type come from the request's parsed subscription, and the type is
					// turned into text by string concatenation.
					SubscriptionId subscription = acr.getSubscriptionId();
					event.addParameter("SubscriptionIDData", subscription.getData());
					event.addParameter("SubscriptionIDType", subscription
							.getType()+"");
					break;

				case 559:
					SubscriptionId subscr = acr.getOriginalSubscriptionId();
					event.addParameter("OriginalSubscriptionID",subscr.getData());
					event.addParameter("OriginalSubscriptionIDType", subscr
							.getType()+"");
					break;

				case 287:
					event.addParameter("AccountingSubSessionID", Long
							.toString(avp.getAsLong()));
					break;

				case 606: // grouped
					// first requested service unit: unit type, unit value,
					// currency code
					List<Unit> units = acr.getRequestedServiceUnitList();
					// Only the first requested unit is exported. An empty list makes get(0) throw,
					// which the per-AVP catch logs, so no Requested* parameters are added.
					Unit unit = units.get(0);
					event.addParameter("RequestedUnitType", unit.getUnitType()
							+ "");
					event.addParameter("RequestedUnitValue", unit.getUnitValue()
							+ "");
					event.addParameter("RequestedCurrencyCode", unit
							.getCurrencyCode()
							+ "");
					break;

				case 613:// grouped
					// first used service unit: unit type, unit value,
					// currency code
					List<Unit> serviceUnits = acr.getUsedServiceUnitList();
					// As with requested units, only the first used unit is read, and an empty list
					// leaves out all Used* parameters after a logged warning.
					Unit serviceUnit = serviceUnits.get(0);
					event.addParameter("UsedUnitType", serviceUnit.getUnitType()
							+ "");
					event.addParameter("UsedUnitValue", serviceUnit
							.getUnitValue()
							+ "");
					event.addParameter("UsedCurrencyCode", serviceUnit
							.getCurrencyCode()
							+ "");
					break;
				}
			} catch (Exception e) {
				this.myLogger.warning(e.getMessage());
			}
		}
	    // Read after the loop and added only when non-null, so events for requests without
	    // additional info carry no such key.
	    Object additionalInfo = acr.getAdditionalInfo();
	    if (additionalInfo != null){
	        event.addParameter("AdditionalInfo", additionalInfo);
	    }
		return event;
	}

}
