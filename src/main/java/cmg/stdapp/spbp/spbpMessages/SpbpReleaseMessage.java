/*
 * Builds the map for an SPBP release message, which holds only the session ID under a
 * release-specific key; getSPBPMessage returns that same map, not a copy.
 */
package cmg.stdapp.spbp.spbpMessages;

import cmg.stdapp.spbp.SpbpMessage;

import java.util.HashMap;

public class SpbpReleaseMessage implements SpbpMessage {
    private HashMap<String, Object> data = new HashMap<String, Object>();
    private static final String sessionIDString = "SPBPSessionMessage.release.sessionID";

    @Override
    public void setSessionID(Long sessionId) {
        data.put(sessionIDString, sessionId);
    }

    @Override
    public HashMap<String, Object> getSPBPMessage() {
        return data;
    }
}
