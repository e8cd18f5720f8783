package cmg.mgmt.notification;

import cmg.services.Services;
import cmg.util.LoggingHandler;
import cmg.util.subscriber.Subscriber;

import com.ericsson.cm.common.faultmanagement.notification.NotificationId;

import java.io.IOException;

/**
 * This class subscribes on notifications and logs any notification it receives to separate log file
 * To make use of this class, add the instance of this class as a subscriber to the {@link NotificationServer}
 */
public class NotificationLog extends Subscriber {

	private static final long serialVersionUID = -6611545762575559059L;
	
	private final LoggingHandler myLoggingHandler;
	private static final String myFileName = "Notification.log";

	/**
	 * Creates the log handler with a hard coded file size.
	 */
	public NotificationLog() {
        final String logFilter = this.getClass().getName()+":4";
		final int alarmLogSize = 1000000;
		LoggingHandler handler = null;
        try {
			handler = new LoggingHandler(myFileName, logFilter, alarmLogSize, true);
		} catch (IOException e) {
			// On failure the handler stays null, and doNotify then drops every notification
			// instead of construction failing.
			Services.notify(NotificationId.FILE_WRITE_ERROR, myFileName);
		}
        myLoggingHandler = handler;
	}
	
	/* (non-Javadoc)
	 * @see cmg.util.subscriber.Subscriber#doNotify(java.lang.Object)
	 */
	@Override
	public void doNotify(final Object object) {
		if (myLoggingHandler != null) {
			// The logged text is the object's toString, so a null object throws
			// NullPointerException here.
			myLoggingHandler.insertInSpecificLog(this.getClass().getName(), object.toString());
		}
	}
}
