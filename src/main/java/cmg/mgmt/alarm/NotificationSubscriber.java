package cmg.mgmt.alarm;

import cmg.mgmt.notification.Notification;
import cmg.util.subscriber.Subscriber;

/**
 * NotificationSubscriber subscribes to Notifications.
 * If a new alarm notification appears it is processed by the Alarm Handler.
 */
public class NotificationSubscriber extends Subscriber {

    private static final long serialVersionUID = -7207622304444291882L;

    /**
     * Must be non-null, since every notification is passed straight to it.
     */
    private final AlarmHandler myAlarmHandler;
    
    /**
     * Constructor
     * 
     * @param aAlarmHandler AlarmHandler
     */
    public NotificationSubscriber(final AlarmHandler aAlarmHandler) {
        myAlarmHandler = aAlarmHandler;

    }

    @Override
    public void doNotify(final Object object) {
        // Any object that is not a Notification makes this cast throw ClassCastException.
        myAlarmHandler.processAlarm((Notification) object);
    }
}
