/*
 * Manages a container of entities that is held in memory, in a database or on a replicating peer,
 * and removes entities whose time has run out. localInitialize reads the profiles, picks the
 * storage type, builds the container and starts the expiry machinery. Timers periodically read
 * ahead the entities that are due soon and register them with an expiry watcher, and optionally
 * with a pre-expiry watcher. putEntity and updateEntity also register entities with the watchers.
 * When a watcher fires, expires() either begins a pre-expiry transaction or deletes the entity and
 * its children. localInitialize must run before activate, which replays stored entities according
 * to the restart setting, and localCleanup stops the watchers and timers.
 */
package cmg.stdapp.container;

import cmg.mgmt.notification.DefaultNotificationHandler;
import cmg.runtime.engine.activity.AbstractInitialActivity;
import cmg.runtime.engine.activity.ActivitySetupException;
import cmg.runtime.engine.processing.BasicRequestSignature;
import cmg.runtime.engine.processing.ProcessingResults;
import cmg.runtime.engine.processing.ServiceInitiator;
import cmg.runtime.engine.processing.SignatureMetaData;
import cmg.runtime.engine.session.SessionExpirable;
import cmg.runtime.engine.session.SessionPreExpirable;
import cmg.runtime.engine.transaction.MasterTransaction;
import cmg.runtime.engine.transaction.Transaction;
import cmg.services.config.MapOutput;
import cmg.services.counter.CounterHandler;
import cmg.stdapp.commonpools.databasepool.DatabaseConnectionPool;
import cmg.stdapp.container.replication.ReplicatingContainer;
import cmg.stdapp.container.requests.ContainerRequest;
import cmg.util.expirywatcher.Expirable;
import cmg.util.expirywatcher.ExpiryListener;
import cmg.util.expirywatcher.ExtendedExpiryWatcher;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.MapEvent;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.container.ExtendedContainerProfile;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.container.profiles.PersistentContainerProfile;
import com.ericsson.cm.common.logging.SubComponent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Activity which manages a container of entities and watches their expiry.
 */
public class ContainerManagerImpl extends AbstractInitialActivity implements ServiceInitiator,
        ContainerManager, ExpiryListener, MapOutput {

    /** Name of the database table */
    private String dbTable = "";

    /**
     * Action taken on restart for the persisted entities.
     */
    private String onRestart = "";
    
    /**
     * Name of the parameter holding the expire time of a recovered entity
     */
    private static final String PERS_CONT_EXPIRE_TIME_NAME = "PersContExpTime";

    /** Constants that are used in Recovered maps */
    private static final int RECOVERED_EXPIRED_ENTITY = 6;
    /**
     * Result codes placed on events replayed by recoverData: the first when the stored expire time
     * has already passed, the second otherwise.
     */
    private static final int RECOVERED_NON_EXPIRED_ENTITY = 7;
    private static final String RESULT_CODE = "Activity-Result-Code";
    private static final String RESULT_DESC_KEY = "Activity-Result-Description";

    /**
     * Profile values in seconds; lifeTime and preExpiryTime hold the same values multiplied by
     * 1000, and the persistent containers receive this seconds value.
     */
    private int lifeTimeContainer;
    private int preExpiryTimeContainer;

    /**
     * Set to true by createEntity or putEntity when pre-expiry is configured and never reset;
     * updateEntity registers with the pre-expiry watcher only while it is true.
     */
    private boolean isValidPreExpiryTime = false;

    /** Default name of column. */
    private static final String COLUMN_IDKEY = "idkey";

    /**
     * Parameter name under which recoverData puts each entity key on its replayed event; it can be
     * replaced through setIdkeyParameterName.
     */
    private String idkeyParameterName = COLUMN_IDKEY;

    /** Database connection pool used when the container is persistent */
    private DatabaseConnectionPool myConnectionPool;

    /** The lifetime of an entity in this container. */
    private int lifeTime;
    /**
     * Pre-expiry offset in milliseconds; zero means no pre-expiry watcher or timer is started, and
     * it is passed to setPreExpireTime before each watcher registration.
     */
    private int preExpiryTime;

    /**
     * The container on which this activity works.
     */
    protected ContainerIntf container;

    /**
     * Field to keep track of number generation
     */
    protected int lastNumber = 0;

    /**
     * The key to flag number of seconds before an entity will expire.
     */
    protected static final String TIME_TO_EXPIRE = "Time-To-Expire";

    /** Action taken when an entity expires */
    protected String onExpire = "Remove";
    
    /** Communication logger */
    private Logger communicationLogger;
    /** Initialization and Cleanup logger */
    private Logger initializationAndCleanupLogger;
    /** WorkFlow logger */
    private Logger workflowLogger;

    /**
     * Watcher that reports entities whose life time has run out
     */
    private ExtendedExpiryWatcher<SessionExpirable> myWatcher = null;

    /**
     * Watcher that reports entities whose pre expiry time has been reached
     */
    private ExtendedExpiryWatcher<SessionPreExpirable> myPreExpiryWatcher = null;

    /** Timer for expiry watcher */
    private Timer myTimer = null;
    
    /** Timer for pre expiry watcher */
    private Timer myPreExpiryTimer = null;
    /** Buffer period to read ahead at certain intervals */
    private int bufferPeriod;

    /**
     * Read only when the profile marks the container as replicating, and passed to the
     * ReplicatingContainer as its own and peer identities.
     */
    private String ownReplicationId = "";
    private String peerReplicationId = "";

    /**
     * Storage type of the container
     */
    private Type type = Type.MEMORY;
    /**
     * Created in localInitialize before the container, because the replicating and memory
     * containers take it, and it counts expired entities.
     */
    private ContainerStatisticsHolder containerStatsHolder;

    /**
     * Each timer tick asks the container for the entities due within bufferPeriod and registers
     * those not yet watched. Any exception is printed and swallowed, because an exception escaping
     * a TimerTask would end the Timer thread and stop all later read-aheads.
     */
    public class ReadAheadTimerTask extends TimerTask {
        public void run() {
            try {
                List<Entity> entities = readAhead(bufferPeriod);
                for (Entity entity : entities) {
                    // The pre-expire time is set on the entity before it is compared with the
                    // expire time below.
                    entity.setPreExpireTime(preExpiryTime);
                    String id = String.valueOf(entity.getKey());
                    // Check if it is already monitored by the watcher
                    if (!myWatcher.containsKey(id)) {
                        myWatcher.add(new SessionExpirable(id, entity.getExpireTime()));

                        // Add the entity in pre expiry watcher only when pre
                        // expiry time is different then life time and has not
                        // expired yet
                        if (entity.getPreExpireTime() != entity.getExpireTime()
                                && entity.getPreExpireTime() > System.currentTimeMillis()) {
                            myPreExpiryWatcher.add(new SessionPreExpirable(entity.getKey(), entity
                                    .getPreExpireTime()));
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * bufferPeriod is 4/3 of the tick period, so each read-ahead also covers a third of the next
     * period. For example, a life time of 30000 ms gives a 40000 ms window fetched every 30000 ms,
     * and multiplying before dividing avoids truncating to 1.
     */
    protected void startExpiryWatcher(final int lifeTime, final int preExpiryTime) {

        this.bufferPeriod = lifeTime * 4 / 3;
        myWatcher = new ExtendedExpiryWatcher<SessionExpirable>();
        myWatcher.addListener(this);
        myWatcher.start();

        myTimer = new Timer("ContainerExpiryTimer-" + this.getName());
        // The first read-ahead runs at once. The period must be positive, so a zero life time
        // makes schedule throw IllegalArgumentException, and the finally in localInitialize then
        // stops the watcher.
        myTimer.schedule(new ReadAheadTimerTask(), 0L, lifeTime);

        // The second timer runs the same read-ahead task at the pre-expiry period, so both timers
        // register entities into both watchers.
        if (preExpiryTime != 0) {
            // Start the pre expiry watcher
            myPreExpiryWatcher = new ExtendedExpiryWatcher<SessionPreExpirable>();
            myPreExpiryWatcher.addListener(this);
            myPreExpiryWatcher.start();

            myPreExpiryTimer = new Timer("ContainerPreExpiryTimer-"
                    + this.getName());
            myPreExpiryTimer.schedule(new ReadAheadTimerTask(), 0L, preExpiryTime);
        }
    }

    /**
     * The pre-expiry watcher and timer are stopped only if they were started and the watcher
     * thread is still alive. After the fields are nulled, startExpiryWatcher must run again before
     * entities can be registered.
     */
    protected void stopExpiryWatcher() {
        myWatcher.terminate();
        myTimer.cancel();

        if (myPreExpiryWatcher != null && myPreExpiryWatcher.isAlive()) {
            myPreExpiryWatcher.terminate();
            myPreExpiryTimer.cancel();
        }
        myWatcher = null;
        myPreExpiryWatcher = null;
    }

    /**
     * Called by both watchers. Only a SessionExpirable reloads the entity and asks whether this
     * firing is a pre-expiry action; notifications of any other type, including
     * SessionPreExpirable, leave entity null and have no effect.
     */
    public void expires(Expirable expired) {
        Entity entity = null;
        boolean isPreExpiryAction = false;

            try {
                if (expired instanceof SessionExpirable) {
                    String key = ((SessionExpirable) expired).getId();
                    entity = getEntity(key);

                    if (entity != null) {
                        entity.setPreExpireTime(preExpiryTime);
                        isPreExpiryAction = ((SessionExpirable) expired)
                                .isPreExpiryAction(entity);
                    }
                }

                // Trigger pre expire action when entity has some data
                if (entity != null && isPreExpiryAction) {
                    // The pre-expiry action begins a transaction on the entity's data with the
                    // flag true and leaves the entity stored.
                    executeTransaction(entity.getData(), true);
                }

                // Deletion happens only once the stored expire time has passed. A firing for an
                // entity whose expire time was extended by updateEntity therefore falls through
                // without action.
                if (entity != null && entity.getExpireTime() <= System.currentTimeMillis()
                        && !isPreExpiryAction) // Expiry
                                               // occurred
                {

                    // The parent comes first and its children follow; the list is sized to hold
                    // exactly the parent plus the child ids.
                    List<Entity> entities = new ArrayList<Entity>(1 + entity.getChildIds().size());
                    entities.add(entity);
                    entities.addAll(Arrays.asList(entity.getChildren()));
                    for (Entity ent : entities) {
                        try {
                            if(workflowLogger.isLoggable(Level.WARNING)) {
                                workflowLogger.log(Level.WARNING, "Entity '" + ent.getKey()
                                                + "' expired. "
                                                + (ent.getChildIds().size() > 0 ? " Expiring related entities "
                                                        + ent.getChildIds()
                                                        : ""));
                            }
                            // delete also removes the key from the expiry watcher, and the session
                            // counter is decreased only if delete did not throw.
                            delete(ent.getKey());
                            checkAndDecreaseSessionCounter(ent);
                        } catch (EntityException e) {
                            if(workflowLogger.isLoggable(Level.WARNING)) {
                                workflowLogger.log(Level.WARNING, e.getMessage(), e);
                            }
                        }

                        // This runs even when the delete above failed, so the expiry event is
                        // still sent for every entity in the list.
                        if (this.onExpire.equals("Remove & Send MapEvent")) {
                            executeTransaction(ent.getData(), false);
                        }

                        // The expire counter grows by one for the parent and by one for each
                        // child.
                        if (ent != null)
                            containerStatsHolder.incExpireCounter(1L);
                    }
                }
            } catch (EntityException e) {
                workflowLogger.log(Level.SEVERE, e.getMessage(), e);
            }
    }

    /**
     * Decreases the system's "sessions.active" counter only for data that carries all three
     * session keys; an entity without data is ignored.
     */
    private void checkAndDecreaseSessionCounter(Entity entity) {
        MapEvent m = entity.getData();
        if (m != null) {
            if (m.containsKey("Session-Id")
                    && m.containsKey("Parent-Session-Id")
                    && m.containsKey("Session-State")) {
                CounterHandler.getInstance().getCounter(belongsTo().getConfigurationIdentificationName(),
                        "sessions.active").dec();
            }
        }
    }

    protected List<Entity> readAhead(int period) {
        return container.readAhead(period);
    }

    /**
     * Profile times are given in seconds and converted to milliseconds, so a life of 30 becomes
     * 30000. Persistence and replication exclude each other, and asking for both fails setup.
     */
    protected void localInitialize() throws ActivitySetupException {
        
        communicationLogger = getLogger(SubComponent.Communication);
        initializationAndCleanupLogger = getLogger(SubComponent.InitializationAndCleanup);
        workflowLogger = getLogger(SubComponent.Workflow);

        // Read the container profile parameters
        ExtendedContainerProfile config = (ExtendedContainerProfile) getProfile();
        onExpire = config.onExpire.getValueAsString();
        this.lifeTimeContainer = config.life.getIntValue();
        this.preExpiryTimeContainer = config.preExpiry.getIntValue();
        setLifeTime(lifeTimeContainer * 1000);
        setPreExpiryTime(this.preExpiryTimeContainer * 1000);

        // Read the persistence profile
        PersistentContainerProfile persistenceProfile = getSystem()
                .getProfile(PersistentContainerProfile.class);
        if (persistenceProfile.isPersistent.getBooleanValue()) {
            type = Type.PERSISTENT;
            onRestart = persistenceProfile.onRestart.getValueAsString();
            dbTable = persistenceProfile.tableName.getValueAsString();
        }
        if (persistenceProfile.isReplicating.getBooleanValue()) {
            if (type == Type.PERSISTENT) {
                throw new ActivitySetupException(
                        "A container can not be both replicating and persisting");
            }
            type = Type.REPLICATING;
            ownReplicationId = persistenceProfile.ownReplicationUri.getValueAsString();
            peerReplicationId = persistenceProfile.peerReplicationUri.getValueAsString();
        }

        // On any exception the finally block undoes what was started. The watcher and container
        // are stopped only if the watcher exists, and the pool subscription is released only if a
        // pool was obtained.
        boolean allIsWell = false;

        try {
            // Init the connection pool singleton
            if (isPersistent()) {
                String strPoolId = persistenceProfile.poolId.getValueAsString()
                        .trim();
                this.myConnectionPool = DatabaseConnectionPool
                        .getPool(strPoolId, this.getName());
            }

            // The statistics holder must exist before createContainer, which hands it to the
            // replicating and memory containers.
            containerStatsHolder = new ContainerStatisticsHolder(getSystem().getConfig()
                    .getConfigId(), getSystem().getName(), getSystem().getType().getName());
            containerStatsHolder.createGeneralCounters();

            // Create the container
            container = createContainer();
            
            initializationAndCleanupLogger.finer("Container manager has started from scratch.");

            startExpiryWatcher(this.lifeTime, this.preExpiryTime);
            initializationAndCleanupLogger.finer("Container manager has been initialized successfully.");
            allIsWell = true;
        } finally {
            if (allIsWell==false && myWatcher != null) {
                stopExpiryWatcher();
                container.shutdown();
            }
            if (allIsWell==false && myConnectionPool != null) {
                this.myConnectionPool.unsubscribe(getName());
            }
        }
    }

    /**
     * The persistent variant is chosen by the system property OneLevelEntity set to "yes".
     * Construction happens under the pool's lock, and a ContainerException is wrapped into an
     * ActivitySetupException that names this container.
     */
    protected ContainerIntf createContainer() throws ActivitySetupException {
        if (isPersistent()) {
            String configId = "";
            configId = getName() + "/" + getNode().getIdentifier();
            try {
                synchronized (myConnectionPool) {
                    final String oneLevelEntity = System.getProperty("OneLevelEntity");
                    if (oneLevelEntity != null && "yes".equals(oneLevelEntity)) {
                        System.err.println("Using one level entitys");
                        return new PersistentContainerOneLevelEntities(configId, getName(),
                                dbTable, myConnectionPool, lifeTimeContainer, getEventFactory(),
                                initializationAndCleanupLogger, communicationLogger, workflowLogger);
                    } else {
                        return new PersistentContainer(configId, getName(), dbTable,
                                myConnectionPool, lifeTimeContainer, getEventFactory(),
                                initializationAndCleanupLogger, communicationLogger, workflowLogger);
                    }
                }
            } catch (ContainerException e) {
                throw new ActivitySetupException("Failed to initialize " + getIdentifier() + "\n"
                        + e.getMessage(), e);
            }
        } else if (isReplicating()) {
            return new ReplicatingContainer(ownReplicationId, peerReplicationId,
                    new DefaultNotificationHandler(getName(), "NO_REPLICATION_PEER"),
                    new DefaultNotificationHandler(getName(), "CLOCKS_OUT_OF_SYNC"),
                    new DefaultNotificationHandler(getName(), "REPLICATION_DISCONNECT"),
                    new DefaultNotificationHandler(getName(), "PARALLEL_REPLICATION"),
                    new DefaultNotificationHandler(getName(), "REPLICATION_ROLE_SWITCH") {
                        @Override
                        public void raise(String msg) {
                            super.raise(msg);
                            super.cease("");
                        }
                    }, initializationAndCleanupLogger, communicationLogger, workflowLogger, getEventFactory(), containerStatsHolder);
        } else {
            // A memory container is used when the container is neither persistent nor replicating.
            return new Container(getName(), 100, workflowLogger, containerStatsHolder);
        }
    }

    private boolean isReplicating() {
        return type == Type.REPLICATING;
    }

    /**
     * Builds a transaction around a ContainerRequest that carries the pre-expiry flag, routes it
     * and begins it with the event. Errors are logged rather than thrown, so the watcher threads
     * and the recovery loop go on with other entities.
     */
    protected void executeTransaction(MapEvent requestEvent, boolean isPreExpiryAction) {
        try {
            MasterTransaction transaction = getRuntimeEngine().createTransaction(this,
                    new ContainerRequest(this, getShortName(), isPreExpiryAction));
            initialRoute(transaction);
            transaction.begin(requestEvent);
        } catch (Exception ex) {
            workflowLogger.log(Level.SEVERE, "Error - Beginning transaction " + ex.getMessage(), ex);
        }
    }

    public void setIdkeyParameterName(String newIdkeyName) {
        this.idkeyParameterName = newIdkeyName;
    }

    /**
     * Replays stored entities according to the restart setting; the container must already exist
     * from localInitialize.
     */
    public void activate() throws ActivitySetupException {
        recoverData();
    }

    /**
     * A memory container is emptied. For the other types only old entities are removed, and their
     * count is added to the expire counter. Any failure is logged at FINER, and the container is
     * shut down in every case.
     */
    public void deactivate() {
        try {
            if (this.isPersistent() == false && this.isReplicating() == false) {
                container.clear();

            } else if (this.isPersistent() == false && this.isReplicating() == false) {
                container.clear();

            } else {
                containerStatsHolder.incExpireCounter(container.removeOldEntity());
            }

        } catch (Exception pe) {
            if(initializationAndCleanupLogger.isLoggable(Level.FINER)) {
                initializationAndCleanupLogger.finer("Could not remove old entities.");
            }
        }
        container.shutdown();

    }

    
    public void transactionFinished(Transaction transaction) {
    }

    
    public void transactionTimeout(Transaction transaction) {
    }

    
    public void transactionFailed(Transaction transaction) {
    }

    /**
     * Errors from stopping the watchers are logged, and the pool is still released afterwards for
     * a persistent container.
     */
    protected void localCleanup() {
        try {
            stopExpiryWatcher();
            initializationAndCleanupLogger.finer("Container manager has stopped.");
        } catch (Exception e) {
            severe("Error during cleanup in '", getName(), "': ", e.getMessage(), e);
        }
        if (isPersistent()) {
            myConnectionPool.unsubscribe(getName());
            myConnectionPool = null;
            container = null;
        }
    }

    protected ProcessingResults localProcess(Transaction transaction) {
        return ProcessingResults.SUCCESS;
    }

    /**
     * Sends the stored entities as events, depending on the restart setting.
     */
    private void recoverData() throws ActivitySetupException {
        // Both send settings replay every stored entity, but only "Remove & Send MapEvent" clears
        // the container afterwards. A container that is not persistent keeps onRestart empty and
        // replays nothing.
        try {
            if ("Keep & Send MapEvent".equals(onRestart)
                    || "Remove & Send MapEvent".equals(onRestart)) {
                container.getEntities(new EntityListener() {
                    // The time is captured once when the listener is created, so every entity is
                    // judged against the same instant.
                    private long currentTime = System.currentTimeMillis();

                    public void consume(Entity entity) {
                        MapEvent eventRECOVERED = entity.getData();
                        eventRECOVERED.addParameter(idkeyParameterName, entity.getKey());
                        long expTime = entity.getExpireTime();

                        // Add the expire time of the entity
                        eventRECOVERED.addParameter(PERS_CONT_EXPIRE_TIME_NAME, new Date(expTime));

                        // Is it expired?
                        if (this.currentTime > expTime) {
                            eventRECOVERED.addParameter(RESULT_CODE, RECOVERED_EXPIRED_ENTITY);
                            eventRECOVERED.addParameter(RESULT_DESC_KEY,
                                    "On Activity restart found an expired entity");
                            eventRECOVERED.addParameter(TIME_TO_EXPIRE, 0 + "");
                        } else {
                            eventRECOVERED.addParameter(RESULT_CODE,
                                    RECOVERED_NON_EXPIRED_ENTITY);
                            eventRECOVERED
                                    .addParameter(RESULT_DESC_KEY,
                                            "On Activity restart found an entity which has not expired");
                            // Seconds left, by integer division: an entity expiring 90500 ms after
                            // currentTime gets 90.
                            eventRECOVERED.addParameter(TIME_TO_EXPIRE, (expTime - this.currentTime)
                                    / 1000);
                        }
                        // Replayed events are sent as ordinary expiry transactions, with the
                        // pre-expiry flag false.
                        executeTransaction(eventRECOVERED, false);
                    }
                });
            }
            if ("Remove & Send MapEvent".equals(onRestart)) {
                container.clear();
            }
        } catch (EntityException e) {

            throw new ActivitySetupException("Failed to recover stored entities: " + e.getMessage(), e);
        }

    }

    /**
     * The key is removed from the expiry watcher in finally, so it stops being watched even when
     * the container delete throws.
     */
    public boolean delete(String key) throws EntityException {
        try {
            return container.delete(key);
        } finally {
            myWatcher.remove(key);
        }

    }

    /**
     * Each given key is removed from the expiry watcher whatever the container delete returns or
     * throws.
     */
    public boolean delete(String... keys) throws EntityException {
        try {
            return container.delete(keys);
        } finally {
            for (String key : keys) {
                myWatcher.remove(key);
            }
        }
    }

    public synchronized void clear() {
        container.clear();
    }
    
    /**
     * Any exception from the container is swallowed, and 0 is returned.
     */
    public synchronized int getNumberOfEntities() {
        int retVal = 0;
        try {
            retVal = container.getNumberOfEntities();
        } catch (Exception e) {
        }
        return retVal;

    }

    public boolean isEmpty() {
        return container.isEmpty();
    }

    public Entity getEntity(String key) throws EntityException {
        return container.getEntity(key);
    }

    /**
     * The entity is registered with the watcher before it is stored. Pre-expiry registration needs
     * a configured offset and a pre-expire time still in the future, and it also sets
     * isValidPreExpiryTime.
     */
    public void putEntity(Entity entity) throws EntityException {

        entity.setPreExpireTime(preExpiryTime);
        myWatcher.add(new SessionExpirable(String.valueOf(entity.getKey()), entity.getExpireTime()));

        // only add entity in pre expiry watcher when pre expiry time is >
        // system time
        if (entity.getPreExpireTime() > System.currentTimeMillis() && preExpiryTime != 0) {
            isValidPreExpiryTime = true;
            myPreExpiryWatcher.add(new SessionPreExpirable(String.valueOf(entity.getKey()), entity
                    .getPreExpireTime()));
        }
        container.putEntity(entity);
    }

    public long getLifeTime() {
        return lifeTime;
    }

    public long getPreExpiryTime() {
        return preExpiryTime;
    }

    public String toString() {
        return this.container.toString();
    }

    protected void setLifeTime(int lifeTime) {
        this.lifeTime = lifeTime;
    }

    protected void setPreExpiryTime(int time) {
        preExpiryTime = time;
    }

    public void updateEntity(Entity entity) throws EntityException {
        // Adding the key again carries the entity's new expire time to the watcher; expires()
        // later rechecks the stored time before deleting.
        myWatcher.add(new SessionExpirable(String.valueOf(entity.getKey()), entity.getExpireTime()));
        entity.setPreExpireTime(preExpiryTime);

        // only add entity in pre expiry watcher when cfg time is != 0
        if (isValidPreExpiryTime) {
            myPreExpiryWatcher.add(new SessionPreExpirable(String.valueOf(entity.getKey()), entity
                    .getPreExpireTime()));
        }
        container.updateEntity(entity);
    }

    /**
     * Builds an entity expiring lifeTime milliseconds from now, for example now plus 30000, with
     * an empty event as its data. It is not stored; the caller must pass it to putEntity.
     */
    public Entity createEntity(String entityKey) {
        Entity entity = new Entity(entityKey, System.currentTimeMillis() + getLifeTime());
        entity.setPreExpireTime(preExpiryTime);
        if (preExpiryTime != 0) {
            isValidPreExpiryTime = true;
        }
        MapEvent containerEvent = getEventFactory().createEvent();

        entity.setData(containerEvent);

        return entity;

    }

    /**
     * One shared signature is returned for every transaction and is the only entry in
     * listSupportedSignatures.
     */
    public static final SignatureMetaData SIGNATURE = new BasicRequestSignature("Request",
            "Request.", 0,"Request");
    
    
    
    public SignatureMetaData getSignature(final Transaction request) {
        return SIGNATURE;
    }

    public Collection<SignatureMetaData> listSupportedSignatures() {
        return Arrays.asList(SIGNATURE);
    }

    public void addListener(ExpiryListener listener) {
        myWatcher.addListener(listener);
    }

    public String getIdentifier() {
        return "Persistent Container";
    }

    /**
     * Returns 0 whatever the container removes.
     */
    public int removeFromConfig(String config) {
        container.removeFromConfig(config);
        return 0;
    }

    public int removeFromHost(String host) throws EntityException {
        return container.removeFromHost(host);
    }
    
    @Override
    public void setExpiry(String id, long expiryTime) {
    }

    private boolean isPersistent() {
        return type == Type.PERSISTENT;
    }
    
    /**
     * The storage type is MEMORY until localInitialize reads the persistence profile.
     */
    public Type getType() {
        return type;
    }
}
