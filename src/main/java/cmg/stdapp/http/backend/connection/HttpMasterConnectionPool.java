/*
 * Builds and owns one HttpConnectionPool per configured back-end connection row and routes work to
 * them by connection identifier. The constructor reads the profile, names the pool and its logger,
 * tries to activate TLS, then converts each row of the connection matrix into a pool. Rows
 * rejected by HttpConnectionPool are kept in errorRows so that later lookups can report why they
 * failed. After the pools are created, active back-end alarms whose identifier is no longer
 * configured are ceased. getConnectionType, execute and getTimeoutTime look pools up in the shared
 * map, and cleanup stops every pool.
 */
package cmg.stdapp.http.backend.connection;

import cmg.connectionpool.ConnectionPool;
import cmg.runtime.engine.activity.ActivitySetupException;
import cmg.services.ConfigurableNodeImpl;
import cmg.services.Services;
import cmg.services.tlsresource.TlsSslBuilder;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.NodeConfiguration;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.http.backend.profiles.HttpConnectionPoolProfile;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.http.backend.profiles.HttpConnectionPoolProfileRB;
import com.ericsson.cm.common.faultmanagement.alarm.Alarm;
import com.ericsson.cm.common.faultmanagement.notification.NotificationId;
import com.ericsson.cm.common.logging.LoggerFactory;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class is the main management class for the Back-End HTTP connections.
 *
 */
public class HttpMasterConnectionPool extends ConnectionPool implements BackendConnectionPool {
    /**
     * The logger
     */
    private Logger myLogger;

    /**
     * The static connection config
     */
    private HttpConnectionPoolProfile myConfig;

    /**
     * A HashMap of HTTP connection pools
     */
    private HashMap<String, HttpConnectionPool> myConnectionPools;

    /**
     * A HashMap of Connection Rows that are faulty
     */
    private HashMap<String, HttpConnectionRowException> errorRows = new HashMap<>();

    /**
     * Creates a new HTTP connection pool
     *
     * @throws ActivitySetupException
     *             on failure to create the configured connection pools
     */
    public HttpMasterConnectionPool() throws ActivitySetupException {
        // Read the connection pool MOs
        readProfile();

        // Set the connection pool name

        myPoolName = myConfig.getName();

        // Initiate the logger
        myLogger = LoggerFactory.createLogger("module.Communication." + myPoolName.replace('/', '.'));
        if (myLogger.isLoggable(Level.FINER)) {
            myLogger.finer("HttpMasterConnectionPool Constructor. Name:" + myPoolName);
        }
        // Activate the TLS settings
        try {
            // A TLS failure does not abort construction: it is caught and only logged, and pool
            // creation still runs without usable secure settings.
            activateTLS();
        } catch (final ActivitySetupException e) {
            if (myLogger.isLoggable(Level.WARNING)) {
                String exceptionMessage = e.getLocalizedMessage();
                // Any mention of Keystore in the exception text is reworded to Truststore to match
                // the settings this profile configures.
                exceptionMessage = exceptionMessage.replace("Keystore", "Truststore");
                myLogger.warning("Unable to use secure connections since the tls settings contains errors:\n" + exceptionMessage);
            }
        }

        // Init the HashMap
        myConnectionPools = new HashMap<>();

        // Must follow the map creation above. Any failure inside stops the pools already built and
        // propagates as ActivitySetupException.
        createConnectionPools();
        if (myLogger.isLoggable(Level.FINER)) {
            myLogger.finer("HttpMasterConnectionPool created.");
        }
    }

    /**
     * Read the TlsSslSettings MO and activates the TlsSsl-bundle if ok.
     *
     * @throws ActivitySetupException
     *             if the truststore file and/or password fails
     */
    private void activateTLS() throws ActivitySetupException {
        final TlsSslBuilder builder = TlsSslBuilder.getInstance(myLogger);
        String truststore = myConfig.truststore.getValueAsString();
        String password = myConfig.password.getValueAsString();

        if (myLogger.isLoggable(Level.WARNING)) {
            // Only warns about a half-filled pair, a file without a password or a password without
            // a file. In both cases the values are still passed to the builder below.
            if (null != truststore && truststore.length() > 0) {
                if (null == password || password.length() == 0) {
                    myLogger.warning("A Truststore file is specified, but no password.\nThe passed Truststore file: " + truststore + ".");
                }
            } else if (null != password && password.length() > 0) {
                myLogger.warning("A Truststore password is given, but no Truststore file.");
            }
        }
        // Passes the absolute truststore path, not the raw value checked above. activate may throw
        // ActivitySetupException, which the constructor catches.
        builder.setTlsSslSettings(myConfig.truststore.getAbsolutPath(), myConfig.password.getValueAsString());
        builder.activate();
    }

    @Override
    protected void cleanup() {
        super.cleanup();
        // Stops each pool after the base cleanup. errorRows is then dropped, which releases the
        // stored row exceptions.
        stopConnectionPools();
        errorRows = null;
        if (myLogger.isLoggable(Level.FINER)) {
            myLogger.finer("HttpMasterConnectionPool cleaned up.");
        }
    }

    private void stopConnectionPools() {
        // The keys are copied into an array first, so the loop does not iterate over the live key
        // set.
        final String[] theKeys = myConnectionPools.keySet().toArray(new String[0]);

        for (final String theKey : theKeys) {
            myConnectionPools.get(theKey).stop();
            if (myLogger.isLoggable(Level.FINER)) {
                myLogger.finer("HttpConnectionPool " + theKey + " stopped.");
            }
        }

    }

    /**
     * Creates all Http Back-end Connection pools
     *
     * @throws ActivitySetupException
     *             on failure to create all configured Http Back-end connection
     *             pools
     */
    private void createConnectionPools() throws ActivitySetupException {

        // Declared outside the try so the catch block can name the row that was being processed
        // when the failure happened.
        Object[] theRow = null;

        try {

            final Object[][] theConnections = myConfig.myConnectionProperty.getMatrixValue();
            for (int rowIndex = 0; rowIndex < theConnections.length; rowIndex++) {

                // Rows whose first column is null or empty are skipped silently, with no warning
                // and no errorRows entry.
                if (theConnections[rowIndex][0] == null || theConnections[rowIndex][0].toString().length() <= 0) {
                    continue;
                }

                theRow = theConnections[rowIndex];

                if (myLogger.isLoggable(Level.FINER)) {
                    final StringBuilder builder = new StringBuilder(
                                    "Start to create a Http Back-End Connection Pool from the row # ");
                    // Row numbers in logs are 1-based: rowIndex 0 is logged as row # 1.
                    builder.append(rowIndex + 1);

                    for (int finerIndex = 0; finerIndex < theRow.length; finerIndex++) {
                        builder.append(" :").append(theRow[finerIndex]);
                    }
                    myLogger.finer(builder.toString());
                }

                if (null != theRow) {
                    // A row whose identifier cell is already a key in the map is not converted; it
                    // is only logged as a duplicate.
                    if (!myConnectionPools.containsKey(theRow[HttpConnectionPoolProfileRB.HttpColumnNames.Identifier.ordinal()])) {
                        final HttpConnectionPool thePool = convertArrayToHttpConnectionPool(theRow, rowIndex);

                        // A null pool means the row was rejected. It is left out of the map and
                        // the loop continues with the next row.
                        if (null != thePool) {
                            myConnectionPools.put(thePool.getIdentifier(), thePool);

                            if (myLogger.isLoggable(Level.FINER)) {
                                myLogger.finer("HttpConnectionPool " + thePool.getIdentifier() + " added to HttpMasterConnectionPool.");
                            }
                        }
                    } else {
                        if (myLogger.isLoggable(Level.WARNING)) {
                            myLogger.warning("Duplicate connection identifier found when creating Http Back-End Connection Pool: "
                                            + theRow[HttpConnectionPoolProfileRB.HttpColumnNames.Identifier.ordinal()]);
                        }
                    }

                } else {
                    if (myLogger.isLoggable(Level.WARNING)) {
                        myLogger.warning("Failed to create an Http Back-End Connection Pool: The row information is null.");
                    }
                }
            }

            // work around to be able to get alarm surveillance for a
            // cleared
            // alarm
            parseActiveAlarms();

        } catch (final Exception theException) {
            // Any exception from a row, such as a wrong row length or an InterruptedException,
            // stops every pool built so far and is rethrown wrapped, so construction fails as a
            // whole.
            if (myLogger.isLoggable(Level.WARNING)) {
                myLogger.warning(new StringBuilder().append("Failed to create an Http Back-End Connection Pool: ").append(theException.getMessage())
                                .append(". All Http Back-End Connection Pools will be stopped.\n").append("The pool that failed: ")
                                .append(null == theRow ? null : theRow[HttpConnectionPoolProfileRB.HttpColumnNames.Identifier.ordinal()]).toString());
            }

            // stop all threads;

            final Set<String> theKeySet = myConnectionPools.keySet();
            final String[] temptheKeySet = theKeySet.toArray(new String[theKeySet.size()]);
            for (String thekey: temptheKeySet) {
                myConnectionPools.get(thekey).stop();
            }
            throw new ActivitySetupException(theException);
        }

    }

    /**
     * Ceases active back-end connection alarms whose connection identifier
     * is no longer configured.
     */
    private void parseActiveAlarms() {
        final List<Alarm> activeAlarms = Services.getAlarmManager().getActiveAlarmList();

        for (final Alarm anAlarm : activeAlarms) {

            // Only active alarms with this alarm id are checked, and each one is matched against
            // the configured pools.
            if (anAlarm.getAlarmId() == 13300 && anAlarm.isActive()) {

                final String sourceAddress = anAlarm.getSourceAddress();

                // The source is the text after the first '.'; for example, "x.Connection Id: abc"
                // gives "Connection Id: abc". With no '.', indexOf returns -1 and the whole
                // address is used.
                final String source = sourceAddress.substring(sourceAddress.indexOf('.') + 1);

                boolean foundMatch = false;

                final Collection<HttpConnectionPool> myPools = myConnectionPools.values();
                for (HttpConnectionPool pool : myPools) {
                    if (source.equals("Connection Id: " + pool.getIdentifier())) {
                        foundMatch = true;
                        break;
                    }
                }

                // No configured pool has this identifier, so a cease notification is sent for the
                // source.
                if (!foundMatch) {
                    Services.notify(source, NotificationId.HTTP_BACK_CONN_CEASE, "", "");
                }
            }
        }
    }

    private void readProfile() {
        // Assumes the local node is a ConfigurableNodeImpl; any other type makes the cast throw
        // ClassCastException.
        final ConfigurableNodeImpl cni = (ConfigurableNodeImpl) Services.getLocalNode();
        final NodeConfiguration nc = cni.getSystemSettings();
        myConfig = nc.getConnectionPoolProfile(HttpConnectionPoolProfile.class);
    }

    /**
     * converts input Object array to a HTTP Backend Connection pool managed by
     * the {@link HttpConnectionPool} class
     *
     * @param theRow
     *            The input Object array
     * @return the HTTP Backend connection pool
     * @throws InterruptedException
     *             the interrupted exception
     * @throws ActivitySetupException
     *             on mal formatted input array
     */
    private HttpConnectionPool convertArrayToHttpConnectionPool(final Object[] theRow, final int rowIndex) throws InterruptedException, ActivitySetupException {

        // Check for the Object array
        if (theRow == null) {
            final StringBuffer theWarningStringBuffer = new StringBuffer(
                            "The array being converted to a Http Back-End Connection Pool is null.");

            // Log as a warning message and activity set up exception
            if (myLogger.isLoggable(Level.WARNING)) {
                myLogger.warning(theWarningStringBuffer.toString());
            }

            throw new ActivitySetupException(theWarningStringBuffer.toString());
        }

        // Check for the length of the Object array
        if (theRow.length != HttpConnectionPoolProfileRB.HttpColumnNames.values().length) {
            // The row must have exactly one cell per HttpColumnNames value. A mismatch throws,
            // which aborts createConnectionPools for all rows.
            final StringBuffer theWarningStringBuffer = new StringBuffer(
                            "The array being converted to a Http Back-End Connection Pool does not have the correct length (should be ")
                            .append(HttpConnectionPoolProfileRB.HttpColumnNames.values().length).append(", is ").append(theRow.length).append(").");

            // Log as a warning message and activity set up exception
            if (myLogger.isLoggable(Level.WARNING)) {
                myLogger.warning(theWarningStringBuffer.toString());
            }

            throw new ActivitySetupException(theWarningStringBuffer.toString());
        }

        // Check for empty items in array
        if (noEmptyColumns(theRow)) {
            // Return the HttpConnectionPool

            try {
                // The HttpConnectionPool constructor validates the row. A
                // HttpConnectionRowException is stored under its connection id so that
                // getConnectionType can rethrow it later, and the row is skipped instead of
                // failing the whole setup.
                return new HttpConnectionPool(myLogger, theRow);
            } catch (final HttpConnectionRowException cre) {
                errorRows.put(cre.getConnectionId(), cre);
                if (myLogger.isLoggable(Level.WARNING)) {
                    myLogger.warning(cre.getMessage());
                }
            }

        }

        // Expected fall through
        myLogger.severe("The row # " + (rowIndex + 1) + " in Http Back-End Connection Pool contains errors and can not be used.");
        // Reached when a required column is empty or the row was rejected; the caller treats null
        // as a skipped row.
        return null;
    }

    /**
     * Method checks if an Object input array contains empty elements
     *
     * @param theRow
     *            the object array
     * @return true, if array has all expected objects else false
     */
    private boolean noEmptyColumns(final Object[] theRow) {
        for (int i = 0; i < theRow.length; i++) {
            // ServiceLocation is the only optional column, and a null there is replaced in place
            // by an empty string, which changes the passed row. In every other column, a null or a
            // value whose string form is empty makes the method return false.
            if (i == HttpConnectionPoolProfileRB.HttpColumnNames.ServiceLocation.ordinal()) {
                if (null == theRow[i]) {
                    theRow[i] = "";
                }
            } else {
                if (null == theRow[i] || "".equals(theRow[i].toString())) {
                    return false;
                }
            }
        }
        return true;

    }

    public Connection.ConnectionEnum getConnectionType(final String aConnectionIdentifier) throws ConnectionRowException {
        final HttpConnectionPool thePool = myConnectionPools.get(aConnectionIdentifier);
        // An unknown identifier produces one of two errors: the stored HttpConnectionRowException
        // if that row was rejected, and otherwise a NoSuchConnectionPoolException.
        if (null == thePool) {
            final HttpConnectionRowException cre = errorRows.get(aConnectionIdentifier);
            if (null != cre) {
                throw cre;
            }
            throw new NoSuchConnectionPoolException("Connection not found", aConnectionIdentifier);
        }
        return thePool.getFormat();
    }

    @Override
    public void execute(final String aConnectionPoolId, final Executor anExecutor) {
        // The identifier must be configured. For an unknown one, get returns null and the call
        // throws NullPointerException.
        myConnectionPools.get(aConnectionPoolId).execute(anExecutor);
    }

    public int getTimeoutTime(final String aConnectionPoolId) {
        // Has the same precondition as execute: an unknown identifier leads to a
        // NullPointerException.
        return myConnectionPools.get(aConnectionPoolId).getConnectionTimeout();
    }
}
