/*
 * Watches the active transaction count of configurations' runtime engines and fires events when
 * its recent average crosses each registered trigger level's bounds. Levels sit in one of two
 * lists: those waiting to go above Max, and those already above and waiting to drop to Min. Once
 * startup starts the TriggerSampler thread, each run adds one sample per level to a bounded
 * per-level window and then lets checkBoundries move levels between the lists, firing an event on
 * each move. raiseLevel and ceaseLevel do the same moves by hand, by index. Both lists and the
 * sample map are shared with the sampler thread, so every change goes through tableModLock.
 */
package cmg.runtime.congestion.trigger.ot_t;

import cmg.component.ControllableThread;
import cmg.runtime.congestion.event.TriggerEvent;
import cmg.runtime.congestion.model.Argument;
import cmg.runtime.congestion.model.TriggerLevel;
import cmg.runtime.congestion.trigger.AbstractTrigger;
import cmg.runtime.congestion.trigger.SamplingSchema;
import cmg.runtime.congestion.trigger.SamplingSchemaImpl;
import cmg.runtime.congestion.trigger.TriggerTypeInfo;
import cmg.runtime.engine.RuntimeEngine;
import cmg.services.ConfigurableNodeImpl;

import com.ericsson.cm.common.configurationmanagement.javabeans.online.ConfigId;
import com.ericsson.cm.common.configurationmanagement.javabeans.online.Configuration;
import com.ericsson.cm.common.logging.LoggerFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Logger;

/**
 * An OTTrigger is a trigger that triggers on the average number of active transactions of a configuration's runtime engine
 * 
 */
public class OTTrigger extends AbstractTrigger implements OTTriggerMBean {

	public static final String LOGGER_NAMESPACE = "module.Traffic Management.Transaction Trigger";

	// our logger
	private static final Logger myLogger = LoggerFactory.createLogger(LOGGER_NAMESPACE);

	// runnable sample context
	private final ControllableThread runnableContext;

	// memory data structure holding samples for a trigger level
	private final Map<TriggerLevel, LinkedList<Long>> samplings;

	// table of trigger levels
	private final List<TriggerLevel> triggerLevels;

	// table of above value trigger levels
	private final List<TriggerLevel> aboveValueTriggers;

	// used for mutual exclusion of managing the tables
	private final Lock tableModLock;

	//the sampling schema for this trigger
	private static final SamplingSchema SAMPLING_SCHEMA = new SamplingSchemaImpl(50, 50);

	/**
	 * The sampler is only created here; it does not run until startup is called.
	 */
	public OTTrigger() {

		this.runnableContext = new TriggerSampler();
		this.samplings = new HashMap<TriggerLevel, LinkedList<Long>>();
		this.triggerLevels = new ArrayList<TriggerLevel>();
		this.aboveValueTriggers = new ArrayList<TriggerLevel>();
		this.tableModLock = new ReentrantLock();

	}

	//-----Methods from AbstractTrigger class 
        @Override
	public Logger getLogger() {
		return myLogger;
	}

        @Override
	public void validateTrigger(final TriggerLevel triggerLevel) throws IllegalArgumentException {

		// Max equal to Min passes: Max=10, Min=10 is accepted, while Max=5, Min=10 is rejected.
		if (triggerLevel.getMax().longValue() < triggerLevel.getMin().longValue()) {

			throw new IllegalArgumentException("TriggerLevel has wrong Max/Min bounderies. Max=" + triggerLevel.getMax().longValue() + " Min=" + triggerLevel.getMin().longValue());

		}

	}

        @Override
	public SamplingSchema getSamplingSchema() {
		return SAMPLING_SCHEMA;
	}

        @Override
	public TriggerTypeInfo getTriggerInfo() {
		return OTTriggerInfo.getInstance();
	}

        @Override
	public boolean isManageble() {
		return true;
	}

        @Override
	public void startup() {
		// Each call builds and starts another thread that runs the same sampler, named after the
		// trigger info.
		final Thread thread = new Thread(runnableContext, getTriggerInfo().getNFQTriggerName());
		thread.start();
	}

        @Override
	public void localInitialise() throws Exception {
		return;
	}

        @Override
	public void registerLevel(final TriggerLevel triggerLevel) {
		tableModLock.lock();
		try {
			// A new level always starts in the below list with no samples, so its average counts
			// as 0 until its configuration can be sampled.
			triggerLevels.add(triggerLevel);
		} finally {
			tableModLock.unlock();
		}
	}

        @Override
	public void unregisterLevel(final TriggerLevel triggerLevel) {
		tableModLock.lock();
		try {
			// A level may be in either list, so it is removed from both; dropping its window means
			// a level registered again starts from no samples.
			triggerLevels.remove(triggerLevel);
			aboveValueTriggers.remove(triggerLevel);
			samplings.remove(triggerLevel);
		} finally {
			tableModLock.unlock();
		}
	}

        @Override
	public void raiseLevel(final int ind) {
		tableModLock.lock();

		try {
			// Indexes refer to the below list, in the order shown in the first group returned by
			// getTriggerLevels; the event reports the level's Max rather than a measured average.
			if (ind < getTriggerLevelTable().size()) {
				TriggerLevel triggerLevel = getTriggerLevelTable().remove(ind);
				if (null != triggerLevel) {
					getAboveValueTriggerLevelTable().add(triggerLevel);
					fireEvent(triggerLevel, triggerLevel.getMax().doubleValue(), TriggerEvent.EventCause.ABOVE_VALUE);
				}
			} else {
				getLogger().severe("Index " + ind + " is out of range.");
			}
		} finally {
			tableModLock.unlock();
		}
	}

        @Override
	public void ceaseLevel(final int ind) {
		tableModLock.lock();

		try {
			// Indexes refer to the above list, the second group in getTriggerLevels; the event
			// reports the level's Min.
			if (ind < getAboveValueTriggerLevelTable().size()) {
				TriggerLevel triggerLevel = getAboveValueTriggerLevelTable().remove(ind);
				if (null != triggerLevel) {
					getTriggerLevelTable().add(triggerLevel);
					fireEvent(triggerLevel, triggerLevel.getMin().doubleValue(), TriggerEvent.EventCause.BELOW_VALUE);
				}
			} else {
				getLogger().severe("Index " + ind + " is out of range.");
			}
		} finally {
			tableModLock.unlock();
		}
	}

        @Override
	public String[] getTriggerLevels() {
		String triggerLevelInfo;
		// Entries list the below levels first and then the above levels, each numbered from 0
		// within its own list, as "[index] Max/Min". With two below and one above this gives "[0]
		// 10/5", "[1] 20/8", "[0] 30/12", so the same index can appear twice.
		getTableModLock().lock();
		List<TriggerLevel> triggerLevels = getTriggerLevelTable();
		List<TriggerLevel> triggerAboveLevels = getAboveValueTriggerLevelTable();
		String[] triggers = new String[triggerLevels.size() + triggerAboveLevels.size()];
		for (int i = 0; i < triggerLevels.size(); i++) {
			triggerLevelInfo = "[" + i + "] " + triggerLevels.get(i).getMax() + "/" + triggerLevels.get(i).getMin();
			triggers[i] = triggerLevelInfo;
		}

		for (int i = 0; i < triggerAboveLevels.size(); i++) {
			triggerLevelInfo = "[" + i + "] " + triggerAboveLevels.get(i).getMax() + "/" + triggerAboveLevels.get(i).getMin();
			triggers[triggerLevels.size() + i] = triggerLevelInfo;
		}

		getTableModLock().unlock();
		return triggers;
	}

        @Override
	public int getLevels() {
		tableModLock.lock();
		try {
			return triggerLevels.size() + aboveValueTriggers.size();
		} finally {
			tableModLock.unlock();
		}
	}

	// ------------------------OPERATIONS of ControllableThread ------------------------------------------------
        @Override
	public void pause() {
		runnableContext.pause();
	}

        @Override
	public void resume() {
		runnableContext.resume();
	}

	//-----Methods of TriggerSampler class 
	class TriggerSampler extends ControllableThread {

                @Override
		public long getRunDelay() {
			// The sampler's sleep between runs comes from the shared sampling schema.
			return getSamplingSchema().getSamplingInterval();
		}

                @Override
		public void runImpl() throws Exception {
			// The lock is held across sampling and checkBoundries; checkBoundries locks again,
			// which a ReentrantLock allows on the same thread.
			tableModLock.lock();
			try {
				// sampling the current values
				for (TriggerLevel triggerLevel : triggerLevels) {
					sample(triggerLevel);
				}
				// Levels already above are sampled too, so their average stays current for the
				// check against Min.
				for (TriggerLevel triggerLevel : aboveValueTriggers) {
					sample(triggerLevel);
				}

				// check if any trigger level above of below
				checkBoundries();
			} finally {
				tableModLock.unlock();
			}
		}

                @Override
		public void pauseImpl() {
			return;
		}
	}

	protected void sample(TriggerLevel triggerLevel) {
		// parse argument values
		int configId = Integer.parseInt(getArgumentValue("ConfigurationId", triggerLevel.getArgument()));
		// A missing argument throws NoSuchElementException and a non-numeric id throws
		// NumberFormatException, both leaving runImpl before the boundary check.
		String configName = getArgumentValue("ConfigurationName", triggerLevel.getArgument());
		int collId = Integer.parseInt(getArgumentValue("ConfigurationCollectionId", triggerLevel.getArgument()));
		// If no configuration matches the three arguments, or it has no runtime engine, no sample
		// is added and the level's window stays as it was.
		Configuration configuration = ConfigurableNodeImpl.configurations.get(new ConfigId(configId, configName, collId));
		RuntimeEngine runtimeEngine = (configuration != null) ? (RuntimeEngine) configuration.getRuntimeEngine() : null;

		if (runtimeEngine != null) {
			long currentValue = runtimeEngine.getTransactionHandler().getActiveTransactions();

			// add new sample to the list
			LinkedList<Long> sampledValues = samplings.get(triggerLevel);
			if (sampledValues ==  null) {
				sampledValues = new LinkedList<Long>();
				samplings.put(triggerLevel, sampledValues);
			}

			// remove old values
			if (sampledValues.size() == getSamplingSchema().getWindowSize()) {
				sampledValues.removeFirst();
			}

			// add new samples
			sampledValues.addLast(currentValue);
		}
	}

	// check for level boundary
	private void checkBoundries() {
		// Levels that cross Max are collected here and joined to the above list only after that
		// list has been checked, so a level raised in this run is not tested against its Min until
		// the next run.
		final List<TriggerLevel> tempList = new LinkedList<TriggerLevel>();
		tableModLock.lock();
		try {
			Iterator<TriggerLevel> iter = triggerLevels.iterator();
			while (iter.hasNext()) {
				TriggerLevel triggerLevel = iter.next();
				// The comparison is inclusive: samples [12, 8, 10] average 10, which fires
				// ABOVE_VALUE for a Max of 10. A level with no samples averages 0.
				final long compareValue = calculateAverageValue(samplings.get(triggerLevel));
				if (compareValue >= triggerLevel.getMax().longValue()) {
					fireEvent(triggerLevel, compareValue, TriggerEvent.EventCause.ABOVE_VALUE);
					tempList.add(triggerLevel);
					iter.remove();
				}
			}

			iter = aboveValueTriggers.iterator();
			while (iter.hasNext()) {
				TriggerLevel triggerLevel = iter.next();
				final long compareValue = calculateAverageValue(samplings.get(triggerLevel));
				// The comparison is inclusive. Levels added to triggerLevels here are not checked
				// against Max again in this run, because that loop has already finished.
				if (compareValue <= triggerLevel.getMin().longValue()) {
					fireEvent(triggerLevel, compareValue, TriggerEvent.EventCause.BELOW_VALUE);
					triggerLevels.add(triggerLevel);
					iter.remove();
				}

			}

			aboveValueTriggers.addAll(tempList);


		} finally {
			tableModLock.unlock();
		}
	}

	/**
	 * Calculate the arithmetic mean of the sample set
	 * @param values - the sample set
	 * @return - the arithmetic mean of the sample set
	 */
	private static long calculateAverageValue(List<Long> values) {
		long sum = 0;
		if (values != null && values.size() > 0){
			for (long value : values) {	sum += value; }
        	// Integer division truncates: samples [3, 4] give 7 / 2 = 3.
        	return sum / values.size();
		} else {
			return 0;
		}

	}

	/**
	 * Utility method to get a value of an argument
	 * @param anArgument - the argument to give the value for
	 * @param aList - the argument list
	 * @return - the value of the argument
	 * @throws NoSuchElementException - if no such argument exists
	 */
	private static String getArgumentValue(final String anArgument, final List<Argument> aList) throws NoSuchElementException {
		// The first argument whose name matches wins.
		for (final Argument arg : aList) {
			if (arg.getName().equals(anArgument)) {
				return arg.getValue();
			}
		}
		throw new NoSuchElementException("No argument with argument name: " + anArgument);
	}

	/**
	 * These getters return the live fields, so callers that read or change them should hold
	 * getTableModLock, as getTriggerLevels does.
	 */
	public List<TriggerLevel> getAboveValueTriggerLevelTable() {
		return aboveValueTriggers;
	}

	public List<TriggerLevel> getTriggerLevelTable() {
		return triggerLevels;
	}

	public Map<TriggerLevel, LinkedList<Long>> getSamplings() {
		return samplings;
	}

	public Lock getTableModLock() {
		return tableModLock;
	}

}
