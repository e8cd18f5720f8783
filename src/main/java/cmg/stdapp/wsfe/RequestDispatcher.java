/*
 * Singleton relay that hands general SOAP requests and ParlayX requests to the WebServicesMain
 * given to setParentActivity and returns its boolean result. setParentActivity must be called
 * before either send method, because sender starts out null.
 */
package cmg.stdapp.wsfe;

import cmg.stdapp.wsfe.generalplugin.GeneralRequest;
import cmg.stdapp.wsfe.parlayx.requests.ParlayXRequest;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.MapEvent;

public class RequestDispatcher {
    
    private WebServicesMain sender;
    private static RequestDispatcher dispatcher;
    
    /**
     * Created lazily on the first call and reused afterwards.
     */
    public static RequestDispatcher getInstance() {
        if (dispatcher == null) {
            dispatcher = new RequestDispatcher();
        }
        return dispatcher;
    }

    public void setParentActivity(WebServicesMain parentIn) {
       sender = parentIn;
    }

    public boolean sendRequest(GeneralRequest generalRequest, String protID) {  
        boolean answer = sender.sendSoapRequest(generalRequest,protID);
        
        return answer;
    }

	public boolean sendParlayXRequest(ParlayXRequest parlayXRequest,
			MapEvent event) {
		boolean answer = sender.sendParlayXRequest(parlayXRequest,event);
		
		return answer;
	}
}
