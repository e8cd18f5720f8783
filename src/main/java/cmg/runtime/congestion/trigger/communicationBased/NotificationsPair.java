package cmg.runtime.congestion.trigger.communicationBased;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the NotificationPair argument of a communication trigger level: the id of the
 * notification that raises the level and the id of the one that ceases it, e.g. "12,13".
 */
final class NotificationsPair {

	private NotificationsPair() {
	}

	/**
	 * @return the notification ids of the value, in order; a value that holds other than two
	 *         ids gives an array of another length, which the trigger ignores
	 */
	static String[] getNotifications(String value) {
		final List<String> ids = new ArrayList<String>();
		if (value != null) {
			for (String token : value.trim().split("[^0-9]+")) {
				if (token.length() > 0) {
					ids.add(token);
				}
			}
		}
		return ids.toArray(new String[ids.size()]);
	}
}
