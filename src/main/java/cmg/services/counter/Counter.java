package cmg.services.counter;

import java.io.Serializable;

/**
 * A counter of the performance statistics.
 */
public interface Counter extends Serializable {

	CounterId getCounterId();

	String getActivityId();

	String getActivityType();

	String getComponentId();

	void setComponentId(String newComponentId);

	String getNodeId();

	void setNodeId(String newNodeId);

	String getcounterDefinition();

	long getValue();

	void setValue(long setValue);

	void resetValue();

	long inc();

	long incValue(long inc);

	long dec();

	long decValue(long dec);

	/**
	 * @return the change of the value since the previous call
	 */
	long getDifferentialValue();
}
