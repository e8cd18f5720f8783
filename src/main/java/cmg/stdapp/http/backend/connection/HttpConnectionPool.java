package cmg.stdapp.http.backend.connection;

import cmg.runtime.engine.activity.ActivitySetupException;
import cmg.services.Services;
import cmg.services.tlsresource.TlsSslFactory;
import cmg.stdapp.http.backend.HttpBackend;
import cmg.stdapp.http.backend.connection.http.HttpReturnParams;
import cmg.util.expirywatcher.Expirable;
import cmg.util.expirywatcher.ExpiryListener;
import cmg.util.expirywatcher.ExpiryWatcher;
import cmg.util.expirywatcher.TimeStamp;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.http.backend.profiles.HttpConnectionPoolProfileRB.HttpColumnNames;
import com.ericsson.cm.common.faultmanagement.alarm.Alarm;
import com.ericsson.cm.common.faultmanagement.notification.NotificationId;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.URI;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * This class is a collection of connections that can
 * do the work, or query the waiting line. It is built
 * from a row in HttpConnectionPoolProfile from which
 * all parameters are taken.
 */
public class HttpConnectionPool implements ExpiryListener {

    /**
     * incoming queue for executors, they are in the waiting
     * line. when execution, first come first sever basis.
     */
    private final LinkedBlockingQueue<Executor> myWaitingExecutors;

    /**
     * incoming queue for threads, they are in the waiting
     * line. When execution, first come first sever basis.
     */
    private final LinkedBlockingQueue<ConnectionRunner> myWaitingThreads;

    /**
     * a concurrent hash map for storing the generated threads
     */
    private final ConcurrentHashMap<Integer, ConnectionRunner> myExecutingThreads;

    /**
     * this is the thread that puts the executors into the
     * waiting threads execute() ;  they are matched on
     * first-come-first-served basis
     */
    private final ExecutorWatcher myExecutorWatcher;

    /**
     * this is the logger for the connection pool, got from
     * HttpBackend
     */
    private final Logger myLogger;

    /**
     * the identifer for this, taken from the row in
     * HttpConnectionPoolProfile
     */
    private final String myIdentifier;

    /**
     * the destination host for this, taken from the row in
     * HttpConnectionPoolProfile
     */
    private final String myDestinationHost;

    /**
     * the servicelocation for this, taken from the row in
     * HttpConnectionPoolProfile
     */
    private final String myServiceLocation;

    /**
     * the destination Port for this, taken from the row in
     * HttpConnectionPoolProfile
     */
    private final int myPort;

    /**
     * the HTTPS flag for this, taken from the row in
     * HttpConnectionPoolProfile
     */
    private final Connection.UseHTTPSEnum myHTTPS;

    /**
     * the format enum, taken from the row in HttpConnectionPoolProfile
     */
    private final Connection.ConnectionEnum myFormat;

    /**
     * the number of connections for this, taken from the row
     * in HttpConnectionPoolProfile
     */
    private final int myNumberOfConnections;

    /**
     * the tagFlag :: is the parameter @name used or not ?
     */
    private boolean myUseStringTag;

    /**
     * the connection timeout, not used by the connections,
     * taken from the row in HttpConnectionPoolProfile
     */
    private final int myConnectionTimeout;

    /**
     * the response timeout for this, taken from the row in
     * HttpConnectionPoolProfile
     */
    private final int myResponseTimeout;

    /**
     * the url for the connections inside this ConnectionPool,
     * they all use the same
     */
    private final String myURIString;

    /**
     * The expiryWatcher that will take care of expiring
     * expiry watcher for timeout on the queue
     */
    private final ExpiryWatcher<Executor> myExpiryWatcher;

    // <editor-fold defaultstate="collapsed" desc="Alarms and CEASEing">
    /**
     * The client activities which has raised alarms for this connection Pool.
     * It is used to cease the corresponding Alarms raised on the server side.
     */
    private final Set<String> clientActivities = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());

    /**
     * The default Connection check interval time (In ms).
     */
    private final String DEFAULT_CONNECTION_CHECK_INTERVAL = "30000"; // 30 seconds.
    private final String DEFAULT_CONNECTION_CHECK_INTERVAL_PROPERTY
                                 = "server.httpconnectionpool.connectioncheckinterval";
    private long connectionCheckInterval = 30000;
    /**
     * The alarmed flag (Whether the alarm has been raised).
     */
    private boolean alarmed = false;
    /**
     * inited and tested flag.
     */
    private boolean initedAndTested = false;
    // </editor-fold>

    /**
     * this is the constructor, call from the super constructor,
     * all parameters are the same as stored in fields
     *
     * @param aLogger             a java Logger, will be passed on to all
     *                            connections for logging
     * @param aIdentifier         String, just a tag
     * @param aDestinationHost    String, just a tag
     * @param aServiceLocation    String, just a tag
     * @param aPort               int, the destination port
     * @param aHttps              UseHTTPSEnum, whether HTTPS is used
     * @param aFormat             ConnectionEnum, tag for format XML or JSON
     * @param aNumberOfConnections int, number of connection threads
     * @param aConnectionTimeout  int, not used by the connections
     * @param aResponseTimeout    int, the response timeout
     * @param anUseStringTag      the name flag :: whether this
     *                            connection should use the name
     *                            parameter or not.
     *
     * @exception ActivitySetupException - of the connection is not
     *                                   possible to establish.
     * @exception InterruptedException - if the connection gets interupted
     *                                   while it is brought down.
     * @throws HttpConnectionRowException - if the values added
     * to this row/these values are illegal.
     */
    HttpConnectionPool(Logger aLogger,
                       String aIdentifier,
                       String aDestinationHost,
                       String aServiceLocation,
                       int aPort,
                       Connection.UseHTTPSEnum aHttps,
                       Connection.ConnectionEnum aFormat,
                       int aNumberOfConnections,
                       int aConnectionTimeout,
                       int aResponseTimeout,
                       boolean anUseStringTag) throws InterruptedException,
                                                      ActivitySetupException,
                                                      HttpConnectionRowException {
        myWaitingExecutors = new LinkedBlockingQueue<Executor>();
        myWaitingThreads = new LinkedBlockingQueue<ConnectionRunner>();
        myExecutingThreads = new ConcurrentHashMap<Integer, ConnectionRunner>();

        myLogger = aLogger;

        int errorNumber = correctValues(aPort, aNumberOfConnections, aConnectionTimeout, aResponseTimeout);

        if (0 != errorNumber) {
            throw new HttpConnectionRowException("Row contains illegal values.", aIdentifier, errorNumber);
        }

        myIdentifier = aIdentifier;
        myDestinationHost = aDestinationHost;
        String serviceLocator = aServiceLocation;
        if (!"".equals(serviceLocator)) {
            if (!serviceLocator.startsWith("/")) {
                serviceLocator = "/" + serviceLocator;
            }
        }
        myServiceLocation = serviceLocator;
        myPort = aPort;

        myHTTPS = aHttps;

        myFormat = aFormat;
        myNumberOfConnections = aNumberOfConnections;
        myConnectionTimeout = aConnectionTimeout;
        myResponseTimeout = aResponseTimeout;
        myUseStringTag = anUseStringTag;

        try {
            myURIString = createConnectionURL();
        } catch (HttpConnectionRowException e) { // Catched to include the row identifier.
            e.setConnectionId(aIdentifier);
            throw e;
        }
        parseActiveAlarms();
        createConnectionThreads();

        myExecutorWatcher = new ExecutorWatcher();
        myExecutorWatcher.start();

        myExpiryWatcher = new ExpiryWatcher<Executor>();
        myExpiryWatcher.setName(myExpiryWatcher.getName() + ": " + myIdentifier);

        myExpiryWatcher.addListener(this);
        myExpiryWatcher.start();

        // The connection check inteval.
        try {
            connectionCheckInterval = Long.parseLong(System.getProperty(
                    DEFAULT_CONNECTION_CHECK_INTERVAL_PROPERTY, DEFAULT_CONNECTION_CHECK_INTERVAL));
        } catch (Exception ee) {
            myLogger.log(Level.WARNING, "Number formate exception occared at connection check.", ee);
        }

    }

    /**
     * This method checks the values and returns an error
     * number, 0 when all values are legal.
     * @param port
     * @param numberOfConnections
     * @param connectionTimeout
     * @param responseTimeout
     */
    private int correctValues(  int port,
                                int numberOfConnections,
                                int connectionTimeout,
                                int responseTimeout) {
        boolean isPCLicenseAvailable = Services.isLicensedItemOk("CXC4010510/1");
        if (port < 1 || port > 65535) {
            return 1;
        }

        if (numberOfConnections < 1 || numberOfConnections > 255) {
            return 2;
        }
        if (connectionTimeout < 1 || connectionTimeout > 60) {
            return 3;
        }
        if( isPCLicenseAvailable) {
            if (responseTimeout < 200 || responseTimeout > 60000) {
                return 4;
            }
        } else {
            if (responseTimeout < 1 || responseTimeout > 60) {
                return 4;
            }
        }
        return 0;
    }

    /**
     * Marks this pool as alarmed if the alarm manager already holds an
     * active connection alarm whose source is this pool.
     */
    private void parseActiveAlarms() {
        List<Alarm> activeAlarms = Services.getAlarmManager().getActiveAlarmList();
        for (Alarm anAlarm : activeAlarms) {
            if (anAlarm.getAlarmId() == 13300 && anAlarm.isActive()) {
                String sourceAddress = anAlarm.getSourceAddress();
                String source = sourceAddress.substring(sourceAddress.indexOf('.') + 1);
                if (anAlarm.getAlarmId() == 13300 && source.equals("Connection Id: " + getIdentifier())) {
                    alarmed = true;
                }
            }
        }
    }

    /**
     * this is the constructor, all parameters are taken from
     * a DataProfileRow, and sent to the other super constructor
     *
     * @param aLogger             a java Logger, will be passed on
     *                            logging
     * @param aProfileRow         the profilerow from HttpConnectionPoolProfile,
     *                            contains all other parameters
     *                            needed for the construction.
     *
     * @exception ActivitySetupException - of the connection is not
     *                                   possible to establish.
     * @exception InterruptedException - if the connection gets interupted
     *                                   while it is brought down.
     * @throws HttpConnectionRowException - if the values added
     * to this row/these values are illegal.
     */
    public HttpConnectionPool(Logger aLogger, Object[] aProfileRow) throws InterruptedException,
                                                                           ActivitySetupException,
                                                                           NumberFormatException,
                                                                           HttpConnectionRowException {
        this(aLogger,
             aProfileRow[HttpColumnNames.Identifier.ordinal()].toString(),
             aProfileRow[HttpColumnNames.DestinationHost.ordinal()].toString(),
             aProfileRow[HttpColumnNames.ServiceLocation.ordinal()].toString(),
             Integer.parseInt(aProfileRow[HttpColumnNames.Port.ordinal()].toString()),
             Connection.UseHTTPSEnum.valueOf(aProfileRow[HttpColumnNames.HTTPS.ordinal()].toString()),
             Connection.ConnectionEnum.lookup(aProfileRow[HttpColumnNames.Format.ordinal()].toString()),
             Integer.parseInt(aProfileRow[HttpColumnNames.NumberOfConnections.ordinal()].toString()),
             Integer.parseInt(aProfileRow[HttpColumnNames.ConnectionTimeout.ordinal()].toString()),
             Integer.parseInt(aProfileRow[HttpColumnNames.ResponseTimeout.ordinal()].toString()),
             Boolean.parseBoolean(aProfileRow[HttpColumnNames.SpecifyStringTag.ordinal()].toString()));
    }

    // <editor-fold defaultstate="collapsed" desc="basic getters">
    // this section should be self explanatory, all just return their fields
    /**
     * get the identifier for this connection pool
     *
     * @return String, the identifier defined in HttpConnectionPoolProfile
     */
    public String getIdentifier() {
        return myIdentifier;
    }

    /**
     * get the destination host for this connection pool
     *
     * @return String, the destinationhost defined in HttpConnectionPoolProfile
     */
    public String getDestinationHost() {
        return myDestinationHost;
    }

    /**
     * get the servicelocation for this connection pool
     *
     * @return String, the servicelocation defined in HttpConnectionPoolProfile
     */
    public String getServiceLocation() {
        return myServiceLocation;
    }

    /**
     * get the destination port for this connection pool
     *
     * @return int, the destinationport defined in HttpConnectionPoolProfile
     */
    public int getPort() {
        return myPort;
    }

    /**
     * get the HTTPs enum for this connection pool
     *
     * @return String, the HTTPs enum defined in HttpConnectionPoolProfile
     */
    public Connection.UseHTTPSEnum getHTTPS() {
        return myHTTPS;
    }

    /**
     * get the enum Formats for this connection pool
     *
     * @return String, the Format enum defined in HttpConnectionPoolProfile
     */
    public Connection.ConnectionEnum getFormat() {
        return myFormat;
    }

    /**
     * get the number of connections for this connection pool
     *
     * @return int, the numberofconnections defined in HttpConnectionPoolProfile
     */
    public int getNumberOfConnections() {
        return myNumberOfConnections;
    }

    /**
     * get the connection timeout for this connection pool
     *
     * @return int, the connectiontimeout defined in HttpConnectionPoolProfile
     */
    public int getConnectionTimeout() {
        return myConnectionTimeout;
    }

    /**
     * get the response timeout for this connection pool
     *
     * @return int, the responsetimeout defined in HttpConnectionPoolProfile
     */
    public int getResponseTimeout() {
        return myResponseTimeout;
    }
    // </editor-fold>

    /**
     * stops all threads, and kill the
     * connections, this is for shutting down the backend, called from stop in the backend.
     *
     */
    public void stop() {
        // first wait until the queued executors have been handed out or expired

        while (null != myWaitingExecutors.peek()) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                // nothing
            }
        }
        myExecutorWatcher.stopRunning();
        myExecutorWatcher.interrupt();

        //stop the expiry watcher thread
        myExpiryWatcher.terminate();

        // Cease the potential raised alarm after Http back connection interruption
        HttpReturnParams retParam = new HttpReturnParams();
        retParam.setSuccess(true);
        handleAlarms(retParam, "MAGIC",null);

        for(Enumeration<ConnectionRunner> theExecutingRunners = myExecutingThreads.elements(); theExecutingRunners.hasMoreElements();) {
            ConnectionRunner theRunner = theExecutingRunners.nextElement();
            theRunner.stopRunning();
        }

        for (ConnectionRunner theWaitingRunner = myWaitingThreads.poll(); theWaitingRunner != null; theWaitingRunner = myWaitingThreads.poll()) {
            theWaitingRunner.stopRunning();
        }
    }

    /**
     * creates and returns the URL for this connection pool
     *
     */
    private String createConnectionURL() throws HttpConnectionRowException {
        if (myHTTPS.equals(Connection.UseHTTPSEnum.HTTPS)) {
            useSSL();
        }

        String resultURL = "";
        try {
            URI url = new URI(myHTTPS.name().toLowerCase(),
                              null,                 // userinfo username:passwd@host, no user here
                              myDestinationHost,
                              myPort,
                              null,                 // path
                              null,                 // query
                              null);    // anchor
            resultURL = url.toString();
        } catch (Exception e) {
            // fall back on building the URL by hand
            StringBuffer theReturnString = new StringBuffer();
            theReturnString.append(myHTTPS.name().toLowerCase());
            theReturnString.append("://");
            theReturnString.append(myDestinationHost);
            theReturnString.append(":");
            theReturnString.append(myPort);
            resultURL = theReturnString.toString();
        }
        return resultURL;
    }

    /**
     * initializes and starts all ConnectionRunners
     *
     * @exception InterruptedException
     *                      - create connection interrupted, or
     *                        a PreviousConnectionThread interrupted
     * @exception ActivitySetupException
     *                      - if a connection failed
     *
     */
    private void createConnectionThreads() throws InterruptedException,
                                                  ActivitySetupException {

        if (myWaitingThreads.size() != 0) {
            for (ConnectionRunner theRunner = myWaitingThreads.poll(); theRunner != null; theRunner = myWaitingThreads.poll()) {
                theRunner.stopRunning();
                try {
                    theRunner.join(myResponseTimeout + 1000);
                } catch (InterruptedException e) {
                    Executor theExecutor = theRunner.getExecutor();
                    theRunner = null;
                    Map<String, String> theParameterValueMap = new HashMap<String, String>();
                    theParameterValueMap.put("HttpResultMessage", "Failed to stop a connection thread in HttpConnectionPool");
                    theExecutor.getCallback().handleFailedCallback(theParameterValueMap, theExecutor.getTransactionId());
                    myLogger.log(Level.SEVERE, "Failed to stop a connection thread in HttpConnectionPool", e);
                    throw e;
                }
            }
        }

        testConnection(createConnection());

        for (int i = 0; i < myNumberOfConnections; i++) {
            ConnectionRunner theThread;
            try {
                theThread = new ConnectionRunner(i, createConnection());
            } catch (ActivitySetupException e) {
                for (ConnectionRunner theRunner = myWaitingThreads.poll(); theRunner != null; theRunner = myWaitingThreads.poll()) {
                    theRunner.stopRunning();
                }
                throw e;
            }
            theThread.start();
            myWaitingThreads.add(theThread);
        }

        if (myLogger.isLoggable(Level.FINER)) {
            StringBuilder builder = new StringBuilder();
            builder.append("HttpConnectionPool (").append(myURIString).append(myServiceLocation).append(") created : ");
            builder.append(myNumberOfConnections).append(" connections.");
            builder.append(" Connection timeout: ").append(myConnectionTimeout).append(" seconds.");
            builder.append(" Response timeout: ").append(myResponseTimeout).append(" seconds");
            myLogger.finer(builder.toString());
        }
    }

    /**
     * By calling this method, HTTPS connections accept only a host name that their certificate holds
     */
    private void useSSL() throws HttpConnectionRowException {
        if (!isTLSSettingsOk()) {
            throw new HttpConnectionRowException("The row uses HTTPS, but the TLS settings contain errors.", 5);
        } else {
            HostnameVerifier aHostNameVerifier = new HostnameVerifier() {
                public boolean verify(String urlHostName, SSLSession session) {
                    return false; // asked only when the certificate does not hold the host name
                }
            };
            HttpsURLConnection.setDefaultHostnameVerifier(aHostNameVerifier);
        }
    }

    /**
     * Checks whether the TLS Settings are correctly configured or not.
     *  true = TLS is set up correctly.
     *  false = TLS is misconfigured.
     * @return boolean
     */
    private boolean isTLSSettingsOk() {
        return TlsSslFactory.getInstance().isInitialized();
    }

    /**
     * uses reflection to create an instance of the Connection that
     * is specified in ConnectionEnum
     *
     * @exception ActivitySetupException - if the reflection failed, for
     *                                   any reason
     *
     * @return an instance of Connection
     *
     */
    private Connection createConnection() throws ActivitySetupException {
        try {
            Constructor theConstructor = myFormat.getConnectionClass().getConstructor(Logger.class, String.class, String.class, String.class, int.class, boolean.class);

            return (Connection) theConstructor.newInstance(myLogger,
                                                            myURIString,
                                                            myServiceLocation,
                                                            myDestinationHost,
                                                            myResponseTimeout,
                                                            myUseStringTag);
        } catch (RuntimeException e) {
            myLogger.log(Level.SEVERE, "Failed to create a new Connection: " + e.getMessage(), e);
            throw new ActivitySetupException(e);
        } catch (InvocationTargetException e) {
            Throwable target = e.getTargetException();
            if (target instanceof ActivitySetupException) {
                myLogger.log(Level.SEVERE, "Failed to create a new Connection: " + target.getMessage(), e);
                throw (ActivitySetupException) target;
            } else {
                throw new ActivitySetupException(target);
            }
        } catch (Exception e) {
            myLogger.log(Level.SEVERE, "Failed to create a new Connection: " + e.getMessage(), e);
            throw new ActivitySetupException(e);
        }
    }

    /**
     * called from HttpBackend, handle the incoming
     * request by waiting in line (WaitingExcutors queue)
     * , the expirywatcher will take care so that every
     * executor inside the WaitingExcutors gets the
     * timeout treatment
     *
     * @param anExecutor the Executor, that contains all
     *                   info needed to send the request to
     *                   the server
     */
    public void execute(Executor anExecutor) {
        anExecutor.setExpiryTime(new TimeStamp(anExecutor.getTimeout() + System.currentTimeMillis(), anExecutor.getTransactionId()));
        myExpiryWatcher.add(anExecutor);

        boolean inserted = myWaitingExecutors.offer(anExecutor);

        if (myLogger.isLoggable(Level.FINER)) {
            if (inserted) {
                myLogger.finer("Put an Executor in the queue. TransactionId = " + anExecutor.getTransactionId());
            } else {
                myLogger.finer("Failed to put an Executor in the queue. TransactionId = " + anExecutor.getTransactionId());
            }
        }
    }

    /**
     * private class that is started on construction
     * and running all the time
     */
    private class ExecutorWatcher extends Thread {

        /**
         * flag, if the runnable should stop
         */
        private boolean stopped = false;

        /**
         * just calling the super constructor
         */
        private ExecutorWatcher() {
            super("ExecutorWatcher: " + myIdentifier);
        }

        /**
         * a run, it takes a Threads and an Executor if
         * the queues contain any, and send the next
         * Executor (the one that waited the longest) to
         * the Thread (the one taht has waited the longest)
         */
        @Override
        public void run() {

            ConnectionRunner theThread = null;
            Executor theExecutor = null;
            while (!stopped) {
                try {
                    theThread = myWaitingThreads.take();
                    theExecutor = myWaitingExecutors.take();

                    myExpiryWatcher.remove(theExecutor);
                    theThread.execute(theExecutor);

                    theExecutor = null;
                } catch (InterruptedException theException) {
                    if (theThread != null && theExecutor == null) {
                        if (!stopped) {
                            myWaitingThreads.add(theThread);
                        } else {
                            theThread.stopRunning();
                        }
                    } else if (theThread != null
                               && theExecutor != null) {
                        myExpiryWatcher.remove(theExecutor);
                        theThread.execute(theExecutor);

                        theExecutor = null;
                    }
                }
            }
        }

        /**
         * sets to stop the thread
         *
         */
        public void stopRunning() {
            stopped = true;
        }
    }

    /**
     * the runnable, a pair with a connection, listens to its
     * execution queue, when a new element comes in, it fires
     * the thread and executes, after execution put itself
     * back on the waiting line (waitingThreads queue).
     */
    private class ConnectionRunner extends Thread {

        /**
         * the Id, theIntgeger put in the queue, makes an
         * easy identification (for instance for executing thread)
         */
        private Integer myId;
        /**
         * the current execution that is handled
         */
        private Executor myExecutor = null;
        /**
         * flag, if this thread should stop
         */
        private boolean stopped = false;
        /**
         * the connection paired with this thread
         */
        private Connection myConnection;
        /**
         * the queue for execution calls
         */
        private LinkedBlockingQueue<Executor> myExecutorQueue;

        /**
         * constructor, listens to the queue
         *
         * @param anId int, specified in the loop sending
         * constructor calling
         * @param aConnection Connection, a connection
         * to be attatched to this thread
         */
        public ConnectionRunner(Integer anId, Connection aConnection) {
            super("Connection Id: " + myIdentifier + " #" + anId);
            myId = anId;
            myConnection = aConnection;
            myExecutorQueue = new LinkedBlockingQueue<Executor>();
        }

        /**
         * This is called in case of communication failure.
         * The method checks the connection until the communication is up again.
         */
        public void reinitializeConnection(String triggerId, int code, String message) {
            while (!stopped) {
                if (myConnection.checkConnectionStatus()) {

                    // Alarm ceasing.
                    if (isAlarmed()) {
                        ceaseAlarm(triggerId, code,message);
                        ceaseAllCommunicationTriggers(code,message);
                    }
                    alarmed = false;
                    break;
                }
                try {
                    sleep(connectionCheckInterval);
                } catch (InterruptedException ex) {
                    break; // To stop the thread.
                }
            }
        }

        /**
         * the run, as long as there is a request comming,
         * fetch it from the queue and try to execute, as
         * the same time, update the executors of this
         * connection
         */
        @Override
        public void run() {
            while (!stopped) {
                boolean interrupted = false;
                try {
                    myExecutor = myExecutorQueue.take();
                } catch (InterruptedException theException) {
                    interrupted = true;
                }

                if (myExecutor != null && !interrupted) {
                    if (myLogger.isLoggable(Level.FINER)) {
                        myLogger.finer("call myConnection:: ConnectionRunner #" + myId);
                    }
                    HttpReturnParams retParam = myConnection.call(myExecutor);
                    myExecutingThreads.remove(myId);

                    String triggerId = (myExecutor.getCallback() instanceof HttpBackend) ?
                                        ((HttpBackend)myExecutor.getCallback()).getTriggerIdentifer() : "";

                    // Updating the ClientActivity set.
                    if (!retParam.isSuccess()) {
                        clientActivities.add(triggerId);
                    }

                    handleAlarms(retParam, triggerId, this);
                }
                if (!interrupted && !stopped) {
                    //tread is live, so put it in the waiting line again
                    try {
                        myWaitingThreads.put(this);
                    } catch (InterruptedException theException) {
                        // if interrupted, we will delte it from the queue
                    }
                }
            }
            myConnection.close();
        }

        /**
         * when the alive thread (this thread) is taken
         * out from the WaitingQueue, an Executor can be
         * put into its private queue. After that the
         * thread will try to wake up and do the EXE call
         * to the server.
         *
         * @param anExecutor Executor, the Executor that
         * is to be executed
         */
        public void execute(Executor anExecutor) {
            myExecutingThreads.put(myId, this);
            myExecutorQueue.add(anExecutor);
        }

        /**
         * stoppes the thread, from beeing in the waitingqueue
         *
         */
        public void stopRunning() {
            if (myLogger.isLoggable(Level.FINER)) {
                myLogger.finer("Stopping a Connection Runner with stopRunning()");
            }
            stopped = true;
            interrupt();
        }

        /**
         * Get method for the current executor:
         * This is need when a connection fails, to interrupt and drop the responsible executor
         * @return current executor
         */
        public Executor getExecutor() {
            return myExecutor;
        }
    }

    /*
     * Called by the expiry watcher when a queued executor times out:
     * removes it from the queue and reports the failure to its callback.
     */
    @Override
    public void expires(Expirable aExpired) {
        Executor theExecutor = (Executor) aExpired;
        synchronized (myWaitingExecutors) {
            if (!myWaitingExecutors.remove(theExecutor)) {
                return;
            }
            HashMap<String, String> theMap = new HashMap<String, String>();
            theMap.put("HttpResultCode", String.valueOf(1));
            theMap.put("HttpResultMessage", "Failure: Executor expired. Transaction ID: " + theExecutor.getTransactionId() + " Connection timeout: " + theExecutor.getTimeout());
            theExecutor.getCallback().handleFailedCallback(theMap, theExecutor.getTransactionId());
        }
        myLogger.warning(String.format("Transaction: %s expired (HttpConnectionPool::expire()).", theExecutor.getTransactionId()));
    }

    /**
     * Tells are there any Http Connection related alarm active in Alarm Manager.
     *
     * @return true, if the alarm raised by the connection pool.
     *          false, otherwise.
     */
    public boolean isAlarmed() {
        return alarmed;
    }

    /**
     * Ceases an alarm raised on the Architecture Server assigned to this Connection Pool.
     * @param triggerId As the owner of this alarm.
     */
    private void ceaseAlarm(String triggerId, int code, String message) {
        int notificationId = -1;
        if (lock.tryLock()) {
            try {
                if (code != 0) {
                    notificationId = NotificationId.HTTP_STATUS_CODE_CEASE;
                } else {
                    notificationId = NotificationId.HTTP_BACK_CONN_CEASE;
                }
                Services.notify("Connection Id: " + myIdentifier,
                        notificationId,
                        message,
                        triggerId);
                alarmed = false;
                ceaseAllCommunicationTriggers(code, message);
            } finally {
                lock.unlock();
            }
        }
    }

    /**
     * Raise an alarm to the Architecture Server indicating that some error occurred
     *
     * @param message HTTP error message.
     * @param triggerId The id of the activity which has raised the alarm.
     */
    private void raiseAlarm(String message, String triggerId, int code) {
        int notificationId = -1;
        if (lock.tryLock()) {
            try {
                if (code != 0) {
                    notificationId = NotificationId.HTTP_STATUS_CODE_RAISE;
                } else {
                    notificationId = NotificationId.HTTP_BACK_CONN_ERROR;
                }
                Services.notify("Connection Id: " + myIdentifier,
                                notificationId,
                                message,
                                triggerId);
                alarmed = true;
            } finally {
                    lock.unlock();
            }
        }
    }

    private Lock lock = new ReentrantLock();
    /**
     * Raise or cease an alarm.
     * @param retParam The result of the action, with its http status code.
     * @param triggerId Owner of the alarm.
     * @param aRunner The runner to reinitialize after a failure, or null.
     */
    private void handleAlarms(HttpReturnParams retParam, String triggerId, ConnectionRunner aRunner) {

        if (retParam.isSuccess() && isAlarmed()) {
            ceaseAlarm(triggerId, retParam.getHttpStatusCode(), "");
        } else if (!retParam.isSuccess() && !isAlarmed()) {
            //raise alarm
            String alarmInfoStr = "Failed to write, and/or read information.";
            if (retParam.getHttpStatusCode() != 0) {
                alarmInfoStr = "Http response received with Http Status Code " + retParam.getHttpStatusCode();
            }
            raiseAlarm( initedAndTested ?
                        alarmInfoStr :
                        "Connection failed basic test. Verify server status and Connection Pool setting." , triggerId, retParam.getHttpStatusCode());
            if (aRunner != null) {
                aRunner.reinitializeConnection(triggerId, retParam.getHttpStatusCode(),
                                            initedAndTested ?
                                            alarmInfoStr :
                                            "Connection failed basic test. Verify server status and Connection Pool setting.");
            }
        }
    }

    // Tests a freshly created connection and raises or ceases the pool alarm
    // accordingly; used before the connection runners are started.
    public void testConnection(Connection aConnection) {
        boolean statusAllright = aConnection.testConnection();
        HttpReturnParams retParam = new HttpReturnParams();
        retParam.setSuccess(statusAllright);
        handleAlarms(retParam, "MAGIC",null);
        initedAndTested = true;

    }

    /**
     * Cease all the alarms which HTTPBackActivities raised, due to some problems with this Connection pool.
     */
    private void ceaseAllCommunicationTriggers(int code, String message) {
        for (Iterator<String> itr = clientActivities.iterator(); itr.hasNext(); ) {
            if (code == 0) {
                Services.notify("Connection Id: " + myIdentifier,
                                 NotificationId.HTTP_BACK_CONN_CEASE,
                                 message,
                                 itr.next());
            } else {
                Services.notify("Connection Id: " + myIdentifier,
                                 NotificationId.HTTP_STATUS_CODE_CEASE,
                                 message,
                                 itr.next());
            }
            itr.remove();
        } // End for iterator.
    }
}
