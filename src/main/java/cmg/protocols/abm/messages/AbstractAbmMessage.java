/*
 * Builds one ABM request as an XML string from a map event, all during construction. The
 * constructor stamps ABM_TDT and ABM_TID onto the event, then copies each ABM_-prefixed String
 * field from the subclass's ordered list, checking the required ones. Next it adds the caller's
 * custom fields and hands the map to buildMessage. buildParameterList writes declared fields
 * first, then custom ones, as name=value; pairs in the DATA attribute. The result is fixed, and
 * getMessage only returns it.
 */
package cmg.protocols.abm.messages;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.MapEvent;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class AbstractAbmMessage implements AbmMessage {
    protected static final String TT = "TT";
    protected static final String PA = "PA";

    protected static final String TDT = "TDT";
    protected static final String TTID1 = "TTID1";
    protected static final String TTID2 = "TTID2";
    protected static final String CUR = "CUR";
    protected static final String BT1 = "BT1";
    protected static final String BT2 = "BT2";

    protected static final String UN = "UN";
    protected static final String UT = "UT";
    protected static final String DA = "DA";
    protected static final String TA = "TA";

    protected static final String RATING = "RATING";
    protected static final String BNO = "BNO";

    protected static final String RN = "RN";
    protected static final String RT = "RT";
    protected static final String SI = "SI";

    protected static final String ABM_PREFIX = "ABM_";

    /**
     * Produces 14 digits, from the year down to the seconds, in the JVM's default time zone.
     */
    private static final SimpleDateFormat DATE_FORMATTER = new SimpleDateFormat(
            "yyyyMMddHHmmss");

    private final String transactionID;
    private final String myMessage;

    /**
     * Calls the subclass's getOperationParameters and getType (through buildMessage) before the
     * subclass constructor body runs, so those methods must not depend on subclass instance
     * fields.
     */
    public AbstractAbmMessage(MapEvent event, long mapEventCounter, List<String> customParameters) throws IllegalArgumentException {
        transactionID = createTransactionID(mapEventCounter);
        // The caller's event is modified: ABM_TDT is added only when missing and ABM_TID is always
        // set. As a result, a required TDT never fails, and the event carries the TID afterwards.
        if (!event.containsKey("ABM_TDT")) {
            event.addParameter("ABM_TDT", createDate());
        }
        event.addParameter("ABM_TID", transactionID);

        List<Parameter> theParameters = getOperationParameters();
        Map<String, Object> myParameterMap = new HashMap<String, Object>();

        for (Parameter operationParameter : theParameters) {
            String parameterName = operationParameter.getName();
            try {
                // Each field is read as ABM_ plus its name (for example, PA is read from ABM_PA)
                // but stored without the prefix. A value that is not a String fails the cast.
                String value = (String) event.get(ABM_PREFIX + parameterName);
                if (null != value) {
                    myParameterMap.put(parameterName, value);
                } else if (operationParameter.isMandatory()) {
                    throw new IllegalArgumentException(
                            "Missing parameter '" + ABM_PREFIX + parameterName
                                    + '\'');
                }
            } catch (ClassCastException cce) {
                throw new IllegalArgumentException(
                        "Incorrect datatype for " + ABM_PREFIX + parameterName
                                + ", " + String.class.getCanonicalName()
                                + " expected.");
            }
        }

        // Custom names are used exactly as given, with no prefix, and are never required. A custom
        // name equal to a declared name overwrites that declared name's entry in the map.
        if (customParameters != null) {
            for (String theParameter : customParameters) {
                try {
                    String value = (String) event.get(theParameter);
                    if (value != null) {
                        myParameterMap.put(theParameter, value);
                    }
                } catch (ClassCastException cce) {
                    throw new IllegalArgumentException(
                            "Incorrect datatype for " + theParameter + ", "
                                    + String.class.getCanonicalName()
                                    + " expected.");
                }
            }
        }
        myMessage = buildMessage(myParameterMap);
    }

    public String getMessage() {
        return myMessage;
    }

    /**
     * Example: with type CHARGE, TID 42 and only TT=10 and PA=100 in the map, the result is
     * <ABM><MSG_TYPE>CHARGE</MSG_TYPE><TID>42</TID><AT DATA="TT=10;PA=100"></AT></ABM>.
     */
    public String buildMessage(Map<String, Object> parameters) {
        StringBuilder strBuf = new StringBuilder();

        strBuf.append("<ABM><MSG_TYPE>");
        strBuf.append(getType());
        strBuf.append("</MSG_TYPE><TID>");
        strBuf.append(getId());
        strBuf.append("</TID><AT DATA=\"");

        strBuf = buildParameterList(strBuf, parameters);

        strBuf.append("</AT></ABM>");

        return strBuf.toString();
    }

    private StringBuilder buildParameterList(StringBuilder strBuf,
            Map<String, Object> parameters) {
        for (Parameter theParameter : getOperationParameters()) {
            // Removing each declared name leaves only custom entries for the second loop, so
            // nothing is written twice and declared fields keep their list order. The caller's map
            // is emptied as a side effect.
            String value = (String) parameters.remove(theParameter.getName());
            if (value != null) {
                appendParameter(strBuf, theParameter.getName(), value);
            }
        }

        // Custom entries follow in HashMap iteration order, which is unspecified.
        for (Map.Entry<String, Object> entry : parameters.entrySet()) {
            String value = (String) entry.getValue();
            if (value != null) {
                appendParameter(strBuf, entry.getKey(), value);
            }
        }

        // Replace the trailing separator with the closing of the DATA attribute
        if (strBuf.lastIndexOf(";") != -1)
            strBuf.replace(strBuf.lastIndexOf(";"), strBuf.lastIndexOf(";") + 1,
                    "\">");

        return strBuf;
    }

    private static void appendParameter(StringBuilder strBuf, String name,
            String value) {
        // ';' separates pairs and '=' ends a name, so names may contain neither, and values may
        // not contain ';'.
        if (name.indexOf(';') != -1 || name.indexOf('=') != -1
                || value.indexOf(';') != -1) {
            throw new IllegalArgumentException(
                    "Invalid character in parameter " + name);
        }
        // Values are escaped because they sit inside a double-quoted attribute. The ';' inside an
        // entity such as &amp; is added after the check, so it is not rejected.
        strBuf.append(escapeXml(name)).append('=').append(escapeXml(value))
                .append(';');
    }

    /**
     * Replaces the five XML special characters with entities; for example, a<b&c becomes
     * a&lt;b&amp;c, and all other characters pass through unchanged.
     */
    private static String escapeXml(String text) {
        StringBuilder out = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
            case '&':
                out.append("&amp;");
                break;
            case '<':
                out.append("&lt;");
                break;
            case '>':
                out.append("&gt;");
                break;
            case '"':
                out.append("&quot;");
                break;
            case '\'':
                out.append("&apos;");
                break;
            default:
                out.append(c);
            }
        }
        return out.toString();
    }

    /**
     * The TID is the decimal counter, so 42 gives "42", and its uniqueness rests on the caller's
     * counter.
     */
    public String createTransactionID(long mapEventCounter) {
        return String.valueOf(mapEventCounter);
    }

    public String createDate() {
        Date time = new Date();
        return DATE_FORMATTER.format(time);
    }

    public String getId() {
        return transactionID;
    }

    public abstract String getType();

    protected abstract List<Parameter> getOperationParameters();
}
