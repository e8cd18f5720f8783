/*
 * Signals a lookup of a connection identifier that has no pool, and carries a prepared text naming
 * that identifier.
 */
package cmg.stdapp.http.backend.connection;

/**
 * This exception is thrown if the Connection Object not found in the system
 *
 */
public class NoSuchConnectionPoolException extends ConnectionRowException {
    private static final long serialVersionUID = -4127872979373703017L;

    private String myPreparedMessage;

    public NoSuchConnectionPoolException(final String aString, final String aConnectionId) {
        super(aString);
        // The prepared text is built once here and returned unchanged by getPreparedMessage; for
        // example, id "abc" gives "Connection Identifier abc is missing in Connection Pools - Http
        // Back-End."
        final StringBuilder builder = new StringBuilder();

        builder.append("Connection Identifier ").append(aConnectionId).append(" is missing in Connection Pools - Http Back-End.");
        myPreparedMessage = builder.toString();
    }

    @Override
    public String getPreparedMessage() {
        return myPreparedMessage;
    }

}
