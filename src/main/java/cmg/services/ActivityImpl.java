/*
 * Provides the shared base for runtime activities: it binds an activity to its BaseSystem, checks
 * the license at startup, routes transactions to the outgoing systems, records timing meters and
 * offers varargs logging helpers. setSystem must run before initialize, because initialize reads
 * the out connections and builds the logger from the bound system. Subclasses supply
 * localInitialize and localCleanup, which initialize and cleanup call. Routing splits a
 * transaction once for each out system after the first, and the original continues to the first
 * one. Runtime profile changes run between writer-lock hooks that do nothing here, and the
 * inspector field is guarded by the instance monitor.
 */
package cmg.services;

import cmg.logging.MyLogger;
import cmg.runtime.congestion.controller.CongestionException;
import cmg.runtime.engine.RuntimeEngine;
import cmg.runtime.engine.RuntimeVisitor;
import cmg.runtime.engine.activity.ActivitySetupException;
import cmg.runtime.engine.processing.Request;
import cmg.runtime.engine.transaction.MasterTransaction;
import cmg.runtime.engine.transaction.Transaction;
import cmg.runtime.engine.transaction.TransactionInitiator;
import cmg.services.compiler.CompilerService;
import cmg.services.config.replace.RuntimeReplaceLogListener;
import cmg.services.counter.CounterHandler;
import cmg.services.performance.MeterStatisticsHolder;
import cmg.stdapp.diameter.common.TracingUtil;

import com.ericsson.cm.common.authorisation.LicenseException;
import com.ericsson.cm.common.authorisation.license.LicenseKeyValue;
import com.ericsson.cm.common.authorisation.license.SentinelLicenseManager;
import com.ericsson.cm.common.configurationmanagement.javabeans.online.ConfigId;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.ActivityProfile;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.BaseSystem;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.ConnectionException;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.Node;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.RuntimeIniValues;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.ServiceNotAvailableException;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.SetPropertyValueException;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.EventFactory;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.model.SystemType;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.runtimeprofile.RuntimeProfileChangedException;
import com.ericsson.cm.common.logging.LoggerFactory;
import com.ericsson.cm.common.logging.SubComponent;
import com.ericsson.cm.common.messagingframework.javabeans.MM_Message;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class ActivityImpl implements Activity {

  /**
   * Local node taken from Services at construction; no method in this class reassigns it.
   */
  private Node node;
  private ActivityProfile profile;

  /**
   * Thread local variable for Activity.
   */
  static ThreadLocal<Activity> localActivity = new ThreadLocal<>();
  /**
   * Set by initialize and cleared by cleanup; shallStopExecute reports its negation so running
   * work can notice that the activity stopped.
   */
  private boolean isAlive = true;
  private ConfigId configId;
  /**
   * Set by setName or, when still null, derived in setSystem as
   * collectionName/configName/systemName.
   */
  private String myName;
  /**
   * Meter key prefix of the form configId/systemName. It is assigned only in setSystem together
   * with a derived name, so it stays null if setName ran first.
   */
  private String counterPreFixName;
  /**
   * Outgoing systems, read in initialize; route, initialRoute and swapActivity index into this
   * array, so they need initialize to have run.
   */
  private BaseSystem[] outSystems;
  private BaseSystem sys;
  /**
   * Filled on the first getLogger call; isLoggable reads this field directly and answers false
   * until then.
   */
  private Logger myLogger;
  private boolean traceEnabled = true;

  /**
   * A visitor/inspector attached to the activity. When set, transactions are passed through it.
   */
  private volatile RuntimeVisitor visitor = null;

  /*
   * Meters, created lazily on first use.
   */
  private MeterStatisticsHolder meterTransactionTotalTime = null;
  private MeterStatisticsHolder meterTransactionExecutionTime = null;
  private MeterStatisticsHolder meterTransactionSetupTime = null;
  /**
   * Shared meter source; each lazily created meter below is fetched from it once per activity.
   */
  private static final CounterHandler COUNTER_HANDLER = CounterHandler.getInstance();


  /**
   * Only the node is bound here; the system, name and out connections arrive later through
   * setSystem and initialize.
   */
  public ActivityImpl() {
    node = Services.getLocalNode();
  }

  @Override
  public void initialize() throws LicenseException, Exception {
    // The logger is resolved first because checkLicense and the finer messages below log through
    // myLogger.
    myLogger = getLogger();

    isAlive = true;
    outSystems = sys.getSettings().getOutConnections();
    // The license is checked only when the manager is started; a LicenseException is rethrown as
    // ActivitySetupException with the same message.
    if (Services.isManagerStarted()) {
      try {
        checkLicense();
      } catch (LicenseException le) {
        throw new ActivitySetupException(le.getMessage());
      }
    }
    myLogger.finer("Initializing of + " + getName());
    // Subclass setup runs last, after the out connections are known and the license check has
    // passed.
    localInitialize();
    myLogger.finer(getName() + " has been initialized successfully.");
  }

  @Override
  public void cleanup() {
    // Subclass cleanup runs while the activity still reports alive; only afterwards does
    // shallStopExecute start returning true.
    localCleanup();
    isAlive = false;
  }

  protected abstract void localInitialize() throws ActivitySetupException;

  protected abstract void localCleanup();

  /**
   * Utility method for retrieving the "name" of a current activity. I.e. collectionName/configName/systemName.
   * 
   * @return String The name of this activity.
   */
  @Override
  public String getName() {
    return myName;
  }


  @Override
  public String getCounterPreFixName() {
    return counterPreFixName;
  }

  public void setName(String name) {
    this.myName = name;
  }

  public RuntimeEngine getRuntimeEngine() {
    return (RuntimeEngine) getSystem().getConfig().getRuntimeEngine();
  }

  /**
   * Retrieves the name of the System the alarm occurred in.
   * 
   * @return String.
   */
  public String getAlarmSourceName() {
    // Joins the owning config id's string form and the system name with a dot.
    return belongsTo() + "." + getSystem().getName();
  }

  @Override
  public void setSystem(BaseSystem sys) {
    this.sys = sys;
    // Ownership follows the system's config, so belongsTo afterwards matches the bound system.
    assignTo(sys.getConfig().getConfigId());
    // A name given earlier through setName is kept, and in that case the counter prefix is also
    // left unset.
    if (myName == null) {
      myName = sys.getConfig().getCollectionName() + '/' + sys.getConfig().getName() + '/' + sys.getName();
      counterPreFixName = sys.getConfig().getConfigId() + "/" + sys.getName();
    }
    // The system's main profile replaces any profile set before.
    setProfile(sys.getMainProfile());
  }

  @Override
  public void assignTo(ConfigId id) {
    this.configId = id;
  }

  @Override
  public ConfigId belongsTo() {
    return configId;
  }

  @Override
  public BaseSystem getSystem() {
    return sys;
  }

  /**
   * Checks the isAlive flag.
   * 
   * @return true if the activity is no longer alive
   */
  public final boolean shallStopExecute() {
    return !isAlive;
  }

  /**
   * Returns the activity bound to the current thread, or null if there is none.
   * 
   * @return Activity
   */
  public final static Activity getCurrent() {
    if (localActivity == null)
      return null;
    return localActivity.get();
  }

  /**
   * Set method for ActivityProfile.
   * 
   * @param profile the activity profile to use.
   */
  public void setProfile(ActivityProfile profile) {
    this.profile = profile;
  }

  /**
   * Getter for the profile in use.
   * 
   * @return - ActivityProfile the current runtime profile.
   */
  @Override
  public final ActivityProfile getProfile() {
    return profile;
  }

  /**
   * getNode
   * 
   * @return Node object
   */
  @Override
  public Node getNode() {
    return node;
  }

  @Override
  public EventFactory getEventFactory() {
    return getSystem().getConfig().getEventFactory();
  }

  @Override
  public CompilerService getCompilerService() {
    return (CompilerService) getSystem().getConfig().getCompilerService();
  }

  public Logger getLogger() {
    // The base logger is created once, named business.<systemQualifiedName>.<systemName>, so
    // getSystem must already return a system.
    if (myLogger == null) {
      BaseSystem system = getSystem();
      myLogger = LoggerFactory.createLogger("business".concat(".")
          .concat(system.getConfig().getConfigRevId().getSystemQualifiedName()).concat(".").concat(system.getName()));
    }
    // A plain logger is wrapped in a new MyLogger on each call; the wrapper is returned but not
    // stored, so myLogger keeps the unwrapped logger.
    if (myLogger instanceof MyLogger) {
      return myLogger;
    } else {
      MyLogger logger = new MyLogger(myLogger);
      return logger;
    }
  }

  protected void handleVisitor(Transaction transaction) {
    // Locks the same monitor as attaching and releasing the inspector, so a visit cannot overlap a
    // release.
    synchronized (this) {
      RuntimeVisitor visitor = getVisitor();
      // let's check if a visitor has been attached
      if (visitor != null) {
        visitor.visit(transaction);
      }
    }
  }

  protected void route(Transaction transaction) {
    // A transaction back at its initiator, or with no out systems, ends here with no next
    // activity.
    if (transaction.isInitiator(this) || outSystems.length == 0) {
      transaction.setNextActivity(null);
    } else {
      // Each out system after the first gets its own split copy, enqueued at once. With three out
      // systems, for example, two copies go to outSystems[1] and outSystems[2], and the original
      // continues to outSystems[0].
      for (int i = 1; i < outSystems.length; i++) {
        Transaction newTransaction = transaction.split();
        newTransaction.setNextActivity(BaseSystemHelper.getActivity(outSystems[i]));
        newTransaction.enqueue();
      }
      transaction.setNextActivity(BaseSystemHelper.getActivity(outSystems[0]));
    }
  }

  protected MasterTransaction createTransaction(TransactionInitiator initiator, Request request)
      throws CongestionException {
    // The engine may refuse with CongestionException, in which case no routing takes place.
    MasterTransaction transaction = getRuntimeEngine().createTransaction(initiator, request);
    initialRoute(transaction);
    return transaction;
  }

  protected void initialRoute(MasterTransaction masterTransaction) {
    BaseSystem[] outSystems = this.getConnections();
    // Each new master transaction gets one child transaction, which first records this activity in
    // its trace.
    Transaction transaction = masterTransaction.createTransaction();
    transaction.pushTrace(this);
    if (outSystems.length > 0) {
      // As in route, each extra out system gets a split copy and the first keeps the original; the
      // copies only get their next activity set in this method.
      for (int i = 1; i < outSystems.length; i++) {
        Transaction newTransaction = transaction.split();
        newTransaction.setNextActivity(BaseSystemHelper.getActivity(outSystems[i]));
      }
      transaction.setNextActivity(BaseSystemHelper.getActivity(outSystems[0]));
    } else {
      // With no out connections the whole master transaction is discarded. This line logs through
      // myLogger directly, so initialize must have run.
      myLogger.log(Level.SEVERE, "No route from " + this.getName() + ", discarding transaction.");
      masterTransaction.discard();
    }
  }

  public BaseSystem[] getConnections() {
    return outSystems;
  }

  public Activity getActivity() {
    return this;
  }

  public String getShortName() {
    // The short name is the bound system's own name, used as the last segment of the trigger
    // identifier.
    return getActivity().getSystem().getName();
  }

  // ==== Utility Methods ====
  @Override
  public void updateRuntimeProfile(RuntimeIniValues aBunchOfChanges, MM_Message msg)
      throws RuntimeProfileChangedException {
    // The lock hooks are empty here; a subclass that overrides them gets the changes applied under
    // its writer lock, released in finally even when the change fails.
    getWritersLock();
    try {
      myLogger.warning("Trying to apply runtime profile changes in : " + getName());
      changeActivityRuntimeProperties(aBunchOfChanges, msg);
      myLogger.warning("Runtime profile changes successfull in : " + getName());
    } finally {
      releaseWritersLock();
    }
  }

  @Override
  public void attachProfileUpdateInspector(RuntimeVisitor visitor) {
    synchronized (this) {
      this.visitor = visitor;
    }
  }

  @Override
  public void releaseProfileUpdateInspector() {
    synchronized (this) {
      // release is called on the attached inspector before the field is cleared, so an inspector
      // must be attached first.
      visitor.release();
      this.visitor = null;
    }
  }

  /**
   * The lock hooks do nothing by default; overriding classes supply the real locking around
   * updateRuntimeProfile.
   */
  protected void getReadersLock() {}

  protected void releaseReadersLock() {}

  protected void getWritersLock() {}

  protected void releaseWritersLock() {}

  protected void loadRuntimeSettings(RuntimeIniValues aBunchOfChanges, MM_Message m)
      throws SetPropertyValueException {
    // A RuntimeReplaceLogListener built around the incoming message is passed to the system's
    // settings load.
    this.getSystem().loadRuntimeSettings(aBunchOfChanges, new RuntimeReplaceLogListener(m));
  }

  protected void changeActivityRuntimeProperties(RuntimeIniValues aBunchOfChanges, MM_Message msg)
      throws RuntimeProfileChangedException {
    try {
      loadRuntimeSettings(aBunchOfChanges, msg);
    } catch (Exception e) {
      String msg1 = "An error occurred when applying runtime changes to " + getName() + " :\n" + e.getMessage();
      myLogger.log(Level.SEVERE, msg1, e);
      throw new RuntimeProfileChangedException(msg1);
    }
  }

  public RuntimeVisitor getVisitor() {
    return visitor;
  }

  @Override
  public void addTimeToMeterTransactionTotalTime(ConfigId id, long time) {
    // The meter is looked up once under counterPreFixName and "Total Time". Later calls reuse the
    // cached meter, so their id argument has no effect.
    if (meterTransactionTotalTime == null) {
      meterTransactionTotalTime = COUNTER_HANDLER.getMeter(id, counterPreFixName, "Total Time");
    }

    meterTransactionTotalTime.addTime(time);
  }

  @Override
  public void addTimeToMeterTransactionExecutionTime(ConfigId id, long time) {
    // Same lazy lookup as the total-time meter, keyed "Processing Time".
    if (meterTransactionExecutionTime == null) {
      meterTransactionExecutionTime = COUNTER_HANDLER.getMeter(id, counterPreFixName, "Processing Time");
    }

    meterTransactionExecutionTime.addTime(time);
  }

  @Override
  public void addTimeToMeterTransactionSetupTime(ConfigId id, long time) {
    if (meterTransactionSetupTime == null) {
      // Same lazy lookup, keyed "Setup Time".
      meterTransactionSetupTime = COUNTER_HANDLER.getMeter(id, counterPreFixName, "Setup Time");
    }

    meterTransactionSetupTime.addTime(time);
  }

  private void checkLicense() throws ServiceNotAvailableException, LicenseException {
    String lic = null;
    // Protected configs carry their license feature in the config itself. Other systems take it
    // from their system type and, when that type has no key, look the type up again from the model
    // by name.
    boolean isProtected = this.getSystem().getConfig().isProtected();
    if (isProtected) {
      lic = this.getSystem().getConfig().getLicense2RunConfig();
    } else {
      SystemType system = this.getSystem().getType();
      if (system.getLicenseKeyValue() == null) {
        system = Services.getModel().getSysType(this.getSystem().getType().getName(), "");
      }

      // When neither type has a key value, the check fails before any feature lookup.
      if (system.getLicenseKeyValue() == null) {
        myLogger.warning("Licensekey not found for " + lic);
        throw new LicenseException("Cannot provision/start " + this.getSystem().getName()
            + " because license does not exist");
      }
      lic = system.getLicenseKeyValue().getFeatureName();
    }

    // The feature name is resolved to a key value through Services; a missing key also fails the
    // check.
    LicenseKeyValue lkey = Services.getLicenceKeyValue(lic);
    if (lkey != null) {
      // A validity of 102 rejects the start. With no reason set, the message shows the expiry date
      // and the result-code text; otherwise the reason is quoted.
      if (lkey.getValid() == 102) {
        if (lkey.getReason() == null)
          throw new LicenseException("Cannot provision/start " + this.getName() + " because license key item ["
              + lkey.getExpiryDate() + "] has problem i.e. "
              + SentinelLicenseManager.showLicenseMessage(lkey.getResultCode()));
        else
          throw new LicenseException(
              "Cannot provision/start " + this.getSystem().getName() + " because " + lkey.getReason());
      }
    } else {
      myLogger.warning("Licensekey not found for " + lic);
      throw new LicenseException("Cannot provision/start " + this.getSystem().getName()
          + " because license does not exist");
    }
  }

  @Override
  public boolean isTraceEnabled() {
    return traceEnabled;
  }

  @Override
  public void setTraceEnabled(boolean traceEnabled) {
    this.traceEnabled = traceEnabled;
  }

  /**
   * Returns the PM counter definitions of this activity. Not supported by default.
   * 
   * @return all counters
   */
  @Override
  public Map<String, String[]> getCounterDefinitionForPM() {
    // Subclasses that report PM counters must override this, because the default always throws.
    throw new UnsupportedOperationException();
  }

  public final void warning(Object... message) {
    log(Level.WARNING, message);
  }

  public final void warning(SubComponent subComponent, Object... message) {
    log(subComponent, Level.WARNING, message);
  }

  public final boolean warning() {
    return isLoggable(Level.WARNING);
  }

  /**
   * Builds one message from the parts. A leading Transaction or MasterTransaction becomes an
   * id-string prefix, a trailing Throwable is passed to the logger instead of being appended, and
   * every other part is appended in its string form. For example, (tx, "failed: ", ex) logs the id
   * of tx followed by "failed: ", with ex attached. Nothing is built when parts is null or empty,
   * or when the level is off.
   */
  private void log(Level level, Object... parts) {
    Logger logger = this.getLogger();

    if (parts != null && parts.length > 0 && logger.isLoggable(level)) {
      StringBuilder bob;
      Throwable e = null;
      int start = 0;
      if (parts[0] instanceof Transaction) {
        bob = new StringBuilder(TracingUtil.makeIdStr((Transaction) parts[0]));
        start = 1;
      } else if (parts[0] instanceof MasterTransaction) {
        bob = new StringBuilder(TracingUtil.makeIdStr((MasterTransaction) parts[0]));
        start = 1;
      } else {
        bob = new StringBuilder();
      }
      for (int i = start; i < parts.length; i++) {
        // Only the last part is treated as an exception; a Throwable anywhere else is appended as
        // text.
        if ((i == (parts.length - 1)) && parts[i] instanceof Throwable) {
          e = (Throwable) parts[i];
        } else {
          bob.append(parts[i]);
        }

      }
      if (e != null) {
        logger.log(level, bob.toString(), e);
      } else {
        logger.log(level, bob.toString());
      }
    }
  }

  private void log(SubComponent subComponent, Level level, Object... parts) {
    // Same message assembly as log(Level, ...), but through the logger of the given subcomponent,
    // which is created on demand.
    Logger logger = this.getLogger(subComponent);

    if (parts != null && parts.length > 0 && logger.isLoggable(level)) {
      StringBuilder bob;
      Throwable e = null;
      int start = 0;
      if (parts[0] instanceof Transaction) {
        bob = new StringBuilder(TracingUtil.makeIdStr((Transaction) parts[0]));
        start = 1;
      } else if (parts[0] instanceof MasterTransaction) {
        bob = new StringBuilder(TracingUtil.makeIdStr((MasterTransaction) parts[0]));
        start = 1;
      } else {
        bob = new StringBuilder();
      }
      for (int i = start; i < parts.length; i++) {
        if ((i == (parts.length - 1)) && parts[i] instanceof Throwable) {
          e = (Throwable) parts[i];
        } else {
          bob.append(parts[i]);
        }

      }
      if (e != null) {
        logger.log(level, bob.toString(), e);
      } else {
        logger.log(level, bob.toString());
      }
    }
  }

  public final void info(Object... message) {
    log(Level.INFO, message);
  }

  public final void info(SubComponent subComponent, Object... message) {
    log(subComponent, Level.INFO, message);
  }

  public final boolean info() {
    return isLoggable(Level.INFO);
  }

  public final void severe(Object... message) {
    // severe is an alias for error and logs at SEVERE.
    error(message);
  }

  public final void error(Object... message) {
    log(Level.SEVERE, message);
  }

  public final void error(SubComponent subComponent, Object... message) {
    log(subComponent, Level.SEVERE, message);
  }

  public final boolean error() {
    return isLoggable(Level.SEVERE);
  }

  public final boolean isLoggable(Level level) {
    // Checks only the main logger field, so it is false before the logger exists and never
    // consults subcomponent loggers.
    return myLogger != null && myLogger.isLoggable(level);
  }

  public final void debug(Object... message) {
    // debug maps to FINER, so debug() and finer() answer alike.
    finer(message);
  }

  public final boolean debug() {
    return isLoggable(Level.FINER);
  }

  public final boolean all() {
    return isLoggable(Level.ALL);
  }

  public final boolean finest() {
    return isLoggable(Level.FINEST);
  }

  public final void finest(SubComponent subComponent, Object... objects) {
    log(subComponent, Level.FINEST, objects);
  }

  public final void finest(Object... objects) {
    log(Level.FINEST, objects);
  }

  public final boolean finer() {
    return isLoggable(Level.FINER);
  }

  public final void finer(Object... objects) {
    log(Level.FINER, objects);
  }

  public final void finer(SubComponent subComponent, Object... objects) {
    log(subComponent, Level.FINER, objects);
  }

  public final boolean fine() {
    return isLoggable(Level.FINE);
  }

  public final void fine(Object... objects) {
    log(Level.FINE, objects);
  }

  public final void fine(SubComponent subComponent, Object... objects) {
    log(subComponent, Level.FINE, objects);
  }

  /**
   * Swap one BaseSystem endpoint for another.
   * 
   * @param oldBase the subsytem to disconnect
   * @param newBase the subsytem to connect
   * @return boolean true if there was any changes to the activity connections
   */
  @Override
  public boolean swapActivity(BaseSystem oldBase, BaseSystem newBase) throws ConnectionException {
    boolean madeSwap = false;
    // Compares by identity and replaces every matching slot, moving the system's out stream from
    // oldBase to newBase each time.
    for (int i = 0; i < outSystems.length; ++i) {
      BaseSystem outSystem = outSystems[i];
      if (outSystem == oldBase) {
        sys.getSettings().removeOutStream(oldBase);
        outSystems[i] = newBase;
        sys.getSettings().connectOutStream(newBase);
        madeSwap = true;
      }
    }
    return madeSwap;
  }

  /**
   * @return the trigger identifier of the activity, in the form collectionId/configName/shortName/
   */
  @Override
  public final String getTriggerIdentifer() {
    // For example, collection id 7, config Cfg and system S give 7/Cfg/S/, with a trailing slash.
    StringBuilder sb = new StringBuilder();
    sb.append(getActivity().getSystem().getConfig().getCollectionID()).append("/");
    sb.append(getActivity().getSystem().getConfig().getName()).append("/");
    sb.append(getShortName()).append("/");
    return sb.toString();
  }

  @Override
  public void transactionSuspended() {}

  @Override
  public void transactionResumed() {}

  /**
   * Cache of raw subcomponent loggers, created on first use; no method here removes entries.
   */
  private Map<SubComponent, Logger> subcomponentLoggers;

  public Logger getLogger(SubComponent subComponent) {
    Logger logger = null;
    // The first call only creates the map, so the lookup is skipped and the logger is created
    // below. A cached logger is wrapped in a fresh MyLogger on each call.
    if (null == subcomponentLoggers) {
      subcomponentLoggers = new HashMap<>();
    } else if (null != (logger = subcomponentLoggers.get(subComponent))) {
      MyLogger myLogger = new MyLogger(logger);
      return myLogger;
    }

    final BaseSystem system = getSystem();
    // The name extends the activity logger name with .<componentName>.
    logger =
        LoggerFactory.createLogger("business".concat(".")
            .concat(system.getConfig().getConfigRevId().getSystemQualifiedName()).concat(".").concat(system.getName())
            .concat(".").concat(subComponent.getComponentName()));

    subcomponentLoggers.put(subComponent, logger);

    MyLogger myLogger = new MyLogger(logger);

    return myLogger;
  }

  public final boolean isLoggable(Level level, SubComponent subComponent) {
    // Creates and caches the subcomponent logger if needed before the level is checked.
    Logger logger = getLogger(subComponent);
    return null != logger && logger.isLoggable(level);
  }

  public final boolean fine(SubComponent subComponent) {
    return isLoggable(Level.FINE, subComponent);
  }

  public final boolean finer(SubComponent subComponent) {
    return isLoggable(Level.FINER, subComponent);
  }

  public final boolean finest(SubComponent subComponent) {
    return isLoggable(Level.FINEST, subComponent);
  }

  public final boolean all(SubComponent subComponent) {
    return isLoggable(Level.ALL, subComponent);
  }

  public final boolean severe(SubComponent subComponent) {
    return isLoggable(Level.SEVERE, subComponent);
  }

  public final boolean info(SubComponent subComponent) {
    return isLoggable(Level.INFO, subComponent);
  }

  public final boolean warning(SubComponent subComponent) {
    return isLoggable(Level.WARNING, subComponent);
  }

}
