/*
 * Builds the map for an SPBP open message. The setters write the session ID, protocol version
 * parts, session type and operation mode under open-specific keys. getSPBPMessage rewrites every
 * one of these except the session ID with fixed values on each call, so only setSessionID has a
 * lasting effect on the returned map.
 */
package cmg.stdapp.spbp.spbpMessages;

import cmg.stdapp.spbp.SpbpMessage;

import java.util.HashMap;

public class SpbpOpenMessaage implements SpbpMessage {

    private HashMap<String, Object> data = new HashMap<String, Object>();

    /**
     * Version 2.0.4. These Short values are unboxed and widened when passed to the int setters, so
     * the map holds Integer objects, not Shorts.
     */
    private Short protocolVersionMajor = 2;
    private Short protocolVersionMinor = 0;
    private Short protocolVersionSub = 4;

    /**
     * Both enums are private, so callers outside this class cannot name their constants;
     * getSPBPMessage chooses them itself.
     */
    private enum sessionType { serTransactionsOnly, messageTransactionsOnly }
    private enum ModeType { hotBilling, realTime, bulk }

    private static final String sessionIDString = "SPBPSessionMessage.open.sessionID";
    private static final String protocolVersionMajorString = "SPBPSessionMessage.open.protocolVersionMajor";
    private static final String protocolVersionMinorString = "SPBPSessionMessage.open.protocolVersionMinor";
    private static final String protocolVersionSubString = "SPBPSessionMessage.open.protocolVersionSub";
    private static final String sessionTypeString = "SPBPSessionMessage.open.sessionType";
    private static final String operationModeString = "SPBPSessionMessage.open.operationMode";

    @Override
    public void setSessionID(Long sessionId) {
        data.put(sessionIDString, sessionId);
    }


    public void setProtocolVersionMajor(int protocolVersionMajor) {
        data.put(protocolVersionMajorString, protocolVersionMajor);
    }

    public void setProtocolVersionMinor(int protocolVersionMinor) {
        data.put(protocolVersionMinorString, protocolVersionMinor);
    }

    public void setProtocolVersionSub(int protocolVersionSub) {
        data.put(protocolVersionSubString, protocolVersionSub);
    }

    public void setSessionType(SpbpOpenMessaage.sessionType sessionType) {
        switch (sessionType) {
            case serTransactionsOnly:
                data.put(sessionTypeString,0);
                break;
            case messageTransactionsOnly:
                data.put(sessionTypeString,1);
                break;
        }
    }

    /**
     * hotBilling, realTime and bulk store 0, 1 and 2 under the operation-mode key.
     */
    public void setOperationMode(SpbpOpenMessaage.ModeType modeType) {
        switch (modeType) {
            case hotBilling:
                data.put(operationModeString,0);
                break;
            case realTime:
                data.put(operationModeString,1);
                break;
            case bulk:
                data.put(operationModeString,2);
                break;
        }
    }

    @Override
    public HashMap<String, Object> getSPBPMessage() {
        // Runs on every call and overwrites values from the public setters. For example,
        // setProtocolVersionMajor(3) followed by this call leaves 2 in the map, along with session
        // type 1 (messageTransactionsOnly) and operation mode 2 (bulk).
        setProtocolVersionMajor(this.protocolVersionMajor);
        setProtocolVersionMinor(this.protocolVersionMinor);
        setProtocolVersionSub(this.protocolVersionSub);
        setSessionType(SpbpOpenMessaage.sessionType.messageTransactionsOnly);
        setOperationMode(SpbpOpenMessaage.ModeType.bulk);
        return data;
    }
}
