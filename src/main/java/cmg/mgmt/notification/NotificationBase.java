package cmg.mgmt.notification;

import java.util.HashMap;
import java.util.Map;

/**
 * Base class for notifications. Holds a notification id and a set of
 * notification parameters. A new NotificationBase object will not contain
 * any parameters.
 */
public class NotificationBase {
    /**
     * the info id of the underlying notification
     */
	private int myId;

    /**
     * holds the values about the notification
     */
	private final Map<String, Object> myParameterMap  = new HashMap<String, Object>();

    /**
     * Creating a NotificationBase instance.
     * @param theId the notification id
     */
    public NotificationBase(final int theId) {
        myId = theId;
    }
    /**
     * Getter for the notification id
     * @return notification id
     */
    public final int getId() {
        return myId;
    }

    /**
     * Setter for a Parameter in the Notification. If the key does not exist
     * then the key is added with the corresponding parameter value,
     * otherwise the value is overwritten.
     * @param theName The key to add or change
     * @param theValue The parameter value
     */
    public void setValue(final String theName, final Object theValue) {
    	// A null value is stored. valueExists then reports true, while getValue returns a
    	// placeholder as if the key were absent.
    	myParameterMap.put(theName, theValue);
    }
    /**
     * The same as {@link #setValue(String, Object)} but here
     * we use integers
     * @param theName The key to add or change
     * @param theValue The parameter value
     */
    public void setValue(final String theName, final int theValue) {
    	// Stored boxed as Integer, so getIntValue finds it. getLongValue on the same key returns 0
    	// because it only accepts Long.
    	myParameterMap.put(theName, Integer.valueOf(theValue));
    }

    /**
     * Getter for a reference to
     * the corresponding value in the Notification data base
     * @param theName The key to look for
     * @return the parameter value, If the key dose not
     * exist then a new Object is created and returned.
     */
    public Object getValue(final String theName) {
        Object aResult = myParameterMap.get(theName);
        // Missing keys and null values both yield a fresh Object, never null. Its toString is the
        // default Object text.
        if (aResult == null) {
        	aResult = new Object();
        }
        return aResult;
    }

    /**
     * Return the integer value for the the parameter
     * with the specified key
     * @param theName The key to look for
     * @return the int value of the parameter, 0 if the key
     * nor a parameter exists.
     */
    public int getIntValue(final String theName) {
        int aResult = 0;
        Object aValue = this.getValue(theName);
        // Only Integer values count. A Long, a String or a missing key gives 0, which looks the
        // same as a stored 0.
        if (aValue instanceof Integer) {
            aResult = ((Integer)aValue).intValue();
        }
        return aResult;
    }

    /**
     * Returns the long value of the parameter
     * with the specified key
     * @param theName The key to look for
     * @return the long value of the parameter, 0 if the key
     * nor a parameter exists.
     */
    public long getLongValue(final String theName) {
        long aResult = 0L;
        Object aValue = this.getValue(theName);
        // Only Long values count. An Integer stored through setValue(String, int) gives 0 here.
        if (aValue instanceof Long) {
            aResult = ((Long)aValue).longValue();
        }
        return aResult;
    }

    /**
     * Return a string representation of the parameter
     * with the specified key
     * @param theName The key to look for
     * @return The parameter string representation
     */
    public String getStringValue(final String theName) {
        // Never returns null, because an absent key yields the placeholder Object's text.
        return getValue(theName).toString();
    }

    /**
     * Return true if there exist a parameter with the
     * specified key
     * @param theName The key to look for
     * @return true if the key exist
     */
    public boolean valueExists(final String theName) {
        return myParameterMap.containsKey(theName);
    }


	/**
	 * construct a default text for a notification
	 * @return TimeStamp, senderId, id, additional text in a single string
	 */
	@Override
	public String toString() {
		// A missing TimeStamp, SenderId or AdditionalText prints placeholder text instead of
		// throwing. Fields are joined with ", ".
		String aResult = getValue("TimeStamp").toString() + ", ";
		aResult += getValue("SenderId").toString() + ", ";
		aResult += getId()  + ", ";
		aResult += getValue("AdditionalText").toString();
		return aResult;
	}
    
}
