package cmg.mgmt.notification;

import cmg.services.Services;

import com.ericsson.cm.common.faultmanagement.notification.NotificationId;

/**
* Default notification handler implementation.
*/
public class DefaultNotificationHandler implements NotificationHandler {
	private final int raiseId;
	private final int ceaseId;
	private final String source;
	/**
	 * Create a notification handler with default notification ids.
	 * @param source
	 * @param notificationName raise notifcation id will be NOTIFICATION_NAME. cease notification id will be NOTIFICATION_NAME_CEASE 
	 */
	public DefaultNotificationHandler(final String source,final String notificationName) {
		// For example, notificationName "LINK_DOWN" gives the cease name "LINK_DOWN_CEASE".
		this(source,notificationName,notificationName+"_CEASE");
	}
	/**
	 * Create a notification handler.
	 * @param source
	 * @param raiseName notification name for raised notifications.
	 * @param ceaseName notification name for ceased notifications.
	 */
	public DefaultNotificationHandler(final String source,final String raiseName,final String ceaseName) {
		this.source = source; 
		// Both ids are looked up once here, not on every raise or cease.
		raiseId = NotificationId.getNotificationId(raiseName);
		ceaseId = NotificationId.getNotificationId(ceaseName);		
	}
	/**
	 * @see cmg.mgmt.notification.NotificationHandler#raise(java.lang.String)
	 */
	@Override
	public void raise(final String msg) {
		try {
			// Any Throwable, including Errors, is swallowed, so raise and cease never throw into
			// the caller.
			Services.notify(source,raiseId,msg,"");
		} catch (Throwable t) {
			// We ignore errors because we protect ourselves with notifications.
		}
	}
	/**
	 * @see cmg.mgmt.notification.NotificationHandler#cease(java.lang.String)
	 */
	@Override
	public void cease(final String msg) {
		try {
			Services.notify(source,ceaseId,msg,"");
		} catch (Throwable t) {
			// We ignore errors because we protect ourselves with notifications.
		}
	}
}
