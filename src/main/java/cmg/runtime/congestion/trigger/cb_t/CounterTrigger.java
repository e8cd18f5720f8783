package cmg.runtime.congestion.trigger.cb_t;

import cmg.runtime.congestion.model.Argument;
import cmg.runtime.congestion.model.TriggerLevel;
import cmg.runtime.congestion.trigger.SamplingSchema;
import cmg.runtime.congestion.trigger.SamplingSchemaImpl;
import cmg.runtime.congestion.trigger.TriggerTypeInfo;
import cmg.runtime.congestion.trigger.ot_t.OTTrigger;
import cmg.services.Services;
import cmg.services.counter.Counter;
import cmg.services.counter.CounterHandler;
import cmg.services.counter.CounterImpl;

import com.ericsson.cm.common.configurationmanagement.javabeans.online.ConfigId;
import com.ericsson.cm.common.logging.LoggerFactory;
import com.ericsson.cm.common.logging.profiles.ServerTriggerProfile;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Logger;

/**
 * Counter trigger class.<br>
 * Extends OTTrigger and uses a CounterTriggerInfo object to store constants about the object type.<br>
 * Each trigger level is sampled by reading the differential value of a counter.
 */
public class CounterTrigger extends OTTrigger implements CounterTriggerMBean {

	/**
	 * CounterTrigger logger namespace String
	 */
	public static final String LOGGER_NAMESPACE = "module.Traffic Management.Counter Trigger";

	/**
	 * The logger private instance
	 */
	private static final Logger myLogger = LoggerFactory.createLogger(LOGGER_NAMESPACE);



	/**
	 * The sampling schema common to all the levels
	 */
	private static SamplingSchema SAMPLING_SCHEMA;


	/**
	 * Constructor for the Counter Trigger class
	 */
	public CounterTrigger(){
		// SAMPLING_SCHEMA is static, so every construction replaces the schema that all
		// CounterTrigger instances return from getSamplingSchema().
		try{
            ServerTriggerProfile triggerProfile = (ServerTriggerProfile) (Object) Services.getLocalNode().getSystemComponent().getSystemSettings().getProfile(ServerTriggerProfile.class);
            int samplingInterval = triggerProfile.samplingInterval.getIntValue();
            int windowSize = triggerProfile.windowSize.getIntValue();
            // The interval is widened to long before the schema is built; the window size is
            // passed first and the interval second.
            SAMPLING_SCHEMA = new SamplingSchemaImpl(windowSize, samplingInterval*1L);
		}
		catch (RemoteException e) {
			getLogger().severe("Unable to retrieve parameters for sampling schema, using defaults.");
			// If the profile cannot be read, the fallback is a window of 60 samples and an
			// interval of 1000.
			SAMPLING_SCHEMA = new SamplingSchemaImpl(60, 1000L);
		}
	}
	
	@Override
	public void localInitialise() throws Exception {
		super.localInitialise();
	}

	@Override
	public Logger getLogger() {
		return myLogger;
	}

	@Override
	public void validateTrigger(TriggerLevel triggerLevel)
			throws IllegalArgumentException {
		// Max equal to Min is accepted and only Max below Min is rejected. Both bounds are
		// compared after conversion to long.
		if (triggerLevel.getMax().longValue() < triggerLevel.getMin().longValue()) {
			throw new IllegalArgumentException("TriggerLevel has wrong Max/Min bounderies. " +
											   "Max=" + triggerLevel.getMax().longValue() +
											   " Min=" + triggerLevel.getMin().longValue());
		}
	}


	@Override
	public SamplingSchema getSamplingSchema() {
		return SAMPLING_SCHEMA;
	}

	@Override
	public TriggerTypeInfo getTriggerInfo() {
		return CounterTriggerInfo.getInstance();
	}

	@Override
	public boolean isManageble() {
		return true;
	}

	/**
	 * Returns the "Counter name" argument values of the above-value table first, then the main
	 * table. Duplicates are kept, and a level with several such arguments adds each one.
	 */
	@Override
	public List<String> getCounterNames() {
		// The lock is held across both scans so neither table changes while it is read.
		getTableModLock().lock();
		List<String> list = new ArrayList<String>();
		List<TriggerLevel> triggerLevels = getAboveValueTriggerLevelTable();
		for (TriggerLevel triggerLevel : triggerLevels) {
			List<Argument> argList = triggerLevel.getArgument();
			for (Argument argument : argList) {
				if(argument.getName().equals("Counter name")) {
					list.add(argument.getValue());
				}
			}
		}
		triggerLevels = getTriggerLevelTable();
		for (TriggerLevel triggerLevel : triggerLevels) {
			List<Argument> argList = triggerLevel.getArgument();
			for (Argument argument : argList) {
				if(argument.getName().equals("Counter name")) {
					list.add(argument.getValue());
				}
			}
		}
		getTableModLock().unlock();
		return list;
	}
	
	/**
	 * This is the real implementation of the sampling of a counter for one trigger level
	 */
	@Override
	protected void sample(TriggerLevel triggerLevel){
		// The empty defaults make a level with no counter name or no configuration name skip
		// sampling without logging anything.
		String counterName = "";
		String configName  = "";
		int configId = 0;
		int collectionId = 0;
		
		List<Argument> argList = triggerLevel.getArgument();
		for (Argument argument : argList) {
			if(argument.getName().equals("Counter name")) {
				counterName = argument.getValue();
			}
			else if(argument.getName().equals("ConfigurationName")) {
				configName = argument.getValue();
			}
			else if (argument.getName().equals("ConfigurationId")) {
				// A non-numeric id throws NumberFormatException out of sample().
				configId = Integer.parseInt(argument.getValue());
			}
			else if(argument.getName().equals("ConfigurationCollectionId")){
				collectionId = Integer.parseInt(argument.getValue());
			}
		}
		
		// Try to fetch the counter to be sampled
		if(configName.length() > 0 && counterName.length() > 0){
			ConfigId confId = new ConfigId(configId, configName, collectionId);
			Counter counter = CounterHandler.getInstance().getCounter(confId, counterName);
			if (counter != null) {

				// SAMPLING : we retrieve an old sampling list, or create a new one as empty
				@SuppressWarnings("unchecked")
				LinkedList<Long> sampledValues = getSamplings().get(triggerLevel);
				// A missing list marks the first sampling of this level. The previous-value reset
				// applies only to CounterImpl; other counters keep their own previous value.
				if (sampledValues == null){

					// On the first sampling the previous value is set to the current one,
					// so the first differential value starts from here
					if (counter instanceof CounterImpl) {
						((CounterImpl)counter).setPreviousValue(counter.getValue());
					}

					sampledValues = new LinkedList<Long>();
					getSamplings().put(triggerLevel, sampledValues);
				}

				// The list holds at most getWindowSize() entries, oldest first. With a window of
				// 60, the 61st sample drops the first one.
				if(sampledValues.size() == getSamplingSchema().getWindowSize()){
					// The sampling is full, we get rid of the older samples
					sampledValues.removeFirst();
				}
				// We use the difference between the current and the previous counter value
				long currentValue = counter.getDifferentialValue();
				sampledValues.addLast(currentValue);
			}
			else {
				// This is logged on every sampling pass for as long as the counter cannot be
				// found.
				getLogger().severe("Cannot find the counter called " + counterName +
									" in the " + configName + " configuration.");
			}
		}
	}
}
