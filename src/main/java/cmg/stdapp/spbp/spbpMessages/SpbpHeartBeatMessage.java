/*
 * Builds the map for an SPBP heartbeat message, holding the session ID and a flow flag that
 * setFlowType stores as an integer under heartbeat-specific keys.
 */
package cmg.stdapp.spbp.spbpMessages;

import cmg.stdapp.spbp.SpbpMessage;

import java.util.HashMap;

public class SpbpHeartBeatMessage implements SpbpMessage {
    private HashMap<String, Object> data = new HashMap<String, Object>();
    private static final String sessionIDString = "SPBPSessionMessage.heartbeat.sessionID";
    private static final String flowTypeString = "SPBPSessionMessage.heartbeat.flow";

    public static enum FlowType { GO, HALT };


    @Override
    public void setSessionID(Long sessionId) {
        data.put(sessionIDString, sessionId);
    }

    @Override
    public HashMap<String, Object> getSPBPMessage() {
        return data;
    }

    /**
     * GO stores 0 and HALT stores 1. A null flowType throws NullPointerException from the switch
     * before anything is stored.
     */
    public void setFlowType(FlowType flowType) {
        switch (flowType){
            case GO:
                data.put(flowTypeString, 0);
                break;
            case HALT:
                data.put(flowTypeString, 1);
                break;
        }
    }
}
