/*
 * A Counter whose value is an AtomicLong, so set, inc and dec need no lock, while the base for
 * getDifferentialValue is a plain field guarded by the object's lock; resetValue,
 * getDifferentialValue and setPreviousValue are synchronized for that reason. The component id
 * starts as the owner and can be changed later.
 */
package cmg.services.counter;

import cmg.runtime.engine.processing.NetworkElementInfo;
import cmg.runtime.engine.processing.NetworkElementInfoImpl;

import java.util.concurrent.atomic.AtomicLong;

/**
 * The counter that the counter handlers create.
 */
public class CounterImpl implements Counter {

	private static final long serialVersionUID = 1L;

	private final CounterId counterId;
	private final int type;
	private final ValueType valueType;
	private final String counterDefinition;
	private final AtomicLong value = new AtomicLong();
	private long previousValue;
	private String componentId;
	private String nodeId;
	private final NetworkElementInfo networkElementInfo;

	public CounterImpl(CounterId counterId, int type, ValueType valueType, String counterDefinition) {
		// Without a network element the counter gets element info built from an empty string.
		this(counterId, type, valueType, counterDefinition, new NetworkElementInfoImpl(""));
	}

	public CounterImpl(CounterId counterId, int type, ValueType valueType, String counterDefinition,
			NetworkElementInfo networkElementInfo) {
		this.networkElementInfo = networkElementInfo;
		this.counterId = counterId;
		this.type = type;
		this.valueType = valueType;
		this.counterDefinition = counterDefinition;
		// CounterHandler.insertCounter keys a received counter by name plus "@" plus this value,
		// so a later setComponentId changes that key.
		this.componentId = counterId.getOwner();
	}

	public CounterId getCounterId() {
		return counterId;
	}

	/**
	 * @return the owner of the counter, for a configuration counter the configuration's
	 *         identification name
	 */
	public String getActivityId() {
		return counterId.getOwner();
	}

	/**
	 * @return the first part of the counter definition, the activity type
	 */
	public String getActivityType() {
		if (counterDefinition == null) {
			return null;
		}
		final int dot = counterDefinition.indexOf('.');
		// For the definition "bss.transactions" the dot is at 3, giving "bss"; a definition
		// without a dot is returned whole.
		return dot < 0 ? counterDefinition : counterDefinition.substring(0, dot);
	}

	public String getComponentId() {
		return componentId;
	}

	public void setComponentId(String newComponentId) {
		componentId = newComponentId;
	}

	public String getNodeId() {
		return nodeId;
	}

	public void setNodeId(String newNodeId) {
		nodeId = newNodeId;
	}

	public String getcounterDefinition() {
		return counterDefinition;
	}

	public int getType() {
		return type;
	}

	public ValueType getValueType() {
		return valueType;
	}

	public NetworkElementInfo getNetworkElementInfo() {
		return networkElementInfo;
	}

	public long getValue() {
		return value.get();
	}

	public void setValue(long setValue) {
		value.set(setValue);
	}

	/**
	 * Both fields are zeroed under the lock, so a concurrent getDifferentialValue cannot pair a
	 * zero value with the old base and report a negative change.
	 */
	public synchronized void resetValue() {
		value.set(0);
		previousValue = 0;
	}

	public long inc() {
		return value.incrementAndGet();
	}

	public long incValue(long inc) {
		return value.addAndGet(inc);
	}

	public long dec() {
		return value.decrementAndGet();
	}

	public long decValue(long dec) {
		return value.addAndGet(-dec);
	}

	/**
	 * With value 10 and base 4 this returns 6 and moves the base to 10; a second call with no
	 * change in between returns 0.
	 */
	public synchronized long getDifferentialValue() {
		final long current = value.get();
		final long diff = current - previousValue;
		previousValue = current;
		return diff;
	}

	public synchronized void setPreviousValue(long previous) {
		previousValue = previous;
	}

	@Override
	public String toString() {
		return counterId + "=" + value.get();
	}
}
