package cmg.stdapp.smsserver;

import cmg.runtime.engine.processing.ProcessingResults;
import cmg.runtime.engine.transaction.Transaction;
import cmg.runtime.engine.transaction.TransactionInitiator;
import cmg.services.Activity;
import cmg.services.mapevent.MapEventFactory;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.BaseSystem;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.MapEvent;

import java.lang.reflect.Proxy;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The next activity of a test's workflow, joined to a system before its activity is initialised.
 * It keeps each event that it gets, and answers a submit_sm with status 0 and the message id "M"
 * and its text, sending the transaction back to the SMS server that started it.
 */
public final class NextActivity {

	private final BlockingQueue<MapEvent> events = new LinkedBlockingQueue<MapEvent>();

	public NextActivity(BaseSystem from) {
		final BaseSystem system = new BaseSystem("Next");
		system.setConfig(from.getConfig());
		system.setActivity((Activity) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { Activity.class, TransactionInitiator.class }, (proxy, method, args) -> {
					switch (method.getName()) {
					case "process":
						Transaction transaction = (Transaction) args[0];
						MapEvent event = transaction.getEvent();
						events.add(event);
						if (Integer.valueOf(4).equals(event.getParameter("command_id"))) {
							event.addParameter("command_id", 0x80000004);
							event.addParameter("command_status", 0);
							event.addParameter("message_id", "M" + event.getParameter("short_message"));
							transaction.setNextActivity(transaction.getMaster().getTransactionInitiator().getActivity());
						} else {
							transaction.setNextActivity(null);
						}
						return ProcessingResults.SUCCESS;
					case "getActivity":
						return proxy;
					case "getSystem":
						return system;
					case "equals":
						return proxy == args[0];
					case "hashCode":
						return System.identityHashCode(proxy);
					default:
						Class<?> type = method.getReturnType();
						return type == String.class ? "Next" : type == long.class ? 0L : type == boolean.class ? false : null;
					}
				}));
		from.getSettings().connectOutStream(system);
	}

	/** The next event that the workflow got, waiting at most 5 seconds */
	public MapEvent take() throws InterruptedException {
		return events.poll(5, TimeUnit.SECONDS);
	}

	/** A map event that makes the SMS server deliver the text to the ESME bound as the system id. */
	public static MapEvent deliverSm(String systemId, String text) {
		MapEvent event = MapEventFactory.createDummyMapEvent();
		Object[] fields = { "command_id", 5, "command_length", 0, "sequence_number", 1, "service_type", "",
			"source_addr_ton", 1, "source_addr_npi", 1, "source_addr", "4670123", "dest_addr_ton", 1, "dest_addr_npi", 1,
			"destination_addr", "4670555", "system_id", systemId, "esm_class", 0, "protocol_id", 0, "priority_flag", 0,
			"registered_delivery", 0, "data_coding", 1, "short_message", text, "sm_length", text.length() };
		for (int i = 0; i < fields.length; i += 2) {
			event.addParameter((String) fields[i], fields[i + 1]);
		}
		return event;
	}
}
