/*
 * Builds the key/value map for an SPBP close message, which holds only the session ID under a
 * close-specific key; getSPBPMessage returns that same map, not a copy.
 */
package cmg.stdapp.spbp.spbpMessages;

import cmg.stdapp.spbp.SpbpMessage;

import java.util.HashMap;

public class SpbpCloseMessage implements SpbpMessage {
    private HashMap<String, Object> data = new HashMap<String, Object>();
    private static final String sessionIDString = "SPBPSessionMessage.close.sessionID";

    @Override
    public void setSessionID(Long sessionID) {
        data.put(sessionIDString, sessionID);
    }

    @Override
    public HashMap<String, Object> getSPBPMessage() {
        return data;
    }
}
