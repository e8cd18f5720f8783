package cmg.stdapp.radius;

import cmg.runtime.congestion.controller.TrafficController;
import cmg.runtime.engine.RuntimeEngine;
import cmg.runtime.engine.processing.ResponseHolder;
import cmg.runtime.engine.processing.UnmanagedRequest;
import cmg.runtime.engine.transaction.MasterTransaction;
import cmg.runtime.engine.transaction.Transaction;
import cmg.runtime.engine.transaction.TransactionInitiator;
import cmg.services.Activity;
import cmg.services.BaseSystemHelper;
import cmg.services.ConfigurableNodeImpl;
import cmg.services.ConfigurableNodeImplLauncher;
import cmg.services.NodeImpl;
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

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Map;

/**
 * A job of the tests started as a server's launcher starts it: the configuration read from its
 * INI form with the model of etc, its runtime engine and traffic controller started, and its
 * activities created and initialised, behind the licence check.
 */
public final class JobStart {

	public final Configuration config;

	public JobStart(String name, IniFile ini) throws Exception {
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
			BaseSystemHelper.createActivity(system).initialize();
		}
	}

	/**
	 * Hands a map event of the parameters to the system as a front end does, and gives it back
	 * when its transaction has ended.
	 */
	public MapEvent run(String system, Map<String, Object> parameters) throws Exception {
		final MasterTransaction[] master = new MasterTransaction[1];
		final BaseSystem front = new BaseSystem("Front");
		Object initiator = Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] {Activity.class, TransactionInitiator.class}, new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) {
						String name = method.getName();
						if (name.equals("transactionFinished") || name.equals("transactionFailed")) {
							master[0].resumeAfterProcessing(new ResponseHolder<Object>(((Transaction) args[0]).getEvent()));
						}
						if (name.equals("equals")) {
							return proxy == args[0];
						}
						Class<?> type = method.getReturnType();
						return name.equals("getActivity") ? proxy : name.equals("getSystem") ? front : name.equals("hashCode")
								? System.identityHashCode(proxy) : type == String.class ? "Front" : type == long.class ? 0L
								: type == boolean.class ? false : null;
					}
				});
		master[0] = ((RuntimeEngine) config.getRuntimeEngine()).createTransaction((TransactionInitiator) initiator,
				new UnmanagedRequest());
		Transaction transaction = master[0].createTransaction();
		transaction.pushTrace((Activity) initiator);
		transaction.setNextActivity((Activity) config.getSystemByName(system).getActivity());
		MapEvent event = MapEventFactory.createDummyMapEvent();
		event.addParameters(parameters);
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

	public long counter(String name) {
		return CounterHandler.getInstance().getCounter(config.getConfigId(), name).getValue();
	}

	public void stop() {
		for (BaseSystem system : config.getAllSystems()) {
			if (system.getActivity() != null) {
				((Activity) system.getActivity()).cleanup();
			}
		}
		((RuntimeEngine) config.getRuntimeEngine()).shutDown();
		((TrafficController) config.getTrafficController()).shutDown();
		// The server node of the lookups' pools is this job's alone.
		NodeImpl.localNode = null;
	}
}
