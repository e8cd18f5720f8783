/*
 * Maps an event's ABM_TT transaction type to the request class that builds its XML, and keeps a
 * static table of counter signatures keyed by the same type codes. getMessage returns null for
 * events without ABM_TT and for non-numeric or unknown types. It lets a constructor's
 * IllegalArgumentException for missing or mistyped fields propagate. getSignature falls back to an
 * UNDEFINED signature, and listSupportedSignatures exposes the table's values.
 */
package cmg.protocols.abm.messages;

import cmg.runtime.engine.processing.BasicRequestSignature;
import cmg.runtime.engine.processing.SignatureMetaData;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.MapEvent;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AbmMessageFactory {
    /**
     * Filled once at class load and only read afterwards; it is keyed by the same codes that
     * getMessage switches on.
     */
    private static final Map<Integer,SignatureMetaData> SIG_MAP = new HashMap<Integer, SignatureMetaData>();
    static {
        SIG_MAP.put(Integer.valueOf(5), new BasicRequestSignature("QUERY", "ABM getinfo request", AbmQuery.COUNTER_ID, AbmQuery.COUNTER_NAME));
        SIG_MAP.put(Integer.valueOf(6), new BasicRequestSignature("GET_INFO", "ABM getinfo request", AbmGetInfo.COUNTER_ID, AbmGetInfo.COUNTER_NAME));

        SIG_MAP.put(Integer.valueOf(11), new BasicRequestSignature("CHARGE", "ABM getinfo request", AbmReserve.COUNTER_ID, AbmReserve.COUNTER_NAME));
        SIG_MAP.put(Integer.valueOf(12), new BasicRequestSignature("CHARGE", "ABM getinfo request", AbmCommit.COUNTER_ID, AbmCommit.COUNTER_NAME));
        SIG_MAP.put(Integer.valueOf(13), new BasicRequestSignature("CHARGE", "ABM getinfo request", AbmRelease.COUNTER_ID, AbmRelease.COUNTER_NAME));
        // One instance is shared by the four charge codes, so listSupportedSignatures returns it
        // four times, because a HashMap values view has one element per mapping.
        SignatureMetaData signature = new BasicRequestSignature("CHARGE", "ABM getinfo request", AbmCharge.COUNTER_ID, AbmCharge.COUNTER_NAME);
        SIG_MAP.put(Integer.valueOf(10), signature);
        SIG_MAP.put(Integer.valueOf(20), signature);
        SIG_MAP.put(Integer.valueOf(40), signature);
        SIG_MAP.put(Integer.valueOf(90), signature);
    }

    /**
     * Private so that the class is used only through its static methods.
     */
    private AbmMessageFactory() {
    }

    public static AbmMessage getMessage(MapEvent event, long mapEventCounter,
            List<String> customParameters) {
        if (event.containsKey("ABM_TT") == false) {
            //Not an ABM message
            return null;
        }
        AbmMessage myMessage;

        try {
            // String.valueOf turns the parameter into text, so both the string "10" and a numeric
            // 10 parse to 10. Text with spaces or decimals throws NumberFormatException and is
            // caught below.
            switch (Integer.parseInt(String.valueOf(event.getParameter("ABM_TT")))) {
            case 10:
            case 20:
            case 40:
            case 90:
                // Charge
                myMessage = new AbmCharge(event, mapEventCounter,
                        customParameters);
                break;

            case 11:
                // Reserve
                myMessage = new AbmReserve(event, mapEventCounter,
                        customParameters);
                break;

            case 12:
                // Commit Reserve
                myMessage = new AbmCommit(event, mapEventCounter,
                        customParameters);
                break;

            case 13:
                // Release Reserve
                myMessage = new AbmRelease(event, mapEventCounter,
                        customParameters);
                break;

            case 6:
                // Get Info
                myMessage = new AbmGetInfo(event, mapEventCounter,
                        customParameters);
                break;

            case 5:
                // Query
                myMessage = new AbmQuery(event, mapEventCounter,
                        customParameters);
                break;

            default:
                // Unsupported operation
                myMessage = null;
            }
        } catch (NumberFormatException e) {
            // Non-numeric transaction type: not a valid request.
            myMessage = null;
        }
        return myMessage;
    }

    public static SignatureMetaData getSignature(Integer id) {
        // An unknown or null id gets a fresh UNDEFINED signature with counter ID -1 instead of
        // null, so callers need no null check.
        SignatureMetaData signature = SIG_MAP.get(id);
        if (null == signature) {
            signature = new BasicRequestSignature("UNDEFINED", "ABM invalid request", Integer.valueOf(-1), "UNDEFINED");
        }
        return signature;
    }

    public static Collection<SignatureMetaData> listSupportedSignatures() {
        // Returns the map's live values view, not a copy.
        return SIG_MAP.values();
    }
}
