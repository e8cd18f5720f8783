package cmg.runtime.congestion.trigger.communicationBased;

import cmg.runtime.congestion.event.TriggerEvent;
import cmg.runtime.congestion.model.Argument;
import cmg.runtime.congestion.model.TriggerLevel;
import cmg.runtime.congestion.trigger.AbstractTrigger;
import cmg.runtime.congestion.trigger.SamplingSchema;
import cmg.runtime.congestion.trigger.TriggerTypeInfo;

import com.ericsson.cm.common.logging.LoggerFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Logger;

/**
 * <p>
 * Description: The trigger used for notifications based trigger.
 * </p>
 */
public class CommunicationTrigger extends AbstractTrigger {
	/**
	 * CommunicationTrigger logger namespace String
	 */
	public static final String LOGGER_NAMESPACE = "module.Traffic Management.Communication Trigger";

	/**
	 * The logger private instance
	 */
	private static final Logger myLogger = LoggerFactory.createLogger(LOGGER_NAMESPACE);

	/**
	 * Maps the key built from collection id, configuration, activity and notification to the event data.
	 */
	private final Map<String, EventDataHolder>myTriggers;

	/**
	 * The levels in an active state, with the notifications that raised them.
	 */
	private final Map<TriggerLevel, List<String>>myActiveLevels;

	/**
	 * List of all the trigger levels. 
	 */
	private final List<TriggerLevel>triggerLevels;
	
	/**
	 * "Above value" trigger table
	 */
	private final List<TriggerLevel>aboveValueTriggers;
	
	/**
	 * The lock guarding the trigger level tables
	 */
	private final Lock tableModLock;

	/**
	 * Constructor
	 */
	public CommunicationTrigger() {
		// tableModLock guards only the two level lists, not these maps.
		myTriggers = new HashMap<String, EventDataHolder>();
		myActiveLevels = new HashMap<TriggerLevel, List<String>>();
		triggerLevels = new ArrayList<TriggerLevel>(); 
		aboveValueTriggers = new ArrayList<TriggerLevel>(); 
		tableModLock = new ReentrantLock();
	}

	@Override
	public void validateTrigger(TriggerLevel triggerLevel)
			throws IllegalArgumentException {
		// Besides validating, this registers the level's notification keys in myTriggers. Each
		// two-element NotificationPair yields a raising holder (value 1, ABOVE_VALUE) for the
		// first notification and a clearing holder (value 0, BELOW_VALUE) for the second. Each
		// holder names the other notification as its inverse. Pairs that do not split into exactly
		// two are ignored.
		String activityName = null;
		String configName = null;
		int configId = 0;
		int collId = 0;
		List<EventDataHolder> list = new ArrayList<EventDataHolder>();
		for (Argument arg : triggerLevel.getArgument()) {
			if ("Activity".equals(arg.getName())) {
				activityName = arg.getValue();
			} else if ("ConfigurationName".equals(arg.getName())) {
				configName = arg.getValue();
			} else if ("ConfigurationId".equals(arg.getName())) {
				configId = Integer.parseInt(arg.getValue());
			} else if ("ConfigurationCollectionId".equals(arg.getName())) {
				collId = Integer.parseInt(arg.getValue());
			} else if ("NotificationPair".equals(arg.getName())) {
				String[] notifications = NotificationsPair.getNotifications(arg.getValue());
				if (notifications.length == 2) {
					list.add(new EventDataHolder(triggerLevel,1,TriggerEvent.EventCause.ABOVE_VALUE, notifications[0], notifications[1]));
					list.add(new EventDataHolder(triggerLevel,0, TriggerEvent.EventCause.BELOW_VALUE, notifications[1], notifications[0]));
				}
			}
		}
		// At least one usable pair, a configuration name and an activity are required. The
		// collection id defaults to 0.
		if ((list.size() == 0) || (configName == null) || (activityName == null)) {
			throw new IllegalArgumentException("Incorrect arguments. configName=" + configName + ", activityName=" + activityName);
		}
		for (EventDataHolder data : list) {
			// The key is "collId/configName/activity/notification", e.g. "3/cfg/act/7".
			// notificationReceived rebuilds it as source + "/" + notification, so the source must
			// carry the "collId/configName/activity" part.
			StringBuilder key = new StringBuilder(collId + "/");
			key.append(configName).append("/");
			key.append(activityName).append("/");
			key.append(data.getNotification());
			myTriggers.put(key.toString(), data);
		}
	}

	@Override
	public String[] getTriggerLevels() {
		return null;
	}

	@Override
	public void registerLevel(TriggerLevel triggerLevel) {
		tableModLock.lock();
		try {
			triggerLevels.add(triggerLevel);
		} finally {
			tableModLock.unlock();			
		}
	}

	@Override
	public void unregisterLevel(TriggerLevel triggerLevel) {
		tableModLock.lock();
		try {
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
			// A raised level is added to the above-value table, and ABOVE_VALUE is fired with the
			// level's Max.
			if (levelIndex < triggerLevels.size()) {		
				TriggerLevel triggerLevel = triggerLevels.remove(levelIndex);
				if (triggerLevel != null) {
					aboveValueTriggers.add(triggerLevel);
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
			// The index here refers to the above-value table, not to triggerLevels. The removed
			// level is added back to triggerLevels and fires BELOW_VALUE with its Min.
			if (levelIndex < aboveValueTriggers.size()) {
				TriggerLevel triggerLevel = aboveValueTriggers.remove(levelIndex);
				if (triggerLevel != null) {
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
	public int getLevels() {
		tableModLock.lock();
		try {
			// The count covers both tables.
			return triggerLevels.size() + aboveValueTriggers.size();
		} finally {
			tableModLock.unlock();
		}
	}

	@Override
	public void removeLevel(TriggerLevel triggerLevel) {
		super.removeLevel(triggerLevel);
		for (Iterator<String> it = myTriggers.keySet().iterator(); it.hasNext();) {
			String key = it.next();
			if (triggerLevel.equals(myTriggers.get(key).getLevel())) {
				it.remove();
			}
		}
		// Dropping the active state means a later raising notification fires ABOVE_VALUE again.
		myActiveLevels.remove(triggerLevel);
	}

	public double getLastSamplingValue() {
		return 0;
	}

	@Override
	public SamplingSchema getSamplingSchema() {
		return null;
	}

	@Override
	public TriggerTypeInfo getTriggerInfo() {
		return CommunicationTriggerInfo.getInstance();
	}

	@Override
	public void localInitialise() throws Exception {
		// The monitor registers itself in its own constructor, so no reference needs to be kept
		// here.
		@SuppressWarnings("unused")
		NotificationEventMonitor notifyEventMonitor = new NotificationEventMonitor(this);
	}

	/**
	 * The key is looked up first as source/notification. Failing that, it is looked up as the
	 * trigger identifier followed directly by the number with no separator, e.g. "3/cfg/act/" + 7
	 * gives "3/cfg/act/7".
	 */
	public void notificationReceived(String source, int notification, String triggerIdentifier) {
		String notificationString = String.valueOf(notification);
		StringBuilder key = new StringBuilder(source).append("/");
		key.append(notificationString);
		EventDataHolder data = myTriggers.get(key.toString());
		if (data == null && triggerIdentifier != null) {
			data = myTriggers.get(triggerIdentifier + notification);
		}
		if (data != null) {
			TriggerLevel level = data.getLevel();
			List<String> notifications = myActiveLevels.get(level);
			// ABOVE_VALUE fires only when the level has no active list yet. Further raising
			// notifications are only recorded, and a repeated one is not added twice.
			if (data.getCause().equals(TriggerEvent.EventCause.ABOVE_VALUE)) {
				if (notifications == null) {
					fireEvent(level, data.getValue(), data.getCause());					
					notifications = new ArrayList<String>();
				}
				if (!notifications.contains(notificationString)) {
					notifications.add(notificationString);
					myActiveLevels.put(level, notifications);
				}
			} else {
				// A clearing notification removes its inverse raising notification. BELOW_VALUE
				// fires only once no raising notification remains for the level, and nothing fires
				// if the level was not active.
				if ((notifications != null) && (notifications.contains(data.getInverse()))) {
					notifications.remove(data.getInverse());
				}
				if ((notifications != null) && (notifications.size() == 0)) {
					fireEvent(level, data.getValue(), data.getCause());
					myActiveLevels.remove(level);
				}
			}
		}
	}

	/**
	 * Internal class used to hold information about the received notification.
	 */
	private class EventDataHolder {
		/** Trigger level */
		private final TriggerLevel myLevel;
		/** Signaled value */
		private final int myValue;
		/** Type of event */
		private final TriggerEvent.EventCause myCause;
		/** Notification string  */
		private final String myNotification;
		/** Inverse notification */
		private final String myInverse;

		/**
		 * Constructor of the inner objects
		 * @param level Tigger level to be signaled
		 * @param value Value that is signaled
		 * @param cause Cause of the event
		 * @param notification Notification that is started
		 * @param inverse Notification that will stop the above
		 */
		public EventDataHolder(TriggerLevel level, int value, TriggerEvent.EventCause cause, String notification, String inverse) {
			myLevel = level;
			myValue = value;
			myCause = cause;
			myNotification = notification;
			myInverse = inverse;
		}

		/**
		 * Get the cause
		 * @return Cause assigned to this object
		 */
		public TriggerEvent.EventCause getCause() {
			return myCause;
		}

		/**
		 * Get the trigger level
		 * @return The {@link TriggerLevel} 
		 */
		public TriggerLevel getLevel() {
			return myLevel;
		}

		/**
		 * Get the signaled value
		 * @return Int representing value to signal
		 */
		public int getValue() {
			return myValue;
		}

		/**
		 * Get the notification for the signaling
		 * @return String representing the notification
		 */
		public String getNotification() {
			return myNotification;
		}

		/**
		 * Get the inverse notification
		 * @return String representing inverse notification
		 */
		public String getInverse() {
			return myInverse;
		}
	}

	@Override
	public Logger getLogger() {
		return myLogger;
	}

	@Override
	public void startup() {
	}

	@Override
	public void pause() {
	}

	@Override
	public void resume() {
	}
}
