package cmg.services.mapevent;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.MapEvent;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.MapEventParameterInfo;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.trace.MapEntry;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.trace.MapEventTrace;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.nsbroker.NameSpaceBroker;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

/**
 * The map event that carries a request's parameters from activity to activity. A parameter
 * that the event does not hold is looked up in the name spaces of its configuration (for
 * example "Config.name"). While tracing is on, each change is recorded until the trace takes
 * the changes.
 */
public class MapEventImpl extends HashMap<String, Object> implements MapEvent {

	private static final long serialVersionUID = 1L;

	private transient NameSpaceBroker nameSpaceBroker;

	private transient TraceIndicator traceIndicator;

	private transient List<MapEntry> traceEntries = new ArrayList<MapEntry>();

	protected transient Logger logger;

	public MapEventImpl() {
	}

	public MapEventImpl(Logger logger) {
		this.logger = logger;
	}

	/**
	 * @param parameters the parameters of the event, copied
	 */
	public MapEventImpl(Map<String, Object> parameters) {
		super(parameters);
	}

	protected MapEventImpl(NameSpaceBroker nameSpaceBroker, TraceIndicator traceIndicator) {
		this.nameSpaceBroker = nameSpaceBroker;
		this.traceIndicator = traceIndicator;
	}

	private boolean isTraced() {
		return traceIndicator != null && traceIndicator.isEnabled();
	}

	private synchronized void trace(MapEventTrace.Type type, String key, Object value) {
		if (traceEntries == null) {
			traceEntries = new ArrayList<MapEntry>();
		}
		traceEntries.add(new MapEntry(type, key, value));
	}

	@Override
	public Object put(String key, Object value) {
		if (isTraced()) {
			trace(MapEventTrace.Type.PUT, key, value);
		}
		return super.put(key, value);
	}

	@Override
	public Object remove(Object key) {
		if (isTraced() && containsKey(key)) {
			trace(MapEventTrace.Type.REMOVE, String.valueOf(key), null);
		}
		return super.remove(key);
	}

	public boolean addParameter(String parameterId, Object parameter) {
		if (parameterId == null) {
			return false;
		}
		put(parameterId, parameter);
		return true;
	}

	public boolean addParameter(int parameterId, Object parameter) {
		return addParameter(Integer.toString(parameterId), parameter);
	}

	public boolean addParameter(MapEventParameterInfo parameterId, Object parameter) {
		return addParameter(parameterId.parameterName(), parameter);
	}

	@SuppressWarnings("unchecked")
	public boolean addParameters(Map copyFrom) {
		if (copyFrom == null) {
			return false;
		}
		for (Map.Entry<Object, Object> entry : ((Map<Object, Object>) copyFrom).entrySet()) {
			addParameter(String.valueOf(entry.getKey()), entry.getValue());
		}
		return true;
	}

	/**
	 * @return the parameter, else the value of the name space parameter of that name, else null
	 */
	public Object getParameter(String parameterId) {
		if (containsKey(parameterId) || nameSpaceBroker == null) {
			return get(parameterId);
		}
		try {
			return nameSpaceBroker.get(parameterId);
		} catch (Exception e) {
			return null;
		}
	}

	public Object getParameter(int parameterId) {
		return getParameter(Integer.toString(parameterId));
	}

	public Object getParameter(MapEventParameterInfo parameterId) {
		return getParameter(parameterId.parameterName());
	}

	public Object removeParameter(String parameter) {
		return remove(parameter);
	}

	public Object removeParameter(MapEventParameterInfo parameter) {
		return removeParameter(parameter.parameterName());
	}

	/**
	 * @return this event, whose parameters are its entries
	 */
	public MapEvent getParameterContainer() {
		return this;
	}

	/**
	 * Replaces all parameters by those of the map.
	 */
	public void setParameterContainer(Map map) {
		clear();
		addParameters(map);
	}

	public void setNameSpaceBroker(NameSpaceBroker nameSpaceBroker) {
		this.nameSpaceBroker = nameSpaceBroker;
	}

	/**
	 * Gives this event its own copy of a list, map, map event or array value, so that changes
	 * to it do not reach the events that this one was cloned from or into.
	 */
	@SuppressWarnings("unchecked")
	public void separate(Object key) {
		final Object value = get(key);
		Object copy = value;
		if (value instanceof MapEvent) {
			copy = ((MapEvent) value).clone();
		} else if (value instanceof List) {
			copy = new ArrayList<Object>((List<Object>) value);
		} else if (value instanceof Map) {
			copy = new HashMap<Object, Object>((Map<Object, Object>) value);
		} else if (value != null && value.getClass().isArray()) {
			final int length = Array.getLength(value);
			copy = Array.newInstance(value.getClass().getComponentType(), length);
			System.arraycopy(value, 0, copy, 0, length);
		}
		if (copy != value) {
			super.put(String.valueOf(key), copy);
		}
	}

	/**
	 * @return the changes recorded since the last call
	 */
	public synchronized List<MapEntry> getAndResetTraceEntries() {
		if (traceEntries == null || traceEntries.isEmpty()) {
			return Collections.emptyList();
		}
		final List<MapEntry> entries = traceEntries;
		traceEntries = new ArrayList<MapEntry>();
		return entries;
	}

	/**
	 * @return a copy that shares the parameter values, the name spaces and the trace setting,
	 *         with no recorded changes
	 */
	@Override
	public synchronized Object clone() {
		final MapEventImpl copy = (MapEventImpl) super.clone();
		copy.traceEntries = new ArrayList<MapEntry>();
		return copy;
	}
}
