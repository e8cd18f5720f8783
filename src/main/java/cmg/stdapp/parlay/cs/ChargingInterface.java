/*
 * Runs the Parlay charging front end as an initial activity. localInitialize reads the
 * ChargingProfile, builds a SessionWatcher and an ORB, then either starts a framework client or
 * builds a local IpChargingManagerImpl with its ChargingManager handler, and finally starts the
 * watcher threads. activate starts a name-server poller (local mode only) and creates the
 * ParlayTransactionQueue, which localProcess feeds and deactivate shuts down. The protocol side
 * reads the cached configuration limits through the ParlayChargingRequestHandler getters.
 * registerDone carries a setup failure from localInitialize into activate and localCleanup, so the
 * expected order is initialize, activate, process, deactivate, cleanup.
 */
package cmg.stdapp.parlay.cs;

import cmg.protocols.parlay.ChargingManager;
import cmg.protocols.parlay.ContentBasedChargingSCFProfile;
import cmg.protocols.parlay.FrameworkClient;
import cmg.protocols.parlay.NameServerPoller;
import cmg.protocols.parlay.cs.ChargingAccess;
import cmg.protocols.parlay.cs.IpChargingManagerImpl;
import cmg.protocols.parlay.cs.ParlayChargingRequestHandler;
import cmg.protocols.parlay.cs.SessionIdManager;
import cmg.protocols.parlay.cs.SessionWatcher;
import cmg.runtime.congestion.controller.CongestionException;
import cmg.runtime.engine.activity.AbstractInitialActivity;
import cmg.runtime.engine.activity.ActivitySetupException;
import cmg.runtime.engine.processing.ProcessingResults;
import cmg.runtime.engine.processing.Request;
import cmg.runtime.engine.processing.SignatureMetaData;
import cmg.runtime.engine.transaction.MasterTransaction;
import cmg.runtime.engine.transaction.Transaction;
import cmg.services.config.MapInput;
import cmg.services.config.MapOutput;
import cmg.services.counter.Counter;
import cmg.services.counter.CounterHandler;
import cmg.services.counter.ValueType;
import cmg.util.CorbaUtil;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.MapEvent;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.parlay.FrameworkProfile;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.parlay.cs.ChargingProfile;

import java.util.Collection;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.omg.CORBA.NO_PERMISSION;
import org.omg.CORBA.ORB;

import sun.net.util.IPAddressUtil;

public final class ChargingInterface extends AbstractInitialActivity implements ParlayChargingRequestHandler, MapInput, MapOutput {
    /**
     * Set from FrameworkProfile in localInitialize. It selects the framework client path or the
     * local charging manager path in initialisation, activation and cleanup alike.
     */
    private boolean frameworkConnected = false;
    private String nameServer;
    /**
     * Becomes "NameService", or the whole host string when that string is an IOR. It is left
     * unchanged when no name server host is configured.
     */
    private String nameServiceName;

    /**
     * Built only when not framework connected, together with cmHandler; frameWorkClient is built
     * only in the framework connected case.
     */
    private IpChargingManagerImpl chargingManager;
    private ChargingManager cmHandler = null;
    private FrameworkClient frameWorkClient = null;

    private SessionWatcher watcher;

    // Internal values from Configuration
    private int lifeTime;
    /**
     * The limit fields below are filled from the ChargingProfile in localInitialize and handed to
     * the protocol side unchanged through the getters.
     */
    private int maxDebitAmount = 0;
    private boolean matchingDebitRequired = false;
    private Object maxDebitUnits[][] = null;
    private int maxCreditAmount = 0;
    private boolean matchingCreditRequired = false;
    private Object maxCreditUnits[][] = null;
    private String separator = null; // separator to be appended to key in map

    /**
     * Holds the exception from a failed start in localInitialize and is null after a successful
     * local-mode start. activate rethrows it, and localCleanup uses it to decide whether a
     * cmHandler stop failure is logged.
     */
    private Exception registerDone = null;
    private NameServerPoller nameServerPoller;
    private Logger myLogger;

    /**
     * Created in activate, so localProcess depends on activate having run first.
     */
    private ParlayTransactionQueue parlayTransactionQueue;

    @Override
    public boolean isReady() {
        // Reports ready until the base activity signals that execution shall stop.
        return !shallStopExecute();
    }

    @Override
    public int getSessionLifeTime() {
        return lifeTime;
    }

    @Override
    public SessionWatcher getWatcher() {
        return watcher;
    }

    @Override
    public int getMaxDebitAmount() {
        return maxDebitAmount;
    }

    @Override
    public boolean matchingDebitRequired() {
        return matchingDebitRequired;
    }

    @Override
    public Object[][] getMaxDebitUnits() {
        return maxDebitUnits;
    }

    @Override
    public int getMaxCreditAmount() {
        return maxCreditAmount;
    }

    @Override
    public boolean matchingCreditRequired() {
        return matchingCreditRequired;
    }

    @Override
    public Object[][] getMaxCreditUnits() {
        return maxCreditUnits;
    }

    @Override
    public String getKeyPrefix() {
        return getName(); // the key prefix is this activity's own name
    }

    @Override
    public String getSeparator() {
        return separator;
    }

    @Override
    protected void localCleanup() {
        // Session watchers still registered at cleanup are logged as severe; an empty watcher is
        // noted only at FINER.
        if (watcher.getWatcherSize() > 0)
            myLogger.severe("There are " + watcher.getWatcherSize() + " session watchers left.");
        else if (myLogger.isLoggable(Level.FINER))
            myLogger.finer("No session watchers left.");

        try {
            watcher.stopRunning();
        } catch (Exception e) {
            myLogger.severe("Could not remove timeout watcher : " + e);
        }

        // The connection that was opened in localInitialize decides what is closed: the framework
        // client is shut down, otherwise the ChargingManager handler is stopped.
        if (frameworkConnected) {
            try {
                frameWorkClient.fwShutdown();
            } catch (Exception e) {
                myLogger.severe("Error shutting down Framework connection : " + e);
            }
        } else {
            try {
                cmHandler.stop();
            } catch (Exception e) {
                // A stop failure is logged only when initialisation recorded no failure of its
                // own.
                if (registerDone == null)
                    myLogger.severe("Could not remove timeout watcher : " + e);
            }
        }

        // The local charging manager exists only when not framework connected, so it is stopped
        // only in that mode.
        if (!frameworkConnected)
            chargingManager.stopManager();

        try {
            // The poller exists only after activate ran in local mode, hence the null check.
            if (nameServerPoller != null) {
                nameServerPoller.stopRunning();
            }
        } catch (Exception e) {
            myLogger.severe("Could not remove nameserver poller : " + e);
        }

        // Returns the session ID counter held by SessionIdManager.instance() to 0, so a later
        // initialisation starts numbering afresh.
        SessionIdManager.instance().resetNextSessionID(0);
        if (myLogger.isLoggable(Level.FINER)) {
            myLogger.finer("Resetting the parlay session ID to a 0 value");
        }
        if (myLogger.isLoggable(Level.FINER)) {
            myLogger.finer("Parlay Charging Interface Collector has stopped");
        }
    }


    @Override
    protected void localInitialize() throws ActivitySetupException {
        // The logger is fetched first because every later step, and the other lifecycle methods,
        // log through myLogger.
        myLogger = getLogger();
        // This LEVEL counter is handed to the SessionWatcher, which keeps the active session count
        // in it.
        Counter sessionCounter =
                CounterHandler.getInstance().createCounter(belongsTo(), "sessions.active", ValueType.LEVEL, "sessions.active");

        if (myLogger.isLoggable(Level.FINER))
            myLogger.finer("ChargingInterface working with MapEvent objects.");

        // forceReleaseTime is configured in seconds and converted to milliseconds, e.g. 30 becomes
        // 30000.
        watcher = new SessionWatcher(((ChargingProfile) getProfile()).releaseThreads.getIntValue().intValue(),
                ((ChargingProfile) getProfile()).forceReleaseTime.getIntValue().intValue() * 1000, sessionCounter);
        nameServerPoller = null;
        watcher.clear();

        ChargingProfile config = (ChargingProfile) getProfile();
        FrameworkProfile frameworkProfile = getSystem().getProfile(FrameworkProfile.class);
        ContentBasedChargingSCFProfile cbcProfile =
                getSystem().getProfile(ContentBasedChargingSCFProfile.class);
        frameworkConnected = frameworkProfile.framework.getBooleanValue();

        String nameServerHost = null;

        // An IPv6 literal is wrapped in brackets, e.g. fe80::1 becomes [fe80::1], so that it can
        // be combined with a port; other hosts are used as given.
        if (IPAddressUtil.isIPv6LiteralAddress(config.nameSrvHost.getValueAsString()))
            nameServerHost = "[" + config.nameSrvHost.getValueAsString() + "]";
        else
            nameServerHost = config.nameSrvHost.getValueAsString();

        String nameServerPort = config.nameSrvPort.getValueAsString();

        // The name server fields are set only for a non-empty host.
        if (nameServerHost != null && nameServerHost.length() > 0) {
            nameServer = nameServerHost;
            nameServiceName = "NameService";
            // An IOR string already addresses the naming service, so it replaces the default
            // "NameService" name.
            if (nameServer.startsWith("IOR:")) {
                nameServiceName = nameServer;
            }
        }
        String initialContactName = config.initialContactName.getValueAsString();
        // The ORB is created in both modes, using the possibly bracketed host and the configured
        // port.
        ORB orb = CorbaUtil.orbInitUsingNameserv(nameServerHost, nameServerPort, "NameService");
        // The array terminator becomes the separator returned by getSeparator, which is appended
        // to map keys.
        separator = config.arrayTerminator.getValueAsString();
        maxDebitAmount = config.maxDebitAmount.getIntValue();
        matchingDebitRequired = config.matchRequiredInMaxDebitUnit.getBooleanValue();
        maxDebitUnits = config.maxDebitUnit.getMatrixValue();
        maxCreditAmount = config.maxCreditAmount.getIntValue();
        matchingCreditRequired = config.matchRequiredInMaxCreditUnit.getBooleanValue();
        maxCreditUnits = config.maxCreditUnit.getMatrixValue();
        lifeTime = config.lifeTime.getIntValue();

        try {
            if (frameworkConnected) {
                // Framework mode locates the framework through naming, so a missing name server
                // aborts setup here.
                if (nameServer == null)
                    throw new ActivitySetupException("No name server specified. Required to locate parlay framework");

                frameWorkClient = new FrameworkClient(orb, myLogger);
                frameWorkClient.fwStartup(nameServerHost, nameServerPort, nameServiceName, initialContactName,
                        frameworkProfile, cbcProfile, this, this.getEventFactory());
            } else {
                // In local mode the charging manager is placed on the root POA with this activity
                // as its request handler, and ChargingManager publishes it under
                // initialContactName.
                ChargingAccess access = new ChargingAccess(null);
                chargingManager = new IpChargingManagerImpl(CorbaUtil.getRootPOA(orb), access, this, this.getEventFactory());

                // With a name server the port argument is 0; without one, an empty name service
                // name and the configured port are passed instead.
                if (nameServer != null) {
                    cmHandler = new ChargingManager(orb, initialContactName, chargingManager, nameServiceName, 0);
                } else {
                    // No name server: pass an empty name service name and the configured port
                    cmHandler = new ChargingManager(orb, initialContactName, chargingManager, "",
                            config.nameSrvPort.getIntValue());
                }
                // Clears any failure left by an earlier initialisation, so that activate can
                // proceed.
                registerDone = null;
            }
        } catch (NO_PERMISSION npe) {
            if (myLogger.isLoggable(Level.FINER)) {
                myLogger.finer("Error when initialising Parlay activity" + npe);
            }
            // The exception message is searched for "License error" so that a licensing failure
            // gets its own setup error text; either way the setup is aborted.
            if (npe.getMessage().indexOf("License error") > 0) {
                throw new ActivitySetupException("Invalid visibroker license. " + npe.getMessage(), npe);
            } else {
                throw new ActivitySetupException("Error when initialising Parlay activity." + npe.getMessage(), npe);
            }
        } catch (Exception e) {
            // The failure is remembered before rethrowing, so that activate refuses to run and
            // cleanup adjusts its logging.
            registerDone = e;
            if (myLogger.isLoggable(Level.FINER)) {
                myLogger.finer("Exception while trying to start Parlay Charging Interface Collector" + e);
            }
            throw new ActivitySetupException(registerDone);
        }


        // The watcher thread starts only after the connection setup has succeeded; every failure
        // path above throws before any thread is started.
        watcher.setName(getName() + "/TimeoutWatcher");
        watcher.start();

        // ActiveSessionsWatcher runs on its own unnamed thread over the same SessionWatcher.
        ActiveSessionsWatcher activeSessionsWatcher = new ActiveSessionsWatcher(watcher, myLogger);
        Thread sessionWatchThread = new Thread(activeSessionsWatcher);
        sessionWatchThread.start();

        if (myLogger.isLoggable(Level.FINER))
            myLogger.finer("Parlay Charging Interface Collector has started");
    }


    public void activate() throws ActivitySetupException {
        if (myLogger.isLoggable(Level.FINER))
            myLogger.finer("Trying to activate Parlay Charging Interface Collector");
        // Activation is refused with the stored cause when initialisation failed.
        if (registerDone != null) {
            throw new ActivitySetupException(registerDone);
        }

        // Only local mode polls the name service, using namingPollInterval, a fixed 30L argument
        // and the cmHandler built in localInitialize.
        if (!frameworkConnected) {
            nameServerPoller = new NameServerPoller(((ChargingProfile) getProfile()).namingPollInterval.getIntValue().intValue(),
                    30L, cmHandler);
            nameServerPoller.setName(getName() + "/NameServicePoller");
            nameServerPoller.start();
        }

        // responseListenerThreads sets the pool size of the transaction queue.
        int poolSize = ((ChargingProfile) getProfile()).responseListenerThreads.getIntValue();

        parlayTransactionQueue = new ParlayTransactionQueue(this, poolSize);


        if (myLogger.isLoggable(Level.FINER))
            myLogger.finer("Parlay Charging Interface Collector activated");
    }


    public void deactivate() {
        // myLogger is null-checked because deactivate may run without a prior localInitialize.
        if (myLogger != null && myLogger.isLoggable(Level.FINER))
            myLogger.finer("Trying to deactivate Parlay Charging Interface Collector");

        // The queue is null when activate never ran, and then there is nothing to shut down.
        if (parlayTransactionQueue != null) {
            parlayTransactionQueue.shutDown();
        }

        if (myLogger != null && myLogger.isLoggable(Level.FINER))
            myLogger.finer("Parlay Charging Interface Collector deactivated");
    }


    @Override
    public MasterTransaction prepareTransaction(Request request) throws CongestionException {
        // Delegates to the base activity's createTransaction, which may reject the request with a
        // CongestionException.
        return createTransaction(request);
    }


    @Override
    public void executeTransaction(MasterTransaction transaction) {
        // The request data must be a MapEvent; any other type fails the cast with a
        // ClassCastException.
        transaction.begin((MapEvent) transaction.getRequest().getData());
    }


    @Override
    protected ProcessingResults localProcess(Transaction transaction) {
        if (myLogger.isLoggable(Level.FINER))
            myLogger.finer("Trying to process Parlay Charging Transaction");

        // Processing only reports the transaction to the queue, and the result is always SUCCESS.
        parlayTransactionQueue.processed(transaction);

        return ProcessingResults.SUCCESS;
    }

    /**
     * The finish, timeout and failure callbacks are intentionally empty here.
     */
    @Override
    public void transactionFinished(Transaction transaction) {
    }

    @Override
    public void transactionTimeout(Transaction transaction) {
    }

    @Override
    public void transactionFailed(Transaction transaction) {
    }

    @Override
    public Collection<SignatureMetaData> listSupportedSignatures() {
        // The supported signatures come from ParlayRequest.
        return ParlayRequest.listSupportedSignatures();
    }
}
