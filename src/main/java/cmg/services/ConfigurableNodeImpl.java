/*
 * Keeps the configurations assigned to this server node, the activities built from their systems,
 * and a record on disk of their states. At boot, localInitialize loads the state ini file and a
 * serialized context map, reconciles them into the shared configurations map, and builds
 * activities. It then schedules a one-shot job that relaunches the configurations marked started,
 * using a fixed thread pool. Manager commands later provision, start, drain, stop, replace and
 * remove configurations. Start, stop, provisioning and removal call persistState so the ini file
 * and the context file follow the map. Scheduled tasks also watch activities, memory, disk and the
 * node license grace period.
 */
package cmg.services;

import cmg.communicationmanager.controller.CommunicationManager;
import cmg.communicationmanager.controller.ManagerResponseHandler;
import cmg.component.ComponentLoader;
import cmg.connectionpool.ConnectionPoolManager;
import cmg.logging.filters.TraceFilter;
import cmg.logging.filters.TransactionLogFilter;
import cmg.logging.formatters.TransactionFormatter;
import cmg.runtime.congestion.controller.TrafficController;
import cmg.runtime.engine.RuntimeActivityChangedHandle;
import cmg.runtime.engine.RuntimeEngine;
import cmg.runtime.engine.activity.AbstractDistributorActivity;
import cmg.runtime.engine.activity.ActivitySetupException;
import cmg.runtime.engine.activity.ControllableActivity;
import cmg.runtime.engine.transaction.TransactionHandler;
import cmg.services.at.ActivityTester;
import cmg.services.at.ActivityTesterResult;
import cmg.services.compiler.java.CompilerException;
import cmg.services.config.ActivityTesterConfiguration;
import cmg.services.config.diff.DiffDataCollection;
import cmg.services.config.replace.ConfigRestart;
import cmg.services.counter.Counter;
import cmg.services.counter.CounterHandler;
import cmg.services.counter.GranularCounterHandler;
import cmg.services.counter.PricingParameterCounterHandler;
import cmg.services.counter.RuntimeStatisticsEvent;
import cmg.services.drainer.Condition;
import cmg.services.drainer.CounterCondition;
import cmg.services.drainer.Drainer;
import cmg.services.drainer.Operation;
import cmg.services.events.GuiMessage;
import cmg.services.events.JobStopEvent;
import cmg.services.events.PoolStateChanged;
import cmg.services.performance.MeterStatisticsHolder;
import cmg.services.performance.ServerHeartbeat;
import cmg.services.performancemonitor.PerformanceMonitorController;
import cmg.services.performancemonitor.PerformanceMonitorControllerImpl;
import cmg.services.reporting.ReportingDataGenerator;
import cmg.services.statistics.StatisticLogDataGenerator;
import cmg.services.tlsresource.TlsCertPath;
import cmg.services.trace.TraceCollection;
import cmg.services.tracer.common.FilterSettings;
import cmg.util.CriticalScheduler;
import cmg.util.SchedulableTask;
import cmg.util.Scheduler;

import com.ericsson.cm.common.annotations.RunTimeReconfigType;
import com.ericsson.cm.common.authorisation.license.LicenseKeyValue;
import com.ericsson.cm.common.configurationmanagement.command.ReplaceWithCommand;
import com.ericsson.cm.common.configurationmanagement.event.ServerConfigurationStateChanged;
import com.ericsson.cm.common.configurationmanagement.exception.ActivityTesterException;
import com.ericsson.cm.common.configurationmanagement.javabeans.ConfigRevId;
import com.ericsson.cm.common.configurationmanagement.javabeans.online.ConfigId;
import com.ericsson.cm.common.configurationmanagement.javabeans.online.Configuration;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.ActivityProfile;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.BaseSystem;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.ConnectionException;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.IllegalConfigurationException;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.Node;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.NodeConfiguration;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.PoolProfile;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.Profile;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.RuntimeIniValues;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.ServiceNotAvailableException;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.SetPropertyValueException;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.congestion.controller.TTConfigurationContext;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.congestion.event.CongestionLevelChangeEvent;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.congestion.event.TriggerLevelUpdateEvent;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.congestion.model.CongestionModelWrapper;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.model.Model;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.model.SystemType;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.runtime.engine.RuntimeEngineInterface;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.runtimeprofile.RuntimeProfileChangedException;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.ccn.DiameterMapEventProfile;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.commonpools.databasepool.DatabasePoolProfile;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.commonpools.lookuppool.LookupPoolProfile;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.container.profiles.PersistentContainerProfile;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.database.profiles.DatabaseDistributorProfile;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.diameterscap.profiles.SCAPDiameterActivityProfile;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.diameterscap.profiles.SCAPDiameterPoolProfile;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.ere.EREPoolProfile;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.ere.EreLibProfile;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.http.backend.profiles.HttpBackendProfile;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.http.backend.profiles.HttpConnectionPoolProfile;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.lookups.databaselookup.profiles.DatabaseLookupProfile;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.lookups.lookup.LookUpProfile;
import com.ericsson.cm.common.configurationmanagement.revision.ConfigurationStateException;
import com.ericsson.cm.common.configurationmanagement.state.ConfigState;
import com.ericsson.cm.common.constant.ConfigType;
import com.ericsson.cm.common.constant.MMErrorCode;
import com.ericsson.cm.common.exception.MMException;
import com.ericsson.cm.common.faultmanagement.notification.NotificationId;
import com.ericsson.cm.common.logging.LoggerFactory;
import com.ericsson.cm.common.logging.profiles.LoggerProfile;
import com.ericsson.cm.common.logging.profiles.ServerLogFileProfile;
import com.ericsson.cm.common.messagingframework.javabeans.MM_Message;
import com.ericsson.cm.common.messagingframework.javabeans.Message;
import com.ericsson.cm.common.messagingframework.javabeans.MessageFactory;
import com.ericsson.cm.common.messagingframework.javabeans.MessageStatus;
import com.ericsson.cm.common.performancemonitor.MonitoringProgramVO;
import com.ericsson.cm.common.servermanagement.commands.TracerInfoAtServerBootCommand;
import com.ericsson.cm.common.servermanagement.event.ConfigReplaceWithProgressEvent;
import com.ericsson.cm.common.util.IniFile;
import com.ericsson.cm.common.util.MapWrap;
import com.ericsson.cm.common.util.PermissionException;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.rmi.RemoteException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Server node that holds assigned configurations, their activities and the persisted record of
 * their states; instances come only from getInstance, because the constructor is private.
 */
public final class ConfigurableNodeImpl extends NodeImpl implements ConfigurableNode {

	/**
	 * Identifier made of the configuration id's string form, a slash and the system name.
	 */
	static class ActivityId {

		private final String name;

		ActivityId(BaseSystem sys) {
			this.name = sys.getConfig().getConfigId() + "/" + sys.getName();
		}

		public String getName() {
			return this.name;
		}
	}

	/**
	 * Activities of every configuration on this node, keyed by activity name, so a new activity
	 * with an existing name replaces the old one. Reads and writes synchronize on this map itself,
	 * and getActivities() hands out an array snapshot so callers can iterate without holding the
	 * lock.
	 */
	private final Map<String, Activity> activities = new HashMap<String, Activity>();

	private ServerHeartbeat heartbeater;

	/**
	 * Static and backed by a ConcurrentHashMap, so it is shared by every instance in the JVM and
	 * can be iterated by scheduled tasks while synchronized methods add or remove entries.
	 */
	public static final MapWrap<ConfigId, Configuration> configurations = new MapWrap<ConfigId, Configuration>(
			new ConcurrentHashMap<ConfigId, Configuration>());

	/**
	 * Monitoring programs keyed by server instance id; static, so shared across instances.
	 */
	private static final Hashtable<String, MonitoringProgramVO> perfMonitors = new Hashtable<String, MonitoringProgramVO>();

	/**
	 * Set to true by JobStarter once it has queued the relaunch of the configurations whose state
	 * is started.
	 */
	boolean isInitialized = false;

	/**
	 * The disk watch task, only created on Unix like operating systems.
	 */
	private WatchDiskTask watchDiskTask = null;

	public WatchDiskTask getWatchDiskTask() {
		return watchDiskTask;
	}

	public void setWatchDiskTask(WatchDiskTask watchDiskTask) {
		this.watchDiskTask = watchDiskTask;
	}

	public WatchMemoryTask getWatchMemoryTask() {
		return watchMemoryTask;
	}

	public void setWatchMemoryTask(WatchMemoryTask watchMemoryTask) {
		this.watchMemoryTask = watchMemoryTask;
	}

	private WatchMemoryTask watchMemoryTask = null;

	/**
	 * The variable defined as reference to the
	 * PerformanceMonitorControllerImpl Instance.
	 */
	private PerformanceMonitorControllerImpl pMC;

	private static final String EXTENSION_DAT = ".dat";

	private static final String PERFORMANCE_MONITOR_STRING = "Performance Monitor ";

	/**
	 * Lock held by createActivity so that building an activity and registering it are not
	 * interleaved with another creation; the activities map has its own separate lock.
	 */
	private final Object synchObject = new Object();

	/**
	 * Drainers keyed by the Configuration object: drain adds or reuses one, start cancels a
	 * running one, and stop removes it.
	 */
	private final MapWrap<Configuration, Drainer> configurationDrainers = new MapWrap<Configuration, Drainer>(new HashMap<Configuration, Drainer>());

	/**
	 * Seconds between WatchActivitiesTask runs after its first one; 5 gives a 5000 ms interval.
	 */
	int monitoringPeriod = 5;

	/**
	 * This variable holds the Node Licence value when it is changed.
	 */
	private LicenseKeyValue nodeLicenceKeyValue = null;

	/**
	 * This variable holds the scheduled GCController created at start up of
	 * the Node when the SGC system properties are set.
	 *
	 */
	private ScheduledGCController gcController;

	/**
	 * Serializable values written as a whole to the server .dat file by saveContextMap. It holds
	 * the last manager contact time under 'mgrcont' and the configuration map under
	 * 'configurations'. loadPersistentData replaces it with the deserialized map.
	 */
	Map<String, Serializable> contextMap = new HashMap<String, Serializable>();

	/**
	 * Persisted state per configuration revision, read from the CONFIGURATION_STATE subject of the
	 * state ini file; a value with the 16 bit set makes synchronizeConfigurations mark that
	 * configuration started.
	 */
	private MapWrap<ConfigRevId, Long> configStateMap = new MapWrap<ConfigRevId, Long>(
			new HashMap<ConfigRevId, Long>());

	private static final String CONFIGURATION_STATE_SUBJECT = "CONFIGURATION_STATE";

	private static final String CONTEXT_KEY_LAST_CONTACT_WITH_MANAGER = "mgrcont";

	private static final String CONTEXT_KEY_CONFIGURATIONS = "configurations";

	/**
	 * System property that overrides the size of the activity launch pool; a non-numeric value
	 * leaves the default of 50.
	 */
	private static final String CONFIGURATION_THREADPOOL_FLAG = "cmg.configuration.start.threadpool";

	private GlobalTransactionManager globalTransactionManager = new GlobalTransactionManagerImpl();

    private static ConfigurableNode configNode;
    /**
     * Fixed pool created in localInitialize and shared by JobStarter, StartJob, startConfiguration
     * and the activity tester; it stays null until localInitialize has run.
     */
    private ExecutorService myActivityLaunchThreadPool;
	/**
	 * Per configuration, the map from each newly started system back to the system it replaced.
	 * replaceActivitiy writes it, and it is passed back to replaceActivitiy to undo a runtime
	 * replace.
	 */
	private MapWrap<ConfigId, HashMap<BaseSystem,BaseSystem>> rollbackActivities =
        new MapWrap<ConfigId, HashMap<BaseSystem,BaseSystem>>(new HashMap<ConfigId, HashMap<BaseSystem,BaseSystem>>());
    private StatisticLogDataGenerator performanceStatisticsDataGenerator;
	private ReportingDataGenerator reportingDataGenerator;
	private PricingParameterCounterHandler pricingParameterCounterHandler;

    /**
     * Registers a second heartbeat, already marked stopping, as a JVM shutdown hook so it runs
     * when the process exits. It then starts the main heartbeat thread and marks it running. The
     * hook carries the node name while the running heartbeat carries the node identifier.
     */
    private void startHeartbeat() {
		ServerHeartbeat shutdownBeat = new ServerHeartbeat(
				"ISP-ServerHeartBeat/ShutdownHook");
		shutdownBeat.setServerName(getName());
		shutdownBeat.setStopping();
		Runtime.getRuntime().addShutdownHook(shutdownBeat);
		heartbeater = new ServerHeartbeat("ISP-ServerHeartBeat");
		heartbeater.setServerName(getIdentifier());
		heartbeater.setStarting();
		heartbeater.start();
		heartbeater.setRunning();
		System.out.println("Heartbeat started Successfully");
	}

	/**
	 * CounterHandler.getInstance() is called before the pricing handler is built, and its result
	 * is discarded.
	 */
	private ConfigurableNodeImpl() throws UnknownHostException {
		super();
        CounterHandler.getInstance();
        this.pricingParameterCounterHandler = new PricingParameterCounterHandler(getIdentifier(), getLogger());
    }

	/**
	 * Lazily creates the single node. When the constructor throws UnknownHostException the
	 * exception is dropped and null is returned, so the next call tries again.
	 */
	public static ConfigurableNode getInstance() {
		if(null == configNode) {
			try {
				configNode = new ConfigurableNodeImpl();
			} catch (UnknownHostException e) {
			 	// ignored
			}
		}
		return configNode;
	}

	/*
	 * Start a basic service. Set up anything that must be initiated befor
	 * entering a normal state. E.g., start listeners, load data from the
	 * well-known and private context, register managed objects, and
	 * initialize/recover a committed life cycle state.
	 */
	@Override
	public boolean localInitialize() throws ServiceNotAvailableException {

		// A profile validation failure is logged and startup continues with the settings as they
		// are.
		try {
			validateSystemSettings();
			System.out.println(System.getProperty("cmg.component.name") + " properties successfully validated");
		} catch (IllegalConfigurationException e) {
			getLogger().log(Level.SEVERE,
					"Validation of Server properties failed, some settings may be lost.", e);
		}

		// Logging is configured before the rest of startup in this order: the logger profile, then
		// the server log files, then the saved logger levels, then the transaction logger with its
		// formatter.
		LoggerFactory logFactory = LoggerFactory.getLoggerFactory();
		logFactory
				.setLoggerProfile(config
						.getProfile(LoggerProfile.class));

		logFactory
				.setupServerLogs(config
						.getProfile(ServerLogFileProfile.class));
		LoggerFactory.saveLoggers(config
				.getProfile(LoggerProfile.class));
		logFactory
				.setupTransactionLogger(
						config
								.getProfile(ServerLogFileProfile.class),
						new TransactionFormatter());
		getLogger().info(
				"All loggers initiated");

		// Order matters here. loadPersistentData fills configStateMap and contextMap, then
		// synchronizeConfigurations reconciles them into the configurations map. Only after that
		// does initContextRelated build activities for the configurations that survived.
		loadPersistentData();

		synchronizeConfigurations();
		initContextRelated();

		startHeartbeat();

		// Captured before the rest of startup and returned at the end as the caller's indication
		// of whether the manager was reachable.
		boolean isManagerConnected = Services.isManagerStarted();

		// PM service on server.
		pMC = PerformanceMonitorControllerImpl.getInstance();
		Thread t = new Thread(pMC, "PerformanceMonitor");
		t.start();

		TlsCertPath.checkPath();
		// Default launch pool size. For example, -Dcmg.configuration.start.threadpool=10 gives a
		// pool of 10 threads, while a value such as 'ten' logs a warning and keeps 50.
		int threadPoolSize = 50;
		if (System
				.getProperty(CONFIGURATION_THREADPOOL_FLAG) != null){
			try{
			threadPoolSize = Integer.valueOf(System
					.getProperty(CONFIGURATION_THREADPOOL_FLAG));
			}catch(NumberFormatException e){
				getLogger().log(Level.WARNING,
						"Value for Configuration.Start.ThreadPool was not a number. Using default value 50.",e);
			}
		}

		myActivityLaunchThreadPool = Executors.newFixedThreadPool(threadPoolSize);
		// JobStarter relaunches the configurations marked started on this pool, so it is added
		// only after the pool exists and the configurations map has been reconciled.
		CriticalScheduler.add(new JobStarter(myActivityLaunchThreadPool));

		watchMemoryTask = new WatchMemoryTask(this,config);
		CriticalScheduler.add(watchMemoryTask);

		// Add a Watch Disk Task only on Unix, HP-UX, SunOS or Linux.
		final String OS = System.getProperty("os.name").toLowerCase();
		// Matching is by substring of the lowercased os.name, so 'Linux' and 'SunOS' both match.
		if(OS.indexOf("unix") > -1 || OS.indexOf("hp-ux") > -1 || OS.indexOf("sunos") > -1 || OS.indexOf("linux") > -1) {
			watchDiskTask = new WatchDiskTask(this,config);
			CriticalScheduler.add(watchDiskTask);
		}
	    // LkeyReader enforces the node license expiry and the limit on days without manager
	    // contact.
	    Scheduler.add(new LkeyReader(), true);

		// The scheduled GC controller is created only when all three SGC properties are present;
		// if any one is missing, gcController stays null.
		if ((System.getProperty("SGCdayHour") != null)&& (System.getProperty("SGCtpsValue") != null)
				&& (System.getProperty("SGCconfigName") != null)) {

			gcController = new ScheduledGCController(getLogger());
		}

		ComponentLoader loader = new ComponentLoader();
		loader.startup();
		
		//Creation of PerformanceStatisticsDataGenerator class initialized
		performanceStatisticsDataGenerator = new StatisticLogDataGenerator(this);
		
		reportingDataGenerator = new ReportingDataGenerator(this);
		
		// WatchActivitiesTask first runs about 50 seconds after its creation and then every
		// monitoringPeriod seconds.
		Scheduler.add(new WatchActivitiesTask());
        return isManagerConnected;
	}

	/**
	 * Returns the state of each configuration on this server.
	 */
	@Override
	public Map<ConfigRevId, ConfigState> getLatestConfigurationStateOnServer() {
		// Builds a fresh map from the live configurations on every call, so later changes to the
		// node do not show in a map already returned.
		Map<ConfigRevId, ConfigState> configStateMap = new HashMap<ConfigRevId, ConfigState>();
		for (Configuration config : configurations.values()) {
			configStateMap.put(config.getConfigRevId(), config.getState());
		}
		return configStateMap;
	}

	/**
	 * Perform the operations needed to ensure that the node is registered with
	 * the service router
	 */
	@Override
	protected void localRegister() throws ServiceNotAvailableException {
		// A connection loss recorded through setConnectionLost is reported as ceased when
		// registration runs again. The flag is then cleared, so the notice goes out once per loss.
		if (connectionLost) {
			Services.notify(NotificationId.MANAGER_CONTACT_FAILED_CEASE);
			connectionLost = false;
		}
		try {
			Services.register(ConfigurableNodeImplMonitor.getInstance(this),
					new ConfigurableNodeImplFilter(), true);
		} catch (Exception e) {
			getLogger().log(Level.SEVERE,
					"Config Monitor could not be registered", e);
			// If the configuration monitor cannot be registered, the JVM exits with status 1.
			System.exit(1);
		}

	}

	/**
	 * Stop any listeners and monitors, and de-cache data that is of no interest
	 * any longer (e.g., config names, associations, and state).
	 */
	@Override
	protected void localCleanup() {
		// Passes true for server termination, so stop() leaves the state file as it was before
		// shutdown.
		stopAll(true);
		getPricingParameterCounterHandler().cleanUp();
	}

	@Override
	public NodeConfiguration getSystemSettings() {
		// Tree String is updated to provide the values cached.
		LoggerFactory.updateTreeString(getCollectionConfigName());
		getLogger().info(
				"Returning NodeConfiguration from Server Node.");
		return config;
	}

	@Override
	protected NodeConfiguration getNodeConfiguration()
			throws ServiceNotAvailableException, Exception {
		return new NodeConfiguration(Model.read(), 6, this);
	}

	/**
	 * Records the manager contact time when the manager is up, then builds activities and a
	 * transaction logger for each configuration. A configuration that fails is dropped from both
	 * the configurations map and configStateMap. Removal goes through the iterator, so the loop
	 * carries on over the remaining entries.
	 */
	private void initContextRelated() throws ServiceNotAvailableException{
		if (Services.isManagerStarted()) {
			saveContextMap(CONTEXT_KEY_LAST_CONTACT_WITH_MANAGER, new Date()
					.getTime());
		}

		Iterator<Entry<ConfigId, Configuration>> itr = configurations
				.entrySet().iterator();

		while (itr.hasNext()) {
			Entry<ConfigId, Configuration> entry = itr.next();
			try {
				// This will create the activities.
				createActivities(entry.getValue());
				LoggerFactory.createLogger("transaction." + entry.getValue().getConfigRevId().getSystemQualifiedName());
			} catch (Exception e) {
				itr.remove();
				configStateMap.remove(entry.getValue().getConfigRevId());
				getLogger().log(Level.SEVERE,
						"Failed to initialize '" + entry.getKey()
								+ "'", e);
			}
		}
	}

	/**
	 * The configurations from the persisted context are synchronized with the
	 * configuration states read from the ini file. This method should be
	 * called only during boot start.
	 */

	private void synchronizeConfigurations() {
		// The context copy of the configurations is merged first; configStateMap then decides
		// which entries survive and which are marked started.
		if (contextMap.containsKey(CONTEXT_KEY_CONFIGURATIONS)) {
			configurations.putAll(getConfigurationsFromContext());
		}
		for (ConfigRevId config : configStateMap.keySet()) {
			if(configurations.containsKey(config.getConfigId())){
				// Bit test. For example, a stored 24 has the 16 bit set and marks the
				// configuration started, while a stored 8 does not.
				if ((configStateMap.get(config) & 16L) == 16L) {
					configurations.get(config.getConfigId()).getState().setStarted();
				}
				continue;
			}
			// Any exception while handling a revision that is not in the map is logged with the
			// manual-assignment message, and the loop continues with the next revision.
			try {
				setConfiguration(config);
				if ((configStateMap.get(config) & 16L) == 16L) {
					configurations.get(config.getConfigId()).getState().setStarted();
				}
			} catch (Exception e) {
				getLogger().log(
						Level.SEVERE,
						"This Server was unable to get the configuration data from the Manager."
								+ " Configurations will have to be assigned manually.",
						e);
			}

		}

		// Second pass: any configuration in the map whose id matches no ConfigRevId in
		// configStateMap is collected and removed afterwards, rather than inside the keySet loop.
		// found is reset after each configuration.
		List<ConfigId> configsToRemove = new ArrayList<ConfigId>();
		boolean found = false;
		// Remove the configuration that has been removed when the Manager was
		// down.
		for (ConfigId configurationId : configurations.keySet()) {
			for (ConfigRevId confid : configStateMap.keySet()) {
				if (confid.getConfigId().equals(configurationId)) {
					found = true;
					break;
				}
			}
			if(!found){
				configsToRemove.add(configurationId);
			}
			found = false;
		}

		for (ConfigId configName : configsToRemove) {
			configurations.remove((configName));
		}
		// Commit the current Configurations to context.
		contextMap.put(CONTEXT_KEY_CONFIGURATIONS, (Serializable) configurations
				.getMap());
		persistState();
		writeConfigStates();
	}

	/** Currently does nothing. */
	private void setConfiguration(ConfigRevId config) {

	}

	/**
	 * Handles a stored map whose keys are strings. Only the first entry's key type is checked;
	 * after that, every key is parsed as the integer configuration id. A ConfigId is then rebuilt
	 * from the configuration's own name, collection, service and position fields. An empty map, or
	 * a map with ConfigId keys, is returned as stored.
	 */
	private Map<ConfigId, Configuration> getConfigurationsFromContext() {
		Map<Object, Object> map = (Map<Object, Object>) contextMap
				.get(CONTEXT_KEY_CONFIGURATIONS);
		Set<Entry<Object, Object>> entries = map.entrySet();
		if (entries. size() > 0) {
			Entry<Object, Object> obj = entries.iterator().next();
			if (obj. getKey() instanceof String) {
				Map<ConfigId, Configuration> m = new HashMap<ConfigId, Configuration>();
				for (Entry<Object, Object> entry : entries) {
					Configuration configuration = (Configuration) entry
							.getValue();
					ConfigId configId = new ConfigId(Integer
							.parseInt(entry.getKey().toString()),
							configuration.getName(), configuration
									.getCollectionID(), configuration
									.getCollectionName(), configuration
									.getServiceId(), configuration
									.getServiceName(), configuration
									.getServiceCollectionId(), configuration
									.getServiceCollectionName(), configuration
									.getPositionInService());

					m.put(configId, configuration);
				}
				return m;
			}
		}
		return (Map<ConfigId, Configuration>) contextMap
				.get(CONTEXT_KEY_CONFIGURATIONS);
	}

	/**
	 * A null config id or a revision below 1 is rejected with IllegalArgumentException. An id not
	 * in the configurations map is rejected with IllegalConfigurationException. A started
	 * configuration gets the changes applied live; any other configuration is rebuilt from its
	 * systems and left stopped.
	 */
	@Override
	public final synchronized boolean updateConfiguration(
			RuntimeIniValues aBunchOfChanges, Message message)
			throws IllegalConfigurationException, ServiceNotAvailableException,
			PermissionException, RuntimeProfileChangedException {
		ConfigRevId revId = aBunchOfChanges.getConfigRevId();
		ConfigId configId = revId.getConfigId();
		if (configId == null) {
			throw new IllegalArgumentException(
					"The Configuration must have a name.");

		}
		int revision = revId.getRevision();
		if (revision < 1) {
			throw new IllegalArgumentException(
					"The Configuration must have a revision greater then zero, revision is "
							+ revision);
		}
		Configuration conf = configurations.get(configId);
		if (null == conf) {
			throw new IllegalConfigurationException("Configuration "
					+ configId + " is not assigned to this node");
		}
		ConfigState theState = null;
		theState = conf.getState();

		// On the live path, RuntimeProfileChangedException passes through unchanged so callers can
		// tell it apart; other failures are logged and wrapped.
		if (null != theState && theState.isStarted()) {
			try {
				RuntimeActivityChangedHandle theChanger = new RuntimeActivityChangedHandle(getLogger());
				theChanger.applyChanges(conf, aBunchOfChanges, message);
			}catch(RuntimeProfileChangedException e){
				throw e;
			}
			catch (Exception e) {
				getLogger().log(Level.SEVERE,
						"Failed to apply runtime modifications", e);
				throw new IllegalConfigurationException("Failed to apply runtime modifications", e);
			}
			// Traffic control is reloaded only when loadCongestionModel reports that the change
			// set affected the congestion model. A failure here is logged and does not fail the
			// update.
			try {
				if (conf.loadCongestionModel(aBunchOfChanges)) {
					sendProgressStatusForRuntimeReplaceToGui("Reload Traffic Controller...", message);
					conf.getTrafficController().reload(
							new TTConfigurationContext(conf.getCongestionModel()));
					sendProgressStatusForRuntimeReplaceToGui("done.\n", message);
				}
			} catch (Exception e) {
				getLogger().log(Level.SEVERE,
						"Failed to update traffic control", e);
			}
		} else {
			if (conf == null) {
				throw new IllegalConfigurationException("Configuration "
						+ revId + " doesn't exist");
			}

			// On the stopped path, activities are removed and rebuilt from the changed
			// configuration, the map entry is put back, and the stopped state is persisted.
			removeActivities(revId.getConfigId());
			createActivities(conf);
			configurations.remove(configId);
			configurations.put(configId, conf);
			conf.getState().setStopped();
			persistState();
		}
		// getLogger is called on each ActivityImpl only for its side effect, and the returned
		// logger is discarded. The logger tree string is then refreshed from the current
		// configuration and system names.
		for (Activity activity : getActivities(revId.getConfigId())) {
			if (activity instanceof ActivityImpl)
				((ActivityImpl)activity).getLogger();
		}
		updateTreeString(getCollectionConfigName());
		return true;
	}

	/**
	 * Maps each configuration id to a copy of the names of its systems.
	 */
	public Map<ConfigId, Set<String>> getConfigNames() {
		Map<ConfigId, Set<String>> names = new HashMap<ConfigId, Set<String>>();

		for (Configuration configuration : configurations.values()) {

			names.put(configuration.getConfigId(), new HashSet<String>(
					configuration.getSystems().keySet()));
		}
		return names;
	}
	/**
	 * Same as getConfigNames but keyed by the revision's system qualified name; this is the map
	 * passed to LoggerFactory.updateTreeString throughout this class.
	 */
	public Map<String, Set<String>> getCollectionConfigName() {
		Map<String, Set<String>> names = new HashMap<String, Set<String>>();

		for (Configuration configuration : configurations.values()) {

			names.put(configuration.getConfigRevId().getSystemQualifiedName(),
					new HashSet<String>(configuration.getSystems().keySet()));
		}
		return names;
	}
	/**
	 * Provisions a configuration, replacing any configuration already assigned under the same id.
	 * The old one goes through removeConfiguration first, so it is stopped and loses its counters
	 * and activities before the new systems get activities. The new configuration is set stopped,
	 * persisted and given a transaction logger. The method returns true or throws.
	 */
	@Override
	public final synchronized boolean setConfiguration(Configuration conf)
			throws IllegalConfigurationException {
		boolean setStatus = false;
		if (null == conf) {
			throw new IllegalConfigurationException(
					"Illegal argument. Cconfiguration is null.");

		}
		Configuration config = configurations
				.get(conf.getConfigId());

		if (config != null) {
			removeConfiguration(conf.getConfigId());
		}

		configurations.put(conf.getConfigId(), conf);
		createActivities(conf);
		conf.getState().setStopped();
		persistState();
		LoggerFactory.createLogger("transaction."+conf.getConfigRevId().getSystemQualifiedName());
		List<Activity> activities = getActivities(conf.getConfigId());
		for (Activity a : activities) {
			if(a instanceof ActivityImpl){
				((ActivityImpl)a).getLogger();
			}
		}
		updateTreeString(getCollectionConfigName());
		setStatus = true;
		return setStatus;
	}

	/**
	 * Tears down in order. The transaction log filter is disabled and the runtime engine removed
	 * from the factory before the try block. Then activities are deactivated, the configuration
	 * ceases, activities are dropped, and the entry is removed and marked unassigned. Finally
	 * state is persisted, counters are deleted and previous log levels are restored. An exception
	 * inside the try block is logged, not rethrown, and the steps after it are skipped.
	 */
	@Override
	public final synchronized void removeConfiguration(ConfigId configId)
			throws IllegalConfigurationException {

		Configuration conf = configurations.get(configId);
		if (conf == null) {
			throw new IllegalConfigurationException(configId
					+ " is not provisioned ");
		}
        disableFilterForTransactionLogging(conf.getName(), conf.getCollectionName());
		Services.getRuntimeEngineFactory().removeEngine(
				(RuntimeEngine) conf.getRuntimeEngine());
		try {
			forceStop(configId);
			conf.ceaseAll(true);
			removeActivities(configId);
			configurations.remove(configId);
			conf.getState().setUnassigned();
			persistState();
			getPricingParameterCounterHandler().configurationUnprovisioned(conf);
			CounterHandler.getInstance().deleteConfigCounters(configId);
			GranularCounterHandler.getInstance().deleteConfigCounters(configId);
            loadLastLoggingState(conf);
			
			//update tree string to reflect a configuration has been removed
			updateTreeString(getCollectionConfigName());
		} catch (Exception e) {
			getLogger().log(Level.SEVERE,
					"Could not remove configuration "
							+ conf.getDisplayName(), e);
		}
	}

	/**
	 * Activity tester variant of removeConfiguration: the same teardown, but without disabling the
	 * transaction log filter and without restoring previous log levels.
	 */
	public final synchronized void removeConfigurationForActivityTester(ConfigId configId)
			throws IllegalConfigurationException {

		Configuration conf = configurations.get(configId);
		if (conf == null) {
			throw new IllegalConfigurationException(configId + " is not provisioned ");
		}

		Services.getRuntimeEngineFactory().removeEngine((RuntimeEngine) conf.getRuntimeEngine());

		try {
			forceStop(configId);
			conf.ceaseAll(true);
			removeActivities(configId);
			configurations.remove(configId);
			conf.getState().setUnassigned();
			persistState();
			getPricingParameterCounterHandler().configurationUnprovisioned(conf);
			CounterHandler.getInstance().deleteConfigCounters(configId);
			GranularCounterHandler.getInstance().deleteConfigCounters(configId);

			//update tree string to reflect a configuration has been removed
			updateTreeString(getCollectionConfigName());
		} catch (Exception e) {
			getLogger().log(Level.SEVERE,
					"Could not remove configuration "
							+ conf.getDisplayName(), e);
		}    
	}

	/**
	 * Each matching activity is removed from the map of the node it reports, when that node is a
	 * ConfigurableNodeImpl. Failures are logged per activity, so one activity that throws does not
	 * stop the rest.
	 */
	private final void removeActivities(ConfigId configId) {
		List<Activity> lst = getActivities(configId);
		for (Activity a : lst) {
			try {
				if (configId.equals(a.belongsTo())) {
					if(a.getNode() instanceof ConfigurableNodeImpl)
					((ConfigurableNodeImpl)a.getNode()).removeActivity(a.getName());
				}
			} catch (Exception e) {
				getLogger().log(Level.WARNING,
						"Error while removing activities of " + configId
								+ " : " + e.getMessage(), e);
			}
		}
	}

	/**
	 * Unlike a plain map lookup, an unknown id raises IllegalConfigurationException instead of
	 * returning null.
	 */
	@Override
	public final Configuration getConfiguration(ConfigId configId)
			throws IllegalConfigurationException {
		Configuration configuration = configurations
				.get(configId);
		if (configuration == null) {
			throw new IllegalConfigurationException("Configuration "
					+ configId + " is unknown");
		}
		return configuration;
	}

	@Override
	public final Configuration[] getConfigurations() {
		Configuration[] conf = new Configuration[configurations.size()];
		configurations.values().toArray(conf);
		return conf;
	}

	/**
	 * Starts a configuration, or, if a drainer for it is still running, cancels the drain, marks
	 * the configuration started again and persists it without relaunching activities. The result
	 * starts at 8 and becomes 16 after cancelling a drain; otherwise it is what startConfiguration
	 * returns, which is 16 after a successful launch. The performance monitor controller is told
	 * of the start whenever no exception is thrown.
	 */
	@Override
	public final synchronized long start(ConfigId configuration)
			throws IllegalConfigurationException, SetPropertyValueException {
		long state = 8L;

		Configuration conf = configurations.get(configuration);
		if (conf == null) {
			throw new IllegalConfigurationException("Configuration "
					+ configuration + " is unknown");
		}
		if (configurationDrainers.containsKey(conf)) {
			Drainer drainer = configurationDrainers.get(conf);
			if (drainer.isRunning()) {
				drainer.stop();
				conf.getState().setStarted();
				persistState();
				state = 16L;
			} else {
				state = startConfiguration(conf);
			}
		} else {
			state = startConfiguration(conf);
		}
		pMC.configurationStarted(conf.getConfigId());
		return state;
	}

	/**
	 * Starts a configuration object directly, skipping the drainer check and the performance
	 * monitor notification that start(ConfigId) performs.
	 */
	public final synchronized void start(Configuration conf)
			throws ServiceNotAvailableException,
			IllegalConfigurationException,SetPropertyValueException {
		startConfiguration(conf);
	}



/**
 * Checks the license, then launches the configuration's activities on the given pool through
 * ConfigurableNodeImplLauncher and returns 16 on success. A CompilerException is logged and
 * rethrown as IllegalConfigurationException. The finally block covers every failure after the
 * license check, unchecked ones included: the configuration is set stopped and persisted. When
 * requested, an event with the resulting state is sent to the GUI, even after a failure.
 */
private final long restartConfiguration(Configuration configuration,
			ExecutorService activityLaunchThreadPool, boolean isRequiredToSendEventToGui)
	throws IllegalConfigurationException,
	SetPropertyValueException {
	long state = 0L;

	configuration.checkLicense2RunConfig();

	ConfigRevId revId = configuration.getConfigRevId();
	MM_Message guiMessage = (MM_Message) MessageFactory.createEventMessage();
	boolean isOk = false;
	try {
	ConfigurableNodeImplLauncher launcher = new ConfigurableNodeImplLauncher(
			this, configuration, activityLaunchThreadPool);
	launcher.launch(isRequiredToSendEventToGui);
	isOk = true;
	state = 16L;
	} catch(CompilerException e) {
		getLogger().log(Level.SEVERE,
				"Encountered an exception while compiling one of the jar files with the following details :" + e.getMessage(), e);
		throw new IllegalConfigurationException("Configuration " + e.getMessage(), e);
	} finally {
		if (!isOk) {
			configuration.getState().setStopped();
			persistState();
		}
		// Not every caller needs the state change to be sent to the GUI.
		if(isRequiredToSendEventToGui){
			ServerConfigurationStateChanged event = new ServerConfigurationStateChanged(
					configuration.getState(), null, revId,
					CommunicationManager.getInstance().getServerId());
			guiMessage.setBody(event);
			ManagerResponseHandler.getInstance().sendCommandReply(
					guiMessage);
		}
		}
	return state;
	}

	/**
	 * A configuration that is already starting, or is not stopped, is rejected with
	 * IllegalStateException before anything is launched; this path sends no GUI event.
	 */
	private final synchronized long startConfiguration(Configuration configuration)
			throws IllegalConfigurationException,
			SetPropertyValueException {
		ConfigState theState = configuration.getState();
		if (theState. isStarting()) {
			throw new IllegalStateException("Starting already in progress");
		} else if (!theState.isStopped()) {
			throw new IllegalStateException(
					"The configuration is already started.");
		}
		return restartConfiguration(configuration,myActivityLaunchThreadPool, false);
	}

	/**
	 * Starts or restarts a drainer that watches the configuration's counters; a later start() or
	 * stop() cancels it. An existing drainer is stopped and its conditions cleared before it is
	 * reused, so repeated drain calls do not stack conditions.
	 */
	@Override
	public final synchronized void drain(ConfigId configuration)
			throws ServiceNotAvailableException,
			IllegalConfigurationException {
		Configuration conf = configurations.get(configuration);
		if (conf == null) {
			throw new IllegalConfigurationException("Configuration "
					+ configuration + " is unknown");
		}
		synchronized (this) {
			Drainer drainer;
			if (configurationDrainers.containsKey(conf)) {
				drainer = configurationDrainers.get(conf);
				drainer.stop();
				drainer.clearCounterConditions();
			} else {
				drainer = new Drainer(this, conf);
				configurationDrainers.put(conf, drainer);
			}

			// Counters are matched to the configuration by comparing their activity id with the
			// configuration's display name, then keyed by counter name.
			List<Counter> counters = getCounters();
			Map<String, Counter> theCounters = new HashMap<String, Counter>();
			for (Counter counter : counters) {
				if (conf.getDisplayName().equals(counter.getActivityId())) {
					theCounters.put(counter.getCounterId().getCounterName(),
							counter);
				}
			}

			// The first condition waits for transactions in flight to reach zero, computed as
			// created minus rejected, discarded, success, failed and timeout. For example, 100
			// created, 5 rejected, 90 success and 3 failed leave 2, so the drainer keeps waiting.
			CounterCondition counterCondition = new CounterCondition(
					Condition.EQUALS_TO, 0L);
			counterCondition.addCounter(theCounters.get("transactions.created"),
					Operation.ADD);
			counterCondition.addCounter(theCounters
					.get("transactions.rejected"), Operation.SUBTRACT);
			counterCondition.addCounter(theCounters
					.get("transactions.discarded"), Operation.SUBTRACT);
			counterCondition.addCounter(theCounters.get("transactions.success"),
					Operation.SUBTRACT);
			counterCondition.addCounter(theCounters.get("transactions.failed"),
					Operation.SUBTRACT);
			counterCondition.addCounter(theCounters.get("transactions.timeout"),
					Operation.SUBTRACT);
			drainer.addCounterCondition(counterCondition);

			// The second condition requires the active sessions counter to be zero as well.
			CounterCondition sessionsCondition = new CounterCondition(
					Condition.EQUALS_TO, 0L);
			sessionsCondition.addCounter(theCounters.get("sessions.active"),
					Operation.ADD);
			drainer.addCounterCondition(sessionsCondition);

			drainer.start();
		}
	}

	/**
	 * Filters a snapshot of all activities by owning configuration. A new list is built on each
	 * call, so callers may change the registry while iterating it.
	 */
	public final List<Activity> getActivities(ConfigId id) {
		List<Activity> lst = new LinkedList<Activity>();
		Activity[] iter = getActivities();
		for (Activity a : iter) {
			if (id.equals(a.belongsTo())) {
				lst.add(a);
			}
		}
		return lst;
	}

	/**
	 * Deactivates each ControllableActivity of the configuration and leaves other activities
	 * alone; an exception from one activity is logged without ending the loop.
	 */
	private final void forceStop(ConfigId id) {
		List<Activity> lst = getActivities(id);
		for (Activity a : lst) {
			try {
				if (id.equals(a.belongsTo())) {
					if (a instanceof ControllableActivity) {
						((ControllableActivity) a)
								.deactivate();
					}
				}
			} catch (Exception e) {
				getLogger().log(Level.WARNING,
						"Error while stopping " + id + " : "
								+ e.getMessage(), e);
			}
		}
	}

	/**
	 * Stops a configuration: cancels and removes its drainer, deactivates controllable activities,
	 * and shuts down the runtime engine and traffic controller. It then cleans up every activity.
	 * Errors in individual activities are logged and do not abort the stop, so the configuration
	 * still ends in the stopped state. An unknown id throws IllegalConfigurationException.
	 */
	@Override
	public final synchronized boolean stop(ConfigId id,
			boolean isServerTermination, boolean isRequiredToSendEventToGui, boolean isStopAndDrain)
			throws IllegalConfigurationException {
		boolean stopSuccessful = false;
		Configuration conf = configurations.get(id);
		if (conf == null) {
			throw new IllegalConfigurationException("Configuration "
					+ id + " is unknown");
		}
		Drainer drainer = configurationDrainers.remove(conf);
		if (drainer != null) {
			drainer.stop();
		}

		List<Activity> lst = getActivities(conf.getConfigId());
		for (Activity a : lst) {
			try {
				if (id.equals(a.belongsTo())) {
					if (a instanceof ControllableActivity) {
						((ControllableActivity)a).deactivate();
					}
				}
			} catch (Exception e) {
				getLogger().log(Level.WARNING,
						"Error while deactivating "
								+ a.getSystem().getName() + " : "
								+ e.getMessage(), e);
			}
		}

		// A missing runtime engine or traffic controller surfaces as a NullPointerException, which
		// is logged as not running, so stopping a configuration that never started still proceeds.
		try {
			((RuntimeEngine) conf.getRuntimeEngine()).shutDown();
		} catch (NullPointerException npe) {
			getLogger().info(
					"The configuration [" + id
							+ "] or the server is not running..");
		}
		try {
			((TrafficController) conf.getTrafficController())
					.shutDown();
		} catch (NullPointerException npe) {
			getLogger().info(
					"The configuration [" + id
							+ "] or the server is not running..");
		}


		// When isStopAndDrain is set, distributor activities get stopAndDrain instead of cleanup;
		// every other activity is cleaned up.
		for (Activity a : lst) {
			try {
				if (a instanceof AbstractDistributorActivity && isStopAndDrain) {
					((AbstractDistributorActivity) a).stopAndDrain();
				}else{
					a.cleanup();
				}
			} catch (Exception e) {
				getLogger().log(Level.SEVERE,
						"Error trying to stop activity "
								+ a.getSystem().getName(), e);
			}
		}

		conf.getState().setStopped();
		// During server termination the state file is not rewritten, so the next boot reads the
		// states recorded before shutdown.
		if (!isServerTermination) {
			persistState();
		}
		stopSuccessful = true;

		pMC.configurationStopped(conf.getConfigId());
		// The event pairs a freshly built stopped state and started state with the configuration
		// revision, instead of reading them from the configuration.
		if(isRequiredToSendEventToGui){
			MM_Message guiMessage =(MM_Message) MessageFactory.createEventMessage();
			ServerConfigurationStateChanged event = new ServerConfigurationStateChanged(
					new ConfigState(ConfigState.STOPPED), new ConfigState(
							ConfigState.STARTED), conf.getConfigRevId(),
							CommunicationManager.getInstance().getServerId());
			guiMessage.setBody(event);
			ManagerResponseHandler.getInstance().sendCommandReply(
					guiMessage);
		}
		return stopSuccessful;
	}

	@Override
	public final synchronized void clearSessions(ConfigId configurationName)
			throws IllegalConfigurationException {
		Configuration configuration = configurations
				.get(configurationName);
		if (configuration == null) {
			throw new IllegalConfigurationException(
					"Configuration " + configurationName + " is unknown");
		}
	}

	/**
	 * Reads the 'sessions.active' counter registered under the configuration identification name;
	 * any failure comes back as IllegalConfigurationException naming the node identifier.
	 */
	@Override
	public Long getSessionsCount(ConfigId id)
			throws IllegalConfigurationException {
		Configuration configuration = configurations.get(id);
		if (configuration == null) {
			throw new IllegalConfigurationException("Configuration " + id
					+ " is unknown");
		}
		try {

			return (Long) CounterHandler.getInstance().getCounter(
					id.getConfigurationIdentificationName(),
					"sessions.active").getValue();
		} catch (Exception e) {
			throw new IllegalConfigurationException(
					"Failed to fetch active sessions sount for '"
							+ id + "' in '" + getIdentifier() + "' "
							+ e.getMessage(), e);
		}
	}

	/**
	 * The heartbeat is finished before any configuration is stopped. Each configuration is stopped
	 * with a GUI event and without drain. Throwable is caught per configuration, so one failure
	 * does not keep the others running.
	 */
	@Override
	public final void stopAll(boolean isServerTermination) {
		heartbeater.finish();
		for (ConfigId configName : configurations.keySet()) {
			try {
				stop(configName, isServerTermination, true, false);
			} catch (Throwable e) {
				getLogger().log(Level.SEVERE,
						"Error trying to stop configuration "
								+ configName, e);
			}
		}
	}

	/**
	 * Writes both persisted views: the serialized context map to the .dat file, and one state line
	 * per current configuration to the ini file. It is synchronized on the node, like the
	 * state-changing methods that call it.
	 */
	public final synchronized void persistState() {

		saveContextMap();

		saveConfigurationStates(configurations.values(),
				getConfigurationStateFile());
		if (getLogger().isLoggable(Level.FINER)) {
			StringBuilder sb = new StringBuilder();
			for (Configuration c : configurations.values()) {
				sb.append(c.getDisplayName()).append(" (").append(
						String.valueOf(c.getState())).append(")  ");
			}
			getLogger().finer(
					"Writing config states: " + sb.toString());
		}

	}

	/**
	 * Prints to standard output the same summary of display names and states that persistState
	 * logs at FINER.
	 */
	public void writeConfigStates() {
		StringBuilder sb1 = new StringBuilder();
		for (Configuration c : configurations.values()) {
			sb1.append(c.getDisplayName()).append(" (").append(
					String.valueOf(c.getState())).append(")  ");
		}
		System.out.println(
				"Writing config states: " + sb1.toString());
	}
	/**
	 * Path of the context file: the etc directory, then the component name followed by
	 * '.server.dat'.
	 */
	protected final File getContextFile() {
		return new File(Services.getEtcPath() + File.separator
				+ Services.getComponentName() + '.'
				+ "server"
				+ ConfigurableNodeImpl.EXTENSION_DAT);
	}

	/**
	 * The state ini file lives at the path of the node's system settings file, as held by the
	 * superclass.
	 */
	protected IniFile getConfigurationStateFile() {
		return new IniFile(super.getSystemSettings().getFilePath());
	}

	/**
	 * The whole subject is deleted first, so configurations missing from the list disappear from
	 * the file. Each key is the collection id, name, config id and revision joined by slashes,
	 * with the numeric state as its value. For example, collection 3, name 'billing', id 7 and
	 * revision 2 give '3/billing/7/2'.
	 */
	protected void saveConfigurationStates(
			Collection<Configuration> configList, IniFile file) {
		file.deleteSubject(CONFIGURATION_STATE_SUBJECT);
		for (Configuration config : configList) {
			String configString = config.getConfigId().getCollectionId()
					+ "/" + config.getName() + "/"
					+ config.getConfigId().getId() + "/"
					+ config.getConfigRevId().getRevision();
			file.setValue(CONFIGURATION_STATE_SUBJECT, configString,
					String.valueOf(config.getState().getState()));
		}
		saveIniFile(file);
	}

	/**
	 * Reverses the key format written by saveConfigurationStates by locating three slashes:
	 * '3/billing/7/2' yields collection 3, name 'billing', id 7 and revision 2. Every ConfigRevId
	 * is built as ONLINE, and each value string is parsed as a Long.
	 */
	protected Map<ConfigRevId, Long> loadConfigurationStates(IniFile file) {
		String[] configurations = file
				.getVariables(CONFIGURATION_STATE_SUBJECT);
		Map<ConfigRevId, Long> configs = new HashMap<ConfigRevId, Long>();
		for (String name : configurations) {
			int firstSlash = name.indexOf('/');
			int collId = Integer.parseInt(name.substring(0, firstSlash));
			int secondSlash = name.indexOf('/', firstSlash + 1);
			String configName = name.substring(firstSlash + 1,
					secondSlash);
			int thirdSlash = name.indexOf('/', secondSlash + 1);
			int confId = Integer.parseInt(name.substring(secondSlash + 1,
					thirdSlash));
			int revision = Integer.parseInt(name.substring(thirdSlash + 1,
					name.length()));

			configs.put(new ConfigRevId(configName, confId, collId,
					revision, ConfigType.ONLINE), Long.valueOf(file
					.getValue(CONFIGURATION_STATE_SUBJECT,
							name))
			);
		}
		System.out.println(
				"States of Configurations present in server.ini file returned successfully");

		return configs;
	}

	/**
	 * Save failures are logged as warnings and not rethrown, so callers cannot tell whether the
	 * file was written.
	 */
	protected void saveIniFile(IniFile file) {
		try {
			file.saveFile();
		} catch (IOException e) {
			getLogger().log(Level.WARNING,
					"Could not save IniFile: " + e.getMessage(), e);
		}
	}

	/**
	 * Overwrites the context file with the whole map on every call. Failures are logged, and the
	 * stream is closed in finally.
	 */
	protected void saveContextMap() {
		ObjectOutputStream out = null;
		try {
			out = new ObjectOutputStream(new FileOutputStream(
					getContextFile()));
			out.writeObject(contextMap);
		} catch (Exception e) {
			getLogger().log(Level.WARNING,
					"Could not save contextMap" + e.getMessage(),
					e);
		} finally {
			closeSilent(out);
		}
	}

	/**
	 * Stores one value and immediately writes the whole map to disk.
	 */
	protected void saveContextMap(String key, Serializable value) {
		contextMap.put(key, value);
		saveContextMap();
	}

	/**
	 * configStateMap is replaced with a fresh map filled from the ini file before the context file
	 * is read. If either read fails, a warning is logged and contextMap keeps what it had; a
	 * missing .dat file, for example, leaves it as the empty map it was created with.
	 */
	protected void loadPersistentData() {
		ObjectInputStream in = null;
		FileInputStream fileIn = null;
		try {
			configStateMap = new MapWrap<ConfigRevId, Long>(new HashMap<ConfigRevId, Long>());
			configStateMap.putAll(loadConfigurationStates(getConfigurationStateFile()));
			fileIn = new FileInputStream(getContextFile());
			in = new ObjectInputStream(fileIn);
			contextMap = loadContextMap(in);
		} catch (Exception e) {
			getLogger().log(Level.WARNING,
					"Could not load contextMap: " + e.getMessage(), e);
		} finally {
			closeSilent(in);
			closeSilent(fileIn);
		}
	}

	/**
	 * Unchecked cast: the file is expected to hold the HashMap written by saveContextMap.
	 */
	@SuppressWarnings("unchecked")
	private Map<String,Serializable> loadContextMap(ObjectInputStream stream)
			throws IOException, ClassNotFoundException {
		return (HashMap<String,Serializable>) stream.readObject();
	}

	/**
	 * Closes without propagating IOException, and accepts null so it can be called on streams that
	 * were never opened.
	 */
	private void closeSilent(Closeable closable) {
		if (closable != null) {
			try {
				closable.close();
			} catch (IOException e) {
				getLogger().log(Level.WARNING,
						"Could not close stream: " + e.getMessage(), e);
			}
		}
	}

	/**
	 * Copies the values while holding the map's lock, so callers iterate a stable array.
	 */
	private Activity[] getActivities() {
		synchronized (activities) {
			Activity[] result = new Activity[activities.size()];
			activities.values().toArray(result);
			return result;
		}
	}

	/**
	 * ClassNotFoundException is caught per system, so one system whose activity class cannot be
	 * found does not stop the others from getting activities.
	 */
	private void createActivities(Configuration config) {
		for (BaseSystem bs : config.getAllSystems()) {
			try {
				createActivity(bs);
			} catch (ClassNotFoundException e) {
				getLogger().log(Level.SEVERE,
						"Could not create " + bs.getName() + ": "
								+ e.getMessage(), e);
			}
		}
	}

	/**
	 * Creates the activity for a system and registers it by name. If it replaces an activity of
	 * the same configuration (compareTo equals 0), the old one is cleaned up and any cleanup error
	 * is ignored. An activity of another configuration with the same name is replaced without
	 * cleanup. An exception after creation returns null instead of the activity.
	 */
	private Activity createActivity(BaseSystem sys) throws ClassNotFoundException {
		synchronized (synchObject) {
			Activity activity = BaseSystemHelper.createActivity(sys);
			try {
				Activity oldActy;
				synchronized (activities) {
					oldActy = activities.put(activity.getName(), activity);
				}

				// If the old activity perhaps exist, clean it up.
				if (oldActy != null
						&& (oldActy.belongsTo().compareTo(activity.belongsTo()) == 0)) {
					try {
						oldActy.cleanup();
					}catch (Exception e) {
						// ignored
					}
				}
				return activity;
			} catch (Exception e) {
				return null;
			}

		}
	}

	/**
	 * Removes by name only; the activity itself is not cleaned up here.
	 */
	private void removeActivity(String name) {
		synchronized (activities) {
			activities.remove(name);
		}
	}

	@Override
	public List<Counter> getCounters() {
		return CounterHandler.getInstance().getCounters();
	}

	/**
	 * Copies into a new map, so a null from CounterHandler becomes an empty map.
	 */
	@Override
	public Map<String, Map<String, MeterStatisticsHolder>> getMetersByOwner(
			ConfigId id) {
		Map<String, Map<String, MeterStatisticsHolder>> map1 = CounterHandler.getInstance().getMetersByOwner(
				id);

		Map<String, Map<String, MeterStatisticsHolder>> map = new HashMap<String, Map<String, MeterStatisticsHolder>>();
		if (map1 != null) {
			map.putAll(map1);
		}
		return map;
	}

	/**
	 * One-shot task that runs about one second after creation. It submits a StartJob to the launch
	 * pool for each configuration whose state is started, sets isInitialized and removes itself
	 * from CriticalScheduler. The launches therefore run concurrently on the pool, not on the
	 * scheduler thread.
	 */
	final class JobStarter extends SchedulableTask {

		long myNextExecTime = System.currentTimeMillis() + 1000;
		private ExecutorService myActivityLaunchThreadPool;

		public JobStarter(ExecutorService activityLaunchThreadPool) {
			this.myActivityLaunchThreadPool = activityLaunchThreadPool;
		}

		public void execute() {
			for (ConfigId configId : configurations.keySet()){
				Configuration config = configurations.get(configId);
				if (config.getState().isStarted()) {
					myActivityLaunchThreadPool.execute(new StartJob(config,myActivityLaunchThreadPool));
				}
			}
			isInitialized = true;
			CriticalScheduler.remove(this);
		}

		public long getNextPlannedExecTime() {
			return myNextExecTime;
		}
	}

	/**
	 * Pool task that relaunches one configuration with a GUI event. Failures are only logged,
	 * because nothing waits on the task.
	 */
	final class StartJob implements Runnable {

		private Configuration myConfigurationToStart = null;
		private ExecutorService myActivityLaunchThreadPool;

		public StartJob(Configuration configurationToStart,ExecutorService activityLaunchThreadPool) {
			this.myConfigurationToStart = configurationToStart;
			this.myActivityLaunchThreadPool = activityLaunchThreadPool;
		}

		@Override
		public void run() {
			try {
				restartConfiguration(myConfigurationToStart,myActivityLaunchThreadPool, true);

			} catch (Exception e) {
				getLogger().log(Level.SEVERE,
						"Could not start configuration " + myConfigurationToStart.getConfigId() + ": " + e.getMessage(), e);

			}
		}
	}

	/**
	 * Periodic task that sends a runtime statistics event to the manager and drops activities
	 * whose node cannot be resolved.
	 */
	final class WatchActivitiesTask extends SchedulableTask {
		private long execTime = System.currentTimeMillis() + 50000;

		public WatchActivitiesTask() {

		}

		public void execute() {

			MM_Message guiResponse = MessageFactory.createEventMessage();
			guiResponse
					.setBody(new RuntimeStatisticsEvent(getIdentifier()));
			ManagerResponseHandler.getInstance().sendCommandReply(guiResponse);
			// An activity is kept when its node is this local node. When looking up either
			// identifier throws, or the node is null, the activity is cleaned up and removed
			// through the iterator while the map lock is held. An activity whose node is another,
			// reachable node is left in place.
			synchronized (activities) {
				for (Iterator<String> iter = activities.keySet().iterator(); iter
						.hasNext();) {
					String actyId = iter.next();
					Activity acty = activities.get(actyId);
					if (acty != null) {
						Node node = acty.getNode();
						boolean missing = true;
						try {
							if ((node != null) && (node.getIdentifier().equalsIgnoreCase(Services.getLocalNode().getIdentifier()))) {
						    missing=false;
							}
						} catch (Exception e) {
							node = null;
						}
						if(missing){
							if (node==null) {
								getLogger().severe(
										"Node unreachable for activity "
												+ acty.getName());
							acty.cleanup();
							iter.remove();
							}
						}
					}
				}
			}
			// The next run is planned from the end of this one, for example 5 seconds later with
			// the default monitoringPeriod.
			execTime = System.currentTimeMillis()
					+ (monitoringPeriod * 1000);
		}

		public long getNextPlannedExecTime() {
			return execTime;
		}
	}

	/**
	 * A configuration without a traffic controller is reported with the same 'unknown' exception
	 * as one that is not assigned.
	 */
	@Override
	public List<CongestionLevelChangeEvent> getCurrentCongestionState(
			ConfigId configuration) throws IllegalConfigurationException {
		Configuration conf = configurations.get(configuration);
		if (conf != null && conf.getTrafficController() != null) {
			return conf.getTrafficController().getCurrentState();
		}

		throw new IllegalConfigurationException("Configuration " + configuration
				+ " is unknown");
	}

	@Override
	public List<TriggerLevelUpdateEvent> getActiveTriggerLevels(
			ConfigId configuration) throws IllegalConfigurationException {
		Configuration conf = configurations.get(configuration);
		if (conf != null && conf.getTrafficController() != null) {
			return conf.getTrafficController().getActiveTriggersState();
		}

		throw new IllegalConfigurationException("Configuration "
				+ configuration + " is unknown");
	}

	/**
	 * Runs the tester over the configuration's current activities, using the shared launch pool.
	 */
	@Override
    public ActivityTesterResult executeActivityTester(ConfigId configId,
                                                      ActivityTesterConfiguration activityTesterConfiguration
                                                    ) throws RemoteException {

		return ActivityTester.execute(this, configId,
                getActivities(configId), activityTesterConfiguration,myActivityLaunchThreadPool);
	}

	/**
	 * Reports whether a pool with that name is registered in ConnectionPoolManager.
	 */
	@Override
	public boolean getPoolState(String aPoolName) {
		return ConnectionPoolManager.getInstance().exists(aPoolName);

	}

	/**
	 * Builds a TraceFilter from the settings, trace name, trace id and count, and enables it on
	 * the transaction handler of the configuration's runtime engine. ActivitySetupException is
	 * raised when the filter's configuration is not assigned to this node.
	 */
	@Override
	public void startTrace(String traceName, ConfigId configId,
			FilterSettings filter, int traceId,int count)
			throws ActivitySetupException {
		if (!configurations.containsKey(filter.getConfigName().getConfigId())) {
			throw new ActivitySetupException(
					"Can not start filter for the configuration '"
							+ filter.getConfigName()
							+ "' on '"
							+ filter.getServerName()
							+ "'. The configuration is not assigned to it.");
		}
		Configuration config = configurations
				.get(configId);
		TraceFilter traceFilter = new TraceFilter(filter,traceName,traceId,count,getLogger());
		((TransactionHandler) ((RuntimeEngine) config.getRuntimeEngine())
				.getTransactionHandler()).enableTrace(traceFilter);

		getLogger().warning(
				"The enhanced tracer is ready for receiving data for the config :"
						+ configId);
	}

    /**
     * Applies a transaction log filter to the first configuration matching both name and
     * collection. With a runtime engine, the transaction handler installs the filter and reports
     * whether one was already enabled. Without one, the filter goes directly on the
     * configuration's transaction logger, and an enabled TransactionLogFilter already there counts
     * as pre-existing. The previous log level is written to the ini file only when no filter was
     * enabled, so repeated enables keep the level in force before the first.
     */
    public void enableFilterForTransactionLogging(String level, int maxTrans, String source, String expression,
                                                  String configName, String collection, String loggerString, String prevLogLevel) {

        for (Configuration config : configurations.values()) {
            if (!config.getName().equals(configName)) continue;
            if (!config.getCollectionName().equals(collection)) continue;
            boolean isFilterAlreadyEnabled;
            if (config.getRuntimeEngine() != null) {
                isFilterAlreadyEnabled = ((TransactionHandler) ((RuntimeEngine) config.getRuntimeEngine()).getTransactionHandler()).
                        enableFilterForTransactionLogging(level,maxTrans, source, expression);
            } else {
                isFilterAlreadyEnabled = false;
                Logger txLogger = LoggerFactory.getTranasctionLogger(config.getConfigId());
                if(txLogger.getFilter() != null && txLogger.getFilter() instanceof TransactionLogFilter){
                    isFilterAlreadyEnabled = ((TransactionLogFilter)txLogger.getFilter()).isFilterEnabled();
                }
                TransactionLogFilter tf = new TransactionLogFilter(maxTrans, level, source, expression);
                tf.setFilterEnabled(true);
                txLogger.setFilter(tf);
            }
            if(!isFilterAlreadyEnabled) { //there is no pre existing filter hence write to ini file
                updatePreviousLogLevelInIniFile(loggerString, prevLogLevel);
            }
            break;
        }
    }

    /**
     * Mirrors enableFilterForTransactionLogging: the transaction handler disables its filter, or,
     * without a runtime engine, the transaction logger's filter is cleared. Only the first
     * matching configuration is touched.
     */
    public void disableFilterForTransactionLogging(String configName, String collection) {
        for (Configuration config : configurations.values()) {
            if (!config.getName().equals(configName)) continue;
            if (!config.getCollectionName().equals(collection)) continue;
            if (config.getRuntimeEngine() != null) {
                ((TransactionHandler) ((RuntimeEngine) config.getRuntimeEngine()).getTransactionHandler()).disableTransactionLoggingFilter();
            } else {
                LoggerFactory.getTranasctionLogger(config.getConfigId()).setFilter(null);
            }
            break;
        }
    }


    /**
     * Saves the previous log level of the given logger in the server ini file.
     */
    public void updatePreviousLogLevelInIniFile(String loggerString, String logLevel) {
        // Writes to the component's '.server.ini' file in the etc directory under
        // PREVIOUS_LOGGER_STATE. Deleting before setting keeps a single entry per logger, and
        // loadLastLoggingState reads these entries back.
        IniFile file = new IniFile(Services.getEtcPath() + File.separator
                + Services.getComponentName() + "."
                + "server.ini");

        file.deleteValue("PREVIOUS_LOGGER_STATE", loggerString);
        file.setValue("PREVIOUS_LOGGER_STATE", loggerString, logLevel);

        try {
            file.saveFile();
        } catch (IOException e) {
            getLogger().log(Level.WARNING,
                    "Could not save IniFile: " + e.getMessage(), e);
        }
    }



	/**
	 * Unknown configuration ids are ignored without error.
	 */
	@Override
	public void stopTrace(ConfigId configId) {
		Configuration config = configurations
				.get(configId);
		if (config != null) {
			((TransactionHandler) ((RuntimeEngine) config.getRuntimeEngine())
					.getTransactionHandler()).disableTrace();
			getLogger()
					.warning(
							"The enhanced tracer has stopped collecting trace collections for the config:" +configId);
		}
	}

    /**
     * Maps an activity profile class to a one-element list holding the node's connection pool
     * profile of the given class.
     */
    private void insertPoolProfile(final Class<? extends ActivityProfile> activityProfileClass,
                                   final Class<? extends PoolProfile> poolProfileClass,
                                   final Map<Class<? extends ActivityProfile>, ArrayList<PoolProfile>> mapping) {
        ArrayList<PoolProfile> thePools;
        thePools = new ArrayList<PoolProfile>(1);
        thePools.add(getSystemSettings().getConnectionPoolProfile(poolProfileClass));
        mapping.put(activityProfileClass, thePools);
    }

    /**
     * Lookup is by exact class, so a subclass of a listed activity profile finds no pool.
     * SCAPDiameterActivityProfile and DiameterMapEventProfile both map to the
     * SCAPDiameterPoolProfile.
     */
    private Map<Class<? extends ActivityProfile>, ArrayList<PoolProfile>> getPoolMapping() {
        Map<Class<? extends ActivityProfile>, ArrayList<PoolProfile>> mapping;
        mapping = new HashMap<Class<? extends ActivityProfile>, ArrayList<PoolProfile>>();
        insertPoolProfile(SCAPDiameterActivityProfile.class, SCAPDiameterPoolProfile.class, mapping);
        insertPoolProfile(DiameterMapEventProfile.class, SCAPDiameterPoolProfile.class, mapping);
        insertPoolProfile(EreLibProfile.class, EREPoolProfile.class, mapping);
        insertPoolProfile(HttpBackendProfile.class, HttpConnectionPoolProfile.class, mapping);
        return mapping;
    }

    @SuppressWarnings({"MagicNumber"})
    private void checkAndInitConnectionPool(final Configuration aConf) {
        String errorMessage;
        String message;
        Map<Class<? extends ActivityProfile>, ArrayList<PoolProfile>> mapping = getPoolMapping();
        for(BaseSystem s : aConf.getAllSystems()) {
            ActivityProfile activityProfile = s.getMainProfile();
            ArrayList<PoolProfile> pools = mapping.get(activityProfile.getClass());
            if(pools != null) {
                for(PoolProfile poolProfile : pools) {
                    if(poolProfile.needsMigrate(activityProfile)) {
                        if(!poolProfile.isModified()) {
                            poolProfile.migrateActivity(activityProfile);
                            if (poolProfile instanceof HttpConnectionPoolProfile) {
                                HttpConnectionPoolProfile httpPoolProfile = (HttpConnectionPoolProfile) poolProfile;
                                if (httpPoolProfile.hasMigrationErrors()) {
                                    errorMessage = httpPoolProfile.getMigrationErrorMessage();
                                    Services.raise(new GuiMessage(errorMessage));
                                    getLogger().severe(errorMessage);
                                }
                            }
                            if (getLogger().isLoggable(Level.FINER)){
                                getLogger().finer("Settings from " + s.getName() + " have been migrated to "
                                        + poolProfile.getName() + " Connection Pool.");
                            }
                            config.setConnectionPoolProfile(poolProfile);
                            try {
                                config.save();
                                Services.raise(new PoolStateChanged(PoolStateChanged.State.UPDATED,
                                        getIdentifier()+"."+poolProfile.getName()));
                            } catch (Exception e) {
                                getLogger().log(Level.SEVERE, "Unable to save server resource settings because of: ", e);
                            }
                        }else {
                            message =    "The settings in activity "
                                + s.getName()
                                + " do not match the "
                                + poolProfile.getName()
                                +" Connection Pool and are not migrated. The settings will remain in the configuration file for "
                                + aConf.getDisplayName() + ".";
                            Services.raise(new GuiMessage(message));
                            getLogger().severe(message);
                        }
                        if(activityProfile instanceof SCAPDiameterActivityProfile) {
                            ((SCAPDiameterActivityProfile) activityProfile).isMigrated.setBooleanValue(true);
                        } else if(activityProfile instanceof DiameterMapEventProfile) {
                            ((DiameterMapEventProfile) activityProfile).isMigrated.setBooleanValue(true);
                        } else if(activityProfile instanceof EreLibProfile){
                            ((EreLibProfile) activityProfile).isMigrated.setBooleanValue(true);
                        }
                    }
                }
            }
        }
    }

    @SuppressWarnings({"MagicNumber"})
    private void checkAndInitCommonPool(final Configuration aConf) {
        Map<Class<? extends ActivityProfile>, PoolProfile> commonMapping =
                new HashMap<Class<? extends ActivityProfile>, PoolProfile>();
        commonMapping.put(DatabaseDistributorProfile.class, config
                .getConnectionPoolProfile(DatabasePoolProfile.class));
        commonMapping.put(DatabaseLookupProfile.class, config
                .getConnectionPoolProfile(DatabasePoolProfile.class));
        commonMapping.put(PersistentContainerProfile.class, config
                .getConnectionPoolProfile(DatabasePoolProfile.class));

        commonMapping.put(LookUpProfile.class, config.getConnectionPoolProfile(LookupPoolProfile.class));
        
        for(BaseSystem s : aConf.getAllSystems()) {
            ActivityProfile activityProfile = s.getMainProfile();

            PoolProfile commonPoolProfile = commonMapping.get(activityProfile.getClass());

            if(commonPoolProfile != null) {
                if(commonPoolProfile.needsMigrate(activityProfile, s.getName())) {
                   commonPoolProfile.migrateActivity(activityProfile);
                    if (getLogger().isLoggable(Level.FINER)){
                        getLogger().finer("Settings from " + s.getName() +
                                " have been migrated to " + commonPoolProfile.getName() + " common pool.");
                    }
                    config.setConnectionPoolProfile(commonPoolProfile);
                    try {
                        config.save();
                        Services.raise(new PoolStateChanged(PoolStateChanged.State.UPDATED,
                                                            getIdentifier()+"."+commonPoolProfile.getName()));
                    } catch (Exception e) {
                        getLogger().log(Level.SEVERE, e.getMessage() , e);
                    }
                } else {
                    commonPoolProfile.updateActivityProfile(activityProfile);                
                }
                if(activityProfile instanceof LookUpProfile) {
                    ((LookUpProfile) activityProfile).isMigrated.setBooleanValue(true);
                } else if(activityProfile instanceof DatabaseLookupProfile){
                    ((DatabaseLookupProfile) activityProfile).isMigrated.setBooleanValue(true);
                } else if(activityProfile instanceof DatabaseDistributorProfile){
                    ((DatabaseDistributorProfile) activityProfile).isMigrated.setBooleanValue(true);
                } else if(activityProfile instanceof PersistentContainerProfile){
                    ((PersistentContainerProfile) activityProfile).isMigrated.setBooleanValue(true);
                }
            }
        }
    }

	private void updateTreeString(Map<String, Set<String>> map) {
		LoggerFactory.updateTreeString(map);
	}

	/**
	 * Checks every profile that is not passive and stops at the first failure, naming the node
	 * identifier and the profile name in the exception.
	 */
	private void validateSystemSettings() throws IllegalConfigurationException {
		Profile[] profiles = config.getAllProfiles();
		for (Profile p : profiles) {
			if (!p.isPassive()) {
				try {
					p.check();
				} catch (Exception e) {
					throw new IllegalConfigurationException(
							"System settings validation failed in " + getIdentifier()+"."+p.getName()+" :\n"+e.getMessage(), getIdentifier(), e);
				}
			}
		}
	}

	/**
	 * Scheduled task that enforces the node license expiry and a limit of 15 days without manager
	 * contact. Its planned time starts at midnight of the creation day and moves one day forward
	 * after each run.
	 */
	class LkeyReader extends SchedulableTask {

		private GregorianCalendar gc;

		private  int counterOfGracePeriod=-1;

		public LkeyReader() {
			super();
			gc = new GregorianCalendar();
			gc.set(Calendar.HOUR_OF_DAY, 0);
			gc.set(Calendar.MINUTE, 0);
			gc.set(Calendar.SECOND, 0);
		}

		public void execute() {
			try {

				// The license field is read once into a local, so the null check and the expiry
				// check see the same value.
				final LicenseKeyValue tempNodeLicKeyValue = nodeLicenceKeyValue;

				// While the manager is up, the day counter is reset, and the contact time is saved
				// both in memory and in the .dat file so it outlives a restart.
				if (Services.isManagerStarted() ) {
					/*
					 * Every time the Manager is up, counterOfGracePeriod will be
					 * reset to 0
					 */
					counterOfGracePeriod = 0;
					saveContextMap(CONTEXT_KEY_LAST_CONTACT_WITH_MANAGER, new Date()
							.getTime());
				} else {

					Long lastContact = (Long) contextMap
					.get(ConfigurableNodeImpl.CONTEXT_KEY_LAST_CONTACT_WITH_MANAGER);

					if(null!=lastContact){

						// Days since the last contact, rounded up: 36 hours gives 1.5, which
						// becomes 2, and even one millisecond counts as one day.
						long currentTime=new Date().getTime();
						long diffTime = currentTime - lastContact;
						counterOfGracePeriod = (int)Math.ceil(diffTime / (1000*60*60*24d));

					}else{
						/*
						 * No recorded contact with the manager: count one more
						 * day
						 */
						counterOfGracePeriod++;
					}

					/*
					 * Check the node license expiry date
					 */

					if ((tempNodeLicKeyValue!= null)
							&& !checkNodeLicExpiry(tempNodeLicKeyValue.getFeatureName(), tempNodeLicKeyValue)) {
						// The license expiry is checked only while the manager is down. An expired
						// node license stops the server; otherwise the 15-day counter decides.
						stopServer();
					} else {
						/*
						 * If the counterOfGracePeriod reaches 15 days, server
						 * should be stopped
						 */
						if (counterOfGracePeriod >= 15) {
							Services.notify(NotificationId.SERVER_TERMINATED, "15 days.");
							stopServer();

						}
					}

				}

			} catch (NullPointerException e) {

				getLogger().log(Level.WARNING, "NullPointerException occured while checking the node license validity", e);

			} catch (Exception e) {

				getLogger().log(Level.WARNING, "Exception occured while checking the node license validity", e);

			}

			// Moves the planned time forward by a day even when the check failed, because
			// exceptions are caught above.
			gc.add(GregorianCalendar.DATE, 1);

		}

		private boolean isManagerDisconnectedStillValid() {

			if(!contextMap.containsKey(CONTEXT_KEY_LAST_CONTACT_WITH_MANAGER)){
				return false;
			}
			// The grace period is 15 days.
			return getDaysSinceContactWithManager() < (15 * 24 * 60 * 60 * 1000l);
		}
		/*
		 * Milliseconds since the last contact with the manager.
		 */
		private long getDaysSinceContactWithManager() {

			long lastContact = (Long) contextMap
			.get(ConfigurableNodeImpl.CONTEXT_KEY_LAST_CONTACT_WITH_MANAGER);
            return new Date().getTime() - lastContact;
		}

		public long getNextPlannedExecTime() {
			return gc.getTimeInMillis();
		}

	}

	/**
	 * Stops all jobs through a JobStopEvent for feature 'ALL', then terminates the node; a failure
	 * in the first step is logged and does not prevent termination.
	 */
	private void stopServer(){
		JobStopEvent jobStopEvent = null;
		JobStopEventHandle jobStopHandle = null;
		try{
			jobStopEvent = new JobStopEvent();
			jobStopEvent.setFeatureName("ALL");
			jobStopHandle = new JobStopEventHandle(this);
			jobStopHandle.processEvent(jobStopEvent);
		} catch (Exception e) {
			getLogger().severe(e.getMessage());
		}
		try {
			terminate(false);
		} catch (PermissionException e) {
			getLogger().severe(e.getMessage());
		} catch (Exception e) {
			getLogger().severe(e.getMessage());
		}
	}

	/**
	 * Compares days, not instants. Both dates are formatted as yyyyMMdd and parsed as numbers,
	 * whose numeric order matches calendar order. The license therefore stays valid through its
	 * whole expiry day and fails from the next day. On expiry a notification is attempted, its
	 * failure ignored, and false is returned.
	 */
	private boolean checkNodeLicExpiry(String featureName,
			LicenseKeyValue licKeyValue) {

		DateFormat dateformat = new SimpleDateFormat("yyyyMMdd");
		String featureCompleteName = licKeyValue.getCompleteServiceName();
		long currentDate = Long.parseLong(dateformat.format(Calendar.getInstance().getTime()));
		long expiryDate = Long.parseLong(dateformat.format(
				new Date(licKeyValue.getExpiryDate().getTime())));
		if(getLogger().isLoggable(Level.FINER)){
			getLogger().finer("Checking the warning/expiry of " + featureCompleteName);
			getLogger().finer("Current Date: " + currentDate +", ExpiryDate: " + expiryDate);
		}
		if( currentDate > expiryDate ) {
			try {
				Services.notify(featureCompleteName, NotificationId.NODE_LICENSE_EXPIRED,
								"[" + featureCompleteName + "] expired. Server will be stopped.", "");
				} catch (Exception e) {
						// ignored
					}
			getLogger().severe(
					"[" + featureCompleteName + "] expired. "
							+ "Servers will be stopped. Please contact Example Corp to get a new license key");
			return false;

		}
        return true;
	}
	public LicenseKeyValue getNodeLicenceKeyValue() {
		return nodeLicenceKeyValue;
	}

	@Override
	public void setNodeLicense(LicenseKeyValue nodeLicenceKeyValue) {
		this.nodeLicenceKeyValue = nodeLicenceKeyValue;
	}


	/**
	 * Return the PerformanceMonitorController instance defined on this server
	 * node.
	 */
	@Override
	public PerformanceMonitorController getPerformanceMonitorController() {
		return pMC;
	}

	/**
	 * A duplicate id is only reported on standard output; the new program then replaces the stored
	 * one.
	 */
	@Override
	public void createPM(MonitoringProgramVO mpVO) {
		String serverInstanceId = mpVO.getInstanceId();

		if (perfMonitors.containsKey(serverInstanceId)) {
			System.out.println(PERFORMANCE_MONITOR_STRING + serverInstanceId +
					" already exists on this node");
		}

		perfMonitors.put(serverInstanceId, mpVO);
	}

	/**
	 * A missing id is only reported on standard output, and the remove is still attempted.
	 */
	@Override
	public void removePM(String serverInstanceId) {
		if (!perfMonitors.containsKey(serverInstanceId)) {
			System.out.println(PERFORMANCE_MONITOR_STRING + serverInstanceId +
					" does not exists on this node");
		}

		perfMonitors.remove(serverInstanceId);
	}

	/**
	 * Both overloads delegate to CounterHandler with this node's identifier; this one also passes
	 * the total throughput license map.
	 */
	@Override
	public long getThroughputCounterValue(String counterName,
			String counterDefinition,
			Map<String, String> totalThroughputLicense) {

		return CounterHandler.getInstance()
				.getthroughputCounter(getIdentifier(), counterName,
						counterDefinition, totalThroughputLicense);
	}

	@Override
	public long getThroughputCounterValue(String counterName,
			String counterDefinition) {

		return CounterHandler.getInstance()
				.getthroughputCounter(getIdentifier(), counterName,
						counterDefinition);


	}

	/**
	 * Reads the whole file with one read call into a buffer sized from the channel size cast to
	 * int, and returns the buffer's backing array. Closing the stream in finally also closes its
	 * channel.
	 */
	@Override
	public byte[] getFileContents(String filepath) throws IOException {
		FileInputStream input = null;
		input = new FileInputStream(new File(filepath));
		FileChannel ch = input.getChannel();
		try {
			ByteBuffer buf = ByteBuffer.allocate((int) ch.size());
			ch.read(buf);
			return buf.array();
		}finally{
			if(input!=null){
				input.close();
			}
		}
	}

	/**
	 * mkdirs returns false when the directory already exists, so the exists check separates an
	 * existing parent from a failed creation. The file is then truncated and overwritten with the
	 * given bytes.
	 */
	@Override
	public void writeFileContents(String filepath, byte[] contents)
			throws IOException {
		File file = new File(filepath);
		if (file.getParent() != null
				&& !file.getParentFile().mkdirs()
				&& !file.getParentFile().exists()) {
			throw new IOException(
					"Unable to create parent directory: "
							+ file.getParentFile().toString());
		}
		ByteBuffer bbuf = ByteBuffer.wrap(contents);
		FileChannel wChannel = new FileOutputStream(file).getChannel();
		try {
			wChannel.write(bbuf);
		} finally {
			if (wChannel != null) {
				wChannel.close();
			}
		}
	}

	/**
	 * Re-enables the trace filters that were active before boot, and does nothing when the trace
	 * manager is unavailable. For each active filter, the third element of its value array names
	 * the trace collection. That collection gives the collection id and the initial master
	 * transaction count. Only filters whose server name equals this node's identifier are started.
	 */
	public void restartActiveTrace(TracerInfoAtServerBootCommand info) throws ActivitySetupException{
		Map<String, Object[]> filterMap = null;
		String traceCollectionName;
		int traceCollectionId;
		TracerManagerBean traceManager;
		traceManager = TracerManagerBean.getInstance();
		if(!traceManager.isTracerAvailabe()) {
			getLogger().severe("The Trace Manager could not be contacted. Restarting of Active Filters not possible.");
			return;
		}
		filterMap = info.getActiveFilters();
		for (Map.Entry<String, Object[]> filter : filterMap.entrySet()) {
			FilterSettings filterSettings =  info.getFiltersettings().get(filter.getKey());
			ConfigRevId configName = filterSettings.getConfigName();
			traceCollectionName = filter.getValue()[2].toString();
			TraceCollection traceCollection = info.getTraceCollections().get(traceCollectionName);
			traceCollectionId = traceCollection.getId();
			int count = info.getInitialMasterTransCountForTraceCollection().get(traceCollectionId);
			if (getIdentifier().equals(filterSettings.getServerName())) {
					this.startTrace(traceCollectionName, configName.getConfigId(), filterSettings, traceCollectionId, count);
        	}
		}
	}

    @Override
    public void setConnectionLost(boolean connectionLoss) {
        connectionLost = connectionLoss;
    }

	/**
	 * Assigns a temporary configuration for the activity tester. It rejects null or an id already
	 * assigned, runs pool migration, adds the configuration to the map, and creates its activities
	 * in the stopped state. Unlike setConfiguration, it does not call persistState, so the state
	 * files are not updated.
	 */
	@Override
	public void setConfigurationForActivityTester(Configuration configuration)
			throws IllegalConfigurationException {
		if (configuration == null) {
			throw new IllegalConfigurationException("Cannot set a null configuration for activity tester.");
		}

		if (configurations.get(configuration.getConfigId()) != null) {
		    throw new IllegalConfigurationException("Configuration "
		            + configuration.getName() + " is already assigned to this node");
		}

		checkAndInitPools(configuration);
		configurations.put(configuration.getConfigId(), configuration);

		createActivities(configuration);

		configuration.getState().setStopped();
		LoggerFactory.createLogger("transaction." + configuration.getConfigRevId().getSystemQualifiedName());
	}

	/**
	 * Synchronized snapshot of the configurations whose isProtected returns false.
	 */
	@Override
	public final synchronized Configuration[] getUnprotectedConfigurations() {

		List<Configuration> unprotectedConfigs = new ArrayList<Configuration>();

		for (Configuration currentConfig : configurations.values()) {
			if (!(currentConfig.isProtected())) {
				unprotectedConfigs.add(currentConfig);
			}
		}

		return unprotectedConfigs.toArray(new Configuration[unprotectedConfigs.size()]);
	}

	/**
	 * Connection pool migration runs before common pool migration.
	 */
	private void checkAndInitPools(Configuration aConfiguration) {
		checkAndInitConnectionPool(aConfiguration);
		checkAndInitCommonPool(aConfiguration);
	}

	public GlobalTransactionManager getGlobalTransactionManager() {
		return globalTransactionManager;
	}

	/**
	 * swaps the information of Configuration to the existing configRevId
	 * from a replace config obtained from the manager.
	 * @param sourceRevId - configRevId that needs to be replaced
	 * @param replaceConfig - config with other information.
	 * @param message - Message body of MM_Message that was recieved as a part of
	 * ReplaceWithCommand.
	 * @throws IllegalConfigurationException
	 */
	private void swapConfigInfo(ConfigRevId sourceRevId,
			Configuration replaceConfig,
			Message message) throws IllegalConfigurationException	{
		sendProgressStatusForRuntimeReplaceToGui("\nChanging the additional settings on source Configuration... ", message);
		Configuration sourceConfig = getConfiguration(sourceRevId.getConfigId());
		// The configuration object stays the same, running activities included, while its
		// descriptive fields are overwritten from the replacement. Its state entry moves from the
		// old revision key to the replacement's key with the value 16, the bit that
		// synchronizeConfigurations turns into setStarted.
		configStateMap.remove(sourceRevId);
		sourceConfig.setName(replaceConfig.getName());
		sourceConfig.setRevision(replaceConfig.getRevision());
		sourceConfig.setOrgRevision(replaceConfig.getOrgRevision());
		sourceConfig.setLicense2RunConfig(replaceConfig.getLicense2RunConfig());
		sourceConfig.setLocalFile(replaceConfig.isLocalFile());
		sourceConfig.setProductNumber(replaceConfig.getProductNumber());
		sourceConfig.setProductRevision(replaceConfig.getProductRevision());
		sourceConfig.setProtected(replaceConfig.isProtected());
		sourceConfig.setUnlocked(replaceConfig.getUnlocked());
		configStateMap.put(replaceConfig.getConfigRevId(), 16L);
		persistState();
		sendProgressStatusForRuntimeReplaceToGui("done.\n", message);
	}

	/** Waits for all currently executing transactions to be completed, and prevents new transactions
	 * from being handled. */
	private void pauseProcessing(Message message) throws IllegalStateException {
		sendProgressStatusForRuntimeReplaceToGui("Pausing transactions\n", message);
		Collection<Callable<Boolean>> pauseTasks = new Vector<Callable<Boolean>>();

		for (Configuration config : getConfigurations()) {
			pauseTasks.add(new TransactionPauser(config));
		}

		// One thread per configuration, so all configurations pause concurrently and invokeAll
		// waits for every one of them.
		ExecutorService exec = new ThreadPoolExecutor(pauseTasks.size(), pauseTasks.size(), 0L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
		try {
			List<Future<Boolean>> pauseResults = exec.invokeAll(pauseTasks);
			// invokeAll returns futures in the iteration order of the task collection, so walking
			// the Vector alongside the futures pairs each result with its TransactionPauser. A
			// false result or an exception becomes IllegalStateException, and the executor is shut
			// down in every case.
			Iterator<Callable<Boolean>> taskIter = pauseTasks.iterator();
			for (Future<Boolean> task : pauseResults) {
				TransactionPauser pauseTask = (TransactionPauser) taskIter.next();
				if (!task.get()) {
					throw new IllegalStateException("Failed to pause transaction handling for configuration "
							+ pauseTask.getConfiguration().getName() + " within reasonable time");
				}
			}
		} catch (InterruptedException e) {
			throw new IllegalStateException("Failed to pause transaction handling ", e);
		} catch (ExecutionException e) {
			throw new IllegalStateException(e.getCause().toString(), e);
		} finally {
			exec.shutdown();
		}
	}

	/**	Enables transaction processing for all configurations on this server. */
	private void resumeProcessing(Message message) {
		sendProgressStatusForRuntimeReplaceToGui("Resuming transactions\n", message);
		// Configurations without a runtime engine are skipped and get no progress line.
		for (Configuration config : getConfigurations()) {
			RuntimeEngineInterface runTimeEngine = config.getRuntimeEngine();
			if (runTimeEngine != null) {
				runTimeEngine.getTransactionHandler().resumeProcessing();
				sendProgressStatusForRuntimeReplaceToGui("\t" + config.getName() + " resumed.\n", message);
			}
		}
	}

	/** Prepares activities for restart. Clones the baseSystems to be changed, initializes these, copies 
	 * connections from active baseSystems and adds the result to mappingBaseSystems. */
	private HashMap<BaseSystem,BaseSystem> prepareActivities(
			Configuration replaceConfig,
			List<String> activityRestart,
			Message message) throws IllegalConfigurationException{
		HashMap<BaseSystem,BaseSystem> mappingBaseSystems = new HashMap<BaseSystem,BaseSystem>();
		// Names in the restart list that the replacement configuration lacks are skipped. For each
		// name found, a clone of the new system gets an activity. The activity currently
		// registered under the same activity name supplies the old system, whose configuration and
		// settings the clone adopts. The settings are re-associated with the clone before its
		// activity is initialized, while the old activity is still registered.
		for (String baseSystemName : activityRestart) {
			BaseSystem replaceBaseSystem = replaceConfig.getSystemByName(baseSystemName);
			if (replaceBaseSystem != null) {
				// Clone an Prepare new BaseSystems
				BaseSystem newBaseSystem = replaceBaseSystem.absoluteClone();
				if (newBaseSystem != null) {
					try {
						BaseSystemHelper.createActivity(newBaseSystem);
						String newActivityName = newBaseSystem.getActivity().getName();
						BaseSystem oldBaseSystem = activities.get(newActivityName).getSystem();
    					newBaseSystem.setConfig(oldBaseSystem.getConfig());
						newBaseSystem.setSettings(oldBaseSystem.getSettings());
						newBaseSystem.getSettings().associate(newBaseSystem);
						newBaseSystem.getActivity().initialize();
						// Keyed old to new; replaceActivitiy later swaps each pair and records the
						// reverse.
						mappingBaseSystems.put(oldBaseSystem,newBaseSystem);
						sendProgressStatusForRuntimeReplaceToGui(baseSystemName + " prepared for restart\n", message);
					} catch (Exception e) {
						sendProgressStatusForRuntimeReplaceToGui("\nERROR when trying to prepare activity: "
								+ newBaseSystem.getName() + ": " + e.getMessage() + "\n", message);
						throw new IllegalConfigurationException(e.getMessage());
					}
				}  else {
					sendProgressStatusForRuntimeReplaceToGui("\nERROR when trying to clone and prepare activity: " + replaceBaseSystem.getName() + "\n", message);
					throw new IllegalConfigurationException("\nERROR when trying to clone and prepare activity");
				}
			}
		}
		return mappingBaseSystems;
	}

	/**	Sends message to MA-GUI. */
	@Override
	public void sendProgressStatusForRuntimeReplaceToGui(String messageContent,	Message message) {
		// The message body must be a ReplaceWithCommand, whose revision and server id address the
		// progress event. The reply gets message id -1 and status OK.
		ReplaceWithCommand command = (ReplaceWithCommand) message.getBody();
		MM_Message guiResponse = (MM_Message) MessageFactory.createEventMessage();
		guiResponse.setBody(new ConfigReplaceWithProgressEvent(command.getConfigRevID(),
				command.getMyServerID(), command.getConfigRevID().getConfigCollection(), messageContent));
		guiResponse.getHeader().getId().setMessageId(-1);
		guiResponse.getHeader().setStatus(MessageStatus.OK);
		ManagerResponseHandler.getInstance().sendCommandReply(guiResponse);
	}

	/**
	 * Returns a copy of the state; an unassigned id yields a state set to 2.
	 */
	public ConfigState getConfigState(ConfigId configId) {
		ConfigState configState = new ConfigState();
		Configuration configuration = configurations.get(configId);
		if (configuration != null) {
			configState.setState(configuration.getState().getState(), true);
		}else{
			configState.setState(2L, true);
		}
		return configState;
	}

	/**
	 * Progress of a runtime change, used to decide what has to be rolled back.
	 */
	private enum Change {
		/**
		 * NOTRUN means a step was never attempted. ROLLBACK is set just before the attempt and
		 * EXECUTED after success, so a failure leaves ROLLBACK, and the catch block undoes every
		 * step that is not NOTRUN.
		 */
		EXECUTED,ROLLBACK,NOTRUN
	}

	/** Swaps activities in the active configuration or Routemap.
	 * 1. Stop the active activity
	 * 2. Start a new activity with the same name as the old activity
	 * 3. Swap activity in the effected Routemaps
	 * @param sourceConfigId - the name of the source configuration, i.e. the one that is active
	 * @param mappingBaseSystem - the list of activities to rebuild
	 * @param message - the command from the MA-GUI. This method will send status update to MA-GUI.
	 * @throws ClassNotFoundException
	 */
	private boolean replaceActivitiy(ConfigId sourceConfigId,
			HashMap<BaseSystem, BaseSystem> mappingBaseSystem, Message message) throws ClassNotFoundException,IllegalConfigurationException {
		sendProgressStatusForRuntimeReplaceToGui("-----ActivityRestart-----\n", message);
		// what kind of rollback we do later on depends on where this method fails
		HashMap<BaseSystem,BaseSystem> rollbackBaseSystem = new HashMap<BaseSystem, BaseSystem>();
		try {
			// For each pair, the reverse mapping is recorded first. Then the old activity is
			// removed from the registry, the new one is created under the same name, and its
			// system is added to the configuration. The finally block stores the reverse map even
			// when a step throws, so a rollback can undo the pairs already processed.
			for (Entry<BaseSystem, BaseSystem> baseSystems : mappingBaseSystem.entrySet()) {
				BaseSystem oldBaseSystem = baseSystems.getKey();
				BaseSystem newBaseSystem = baseSystems.getValue();
				// Start with adding new activities to rollbackActivities
				rollbackBaseSystem.put(newBaseSystem, oldBaseSystem);

				removeActivity(oldBaseSystem.getActivity().getName());
				// Connections are swapped further below.
				createActivity(newBaseSystem);
				getConfiguration(sourceConfigId).addSystem(newBaseSystem);
				sendProgressStatusForRuntimeReplaceToGui("\t" + newBaseSystem.getName() + " restarted\n", message);
			}
		} finally {
			// Record the rollback mapping even if replacing fails.
			rollbackActivities.put(sourceConfigId, rollbackBaseSystem);
		}

		// Second phase: every activity of the configuration swaps its connections from the old
		// system to the new one; a ConnectionException on any activity aborts with
		// IllegalConfigurationException.
		List<Activity> configActivities = getActivities(sourceConfigId);
		for (Entry<BaseSystem, BaseSystem> baseSystems : mappingBaseSystem.entrySet()) {
			BaseSystem oldBaseSystem = baseSystems.getKey();
			BaseSystem newBaseSystem = baseSystems.getValue();
			for (Activity configActivity : configActivities) {
				try {
					configActivity.swapActivity(oldBaseSystem, newBaseSystem);
				} catch (ConnectionException e) {
					throw new IllegalConfigurationException("\nCould not swap activity: " +
							oldBaseSystem.getName() + " on "+ configActivity.getName() + "\n" + e);
				}
			}
			sendProgressStatusForRuntimeReplaceToGui("\tRecreated connections to: " + newBaseSystem.getName() + "\n", message);
			sendProgressStatusForRuntimeReplaceToGui("\tRecreated connections to: " + newBaseSystem.getName() + "\n", message);
			Services.notify(NotificationId.RUNTIME_UPDATE_EVENT, " Activity " + newBaseSystem.getName() + " restarted.");
		}
		updateTreeString(getCollectionConfigName());
		return true;
	}

	/**
	 * Applies a runtime replace of an assigned configuration from a diff. A diff whose severity
	 * includes ConfigRestart is handed entirely to ConfigRestart, and false is returned if that
	 * fails. Otherwise the activities to restart are prepared while transactions still flow, and a
	 * failure during preparation propagates without any rollback.
	 */
	@Override
	public boolean replaceConfigInfo(DiffDataCollection diffData, Configuration replaceConfig, Message message)
	throws IllegalConfigurationException, ServiceNotAvailableException, PermissionException, RuntimeProfileChangedException,
	ConfigurationStateException, ClassNotFoundException {
		ConfigRevId sourceRevId = diffData.getSourceConfigRevId().getConfigRevId();

		// Check if the change requires a full config restart.
		if (diffData.getHighestSeverity().containsSeverity(
					RunTimeReconfigType.ConfigRestart)) {
			ConfigRestart configRestart = new ConfigRestart(this, diffData.getSourceConfigRevId(), diffData
					.getReplaceConfigRevId(), message);
			try {
				return configRestart.execute();
			}catch (Exception e) {
				sendProgressStatusForRuntimeReplaceToGui("\nRuntime Replace failed during Conifguration Restart Reason" +
						e.getMessage() + "\n", message);
				return false;
			}
		}
		boolean transactionLock = false;
		// ActivityRestart and ActivityEdit need to pause/resume processing,
		// NoEffect changes do not.


		HashMap<BaseSystem, BaseSystem> mappingBaseSystem = new HashMap<BaseSystem, BaseSystem>();
		if (diffData.hasActivityRestartDiff()) {
			mappingBaseSystem = prepareActivities(replaceConfig, diffData.getActivityRestart(), message);
		}

		/* At this point all restarted activities have been prepared, thus
		 * the only thing left to do it to actually apply all these changes
		 * to the server.
		 */
		Change noEffectChange = Change.NOTRUN;
		Change activityEditAction = Change.NOTRUN;
		Change replaceActivityAction = Change.NOTRUN;

		try {
			// Transactions are paused only when activities are restarted or edited.
			// transactionLock is set before pausing, so the finally block resumes processing even
			// when the pause itself fails.
			if (!mappingBaseSystem.isEmpty() || diffData.hasActivityEditDiff()) {
				transactionLock = true;
				pauseProcessing(message);
				if (diffData.hasActivityEditDiff()) {
					activityEditAction = Change.ROLLBACK;
					if (updateConfiguration(diffData.getActivityEdit(), message)) {
						activityEditAction = Change.EXECUTED;
					}
				}
				if (!mappingBaseSystem.isEmpty()) {
					replaceActivityAction = Change.ROLLBACK;
					if (replaceActivitiy(sourceRevId.getConfigId(),	mappingBaseSystem, message)) {
						replaceActivityAction = Change.EXECUTED;
					}
				}
				if (transactionLock) {
					resumeProcessing(message);
					transactionLock = false;
				}
			}

			// No-effect changes are applied after processing has resumed; then the configuration's
			// descriptive info is switched to the replacement revision.
			if (diffData.hasNoEffectDiff()) {
				noEffectChange = Change.ROLLBACK;
				if (updateConfiguration(diffData.getNoEffect(), message)) {
					noEffectChange = Change.EXECUTED;
				}
			}

			swapConfigInfo(sourceRevId, replaceConfig, message);
			return true;
			} catch (Exception e) {
				sendProgressStatusForRuntimeReplaceToGui(
						"\n\n*** An error occurred: \n" + e +
						"\n-----------------Trying to perform a rollback-----------------\n\n" ,message);

				if (!noEffectChange.equals(Change.NOTRUN) ) {
					updateConfiguration(diffData.getNoEffect().rollbackValues(), message);
				}

				if (!activityEditAction.equals(Change.NOTRUN)) {
					updateConfiguration(diffData.getActivityEdit().rollbackValues(), message);
				}

				if (!replaceActivityAction.equals(Change.NOTRUN)) {
					replaceActivitiy(sourceRevId.getConfigId(), rollbackActivities.get(sourceRevId.getConfigId()), message);
				}
				sendProgressStatusForRuntimeReplaceToGui(
						"\nRollback successful.\n" + diffData.getReplaceConfigRevId().getName()+ " is assigned to "
						+ getIdentifier() + "\n--------------------------------------------------------------\n",message);
				return false;
			} finally {
				// Resumes only when the failure happened between the pause and the normal resume.
				if (transactionLock) {
					resumeProcessing(message);
				}
			}
	}

	/**
	 * Replaces the congestion model of an assigned configuration. The traffic controller is
	 * reloaded only when one exists; without one, the new model is just stored.
	 */
	@Override
    public boolean updateCongestionModel(Configuration updatedConf) throws ServiceNotAvailableException,
    		IllegalConfigurationException{
		Configuration configuration = getConfiguration(updatedConf.getConfigId());
		if(null == configuration.getTrafficController()) {
	        configuration.setCongestionModel(new CongestionModelWrapper(updatedConf.getCongestionModel()));
	    } else {
	        configuration.setCongestionModel(new CongestionModelWrapper(updatedConf.getCongestionModel()));
	    	configuration.getTrafficController().reload(
	                    new TTConfigurationContext(updatedConf.getCongestionModel()));
	    }
		return true;
	}

	/**
	 * Returns the PerformanceStatisticsDataGenerator instance.
	 *
	 * @return performanceStatisticsDataGenerator instance
	 */
	@Override
	public StatisticLogDataGenerator getPerformanceStatisticsDataGenerator() {
		return performanceStatisticsDataGenerator;
	}

	@Override
	public ReportingDataGenerator getReportingDataGenerator(){
		return this.reportingDataGenerator;
	}

	/**
	 * Sends a JobStopEvent for the activity name of every discarded system type in the model. A
	 * null model means there is nothing to stop, and any exception is printed to standard error.
	 */
	@Override
	public void stopDiscardedActivities() {
		try {
			Model model = Model.read();
			if(model == null) {
				return;
			}
			SystemType[] discardedActivities = model.getAllDiscardedSysType();
			for (int i = 0, discardedActlen = discardedActivities.length; i < discardedActlen; i++) {
				SystemType sysType = discardedActivities[i];
				String featureName = sysType.getActivity();

				JobStopEvent event = new JobStopEvent();
				event.setFeatureName(featureName);

				JobStopEventHandle.getInstance().processEvent(event);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
    public PricingParameterCounterHandler getPricingParameterCounterHandler(){
        return this.pricingParameterCounterHandler;
    }

	/**
	 * Assigns the configuration, runs the tester, and converts failures to ActivityTesterException
	 * with setup or execute codes. The finally block removes the configuration only when the map
	 * still holds this exact instance. So when setup failed because another configuration with the
	 * same id was already assigned, that other configuration is left in place.
	 */
	@Override
	public ActivityTesterResult handleActivityTester(Configuration configuration,
			ActivityTesterConfiguration activityTesterConfiguration) throws MMException {
		ActivityTesterResult theTransaction = null;
		try {
			try {

				setConfigurationForActivityTester(configuration);

				theTransaction = 
		            executeActivityTester(configuration.getConfigId(), activityTesterConfiguration);

			} catch (RemoteException e) {
				getLogger().log(Level.SEVERE, "Could not perform Activity Testing for "
						+ configuration.getDisplayName(), e);
				throw new ActivityTesterException(MMErrorCode.ACTIVITY_TESTER_EXECUTE_FAILURE, e.getMessage(),
						new Object[] {configuration.getDisplayName()});
			} catch (IllegalConfigurationException e) {
				getLogger().log(Level.SEVERE, "Could not prepare Activity Testing for "
						+ configuration.getDisplayName(), e);
				throw new ActivityTesterException(MMErrorCode.ACTIVITY_TESTER_SETUP_FAILURE, e.getMessage(),
						new Object[] {configuration.getDisplayName()});
			}
		} finally {
			if (configurations.get(configuration.getConfigId()) == configuration) {
			try {
				removeConfigurationForActivityTester(configuration.getConfigId());
			} catch (IllegalConfigurationException e) {
				getLogger().log(Level.SEVERE, "A configuration with the name \""
						+ configuration.getConfigId() + "\" already exists.", e);
				throw new ActivityTesterException(MMErrorCode.ACTIVITY_TESTER_TEARDOWN_FAILURE, e.getMessage(),
						new Object[] {configuration.getConfigId()});
			}
			}
		}

		return theTransaction;
	}

    /**
     * Used to assign/update the previous log levels after the provision/removal of configurations.
     * Config name , collection name.
     * @param configuration
     */
    public void loadLastLoggingState(Configuration configuration) {
        IniFile file = new IniFile(Services.getEtcPath() + File.separator
                + Services.getComponentName() + "."
                + "server.ini");
        NodeConfiguration config = getSystemSettings();
        LoggerProfile loggerProfile = config.getProfile(LoggerProfile.class);
        String prevLoggerSubject = "PREVIOUS_LOGGER_STATE";
        String[] loggerNames = file.getVariables(prevLoggerSubject);
        for(String loggerName : loggerNames) {
            if(loggerName.contains(configuration.getName()) && loggerName.contains(configuration.getCollectionName())) {
                String loggerSev = file.getValue(prevLoggerSubject, loggerName);
                try {
                    loggerProfile.changedString.setValueAsString(loggerProfile.
                            changedString.getValueAsString() + loggerName +"," + loggerSev +";");
                    setSystemSettings(config);
                    LoggerFactory.saveLoggers(config.getProfile(LoggerProfile.class));
                    LoggerFactory.updateTreeString(getCollectionConfigName());
                    file.deleteValue(prevLoggerSubject, loggerName);
                    file.saveFile();
                    return;
                } catch (Exception e) {
                    getLogger().log(Level.WARNING,
                            "Could not save IniFile: " + e.getMessage(), e);
                }
            }
        }
    }

}
