/*
 * Turns a MAP event into a ParlayXResponse by parsing its SOAP_resultCode parameter as an integer
 * status. When that parameter is missing or not numeric, it logs a warning and uses
 * RESPONSE_NOT_SPECIFIED instead. The event is attached to every response it returns.
 */
package cmg.stdapp.wsfe.parlayx.responses;

import cmg.stdapp.wsfe.WebServicesConstants;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.MapEvent;

import java.util.logging.Logger;

public class ParlayXResponseFactory {

    private static  Logger  myLogger;

    private ParlayXResponseFactory() {
    }

    public static ParlayXResponse createResponse( MapEvent ev, Logger logger){
        myLogger = logger;
        int responseStatus = 0;

        try{
            responseStatus = Integer.parseInt(ev.getParameter("SOAP_resultCode").toString());

        }catch(NumberFormatException ohNoNono){
            myLogger.warning("Parlay X response did not contain 'SOAP_resultCode' or was not an integer.");
            responseStatus = WebServicesConstants.RESPONSE_NOT_SPECIFIED;
        }catch(NullPointerException ohnoAgain){
            // A null event or parameter fails at toString and gets the same fallback status as a
            // non-numeric value.
            myLogger.warning("Parlay X response did not contain 'SOAP_resultCode' or was not an integer.");
            responseStatus = WebServicesConstants.RESPONSE_NOT_SPECIFIED;
        }


        // Both branches build the same response, because RESPONSE_OK equals responseStatus here.
        if ( responseStatus == WebServicesConstants.RESPONSE_OK ) {
            //OK
            ParlayXResponse respondThis = new ParlayXResponse(WebServicesConstants.RESPONSE_OK);
            respondThis.setMapEvent(ev);
            return respondThis;
        }


        ParlayXResponse respondThis = new ParlayXResponse(responseStatus);
        respondThis.setMapEvent(ev);
        return respondThis;


    }



}
