package cmg.runtime.congestion.trigger.drain_t;

import cmg.component.ControllableThread;
import cmg.runtime.congestion.model.Argument;
import cmg.runtime.congestion.model.TriggerLevel;
import cmg.runtime.congestion.trigger.AbstractTrigger;
import cmg.runtime.congestion.trigger.SamplingSchema;
import cmg.runtime.congestion.trigger.TriggerTypeInfo;

import com.ericsson.cm.common.logging.LoggerFactory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Logger;

/**
 * Levels are kept only so a background checker can re-read their arguments every 200 ms.
 * raiseLevel and ceaseLevel do nothing, getLevels reports 0 and getTriggerLevels returns null.
 */
public class DrainTrigger extends AbstractTrigger {

	private final DrainStateChecker drainStateChecker;

	//our own logger, logging under module.Online Module.Drainer
	private final Logger logger;

	//registered trigger levels, guarded by tableModLock
	private final List<TriggerLevel> triggerLevels;

	/**
	 * Shared by registration and the checker thread so the list never changes while runImpl
	 * iterates it. An ArrayList iterator would otherwise throw ConcurrentModificationException.
	 */
	private final Lock tableModLock;

	/**
	 * constructor
	 */
	public DrainTrigger(){
		drainStateChecker = new DrainStateChecker();

		logger = LoggerFactory.createLogger("module.Online Module.Drainer");

		triggerLevels = new ArrayList<TriggerLevel>();

		tableModLock = new ReentrantLock();

	}

        @Override
	public void registerLevel(final TriggerLevel triggerLevel) {
		tableModLock.lock();

		try {
			triggerLevels.add(triggerLevel);

		} finally {
			tableModLock.unlock();
		}
	}

        @Override
	public void unregisterLevel(final TriggerLevel triggerLevel) {
		tableModLock.lock();
		try {
			triggerLevels.remove(triggerLevel);

		} finally {
			tableModLock.unlock();
		}
 	}

    @Override
    public void validateTrigger(final TriggerLevel triggerLevel) throws IllegalArgumentException {
        // trigger level don't need to be validated
    }

	/**
     * Returns the SamplingSchema used by this Trigger. As no sampling is used, this method returns null
	 */
        @Override
	public SamplingSchema getSamplingSchema() {
		return null;
	}

        @Override
	public TriggerTypeInfo getTriggerInfo() {
		return DrainTriggerInfo.getInstance();
	}

        @Override
	public Logger getLogger() {
		return logger;
	}

        @Override
	public void ceaseLevel(final int ind) {}

        @Override
	public int getLevels() {
		return 0;
	}

        @Override
	public void raiseLevel(final int ind) {}

        @Override
	public String[] getTriggerLevels() {
		return null;
	}

        @Override
	public void localInitialise() throws Exception {
		return;
	}

	/**
	 * kick off the drainStatesChecker thread
	 */
        @Override
	public void startup() {
		// create a thread for the drainStateChecker
		final Thread thread = new Thread(drainStateChecker, getTriggerInfo().getNFQTriggerName());
		// Each call starts a further thread running the same checker instance, named after the
		// trigger type.
		thread.start();
	}

	/**
	 * Pause the drainStateChecker
	 */
        @Override
	public void pause() {
		drainStateChecker.pause();
	}

	/**
	 * Resume the drainStateChecker
	 */
        @Override
	public void resume() {
		drainStateChecker.resume();
	}


	/**
	 * Utility method to get a value of an argument
	 * @param anArgument - the argument to give the value for
	 * @param aList - the argument list
	 * @return - the value of the argument
	 * @throws NoSuchElementException - if no such argument exists
	 */
	private static String getArgumentValue(final String anArgument, final List<Argument> aList) throws NoSuchElementException {
		// Names must match exactly and case-sensitively. The first matching argument wins, so
		// later duplicates are ignored.
		for (final Argument arg : aList) {
			if (arg.getName().equals(anArgument)) {
				return arg.getValue();
			}
		}

		// Propagates out of runImpl when a registered level lacks one of the required arguments.
		throw new NoSuchElementException("No argument with argument name: " + anArgument);
	}

	/**
	 * Utility class that regularly checks the configuration arguments of the registered trigger levels
	 */
	protected class DrainStateChecker
		extends
			ControllableThread {

		private boolean hasTriggered = false;

		/**
		 * constructor
		 */
		public DrainStateChecker() {
		}

		/**
		 * return the time in milliseconds the drainStateChecker thread sleeps
		 */
                @Override
		public long getRunDelay() {
			return 200;
		}

                @Override
		public void pauseImpl() throws Exception {
			return;
		}

		/**
		 * Task to be executed regularly: parses the configuration arguments of all registered trigger levels
		 */
                @Override
		public void runImpl() throws Exception {
			tableModLock.lock();

			try {

				Iterator<TriggerLevel> iter = triggerLevels.iterator();
				while (iter.hasNext()){
					TriggerLevel triggerLevel = iter.next();
                                        // Each level must carry ConfigurationId and
                                        // ConfigurationCollectionId as decimal ints, plus a
                                        // ConfigurationName. A missing argument throws
                                        // NoSuchElementException and a non-numeric id throws
                                        // NumberFormatException; the first failure ends the pass
                                        // for the remaining levels.
                                        Integer.parseInt(getArgumentValue("ConfigurationId", triggerLevel.getArgument()));
                                        getArgumentValue("ConfigurationName", triggerLevel.getArgument());
                                        Integer.parseInt(getArgumentValue("ConfigurationCollectionId", triggerLevel.getArgument()));

				}
			} finally {
				tableModLock.unlock();
			}
		}
	}

}
