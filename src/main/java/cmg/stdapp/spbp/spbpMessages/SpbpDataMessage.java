/*
 * Builds the map for an SPBP data message, with the session ID and a session-data string under
 * separate data-specific keys. getSPBPMessage returns the live map, so later setter calls change a
 * map already handed out.
 */
package cmg.stdapp.spbp.spbpMessages;

import cmg.stdapp.spbp.SpbpMessage;

import java.util.HashMap;

public class SpbpDataMessage implements SpbpMessage {

    private HashMap<String, Object> data = new HashMap<String, Object>();
    private static final String sessionIDString = "SPBPSessionMessage.data.sessionID";
    private static final String sessionData = "SPBPSessionMessage.data.sessionData";


    @Override
    public HashMap<String, Object> getSPBPMessage() {
        return data;
    }

    public void setSessionData(String sessionDataString) {
        data.put(sessionData, sessionDataString);
    }

    @Override
    public void setSessionID(Long sessionID) {
        data.put(sessionIDString, sessionID);
    }

}
