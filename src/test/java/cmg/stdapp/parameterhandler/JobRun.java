package cmg.stdapp.parameterhandler;

import cmg.runtime.congestion.controller.TrafficController;
import cmg.runtime.engine.RuntimeEngine;
import cmg.runtime.engine.processing.ResponseHolder;
import cmg.runtime.engine.processing.UnmanagedRequest;
import cmg.runtime.engine.transaction.MasterTransaction;
import cmg.runtime.engine.transaction.Transaction;
import cmg.runtime.engine.transaction.TransactionInitiator;
import cmg.services.Activity;
import cmg.services.BaseSystemHelper;
import cmg.services.ConfigurableNodeImplLauncher;
import cmg.services.mapevent.MapEventFactory;

import com.ericsson.cm.common.configurationmanagement.javabeans.ConfigRevId;
import com.ericsson.cm.common.configurationmanagement.javabeans.online.Configuration;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.BaseSystem;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.MapEvent;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.model.Model;
import com.ericsson.cm.common.util.IniFile;

import java.io.ByteArrayInputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Map;

/**
 * A job of the tests: the configuration read from its INI text with the model of etc, prepared
 * as the launcher prepares it (runtime engine and traffic controller) and its activities created
 * and initialised in order, behind the licence check that a server's start makes.
 */
public final class JobRun {

	public final Configuration config;

	public JobRun(String name, String ini) throws Exception {
		System.setProperty("cmg.notificationqueue.size", "100");
		System.setProperty("cmg.path.var", System.getProperty("java.io.tmpdir"));
		System.setProperty("cmg.path.compiled", System.getProperty("java.io.tmpdir"));
		config = new Configuration(new ConfigRevId(name, 1), Model.read(), 0);
		config.load(new IniFile(new ByteArrayInputStream(ini.getBytes("UTF-8"))));
		new ConfigurableNodeImplLauncher(null, config, null).prepareConfiguration(config);
		((RuntimeEngine) config.getRuntimeEngine()).startup();
		((TrafficController) config.getTrafficController()).startup();
		for (BaseSystem system : config.getAllSystems()) {
			BaseSystemHelper.createActivity(system);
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
						if (m.equals("getActivity")) {
							return proxy;
						}
						if (m.equals("getSystem")) {
							return front;
						}
						if (m.equals("equals")) {
							return proxy == args[0];
						}
						if (m.equals("hashCode")) {
							return System.identityHashCode(proxy);
						}
						Class<?> type = method.getReturnType();
						return type == String.class ? "Front" : type == long.class ? 0L : type == boolean.class ? false : null;
					}
				});
		RuntimeEngine engine = (RuntimeEngine) config.getRuntimeEngine();
		master[0] = engine.createTransaction((TransactionInitiator) initiator, new UnmanagedRequest());
		Transaction transaction = master[0].createTransaction();
		transaction.pushTrace((Activity) initiator);
		transaction.setNextActivity((Activity) config.getSystemByName(system).getActivity());
		return (MapEvent) master[0].beginAndHold(event).getResponseObject();
	}

	public void stop() {
		for (BaseSystem system : config.getAllSystems()) {
			try {
				((Activity) system.getActivity()).cleanup();
			} catch (RuntimeException e) {
				// an activity that did not start may have nothing to clean up
			}
		}
		((RuntimeEngine) config.getRuntimeEngine()).shutDown();
		((TrafficController) config.getTrafficController()).shutDown();
	}
}
