package cmg.mgmt.notification;

import java.util.Date;

/**
 * The class Notification is a data base class
 * where instances represents one single notification
 * the value named TimeStamp is reserved and will be available in every instance.
 */
public class Notification extends NotificationBase {
    /**
     * Creating a notification. This constructor will set the TimeStamp value
     * to the instance creating time.
     * @param theId the notification identity
     */
    public Notification(final int theId) {
        super(theId);
        // Every instance starts with a TimeStamp. getTimeStamp falls back only if the value is
        // later overwritten with a non-Date.
        setTimeStamp(new Date());
    }
    /**
     * Getter for the TimeStamp value
     * @return the value of TimeStamp or the current time if
     * the value is not a date
     */
    public Date getTimeStamp() {
        Object aValue = getValue("TimeStamp");
        if (aValue instanceof Date) {
        	return (Date)aValue;
        } else {
        	// The fallback is a fresh time on each call, so repeated calls can return different
        	// values.
        	return new Date();
        }
    }
    /**
     * Setter for the TimeStamp value
     * @param theDate  the TimeStamp value
     */
    private void setTimeStamp(final Date theDate) {
        setValue("TimeStamp", theDate);
    }
}
