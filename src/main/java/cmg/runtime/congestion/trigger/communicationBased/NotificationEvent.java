package cmg.runtime.congestion.trigger.communicationBased;

import com.ericsson.cm.common.messagingframework.javabeans.EventBody;

/**
 * <p>
 * Description: An event that notifies the CommunicationTrigger about a notification.
 * </p>
 */
public class NotificationEvent extends EventBody{
	/**
	 * Serial version id - this will cause problems if the object 
	 * changes in any way we must update this number
	 */
	private static final long serialVersionUID = 5860762693791018869L;
	
	/** PropRepair source */
	private final String mySource;
	
	/** PropRepair notification id */
	private final int myNotificationId;
	
	/** Notification message */
	private final String myMessage;
	
	/** PropRepair action */
	private final String myPropRepairAction;
    /**
     * Trigger identifier that CommunicationTrigger uses as the fallback key prefix when the
     * source/notification key has no match.
     */
    private final String identifier;

	/**
	 * Creates a new instance of <code>NotificationEvent</code>.
	 * @param source Notification source
	 * @param notification Notification id
	 * @param message Notification message
	 * @param propAction PropRepair action
	 * @param id Trigger identifier
	 */
	public NotificationEvent(String source, int notification, String message, String propAction, String id) {
		mySource = source;
		myNotificationId = notification;
		myMessage = message;
		myPropRepairAction = propAction;
        identifier = id;
	}

	/**
	 * Get the source for the notification
	 * @return String representing the source
	 */
	public String getSource() {
		return mySource;
	}
	
	/**
	 * Get the notification id
	 * @return Id represented as int
	 */
	public int getNotificationId() {
		return myNotificationId;
	}
	
	/** 
	 * Get the message for the notification
	 * @return String representing notification name
	 */
	public String getMessage() {
		return myMessage;
	}
	
	/**
	 * Get the corrective action for the notification
	 * @return String
	 */
	public String getMyPropRepairAction(){
		return myPropRepairAction;
	}
	
	@Override
	public String toString() {
		// The PropRepair action and the identifier are not included in this text.
		return "Message: " + myMessage + " NotificationId: " 
			+ myNotificationId + " Source: " + mySource;
	}

    public String getIdentifier() {
        return identifier;
    }
}
