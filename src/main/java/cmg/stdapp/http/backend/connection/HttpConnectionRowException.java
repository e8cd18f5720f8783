/*
 * Reports a faulty HTTP back-end connection row by carrying an error code and the connection
 * identifier, and maps the code to a fixed text. The constructors store the code and then pick the
 * text, and getPreparedMessage wraps that text with the identifier.
 */
package cmg.stdapp.http.backend.connection;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.http.backend.profiles.HttpConnectionPoolProfileRB;

/**
 * This exception is thrown when error(s) is/are found in MO parameters for Http
 * connection.
 *
 */
public class HttpConnectionRowException extends ConnectionRowException {
    private static final long serialVersionUID = 1L;

    /**
     * Error codes accepted by setError and mapped by prepareMessage; NO_ERROR has no case in the
     * switch, so it leaves the message null.
     */
    public final static int PORT_ERROR = 1;
    public final static int NUMBER_OF_CONNECTION_ERROR = 2;
    public final static int CONNECTION_TIMEOUT_ERROR = 3;
    public final static int RESPONSE_TIMEOUT_ERROR = 4;
    public final static int HTTPS_ERROR = 5;

    public final static int NO_ERROR = 0;

    private String theConnectionId;
    private int myError;
    private String message;

    /**
     * Each message is built once when the class loads, from the column's display text, so the
     * wording follows HttpConnectionPoolProfileRB.
     */
    private static final String PORT_MESSAGE = "The " + HttpConnectionPoolProfileRB.HttpColumnNames.Port.getText() + " value is outside its boundaries.";

    private static final String NUMBER_OF_CONNECTION_MESSAGE = "The " + HttpConnectionPoolProfileRB.HttpColumnNames.NumberOfConnections.getText()
            + " value is outside its boundaries.";

    private static final String CONNECTION_TIMEOUT_MESSAGE = "The " + HttpConnectionPoolProfileRB.HttpColumnNames.ConnectionTimeout.getText()
            + " value is outside its boundaries.";

    private static final String RESPONSE_TIMEOUT_MESSAGE = "The " + HttpConnectionPoolProfileRB.HttpColumnNames.ResponseTimeout.getText()
            + " value is outside its boundaries.";

    private static final String HTTPS_MESSAGE = "The identifier uses TLS, but the TLS settings contain errors.";

    /**
     * Delegates first so the code and message are set, then stores the identifier that
     * getPreparedMessage prints and that the master pool uses as its errorRows key.
     */
    public HttpConnectionRowException(final String aMsg, final String aConnectionId, final int aError) {
        this(aMsg, aError);
        setConnectionId(aConnectionId);
    }

    public HttpConnectionRowException(final String aMsg, final int aError) {
        super(aMsg);
        // Must run before prepareMessage, which switches on getError.
        setError(aError);
        prepareMessage();
    }

    private void prepareMessage() {
        switch (getError()) {
        case HttpConnectionRowException.PORT_ERROR:
            message = PORT_MESSAGE;
            break;
        case HttpConnectionRowException.NUMBER_OF_CONNECTION_ERROR:
            message = NUMBER_OF_CONNECTION_MESSAGE;
            break;
        case HttpConnectionRowException.CONNECTION_TIMEOUT_ERROR:
            message = CONNECTION_TIMEOUT_MESSAGE;
            break;
        case HttpConnectionRowException.RESPONSE_TIMEOUT_ERROR:
            message = RESPONSE_TIMEOUT_MESSAGE;
            break;
        case HttpConnectionRowException.HTTPS_ERROR:
            message = HTTPS_MESSAGE;
            break;
        // Any code outside 1 to 5 keeps message null, so getMessage returns null and
        // getPreparedMessage ends in "null".
        default:
            break;
        }
    }

    public void setConnectionId(final String myConnectionId) {
        this.theConnectionId = myConnectionId;
    }

    public String getConnectionId() {
        return theConnectionId;
    }

    public void setError(final int myError) {
        this.myError = myError;
    }

    public int getError() {
        return myError;
    }

    @Override
    public String getPreparedMessage() {
        final StringBuilder builder = new StringBuilder();
        builder.append("Connection Identifier ").append(theConnectionId).append(" specified by ")
                .append("HTTPBEConnectionId").append(" parameter is faulty. ").append(message);
        return builder.toString();
    }

    @Override
    public String getMessage() {
        return message;
    }
}
