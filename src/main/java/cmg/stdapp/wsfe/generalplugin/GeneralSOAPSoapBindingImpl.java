/*
 * Runs one SOAP call by turning the client's map into a GeneralRequest, registering it as pending
 * with SessionHandler, dispatching it, waiting for the reply and returning the reply's parameters.
 */
package cmg.stdapp.wsfe.generalplugin;

import cmg.stdapp.wsfe.WebServiceUtils;
import cmg.stdapp.wsfe.WebServicesConstants;

import java.rmi.RemoteException;
import java.util.HashMap;

/**
 * Implementation of the general SOAP service
 */
public class GeneralSOAPSoapBindingImpl implements GeneralSOAPport {
    public HashMap execute(HashMap parameters) throws
        RemoteException, ServiceFailedException {

       GeneralRequest req = new GeneralRequest();
       req.parameters = parameters;
       // Registration comes before sending so that GeneralPlugin.processAnswer, which looks the
       // session up by SOAP_sessionID, can find it even if the reply arrives quickly.
       SessionHandler.addSessionPendingRequest(req);
       SessionHandler sessionHandler = SessionHandler.getInstance();

       boolean answer = SessionHandler.sendRequest(req);

       if (!answer) {
           throw new ServiceFailedException();
       }

       WebServiceUtils.waitForResult(req, SessionHandler.getLogger(),getClass().getName());

       // Only a finished session carries a usable response, so any other state becomes a fault.
       if (req.getState() != WebServicesConstants.STATE_FINISHED) {
           throw new ServiceFailedException();
       }

       sessionHandler.logFiner("Returning HashMap to client: " + req.response.getParameterContainer());

       // These routing keys are removed so the client receives only the payload parameters.
       req.response.removeParameter("WsID");
       req.response.removeParameter("SOAP_sessionID");
       HashMap newMap = new HashMap(req.response.getParameterContainer());

       return newMap;
   }
}
