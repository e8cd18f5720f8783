package ericsson.services.mms.common.ler;

import ericsson.services.mms.common.ler.interfaces.Loggable;

import java.util.logging.Level;
import java.util.logging.Logger;

public class LERAgent {

    private String VERSION = "<emxver>" + "<ln>LER Business Package</ln>"
            + "<vl>__EMX_EMBEDDED_VERSION_LABEL__</vl>"
            + "<iv>__EMX_EMBEDDED_INTERNAL_VERSION__</iv>"
            + "</emxver>";

    /**
     * Returned by getEventLogLevel. It has the same value as LEVEL_DEBUG.
     */
    private final static int factor = 10000;

    /**
     * Alarm levels lie above 80000, and general levels are multiples of 10000. No method in this
     * class reads the level it is given.
     */
    public final static int LEVEL_ALARM_CRITICAL = 80006;

    public final static int LEVEL_ALARM_MAJOR = 80005;

    public final static int LEVEL_ALARM_MINOR = 80004;

    public final static int LEVEL_ALARM_WARN = 80003;

    public final static int LEVEL_ALARM_CLEARED = 80002;

    public final static int LEVEL_ALARM_UNDETERMINED = 80001;

    public final static int LEVEL_FATAL = 50000;

    public final static int LEVEL_ERROR = 40000;

    public final static int LEVEL_WARN = 30000;

    public final static int LEVEL_INFO = 20000;

    public final static int LEVEL_DEBUG = 10000;

    /**
     * Nothing in this class assigns this field, so isNetworkOn always returns false.
     */
    private boolean networkOn;

    private boolean consoleOut;

    /*
     * Logger used for event logging
     */
    private Logger myLogger;

    public Logger getMyLogger() {
        return myLogger;
    }

    public void setMyLogger(Logger logger) {
        this.myLogger = logger;
    }

    /**
     * Creates a LERAgent that writes through the given logger.
     * 
     * @param logger
     *            A java.util.logging.Logger instance.
     */
    public LERAgent(Object logger) {

        // The cast throws ClassCastException unless the argument is a java.util.logging.Logger or
        // null. A null logger fails only later, in logEvent.
        this.myLogger = (Logger) logger;

    }

    /**
     * Registration handshake; always succeeds.
     * 
     * @return boolean
     */
    public synchronized boolean rmiHandShake() {

        // since there is no rmiHandShake logic, then just return true
        return true;

    }

    /**
     * The resetName method does nothing; the client name is not used.
     * 
     * @param name
     *            The id of the client.
     */
    public void resetName(final String name) {
    }

    /**
     * In order for the ApplicationContext to know the version of the LER
     * 
     * @return String
     */
    String getVersion() {
        return VERSION;
    }

    /**
     * The setNetwork method does nothing; network logging is not supported.
     * 
     * @param onOff
     *            True is on, false is off.
     */
    public void setNetwork(final boolean onOff) {

    }

    /**
     * The isNetworkOn method returns a boolean value that is set true if network
     * logging is on.
     * 
     * @return This function returns true if network logging is on, false if
     *         otherwise.
     */
    public boolean isNetworkOn() {
        return networkOn;
    }

    /**
     * The setConsole method records whether console logging is on or off
     * 
     * @param onOff
     *            True is on, false is off.
     */
    public void setConsoleOut(final boolean onOff) {
        consoleOut = onOff;
    }

    /**
     * The isConsole method returns a boolean value that is set true if console
     * logging is on
     * 
     * @return This function returns true if console logging is on, false if
     *         otherwise.
     */
    public boolean isConsoleOn() {
        return consoleOut;
    }

    /**
     * The switches and level setters below do nothing. The level getters return fixed values.
     */
    public void setAlarmOn(final boolean onoff) {

    }

    public void setBillingOn(final boolean onoff) {

    }

    public void setEventOn(final boolean onoff) {

    }

    public void setOperatorOn(final boolean onoff) {

    }

    public void setSubProfileOn(final boolean onoff) {

    }

    public void setTrafficOn(final boolean onoff) {

    }

    public void setAlarmLogLevel(final int level) {

    }

    public void setAlarmLogLevel(final String level) {

    }

    public int getAlarmLogLevel() {

        // Level.SEVERE.intValue() is 1000, on the java.util.logging scale, not on this class's
        // LEVEL_ scale.
        return Level.SEVERE.intValue();

    }

    public void setBillingLogLevel(final int level) {

    }

    public void setBillingLogLevel(String level) {

    }

    public int getBillingLogLevel() {
        return Level.SEVERE.intValue();
    }

    public void setEventLogLevel(final int level) {

    }

    public void setEventLogLevel(final String level) {

    }

    public int getEventLogLevel() {

        // Returns 10000, which is LEVEL_DEBUG on this class's scale, unlike the other level
        // getters.
        return factor;
    }

    public void setOperatorLogLevel(final int level) {

    }

    public void setOperatorLogLevel(final String level) {

    }

    public int getOperatorLogLevel() {

        return Level.SEVERE.intValue();
    }

    public void setSubscriberLogLevel(final int level) {

    }

    public void setSubscriberLogLevel(final String level) {

    }

    public int getSubscriberLogLevel() {

        return Level.SEVERE.intValue();
    }

    public void setTrafficLogLevel(final int level) {

    }

    public void setTrafficLogLevel(final String level) {

    }

    public int getTrafficLogLevel() {

        return Level.SEVERE.intValue();
    }

    /**
     * Creates a new instance of a AlarmInfo object. The logging methods use
     * this AlarmInfo object as a parameter.
     * 
     * @return AlarmInfo
     */
    public AlarmInfo getAlarmLoggable() {
        // Each call returns a new object that belongs to the caller.
        return new AlarmInfo();
    }

    /**
     * Creates a new instance of a EventInfo object. The logging methods use
     * this EventInfo object as a parameter.
     * 
     * @return EventInfo
     */
    public EventInfo getEventLoggable() {
        return new EventInfo();
    }

    /**
     * Creates a new instance of a BillingInfo object. The logging methods use
     * this BillingInfo object as a parameter.
     * 
     * @return BillingInfo
     */
    public BillingInfo getBillingLoggable() {
        return new BillingInfo();
    }

    /**
     * Creates a new instance of a OperatorInfo object. The logging methods use
     * this OperatorInfo object as a parameter.
     * 
     * @return OperatorInfo
     */
    public OperatorInfo getOperatorLoggable() {
        return new OperatorInfo();
    }

    /**
     * Creates a new instance of a SubProfileInfo object. The logging methods
     * use this SubProfileInfo object as a parameter.
     * 
     * @return SubProfileInfo
     */
    public SubProfileInfo getSubProfileLoggable() {
        return new SubProfileInfo();
    }

    /**
     * Creates a new instance of a TrafficInfo object. The logging methods use
     * this TrafficInfo object as a parameter.
     * 
     * @return TrafficInfo
     */
    public TrafficInfo getTrafficLoggable() {
        return new TrafficInfo();
    }

    /**
     * The setNumOfWorkerPerLogType method does nothing; no worker threads are
     * used.
     * 
     * @param numOfThread
     *            The number of threads.
     */
    public void setNumOfWorkerPerLogType(final int numOfThread) {

    }

    /**
     * Alarm logging is not performed; this method does nothing.
     */
    public void logAlarm(final Loggable alarm, final int level) {

    }

    /**
     * Alarm logging is not performed; this method does nothing.
     */
    public void logAlarm(final String alarm, final int level) {

    }

    /**
     * Traffic logging is not performed; this method does nothing.
     */
    public void logTraffic(final Loggable traffic, final int level) {

    }

    /**
     * Traffic logging is not performed; this method does nothing.
     */
    public void logTraffic(final String traffic, final int level) {

    }

    /**
     * Operator logging is not performed; this method does nothing.
     */
    public void logOperator(final Loggable oper, final int level) {

    }

    /**
     * Operator logging is not performed; this method does nothing.
     */
    public void logOperator(final String oper, final int level) {

    }

    /**
     * The logEvent method writes the string form of the given event to the
     * logger at FINER level. The level argument is ignored.
     * 
     * @param evt
     *            An Object that implements the Loggable interface and contains
     *            data to be written to the log.
     * @param level
     *            The severity level (not used).
     */
    public void logEvent(final Loggable evt, final int level) {
        // Both evt and myLogger must be non-null. FINER is below the default INFO threshold, so
        // the record appears only if the logger and its handlers allow FINER.
        myLogger.finer(evt.toString());
    }

    /**
     * String events are not logged; this method does nothing.
     */
    public void logEvent(final String evt, final int level) {

    }

    /**
     * Subscriber profile logging is not performed; this method does nothing.
     */
    public void logSubProfile(final Loggable sub, final int level) {

    }

    /**
     * Subscriber profile logging is not performed; this method does nothing.
     */
    public void logSubProfile(final String sub, final int level) {

    }

    /**
     * Billing logging is not performed; this method does nothing.
     */
    public void logBilling(final Loggable bill, final int level) {

    }

    /**
     * Billing logging is not performed; this method does nothing.
     */
    public void logBilling(final String bill, final int level) {

    }

    /**
     * The <b>hire</b> method does nothing.
     * 
     */
    protected void hire(final int num) {

    }

}
