package ericsson.services.mms.common.ler;

/**
 * This class represents the information collected from logging a alarm entry.
 * It holds the following information for an alarm:
 * <ul>
 * <li>Name (LERClientID)</li>
 * <li>Event Priority</li>
 * <li>Original Event Time</li>
 * <li>Alarm ID</li>
 * <li>Extended Text Message</li>
 * </ul>
 */
public class AlarmInfo extends LogInfo {

    /**
     * Dummy version
     */
    private String VERSION = "<emxver>" + "<ln>LER Business Package</ln>"
            + "<vl>__EMX_EMBEDDED_VERSION_LABEL__</vl>"
            + "<iv>__EMX_EMBEDDED_INTERNAL_VERSION__</iv>"
            + "</emxver>";

    /**
     * Alarm priority values.
     */
    public static final String ALARM_CRITICAL = "CRITICAL";
    /**
     * Priorities are stored as given. Nothing checks a value against these constants.
     */
    public static final String ALARM_MAJOR = "MAJOR";
    public static final String ALARM_MINOR = "MINOR";
    public static final String ALARM_WARN = "WARN";
    public static final String ALARM_CLEARED = "CLEARED";
    public static final String ALARM_UNDETERMINED = "UNDETERMINED";

    /**
     * Marks an alarm ID that was never set. Only the default constructor uses it.
     */
    private static final long INVALID_ALARM_CODE = -1;

    private long alarmID;

    /**
     * Not the name printed by toString. That comes from LogInfo.name, which stays null until
     * setName is called.
     */
    String myName = "ALARMINFO";

    static final long serialVersionUID = -2034051632388365539L;

    /**
     * The default constructor creates an AlarmInfo object initialized to the
     * defaults: priority="WARN", Alarm ID = -1 and description="".
     */
    public AlarmInfo() {
        this(ALARM_WARN, INVALID_ALARM_CODE, "");
    }

    /**
     * This constructor creates an AlarmInfo with the given values.
     *
     * @param alarmPriority
     *            The severity of the alarm. Possible values are:
     *            <ul>
     *            <li>ALARM_CRITICAL</li>
     *            <li>ALARM_MAJOR</li>
     *            <li>ALARM_MINOR</li>
     *            <li>ALARM_WARN</li>
     *            <li>ALARM_CLEARED</li>
     *            <li>ALARM_UNDETERMINED</li>
     *            </ul>
     * @param alarmCode
     *            The alarm code number.
     * @param message
     *            A message associated with the alarm.
     */
    public AlarmInfo(final String alarmPriority, final long alarmCode,
            final String message) {
        // Also stamps the creation time.
        super(alarmPriority, message);

        alarmID = alarmCode;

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
     * The setAlarmID method sets the value for the Alarm ID.
     *
     * @param alarm
     *            The alarm ID number.
     */
    public void setAlarmID(final long alarm) {
        alarmID = alarm;
    }

    /**
     * The getAlarmID method returns the value for the Alarm ID.
     *
     * @return The alarm ID.
     */
    public long getAlarmID() {
        return alarmID;
    }

    /**
     * Appends the alarm ID to the base record. A default instance gives null#WARN##<time>~-1~.
     */
    public String toString() {
        StringBuilder buffer = new StringBuilder(super.toString());
        
        buffer.append(alarmID);
        buffer.append("~");
        
        return buffer.toString();
        
    }
}
