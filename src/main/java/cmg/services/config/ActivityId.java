/*
 * Wraps an activity name that the constructor rejects when it is null, empty or holds any
 * character of stopChars, so every instance carries a valid name that never changes. isValidName
 * checks each char through isIllegalChar, getValidName builds a usable name by dropping those
 * chars, and getIllegalCharsAsString lists them for the error text. Equality and hashing use the
 * name alone.
 */
package cmg.services.config;

import java.io.Serializable;

/**
 * Identifies an activity by a name. The name of the activity must be a valid
 * name.
 * 
 */
public class ActivityId implements Serializable {
    private static final long serialVersionUID = -5098437935453717385L;

    private final String name;

    public ActivityId(String name) throws IllegalArgumentException {
	if (name == null || name.isEmpty()) {
	    throw new IllegalArgumentException(
		    "The activity name of an ActivityId must not be null or emtpy.");
	}
	if (!isValidName(name)) {
	    throw new IllegalArgumentException("'" + name
		    + "' is not a valid activity name. The following characters ar not allowed in an activity name : "
		    + getIllegalCharsAsString());
	}

	this.name = name;
    }

    /**
     * Returns the name of the activity.
     */
    public String getName() {
	return name;
    }

    /**
     * Return the name of the activity.
     */
    public String toString() {
	return name;
    }

    public int hashCode() {
	return name.hashCode();
    }

    public boolean equals(Object obj) {
	if (obj instanceof ActivityId) {
	    return name.equals(((ActivityId) obj).name);
	}
	// Any other object, a plain String included, is matched against the name, so an id equals the
	// String of its own name.
	return name.equals(obj);
    }
    
    public static boolean isValidName(String name) {
	if (name == null || name.length() == 0) {
	    return false;
	}
	for (int i = 0; i < name.length(); i++) {
	    char c = name.charAt(i);
	    if (isIllegalChar(c)) {
		return false;
	    }
	}
	return true;
    }
    
    public static boolean isIllegalChar(char c) {
	for (int j = 0; j < stopChars.length; j++) {
	    if (c == stopChars[j]) {
		return true;
	    }
	}
	return false;
    }

    public static String getValidName(String name) {
	char[] r = new char[name.length()];
	for (int i = 0, j = 0; i < name.length(); ) {
	    char c = name.charAt(i++);
	    if (!isIllegalChar(c)) {
		r[j++] = c;
	    }
	}
	
	// Dropped characters leave NUL chars at the end of r, which trim removes along with
	// surrounding spaces: "my.job " gives "myjob". A name made only of stop chars gives "", and a
	// null name fails.
	return new String(r).trim();
    }

    public static String getIllegalCharsAsString() {
	StringBuilder sb = new StringBuilder();
	for (int i = 0; i < stopChars.length; i++) {
	    sb.append(stopChars[i]);
	    sb.append(' ');
	}
	// trim only drops the space appended after the last character.
	return sb.toString().trim();
    }

    public static final char[] stopChars = new char[] { '\\', '/', ':', '*',
	    '?', '"', '<', '>', '|', '#', ';', '.', ',', '\'' };
}
