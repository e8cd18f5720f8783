/*
 * The constructor assigns each field once, and the getters return them as given. The map event is
 * kept by reference, not copied, so later changes to the passed map show through getMapEvent. Its
 * keys and values must be serializable for the item to serialize.
 */
package cmg.services.trace;

import java.io.Serializable;
import java.util.Map;

/**
 * One hop of a traced transaction: the map event that went from one activity to the next.
 */
public class TraceItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private final int id;
	private final long timeStamp;
	private final String sender;
	private final String receiver;
	private final Map<String, Object> mapEvent;
	private final String state;
	private final boolean firstInTransaction;
	private final String type;
	private final int count;
	private final String configName;

	/**
	 * The parameters follow the field order, and several neighbouring ones share a type: sender,
	 * receiver and state are Strings, and id and count are ints. Swapping two of them still
	 * compiles, so callers must keep the order exactly.
	 */
	public TraceItem(int id, long timeStamp, String sender, String receiver, Map<String, Object> mapEvent,
			String state, boolean firstInTransaction, String type, int count, String configName) {
		this.id = id;
		this.timeStamp = timeStamp;
		this.sender = sender;
		this.receiver = receiver;
		this.mapEvent = mapEvent;
		this.state = state;
		this.firstInTransaction = firstInTransaction;
		this.type = type;
		this.count = count;
		this.configName = configName;
	}

	public int getId() {
		return id;
	}

	public long getTimeStamp() {
		return timeStamp;
	}

	public String getSender() {
		return sender;
	}

	public String getReceiver() {
		return receiver;
	}

	public Map<String, Object> getMapEvent() {
		return mapEvent;
	}

	public String getState() {
		return state;
	}

	public boolean isFirstInTransaction() {
		return firstInTransaction;
	}

	public String getType() {
		return type;
	}

	public int getCount() {
		return count;
	}

	public String getConfigName() {
		return configName;
	}
}
