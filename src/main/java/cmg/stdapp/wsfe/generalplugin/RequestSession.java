package cmg.stdapp.wsfe.generalplugin;

import cmg.stdapp.wsfe.WebServicesSession;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.MapEvent;

/**
 * This class defines wich method a session has to implement to be communicating
 * properly with the GeneralRequest class.
 */
public interface RequestSession extends WebServicesSession{



    /**
     * Set the callback object
     */
    public void setCallbackObject(Object callback);

    /**
     * Set the response of the session
     *
     * @param ev Response as event
     */
    public void setResponse(MapEvent ev);

    /**
     * Get the response out of the session
     *
     * @return The uiEvent response
     */
    public MapEvent getResponse();

}
