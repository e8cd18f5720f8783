package cmg.services;

import cmg.runtime.congestion.controller.TrafficController;
import cmg.runtime.engine.RuntimeEngine;
import cmg.runtime.engine.processing.ProcessingResults;
import cmg.runtime.engine.processing.ResponseHolder;
import cmg.runtime.engine.processing.UnmanagedRequest;
import cmg.runtime.engine.transaction.MasterTransaction;
import cmg.runtime.engine.transaction.Transaction;
import cmg.runtime.engine.transaction.TransactionInitiator;
import cmg.services.counter.CounterHandler;
import cmg.services.mapevent.MapEventFactory;

import com.ericsson.cm.common.configurationmanagement.javabeans.ConfigRevId;
import com.ericsson.cm.common.configurationmanagement.javabeans.online.Configuration;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.BaseSystem;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.NodeConfiguration;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.PoolProfile;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.MapEvent;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.model.Model;
import com.ericsson.cm.common.util.IniFile;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.DatagramSocket;
import java.net.ServerSocket;
import java.util.Map;
import java.util.function.Consumer;

/**
 * A job of the tests started as a server's launcher starts it: the configuration read from its
 * INI form with the model of etc, its runtime engine and traffic controller started, and its
 * activities created (and, from an IniFile, initialised in order), behind the licence check.
 */
public final class JobRun {

	public final Configuration config;
	private final boolean initialized;

	/** The job of the INI text; its activities are created but not initialised. */
	public JobRun(String name, String ini) throws Exception {
		this(name, new IniFile(new ByteArrayInputStream(ini.getBytes("UTF-8"))), false);
	}

	/** The job of the INI file, its activities initialised. */
	public JobRun(String name, IniFile ini) throws Exception {
		this(name, ini, true);
	}

	public JobRun(String name, IniFile ini, boolean initialize) throws Exception {
		initialized = initialize;
		System.setProperty("cmg.notificationqueue.size", "100");
		System.setProperty("cmg.path.var", System.getProperty("java.io.tmpdir"));
		System.setProperty("cmg.path.compiled", System.getProperty("java.io.tmpdir"));
		ini.setValue("OVERALL_PROPERTIES", "name", name);
		config = new Configuration(new ConfigRevId(name, 1), Model.read(), 0);
		config.load(ini);
		new ConfigurableNodeImplLauncher(null, config, null).prepareConfiguration(config);
		((RuntimeEngine) config.getRuntimeEngine()).startup();
		((TrafficController) config.getTrafficController()).startup();
		for (BaseSystem system : config.getAllSystems()) {
			Activity activity = BaseSystemHelper.createActivity(system);
			if (initialize) {
				activity.initialize();
			}
		}
	}

	@SuppressWarnings("unchecked")
	public <T> T activity(String system) {
		return (T) config.getSystemByName(system).getActivity();
	}

	public MapEvent event(Map<String, Object> parameters) {
		MapEvent event = MapEventFactory.createDummyMapEvent();
		event.addParameters(parameters);
		return event;
	}

	/**
	 * Puts in the place of the system's activity (a business logic of the workflow) a stand-in
	 * that hands each transaction to process, which names the next activity.
	 */
	public void standIn(String system, Consumer<Transaction> process) {
		final BaseSystem logic = config.getSystemByName(system);
		logic.setActivity((Activity) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { Activity.class },
				(proxy, method, args) -> {
					if (method.getName().equals("process")) {
						process.accept((Transaction) args[0]);
						return ProcessingResults.SUCCESS;
					}
					return method.getName().equals("getSystem") ? logic : method.getReturnType() == String.class ? system
							: method.getReturnType() == boolean.class ? false : null;
				}));
	}

	/** Hands a map event of the parameters to the system (see run(String, MapEvent)). */
	public MapEvent run(String system, Map<String, Object> parameters) throws Exception {
		return run(system, event(parameters));
	}

	/**
	 * Hands the event to the activity of the system as a front end does, and gives it back when
	 * its transaction has ended.
	 */
	public MapEvent run(String system, MapEvent event) throws Exception {
		final MasterTransaction[] master = new MasterTransaction[1];
		final BaseSystem front = new BaseSystem("Front");
		Object initiator = Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { Activity.class, TransactionInitiator.class }, new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) {
						String m = method.getName();
						if (m.equals("transactionFinished") || m.equals("transactionFailed")) {
							master[0].resumeAfterProcessing(new ResponseHolder<Object>(((Transaction) args[0]).getEvent()));
						}
						if (m.equals("equals")) {
							return proxy == args[0];
						}
						Class<?> type = method.getReturnType();
						return m.equals("getActivity") ? proxy : m.equals("getSystem") ? front : m.equals("hashCode")
								? System.identityHashCode(proxy) : type == String.class ? "Front" : type == long.class ? 0L
								: type == boolean.class ? false : null;
					}
				});
		master[0] = ((RuntimeEngine) config.getRuntimeEngine()).createTransaction((TransactionInitiator) initiator,
				new UnmanagedRequest());
		Transaction transaction = master[0].createTransaction();
		transaction.pushTrace((Activity) initiator);
		transaction.setNextActivity((Activity) config.getSystemByName(system).getActivity());
		return (MapEvent) master[0].beginAndHold(event).getResponseObject();
	}

	/**
	 * The pool profile of this server's node settings, read from etc as a server's start reads
	 * them (the settings field is set as NodeImpl.initialize sets it).
	 */
	public static <T extends PoolProfile> T nodePool(Class<T> aClass) throws Exception {
		ConfigurableNodeImpl node = (ConfigurableNodeImpl) ConfigurableNodeImpl.getInstance();
		NodeImpl.localNode = node;
		if (node.getSystemSettings() == null) {
			Field settings = NodeImpl.class.getDeclaredField("config");
			settings.setAccessible(true);
			settings.set(node, new NodeConfiguration(Model.read(), 6, node));
		}
		return node.getSystemSettings().getConnectionPoolProfile(aClass);
	}

	/** A TCP port of this machine that is free now */
	public static int freePort() throws Exception {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	/** A UDP port of this machine that is free now */
	public static int freeDatagramPort() throws Exception {
		try (DatagramSocket socket = new DatagramSocket(0)) {
			return socket.getLocalPort();
		}
	}

	public long counter(String name) {
		return CounterHandler.getInstance().getCounter(config.getConfigId(), name).getValue();
	}

	public void stop() {
		for (BaseSystem system : config.getAllSystems()) {
			try {
				((Activity) system.getActivity()).cleanup();
			} catch (RuntimeException e) {
				// an activity that a test did not start may have nothing to clean up
				if (initialized) {
					throw e;
				}
			}
		}
		((RuntimeEngine) config.getRuntimeEngine()).shutDown();
		((TrafficController) config.getTrafficController()).shutDown();
		// The server node of the lookups' pools is this job's alone.
		NodeImpl.localNode = null;
	}
}
