/*
 * Watches the number of active transactions on the node and fires ABOVE_VALUE or BELOW_VALUE
 * events when its average crosses registered levels. After startup, a background checker samples
 * the active transactions summed over all configurations and compares the mean of every 25 samples
 * with each level. Levels waiting to be raised sit in triggerLevels and raised levels sit in
 * aboveValueTriggers. A level moves to the other list when its max is reached or its min is
 * reached. raiseLevel and ceaseLevel make the same moves by list index, and tableModLock guards
 * both lists in every method that touches them.
 */
package cmg.runtime.congestion.trigger.qb_t;

import cmg.component.ControllableThread;
import cmg.runtime.congestion.event.TriggerEvent;
import cmg.runtime.congestion.model.TriggerLevel;
import cmg.runtime.congestion.trigger.AbstractTrigger;
import cmg.runtime.congestion.trigger.SamplingSchema;
import cmg.runtime.congestion.trigger.TriggerTypeInfo;
import cmg.runtime.engine.RuntimeEngine;
import cmg.services.ConfigurableNodeImpl;

import com.ericsson.cm.common.configurationmanagement.javabeans.online.Configuration;
import com.ericsson.cm.common.logging.LoggerFactory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Logger;

/**
 * Implementation of the QueueTrigger.
 * <p/>
 * This trigger will fire instances of TriggerEvent when the sampled number of
 * active transactions reaches predefined levels.
 * Each level can either be
 * <ul>
 * <li>Above a given threshold, or
 * <li>Below a given threshold.
 * </ul>
 * Each level is defined by its upper and lower bounderies.
 * <p/>
 * Any trigger level is registered using the "registerLevel".
 * <p/>
 * A level can either be "raised" or "ceased" using the appropriate methods
 * of this QueueTrigger.
 * <p/>
 */
public class QBTrigger extends AbstractTrigger implements QBTriggerMBean {

    /**
     * Namespace of the logger of this trigger.
     */
    public static final String LOGGER_NAMESPACE = "module.Traffic Management.Queue Trigger";
    private static final Logger myLogger = LoggerFactory.createLogger(LOGGER_NAMESPACE);
    private final ControllableThread runnableContext = new CounterValueChecker();
    /**
     * Levels not currently raised; the index given to raiseLevel counts positions in this list,
     * and a level leaves it when the 25-sample average reaches the level's max.
     */
    private final List<TriggerLevel> triggerLevels = new ArrayList<TriggerLevel>();
    /**
     * Levels currently raised; the index given to ceaseLevel counts positions here, and a level
     * goes back to triggerLevels when the average falls to its min or below.
     */
    private final List<TriggerLevel> aboveValueTriggers = new ArrayList<TriggerLevel>();
    /**
     * Held by registration, removal, manual raise and cease, level counting and the sampling
     * thread, so a move between the two lists is never seen half done by another thread.
     */
    private final Lock tableModLock = new ReentrantLock();

    @Override
    public Logger getLogger() {
        return myLogger;
    }


    /* (non-Javadoc)
    * @see cmg.runtime.congestion.model.Trigger#validateTrigger(cmg.runtime.congestion.model.TriggerLevel)
    */
    @Override
    public void validateTrigger(TriggerLevel triggerLevel) throws IllegalArgumentException {
        // Equal bounds pass, so a level whose min equals its max is accepted.
        if (triggerLevel.getMax().longValue() < triggerLevel.getMin().longValue()) {
            throw new IllegalArgumentException("TriggerLevel has wrong Max/Min bounderies." +
                    " Max=" + triggerLevel.getMax().longValue() + " Min=" + triggerLevel.getMin().longValue());
        }

    }

    /* (non-Javadoc)
    * @see cmg.runtime.congestion.model.Trigger#registerLevel(cmg.runtime.congestion.model.TriggerLevel)
    */
    @Override
    public void registerLevel(TriggerLevel triggerLevel) {
        tableModLock.lock();
        try {
            // A new level always starts as not raised, even if the load is already above its max;
            // the next 25-sample average decides whether it fires.
            triggerLevels.add(triggerLevel);
        } finally {
            tableModLock.unlock();
        }

    }

    /* (non-Javadoc)
    * @see cmg.runtime.congestion.model.Trigger#unregisterLevel(cmg.runtime.congestion.model.TriggerLevel)
    */
    @Override
    public void unregisterLevel(TriggerLevel triggerLevel) {
        tableModLock.lock();
        try {
            // Removing from both lists covers a level in either state.
            triggerLevels.remove(triggerLevel);
            aboveValueTriggers.remove(triggerLevel);
        } finally {
            tableModLock.unlock();
        }
    }

    @Override
    public void raiseLevel(int levelIndex) {
        tableModLock.lock();
        try {
            // Only the upper bound is checked; a negative index reaches remove and throws
            // IndexOutOfBoundsException instead of being logged.
            if (levelIndex < triggerLevels.size()) {
                TriggerLevel triggerLevel = triggerLevels.remove(levelIndex);
                if (triggerLevel != null) {
                    aboveValueTriggers.add(triggerLevel);
                    // The event reports the level's max rather than a sampled value, since a
                    // manual raise takes no average.
                    fireEvent(triggerLevel, triggerLevel.getMax().doubleValue(), TriggerEvent.EventCause.ABOVE_VALUE);
                }
            } else {
                getLogger().severe("Index " + levelIndex + " is out of range.");
            }
        } finally {
            tableModLock.unlock();
        }
    }

    @Override
    public void ceaseLevel(int levelIndex) {
        tableModLock.lock();
        try {
            if (levelIndex < aboveValueTriggers.size()) {
                TriggerLevel triggerLevel = aboveValueTriggers.remove(levelIndex);
                if (triggerLevel != null) {
                    // The ceased level is appended after any not-raised levels, so raiseLevel
                    // indexes shift; with triggerLevels [B] and aboveValueTriggers [A],
                    // ceaseLevel(0) gives [B, A].
                    triggerLevels.add(triggerLevel);
                    fireEvent(triggerLevel, triggerLevel.getMin().doubleValue(), TriggerEvent.EventCause.BELOW_VALUE);
                }
            } else {
                getLogger().severe("Index " + levelIndex + " is out of range.");
            }
        } finally {
            tableModLock.unlock();
        }

    }

    @Override
    public String[] getTriggerLevels() {
        return null;
    }

    @Override
    public int getLevels() {
        tableModLock.lock();
        try {
            // Counts levels in both states, so raising or ceasing leaves the total unchanged.
            return triggerLevels.size() + aboveValueTriggers.size();
        } finally {
            tableModLock.unlock();
        }
    }

    @Override
    public SamplingSchema getSamplingSchema() {
        return null;
    }

    @Override
    public TriggerTypeInfo getTriggerInfo() {
        return QBTriggerInfo.getInstance();
    }

    @Override
    public boolean isManageble() {
        return true;
    }

    @Override
    public void startup() {
        // Sampling begins only here; before startup, levels move only through raiseLevel and
        // ceaseLevel.
        Thread thread = new Thread(runnableContext, QBTriggerInfo.getInstance().getNFQTriggerName());
        thread.start();
    }

    public double getLastSamplingValue() {
        return 0d;
    }

    @Override
    public void localInitialise() throws Exception {
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    /**
     * Takes one sample per runImpl call and compares the mean of each group of 25 samples with the
     * levels.
     */
    class CounterValueChecker extends ControllableThread {

        /**
         * Running sum since the last comparison; a long holds 25 int samples without overflow.
         */
        private long samplings;
        private int times;
        private int lastReadValue;


        public int getLastReadValue() {
            return lastReadValue;
        }

        @Override
        public void pauseImpl() {
        }

        @Override
        public void runImpl() {

            // While the configurations map is unset, the sample is skipped and times does not
            // advance.
            if (ConfigurableNodeImpl.configurations == null) return; //means the node is not initialized yet

            int activeTransactions = 0;
            for (Configuration config : ConfigurableNodeImpl.configurations.values()) {
                // Sums over every configuration's engine, so the levels apply to the node as a
                // whole.
                activeTransactions += ((RuntimeEngine) config.getRuntimeEngine()).getTransactionHandler().getActiveTransactions();

            }
            lastReadValue = activeTransactions;
            samplings += lastReadValue;

            times++;
            // every 25 samplings the average is compared against the registered levels
            if (times == 25) {
                // Integer division truncates: samples summing to 262 give 262 / 25 = 10.
                long compareValue = samplings / times;
                // Events fire while the lock is held, so listeners run before any other thread can
                // register, unregister, raise or cease a level.
                tableModLock.lock();
                try {
                    Iterator<TriggerLevel> iter = triggerLevels.iterator();
                    while (iter.hasNext()) {
                        TriggerLevel triggerLevel = iter.next();
                        // Example: with min 4 and max 10, an average of 10 fires ABOVE_VALUE and
                        // moves the level; it stays raised until an average of 4 or less.
                        if (compareValue >= triggerLevel.getMax().longValue()) {
                            fireEvent(triggerLevel, compareValue, TriggerEvent.EventCause.ABOVE_VALUE);
                            aboveValueTriggers.add(triggerLevel);
                            iter.remove();
                        }
                    }
                    // This loop also sees levels moved by the loop above; a level whose min and
                    // max both equal the average fires ABOVE_VALUE then BELOW_VALUE in one pass
                    // and ends in triggerLevels again.
                    iter = aboveValueTriggers.iterator();
                    while (iter.hasNext()) {
                        TriggerLevel triggerLevel = iter.next();
                        if (compareValue <= triggerLevel.getMin().longValue()) {
                            fireEvent(triggerLevel, compareValue, TriggerEvent.EventCause.BELOW_VALUE);
                            triggerLevels.add(triggerLevel);
                            iter.remove();
                        }
                    }
                } finally {
                    tableModLock.unlock();
                }
                // Resetting both counters gives each comparison a fresh window of 25 samples that
                // does not overlap the last.
                times = 0;
                samplings = 0;

            }
        }

        @Override
        public long getRunDelay() {
            return 20l;
        }

    }
}
