package ericsson.services.mms.common.ler;

import ericsson.services.mms.common.ler.interfaces.Loggable;

import java.util.StringTokenizer;

/**
 * This class is the base class for all of the client application level
 * log objects. It is intended for use in objects that have the ability to hold a
 * the following pieces of information:
 * <ul>
 * <li>LERClientID</li>
 * <li>Event Priority</li>
 * <li>Original Event Time</li>
 * <li>Extended Text Message</li>
 * </ul>
 */
public class LogInfo implements Loggable {
    private static final long serialVersionUID = 2312601308635200517L;

    /**
     * Dummy version
     */
    private String VERSION = "<emxver>" + "<ln>LER Business Package</ln>"
            + "<vl>__EMX_EMBEDDED_VERSION_LABEL__</vl>"
            + "<iv>__EMX_EMBEDDED_INTERNAL_VERSION__</iv>"
            + "</emxver>";

    /***************************************************************************
     * protected Data
     **************************************************************************/

    /*
     * The severity level for the log
     */
    protected String priority;

    /*
     * The string description of the log
     */
    protected String description;

    /*
     * The system instant in milliseconds since 1-Jan-1970 UTC at the time of the
     * log entry
     */
    protected long time;

    /*
     * String that holds the Logger client name
     */
    protected String name;

    /***************************************************************************
     * Constructor
     **************************************************************************/

    /**
     * Properties Constructor Takes no arguments
     */
    protected LogInfo() {
    }

    /**
     * Basic Constructor Takes an initial log priority and a description
     * string, and stamps the current time.
     * 
     * @param logPriority
     *            initial log priority
     * @param logDescription
     *            initial description of log
     */
    protected LogInfo(final String logPriority, final String logDescription) {
        // Neither argument is checked. The name field is not set here.
        priority = logPriority;

        description = logDescription;

        // The time is stamped at construction, and setTime restamps it.
        time = System.currentTimeMillis();
    }

    /**
     * Dummy version
     *
     * @return Dummy version
     */
    String getVersion() {
        return VERSION;
    }

    /**
     * <b>setPriority</b> sets the <b>priority</b> field. No error checking is
     * done in this method.
     * 
     * @param severity
     *            The severity level for the log
     */
    public void setPriority(final String severity) {
        priority = severity;
    }

    /**
     * <b>getPriority</b> provides an easy mechanism to examine the field. No
     * error checking is necessary in this method.
     * 
     * @return The severity level for the log
     */
    public String getPriority() {
        return priority;
    }

    /**
     * <b>getMessage</b> provides an easy mechanism to examine the
     * <b>description</b> field. No error checking is necessary in this method.
     * 
     * @return The message description for the log
     */
    public String getMessage() {
        return description;
    }

    /**
     * <b>setMessage</b> provides an easy mechanism to set the description
     * field. No error checking is necessary in this method.
     * 
     * @param message
     *            The message to be put in log description
     */
    public void setMessage(final String message) {
        description = message;
    }

    /**
     * <b>getTime</b> provides an easy mechanism to examine the <b>time</b>
     * field. No error checking is necessary in this method.
     * 
     * @return The system instant in milliseconds since 1-Jan-1970 UTC at the
     *         time of the log entry
     */
    public long getTime() {
        return time;
    }

    /**
     * <b>setTime</b> provides an easy mechanism to set the <b>time</b> field to
     * the current time. No error checking is necessary in this method.
     */
    public void setTime() {
        time = System.currentTimeMillis();
    }

    public void setName(final String aliasName) {
      // No constructor sets name. Until this is called, toString prints "null" in its place.
      name =aliasName;
    }

    public String getName() {
        return name;
    }

    /**
     * The numOfMediaTypes method finds out how many media types are in the
     * string, given the separator between them. As an example:
     * "text/audio/image/video" with separator "/".
     * 
     * @param mediaTypes -
     *            seperate delineated list of media types
     * @param seperatorToken
     *            the separator characters
     * @return The number of media types.
     */
    protected int numOfMediaTypes(final String mediaTypes,
            final String seperatorToken) {
        // Each character of seperatorToken is a separator on its own. Runs of separators give no
        // empty tokens, so "text//audio" counts 2, and empty input counts 0.
        StringTokenizer tokenizer = new StringTokenizer(mediaTypes, seperatorToken);

        return tokenizer.countTokens();
    }

    /**
     * The convertStringToArray method Converts a string that has value "text/
     * image" into an array of String that would have 2 elements: "text" and
     * "image", using the given separator.
     * 
     * @param strArray
     *            The string containing all the data.
     * @param seperatorToken
     *            the separator characters
     * @return A String array with media type string.
     */
    protected String[] convertStringToArray(final String strArray,
            final String seperatorToken) {
        StringTokenizer tokenizer = new StringTokenizer(strArray,
                seperatorToken);
        // The array is sized from countTokens, so it holds every token. For example, "text/ image"
        // with "/" gives "text" and " image", with the space kept.
        String[] mediaTypeStrArray = new String[tokenizer.countTokens()];
        int index = 0;

        while ((tokenizer.hasMoreTokens())
                && (index < mediaTypeStrArray.length)) {
            mediaTypeStrArray[index++] = tokenizer.nextToken();
        }

        return mediaTypeStrArray;
    }
    
    /**
     * The layout is name#priority#description#time~, and subclasses append their own fields, each
     * ending in '~'. Null fields print as "null".
     */
    public String toString() {
        StringBuilder buffer = new StringBuilder();
        
        buffer.append(name);
        buffer.append("#");
        buffer.append(priority);
        buffer.append("#");
        buffer.append(description);
        buffer.append("#");
        buffer.append(time);
        buffer.append("~");
        
        return buffer.toString();
        
    }
    
}
