package cmg.stdapp.wsfe.parlayx;

import cmg.services.mapevent.MapEventFactory;
import cmg.stdapp.wsfe.parlayx.requests.ParlayXRequest;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.MapEvent;

/**
 * A utility class for ParlayX related stuff.
 *
 */
public final class ParlayXutil {
	
	private ParlayXutil(){}
    
	/**
	 * Converts a ParlayXrequest to a standard WSFE request.
	 * @param session contains the ParlayXrequest data.
	 * @return MapEvent instance filled with request data.
	 */
    public static MapEvent convertParlayXRequest(ParlayXSession session){
		// Reads everything from the session's latest request, so a request must already be set.
		ParlayXRequest req = session.getLatestParlayXRequest();
		MapEvent toReturn = MapEventFactory.createDummyMapEvent();
        toReturn.addParameter("ParlayX_BillingText",session.getBillingText());
        toReturn.addParameter("SOAP_sessionID",req.sessionID);
        toReturn.addParameters(req.getParameters());
        toReturn.addParameter("ParlayX_Operation",Integer.valueOf(session.getOperation()));
        // A reservation ID of 0 means none and is left out.
        if(req.reservationID != 0) toReturn.addParameter("ParlayX_ReservationID",Integer.valueOf(req.reservationID));
		
		// Version 2 carries the end user in 'end_user_id' while version 1 of ParlayX uses 'user_id'.
		if(2 == session.getVersion()) {
		    if(req.end_user_id != null)
				toReturn.addParameter("ParlayX_EndUserMSISDN",req.end_user_id.toString());
		} else if (1 == session.getVersion()) {
		    if(req.user_id != null)
		    	toReturn.addParameter("ParlayX_EndUserMSISDN",req.user_id.getValue().toString());
	    }
		// Versions other than 1 and 2 get no ParlayX_EndUserMSISDN.
		return toReturn;
    }
}
