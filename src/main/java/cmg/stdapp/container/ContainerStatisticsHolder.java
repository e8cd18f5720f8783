package cmg.stdapp.container;

import cmg.services.counter.Counter;
import cmg.services.counter.CounterHandler;
import cmg.services.counter.ValueType;
import cmg.services.performance.MeterStatisticsHolder;

import com.ericsson.cm.common.configurationmanagement.javabeans.online.ConfigId;

/**
 * The holder class for the container statistics i.e. Counters and Meters. All
 * the counter initialization, reset and update will be made from this class.
 * 
 */
public class ContainerStatisticsHolder {

	/**
	 * Created only by createGeneralCounters(); until then this and the other counters are null, so
	 * the inc and update methods below do nothing.
	 */
	private Counter createCounter; // Create counter
	private Counter removeCounter; // Remove counter
	private Counter updateCounter; // Update counter
	private Counter totalNoOfEntities; // Total number of entities
	private Counter totalNoOfParentEntities; // Total number of parent entities
											// (An entity can contain one or
											// more child entities
	// The following counters are only used for replicated container
	private Counter sendCounter; // Total number of send requests
	private Counter recieveCounter; // Total number of receive requests
	// Counter for expired and removed entities - used by container that
	// removes timed out entities
	private Counter expireCounter;

	// The following meters are only used for replicated containers
	private MeterStatisticsHolder localTPS; // TPS for the local container
	private MeterStatisticsHolder remoteTPS; // TPS for the remote part of the
												// replicated container
	private MeterStatisticsHolder externalTime; // External time

	/**
	 * Passed to every createCounter and getMeter call, and its string form also prefixes each
	 * meter name.
	 */
	private ConfigId configId; // ConfigId is used to localize created counters
	private String activityName; // Activity name
	private String activityType; // Activity type
	private CounterHandler counterHandlerInstance; // Counter Handler instance

	/**
	 * Initializes the Counter Handler, sets the container config id, the
	 * activity name and type
	 * 
	 * @param configId
	 *            - the name used in localizing a created counter or meter to a
	 *            specific container
	 * @param activityName
	 *            - the name of the activity
	 * @param activityType
	 *            - the activity type
	 */
	public ContainerStatisticsHolder(ConfigId configId, String activityName,
			String activityType) {
		// Container name management identifier to be able to uniquely identify
		// the counter
		this.configId = configId;
		this.activityType = activityType;
		this.activityName = activityName;
		// Get the CounterHandler instance
		this.counterHandlerInstance = CounterHandler.getInstance();
	}

	// ///////////////////////////////FIRST TIER
	// COUNTERS///////////////////////////////////

	/**
	 * Method for creating counters which are common for all the containers
	 */
	public void createGeneralCounters() {

		// Counter names are the activity name plus a fixed suffix, e.g. activityName "Cache" gives
		// "Cache.Create"; the last argument is the activity type with the same suffix and a
		// trailing dot.
		createCounter = counterHandlerInstance.createCounter(configId,
				activityName + "." + "Create", ValueType.PEG,
				activityType + "." + "Create" + ".");
		removeCounter = counterHandlerInstance.createCounter(configId,
				activityName + "." + "Remove", ValueType.PEG,
				activityType + "." + "Remove" + ".");
		updateCounter = counterHandlerInstance.createCounter(configId,
				activityName + "." + "Update", ValueType.PEG,
				activityType + "." + "Update" + ".");
		expireCounter = counterHandlerInstance.createCounter(configId,
				activityName + "." + "Expired_Removed", ValueType.PEG,
				activityType + "." + "Expired_Removed" + ".");
		// LEVEL counters track a current total that goes up and down through
		// updateTotalNoOfEntities, unlike the PEG counters above, which only increase.
		totalNoOfEntities = counterHandlerInstance.createCounter(configId,
				activityName + "." + "Total_No_Of_Entities",
				ValueType.LEVEL, activityType + "."
						+ "Total_No_Of_Entities" + ".");
		totalNoOfParentEntities = counterHandlerInstance.createCounter(
				configId,
				activityName + "." + "Total_No_Of_Parent_Entities",
				ValueType.LEVEL, activityType + "."
						+ "Total_No_Of_Parent_Entities" + ".");
	}

	/**
	 * Method for creating counters specific for replicated containers
	 * 
	 * @param ownId
	 *            - Id of the local container
	 */
	public void createReplicationCountersAndMeters(String ownId) {

		// The own id is inserted into the name, e.g. "Cache.A.SendRequest" for ownId "A", so each
		// replica's counters stay separate.
		sendCounter = counterHandlerInstance.createCounter(configId,
				activityName + "." + ownId + "." + "SendRequest",
				ValueType.PEG, activityType + "." + "SendRequest"
						+ ".");
		recieveCounter = counterHandlerInstance.createCounter(configId,
				activityName + "." + ownId + "." + "RecieveRequest",
				ValueType.PEG, activityType + "." + "RecieveRequest"
						+ ".");
		// All three meters share the name configId + "/" + activityName and differ only in their
		// label.
		localTPS = counterHandlerInstance.getMeter(configId, configId + "/"
				+ activityName, "Local TPS: ", "");
		remoteTPS = counterHandlerInstance.getMeter(configId, configId + "/"
				+ activityName, "Remote TPS: ", "");
		externalTime = counterHandlerInstance.getMeter(configId, configId + "/"
				+ activityName, "External Time: ");
	}

	// /////////////////////////////OPERATIONS/////////////////////////////

	/**
	 * Method to reset counter values of the general counters common for all
	 * the containers
	 */
	public void resetGeneralCounters() {

		// None of these calls is null-checked, so createGeneralCounters() must have run first or
		// this throws NullPointerException.
		createCounter.resetValue();
		removeCounter.resetValue();
		updateCounter.resetValue();
		// The LEVEL totals are reset to their base value too, not only the PEG counters.
		totalNoOfEntities.resetValue();
		expireCounter.resetValue();
		totalNoOfParentEntities.resetValue();
	}

	/**
	 * Method to reset counter and meter values of the replication specific
	 * counters and meters
	 * 
	 * Used only for replication
	 */
	public void resetReplicationCountersAndMeters() {
		// Only valid after createReplicationCountersAndMeters(); these fields stay null on a
		// container that never created them.
		sendCounter.resetValue();
		recieveCounter.resetValue();
		localTPS.resetTotal();
		remoteTPS.resetTotal();
		externalTime.resetTotal();
	}

	// //////////////////////GETTERS AND SETTERS//////////////////////////////

	/**
	 * @return the createCounter
	 */
	public Counter getCreateCounter() {
		return createCounter;
	}

	/**
	 * @param value
	 * 			Value of about which counter has to be increased
	 */
	public void incCreateCounter(long value) {
		// Does nothing before the counter exists, so callers may count before or without setup.
		if (createCounter != null)
			createCounter.incValue(value);
	}

	/**
	 * @return the removeCounter
	 */
	public Counter getRemoveCounter() {
		return removeCounter;
	}

	/**
	 * @param value
	 * 			Value of about which counter has to be increased
	 */
	public void incRemoveCounter(long value) {
		if (removeCounter != null)
			removeCounter.incValue(value);
	}

	/**
	 * @return the updateCounter
	 */
	public Counter getUpdateCounter() {
		return updateCounter;
	}

	/**
	 * @param value
	 * 			Value of about which counter has to be increased
	 */
	public void incUpdateCounter(long value) {
		if (updateCounter != null)
			updateCounter.incValue(value);
	}

	/**
	 * @return the expireCounter
	 */
	public Counter getExpireCounter() {
		return expireCounter;
	}

	/**
	 * @param value
	 * 			Value of about which counter has to be increased
	 */
	public void incExpireCounter(long value) {
		if (expireCounter != null)
			expireCounter.incValue(value);
	}

	/**
	 * @return the totalNoOfEntities
	 */
	public Counter getTotalNoOfEntities() {
		return totalNoOfEntities;
	}

	/**
	 * The method increases/decreases the value of the total number of entities
	 * counter
	 * 
	 * @param hasToIncrement
	 *            - if the value parameter is of type increment then this
	 *            parameter has to be true, if the value parameter is of type
	 *            decrement then this value has to be false
	 * @param value
	 *            - this parameter can be either of type increment or decrement
	 */
	public void updateTotalNoOfEntities(boolean hasToIncrement, long value) {
		if (totalNoOfEntities != null) {
			// The value is always passed as a magnitude; the flag alone picks the direction.
			if (hasToIncrement)
				totalNoOfEntities.incValue(value);
			else
				totalNoOfEntities.decValue(value);
		}
	}

	/**
	 * @return the totalNoOfParentEntities
	 */
	public Counter getTotalNoOfParentEntities() {
		return totalNoOfParentEntities;
	}

	/**
	 * The method increases/decreases the value of the total number of parent
	 * entities counter
	 * 
	 * @param hasToIncrement
	 *            - if the value parameter is of type increment then this
	 *            parameter has to be true, if the value parameter is of type
	 *            decrement then this value has to be false
	 * @param value
	 *            - this parameter can be either of type increment or decrement
	 */
	public void updateTotalNoOfParentEntities(boolean hasToIncrement, long value) {

		if (totalNoOfParentEntities != null) {
			if (hasToIncrement)
				totalNoOfParentEntities.incValue(value);
			else
				totalNoOfParentEntities.decValue(value);
		}
	}

	/**
	 * @return the sendCounter
	 */
	public Counter getSendCounter() {
		return sendCounter;
	}

	/**
	 * @param value
	 * 			Value of about which counter has to be increased
	 */
	public void incSendCounter(long value) {
		if (sendCounter != null)
			sendCounter.incValue(value);
	}

	/**
	 * @return the recieveCounter
	 */
	public Counter getRecieveCounter() {
		return recieveCounter;
	}

	/**
	 * @param value
	 * 			Value of about which counter has to be increased
	 */
	public void incRecieveCounter(long value) {
		if (recieveCounter != null)
			recieveCounter.incValue(value);
	}

	/**
	 * @return the localTPS
	 */
	public MeterStatisticsHolder getLocalTPS() {
		return localTPS;
	}

	/**
	 * @param value
	 * 			Value of about which meter has to be increased
	 */
	public void incLocalTPS(long value) {
		// Meters take the value as a time sample through addTime, not as a count increment.
		if (localTPS != null)
			localTPS.addTime(value);
	}

	/**
	 * @return the remoteTPS
	 */
	public MeterStatisticsHolder getRemoteTPS() {
		return remoteTPS;
	}

	/**
	 * @param value
	 * 			Value of about which meter has to be increased
	 */
	public void incRemoteTPS(long value) {
		if (remoteTPS != null)
			remoteTPS.addTime(value);
	}

	/**
	 * @return the externalTime
	 */
	public MeterStatisticsHolder getExternalTime() {
		return externalTime;
	}

	/**
	 * @param value
	 * 			Value of about which meter has to be increased
	 */
	public void incExternalTime(long value) {
		if (externalTime != null)
			externalTime.addTime(value);
	}

}
