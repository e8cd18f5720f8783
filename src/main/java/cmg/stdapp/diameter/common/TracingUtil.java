package cmg.stdapp.diameter.common;

import cmg.runtime.engine.processing.Request;
import cmg.runtime.engine.session.SessionDataHolder;
import cmg.runtime.engine.session.SessionOperationType;
import cmg.runtime.engine.transaction.MasterTransaction;
import cmg.runtime.engine.transaction.Transaction;
import cmg.stdapp.diameter.model.DiameterParser;
import cmg.stdapp.diameter.model.DiameterUtil;

import com.ericsson.pps.diameter.rfcapi.base.avp.Avp;
import com.ericsson.pps.diameter.rfcapi.base.avp.AvpDataException;
import com.ericsson.pps.diameter.rfcapi.base.message.DiameterAnswer;
import com.ericsson.pps.diameter.rfcapi.base.message.DiameterMessage;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Util methods for tracing and logging.
 * These methods are mostly useful for generating diagnostics and test tool trace analysing strings.
 *
 */
public final class TracingUtil {

    // Make the class non-instantiable
    private TracingUtil() {
    }

    /**
     * Appends the AVP and its value to the StringBuilder.
     * @param  theAvp  the AVP to print out
     * @param  no      The indentation level of the AVP
     * @param  strBuf  The StringBuilder where the output will be added.
     * @return         The StringBuilder where the output is added.
     */
    private static StringBuilder printAVP(final Avp theAvp, final int no, final StringBuilder strBuf) {
        // An empty set means only AVPs of the grouped type are expanded.
        Set<Integer> noGroups = Collections.emptySet();
        return printAVP(theAvp, no, noGroups, strBuf);
    }

    /**
     * Appends the AVP and its value, or its grouped AVPs, to the StringBuilder.
     * @param  theAvp  the AVP to print out
     * @param  no      The indentation level of the AVP
     * @param  grouped the AVP codes that should be printed as groups even if their type is not grouped.
     * @param  strBuf  The StringBuilder where the output will be added.
     * @return         The StringBuilder where the output is added.
     */
    private static StringBuilder printAVP(final Avp theAvp, final int no, Set<Integer> grouped, final StringBuilder strBuf) {
        // One line per AVP: two spaces per nesting level, the code, ".vendor" when the vendor id
        // is positive, then a tab and the value. A group gets a newline and its children one level
        // deeper. For example, code 263 at level 1 gives "  263\t<value>\n".
        try {

            for (int i = 0; i < no; i++) {
                strBuf.append("  ");
            }
            strBuf.append(theAvp.getAvpCode());
            if (theAvp.getVendorId() > 0) {
                strBuf.append('.').append(theAvp.getVendorId());
            }
            // type 7 is the grouped AVP type
            if ((theAvp.getType() != 7) && !grouped.contains(theAvp.getAvpCode())) {

                DiameterParser parser = DiameterUtil.createParser(theAvp);

                final Object value = parser.getValue(theAvp);
                // Byte arrays print as "0x" plus upper-case hex. Other arrays print nothing after
                // the code, and a null value prints "\tnull".
                if ((value != null) && value.getClass().isArray()) {
                    if (value.getClass().getComponentType().isPrimitive()) {
                        if (value.getClass().getComponentType() == byte.class) {
                            strBuf.append("\t0x").append(bytesToHex((byte[])value)); //$NON-NLS-1$
                        }
                    }
                }
                else {
                    strBuf.append('\t').append(value);
                }
            }
            else {
                // The header line ends here and finally adds another newline after the children,
                // so each group is followed by a blank line.
                strBuf.append('\n');
                // If reading the children fails, whatever children were already printed are kept.
                try {
                    for (final Avp avp : theAvp.getDataAsGroup()) {
                        printAVP(avp, 1 + no, grouped, strBuf);
                    }
                }
                catch (final Exception e) {
                    // intentionally left empty as this is just an exception when getting the group.
                }
            }
        }
        catch (Exception e) {
            // Any decoding failure marks the AVP, and finally still ends the line so the next AVP
            // starts on its own line.
            strBuf.append(" <AVP Code cannot be decoded>");
            return strBuf;
        }
        finally {
            strBuf.append('\n');
        }
        return strBuf;
    }

    private final static char[] HEXDIGITS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F',};

    /**
     * Converts the bytes to a string of upper-case hex digits.
     * @param  bytes the bytes to print out
     * @return       The hex string.
     */
    public final static String bytesToHex(byte[] bytes) {
        // Two characters per byte: {0x0A, (byte)0xFF} gives "0AFF", and an empty array gives "".
        char[] chars = new char[bytes.length << 1];
        int i = 0;
        for (int j = 0; j < bytes.length; j++) {
            // Masking before the shift keeps sign extension out: (byte)0xFF & 0xF0 is 0xF0, and
            // >>> 4 gives 15, so the digit is 'F'.
            int k = (bytes[j] & 0xF0) >>> 4;
            chars[i++] = HEXDIGITS[k];
            k = bytes[j] & 0xF;
            chars[i++] = HEXDIGITS[k];
        }
        return new String(chars, 0, i);
    }

    /**
     * Convert a primitive array to an object of
     * corresponding object array. An array of objects is returned as Object[].
     * @param array the array to convert
     * @return the object array
     */
    public static Object[] primitiveArrayToObject(final Object array) {
        // Boxes byte, char, int, long, float and double arrays; a short or boolean array returns
        // null. A non-array argument has no component type and throws NullPointerException.
        Object[] values = null;
        if (array.getClass().getComponentType().isPrimitive()) {
            if (array.getClass().getComponentType() == byte.class) {
                byte[] src = (byte[])array;
                Byte[] boxed = new Byte[src.length];
                int i = 0;
                for (byte temp : src) {
                    boxed[i++] = temp;
                }
                values = boxed;
            }
            else if (array.getClass().getComponentType() == char.class) {
                char[] src = (char[])array;
                Character[] boxed = new Character[src.length];
                int i = 0;
                for (char temp : src) {
                    boxed[i++] = temp;
                }
                values = boxed;
            }
            else if (array.getClass().getComponentType() == int.class) {
                int[] src = (int[])array;
                Integer[] boxed = new Integer[src.length];
                int i = 0;
                for (int temp : src) {
                    boxed[i++] = temp;
                }
                values = boxed;
            }
            else if (array.getClass().getComponentType() == long.class) {
                long[] src = (long[])array;
                Long[] boxed = new Long[src.length];
                int i = 0;
                for (long temp : src) {
                    boxed[i++] = temp;
                }
                values = boxed;
            }
            else if (array.getClass().getComponentType() == float.class) {
                float[] src = (float[])array;
                Float[] boxed = new Float[src.length];
                int i = 0;
                for (float temp : src) {
                    boxed[i++] = temp;
                }
                values = boxed;
            }
            else if (array.getClass().getComponentType() == double.class) {
                double[] src = (double[])array;
                Double[] boxed = new Double[src.length];
                int i = 0;
                for (double temp : src) {
                    boxed[i++] = temp;
                }
                values = boxed;
            }
        }
        else {
            // The array was not estimated to contain primitives, assuming it is already object types
            values = (Object[])array;
        }
        return values;
    }

    /**
     * Returns an AVP Code List that describes a message
     * @param req The message to log
     * @return The List of AVP Codes
     */
    public static String printAVPCodes(final DiameterMessage req) {
        // The output starts with "Command-Code: n", then "Result-Code: n" when present, then one
        // block per AVP.
        final StringBuilder bob = new StringBuilder("Command-Code: ").append(req.getCommandCode()).append('\n');

        if (req.getResultCodeAvp() != null) {
            try {
                bob.append("Result-Code: ").append(req.getResultCodeAvp().getAsInt());
            }
            catch (AvpDataException e) {
                // Should not happen at this point.
                e.printStackTrace();
            }
            bob.append('\n');
        }
        printAVPCodes(bob, req.getAvps());
        return bob.toString();
    }

    /**
     * Adds the AVP codes and values of the AVPs in the list to the given StringBuilder.
     * @param  bob   The StringBuilder where the result will be added
     * @param  avps  The list of AVPs to parse
     * @return The content of the StringBuilder
     */
    public static String printAVPCodes(final StringBuilder bob, final List<Avp> avps) {
        Set<Integer> noGroups = Collections.emptySet();
        return printAVPCodes(bob, avps, noGroups);
    }

    /**
     * Adds the AVP codes and values of the AVPs in the list to the given StringBuilder.
     * @param bob    The StringbBuilder where the result will be added
     * @param avps   The list of AVPs to parse
     * @param grouped The AVP codes that should be parsed as groups 
     * @return The content of the StringBuilder
     */
    public static String printAVPCodes(final StringBuilder tmpStringBuff, final List<Avp> avps, Set<Integer> grouped) {

        // Any exception stops the listing; the partial text is kept and still returned.
        try {
            for (final Avp avp : avps) {

                printAVP(avp, 0, grouped, tmpStringBuff);
            }

            // A blank line closes the AVP list.
            tmpStringBuff.append('\n');

        }
        catch (final Exception e) {
            // intentionally left empty as this is just an exception from a trace method.
        }
        return tmpStringBuff.toString();
    }

    public static String getDisconnectionReason(final int receivedDPRReason, final int dprCause){
        // Only codes 0 and 1 use dprCause; for the other reasons it is ignored.
        switch (receivedDPRReason) {
            case 1:
                return "DPR request received with reason " +getDprCause(dprCause);
            case 0:
                return "DPR request sent with reason " + getDprCause(dprCause);
            case -1:
                return "No Connection available";
            case 2:
                return "Not possible to connect to peer. If the remote peer is running, check hostname/IP, port and transport.";
            default:
                return "Reason: Unknown";
        }
    }

    /*
     * Values of the Disconnect-Cause AVP of the DPR
     */
    private static String getDprCause(final int dprCause) {
        // PeerConnectionHandler skips reconnecting on cause 2.
        switch (dprCause) {
            case 0:
                return "Rebooting";
            case 1:
                return "Busy";
            case 2:
                return "Do not want to talk to you.";
            default:
                return "Unknown";
        }
    }

    /* ********************************************************************
      *
      *   Methods below relates to Request/Transaction
      *
      * ******************************************************************** */

    /**
     * Method to create a traceable object string from the given parameters.
     * 
     * @param req - the {@link DiameterRequest} for which we want to give information
     * @return string
     */
    public static String makeIdStr(final com.ericsson.pps.diameter.rfcapi.base.message.DiameterRequest req, final MasterTransaction trn) {
        // A null request still gives a string built from the transaction, with "?" for every
        // message field.
        return makeIdStr(req != null ? req.getDiameterMessage() : null, trn);
    }

    /**
     * Method to create a traceable object string from the given parameters.
     * 
     * Call could be made as <code>makeIdStr(req, null)</code> depending on
     * what information is available.
     *
     * @param req - the {@link DiameterRequest} for which we want to give information
     * @param trn - corresponding transaction
     * @return string
     */
    public static String makeIdStr(final DiameterRequest req, final Transaction trn) {
        // Only the request's data is used; when it is not an rfcapi DiameterRequest, the result
        // carries transaction and request info but no message fields.
        Object data = req != null ? req.getData() : null;
        if (data instanceof com.ericsson.pps.diameter.rfcapi.base.message.DiameterRequest) {
            return makeIdStr((com.ericsson.pps.diameter.rfcapi.base.message.DiameterRequest)data, trn);
        }
        else {
            return makeIdStr(trn); // for when data is null (usually not a good approach)
        }
    }

    public static String makeIdStr(final com.ericsson.pps.diameter.rfcapi.base.message.DiameterRequest req, final Transaction trn) {
        return makeIdStr(req != null ? req.getDiameterMessage() : null, trn);
    }

    /**
     * Method to create a traceable object string from the given parameters.
     * 
     * Call could be made as <code>makeIdStr(ans, null)</code> depending on
     * what information is available.
     *
     * @param ans - the {@link DiameterAnswer} for which we want to give information
     * @param trn - corresponding transaction
     * @return string
     */
    public static String makeIdStr(final DiameterAnswer ans, final Transaction trn) {
        return makeIdStr(ans != null ? ans.getDiameterMessage() : null, trn);
    }

    /**
     * Method to create a traceable object string from the given parameters.
     * 
     * Call could be made as <code>makeIdStr(ans, null)</code> depending on
     * what information is available.
     *
     * @param ans - the {@link DiameterAnswer} for which we want to give information
     * @param trn - corresponding transaction
     * @return string
     */
    public static String makeIdStr(final DiameterAnswer ans, final MasterTransaction trn) {
        return makeIdStr(ans != null ? ans.getDiameterMessage() : null, trn);
    }

    /**
     * Method to create a traceable object string from the given parameters.
     * 
     * Call could be made as <code>makeIdStr(msg, trn)</code> depending on
     * what information is available.
     *
     * @param msg - the {@link DiameterMessage} for which we want to give information
     * @param trn - corresponding transaction
     * @return string
     */
    public static String makeIdStr(final DiameterMessage msg, final Transaction trn) {

        // Shape: "[<transaction info> CC:x AID:y HID:h EID:e]". Without trn, " CC:" follows the
        // bracket directly.
        final StringBuilder bob = new StringBuilder("[");

        if (trn != null) {
            trn.addTransactionInfo(bob);
        }
        addDiameterInfo(bob, msg);

        return bob.append("]").toString();
    }

    /**
     * Each missing part prints "?". An exception, for example an unreadable Session-Id, cuts the
     * string at that point and it is returned without the closing bracket.
     */
    public static String makeIdStr(final DiameterMessage msg, final String tid, final Long gid, final String transactionType, final SessionOperationType rt, final Integer recordNumber) {
        final StringBuilder bob = new StringBuilder();
        try {
            bob.append("[TID:").append(tid == null ? "?" : tid);
            bob.append(" GID:").append(gid == null ? "?" : gid);
            bob.append(" TT:").append(transactionType == null ? "?" : transactionType);
            bob.append(" SID:").append(getSessionID(msg));
            bob.append(" RT:").append(rt == null ? "?" : rt);
            bob.append(" RN:").append(recordNumber == null ? "?" : recordNumber);
            bob.append(" CC:").append(msg == null ? "?" : msg.getCommandCode());
            bob.append(" AID:").append(msg == null ? "?" : msg.getApplicationId());
            // Hop-by-hop and End-to-end ids print as unsigned hex without leading zeros: 255 gives
            // "ff" and -1 gives "ffffffff".
            bob.append(" HID:").append(msg == null ? "?" : Integer.toHexString(msg.getHopId()));
            bob.append(" EID:").append(msg == null ? "?" : Integer.toHexString(msg.getEndId()));
            bob.append("] ");
        }
        catch (final Exception ex) {
            // It's just a log method, so ignore exceptions...
        }
        return bob.toString();
    }

    /**
     * Adds transaction info and request info to builder as needed.
     * @param bob
     * @param trn
     * @return builder
     */
    public static StringBuilder addTransactionInfo(final StringBuilder bob, final Transaction trn) {
        if (trn != null) {
            trn.addTransactionInfo(bob);
            Request request = trn.getMaster() != null ? trn.getMaster().getRequest() : null;
            if (request != null) {
                request.addRequestInfo(bob);
            }
        }
        // Appends "] " even when trn is null; the caller writes the opening bracket.
        bob.append("] ");
        return bob;
    }

    public static StringBuilder addTransactionInfo(final StringBuilder bob, final MasterTransaction trn) {
        if (trn != null) {
            trn.addTransactionInfo(bob);
            Request request = trn.getRequest();
            if (request != null) {
                request.addRequestInfo(bob);
            }
        }
        bob.append("] ");
        return bob;
    }

    /**
     * Adds session info to builder as needed.
     * @param bob
     * @param session
     * @return builder
     */
    public static StringBuilder addSessionInfo(final StringBuilder bob, final SessionDataHolder session) {
        if (session != null) {
            session.addSessionInfo(bob);
        }
        return bob;
    }

    /**
     * Adds request info to builder as needed.
     * @param bob
     * @param request
     * @return builder
     */
    public static StringBuilder addRequestInfo(final StringBuilder bob, final Request request) {
        if (request != null) {
            request.addRequestInfo(bob);
        }
        return bob;
    }

    /**
     * Creates a string with transaction information
     * @param tid
     * @return
     */
    public static String makeIdStr(final String tid, final Long gid, final String tt) {
        final StringBuilder bob = new StringBuilder();
        try {
            bob.append("[TID:").append(tid == null ? "?" : tid);
            bob.append(" GID:").append(gid == null ? "?" : gid);
            bob.append(" TT:").append(tt == null ? "?" : tt);
            bob.append("] ");
        }
        catch (final Exception ex) {
            // It's just a log method, so ignore exceptions...
        }

        return bob.toString();
    }

    /**
     * Gets the Session ID (Session-Id AVP) from the DiameterMessage, if any. 
     * If it is not found or message is null "?" is returned.
     * 
     * @param msg - the DiameterMessage
     * @return string
     * @throws AvpDataException if some AVP is wrong.
     */
    private static String getSessionID(final DiameterMessage msg) throws AvpDataException {
        if (msg != null) {
            // 263 is the Session-Id AVP code. A missing AVP gives "?", while an unreadable value
            // throws to the caller.
            Avp avp = msg.getAvp(263);
            if (null != avp) return avp.getAsUTF8String();
        }
        return "?";
    }

    /**
     * Method to create a traceable object string from the given parameters.
     * 
     * Call could be made as <code>makeIdStr(req, null)</code> depending on
     * what information is available.
     *
     * @param request - the {@link Request} for which we want to give information
     * @param trn - corresponding transaction
     * @return string
     */
    public static String makeIdStr(final Request request, MasterTransaction trn) {

        final StringBuilder bob = new StringBuilder("[");

        if (trn != null) {
            trn.addTransactionInfo(bob);
        }
        if (request != null) {
            request.addRequestInfo(bob);
        }

        // With neither argument present the result is "[] ".
        return bob.append("] ").toString();
    }

    /**
     * Method to create a traceable object string from the given parameters.
     * 
     * Call could be made as <code>makeIdStr(msg, trn)</code> depending on
     * what information is available.
     *
     * @param msg - the {@link DiameterMessage} for which we want to give information
     * @param trn - corresponding transaction
     * @return string
     */
    public static String makeIdStr(final DiameterMessage msg, MasterTransaction trn) {

        final StringBuilder bob = new StringBuilder("[");

        // addTransactionInfo already closes with "] ", so the message fields follow outside that
        // bracket and the final "]" ends the string, for example "[<info>]  CC:1 AID:0 HID:a
        // EID:b]".
        addTransactionInfo(bob, trn);
        addDiameterInfo(bob, msg);

        return bob.append("]").toString();
    }

    /**
     * Adds Diameter information to StringBuilder.
     * @param bob
     * @param msg
     * @return StringBuilder
     */
    static StringBuilder addDiameterInfo(final StringBuilder bob, final DiameterMessage msg) {
        // A null builder is returned as null.
        if (bob != null) {
            bob.append(" CC:").append(msg == null ? "?" : msg.getCommandCode());
            bob.append(" AID:").append(msg == null ? "?" : msg.getApplicationId());
            bob.append(" HID:").append(msg == null ? "?" : Integer.toHexString(msg.getHopId()));
            bob.append(" EID:").append(msg == null ? "?" : Integer.toHexString(msg.getEndId()));
        }
        return bob;
    }

    /**
     * Get request and transaction information to build traceable
     * identification for this transaction/request.
     * @param trn
     * @return see description
     */
    public static String makeIdStr(Transaction trn) {
        // A missing master or request just drops that part; a null trn gives "[] ".
        MasterTransaction master = trn != null ? trn.getMaster() : null;
        Request request = master != null ? master.getRequest() : null;
        return makeIdStr(request, trn);
    }

    public static String makeIdStr(MasterTransaction master) {
        Request request = master != null ? master.getRequest() : null;
        return makeIdStr(request, master);
    }

    /**
     * Get request and transaction information to build traceable
     * identification for this transaction/request.
     * @param trn
     * @return see description
     */
    public static String makeIdStr(Request request, Transaction trn) {
        // Transaction info is taken from the master, not from trn itself.
        return makeIdStr(request, trn != null ? trn.getMaster() : null);
    }

    /**
     * Makes a String representing the eight bits of the Diameter Header flags field:
     * Request, Proxiable, Error, T-Flag and the four reserved bits.
     * @param msg
     * @return string representation of the Diameter Header flags field. 
     */
    public static String getHeaderFlagsString(DiameterMessage msg) {
        StringBuilder headerFlags = new StringBuilder();
        // Eight characters, most significant bit first; a retransmitted, non-proxiable request
        // without error gives "10010000".
        headerFlags.append(msg.isRequest() ? "1" : "0"); // Request flag
        headerFlags.append(msg.isProxiable() ? "1" : "0"); // Proxiable flag
        headerFlags.append(msg.hasError() ? "1" : "0"); // Error flag
        // T flag followed by the reserved bits
        headerFlags.append(msg.isRetransmitted() ? "10000" : "00000");
        return headerFlags.toString();
    }

    /**
     * Gets the "P" flag status for a message. 
     * @param msg the incoming or outgoing message
     * @return 1 or 0 for indicating the P-flag status of the message 
     */
    public static String getPFlag(DiameterMessage msg) {
        return msg.isProxiable() ? "1" : "0";
    }

    /**
     * Gets the "T" flag status for a message. 
     * @param msg the incoming or outgoing message
     * @return 1 or 0 for indicating the T-flag status of the message 
     */
    public static String getTFlag(DiameterMessage msg) {
        return msg.isRetransmitted() ? "1" : "0";
    }

    /**
     * Convenience form that takes the codes to expand as groups as an array; duplicate codes
     * collapse in the set.
     */
    public static String printAVPCodes(final StringBuilder bob, final List<Avp> avps, final Integer[] integers) {
        Set<Integer> grouped = new HashSet<Integer>();
        grouped.addAll(Arrays.asList(integers));
        return printAVPCodes(bob, avps, grouped);
    }
}
