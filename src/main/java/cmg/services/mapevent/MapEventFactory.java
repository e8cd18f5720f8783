package cmg.services.mapevent;

import cmg.services.mapevent.ontop.ChargingRequestEventImpl;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.EventFactory;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.MapEvent;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.ontop.ChargingRequestEvent;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.nsbroker.NameSpaceBroker;

/**
 * Creates the map events of a configuration: they read the configuration's name spaces and are
 * traced while its trace indicator is on.
 */
public class MapEventFactory implements EventFactory {

	private final NameSpaceBroker nameSpaceBroker;

	private final TraceIndicator traceIndicator;

	public MapEventFactory(NameSpaceBroker nameSpaceBroker, TraceIndicator traceIndicator) {
		this.nameSpaceBroker = nameSpaceBroker;
		this.traceIndicator = traceIndicator;
	}

	public MapEvent createEvent() {
		return new MapEventImpl(nameSpaceBroker, traceIndicator);
	}

	public ChargingRequestEvent createChargingRequestEvent() {
		return new ChargingRequestEventImpl(nameSpaceBroker, traceIndicator);
	}

	public NameSpaceBroker getNameSpaceBroker() {
		return nameSpaceBroker;
	}

	/**
	 * @return an event that belongs to no configuration and is never traced, for codecs that
	 *         only use an event as a map
	 */
	public static MapEvent createDummyMapEvent() {
		return new MapEventImpl();
	}
}
