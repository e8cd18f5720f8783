package ericsson.services.mms.common.pips.module;

import cmg.services.Services;

import com.ericsson.cm.common.faultmanagement.notification.NotificationId;

import ericsson.services.mms.common.ler.LERAgent;
import ericsson.services.mms.common.pips.interfaces.Module;
import ericsson.services.mms.common.pips.util.AlarmKeeper;
import ericsson.services.mms.common.pips.util.AlarmKeeperEcho;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * <code>BaseModule</code> is an abstract class that has basic implemetation that can be used by PIPS Module Implementation.
 * This class provides methods to call ALARM,LOGGER and TRAFFIC Handlers.
 *
 */
public abstract class BaseModule implements Module {

    /**
     * Alarm-ID used when alarm charging system is unavailable, too busy or not responding.
     */
    public final int ALARM_CHARGING_ERR = NotificationId.getNotificationId("ALARM_CHARGING_ERR");
    /**
     * Alarm-ID used when alarm charging system is available and responding.
     */
    public final int ALARM_CHARGING_CLEAR = NotificationId.getNotificationId("ALARM_CHARGING_CLEAR");
    /**
     * Alarm-ID used when alarm external system is unavailable, too busy or not responding.
     */
    public final int ALARM_EXTERNALSYS_ERR = NotificationId.getNotificationId("ALARM_EXTERNALSYS_ERR");
    /**
     * Alarm-ID used when alarm external system charging system is available and responding.
     */
    public final int ALARM_EXTERNALSYS_CLEAR = NotificationId.getNotificationId("ALARM_EXTERNALSYS_CLEAR");
    /**
     * Alarm-ID used when pips could not be initialized due to incorrect configuration.
     */
    public final int ALARM_CONFIG_ERR = NotificationId.getNotificationId("ALARM_CONFIG_ERR");
    /**
     * Alarm-ID used when pips configuration issue has been resolved.
     */
    public final int ALARM_CONFIG_CLEAR = NotificationId.getNotificationId("ALARM_CONFIG_CLEAR");
    /**
     * Alarm-ID used when specified general error alarm may be generated.
     */
    public final int ALARM_GENERAL_ERR = NotificationId.getNotificationId("ALARM_GENERAL_ERR");

    /**
     * Alarm-ID used when specified general error alarm may be cleared.
     */
    public final int ALARM_GENERAL_CLEAR = NotificationId.getNotificationId("ALARM_GENERAL_CLEAR");

    /**
     * Field initializers run in declaration order, so this array must stay below the ALARM_ fields
     * it lists. Outside 90000-99999, notify accepts only these ids.
     */
    private int[] alarm = { ALARM_CHARGING_ERR, ALARM_CHARGING_CLEAR, ALARM_EXTERNALSYS_ERR, ALARM_EXTERNALSYS_CLEAR,
        ALARM_CONFIG_ERR, ALARM_CONFIG_CLEAR, ALARM_GENERAL_ERR, ALARM_GENERAL_CLEAR };

    /**
     * LERAgent registered in the ServiceComponent for all categories of logging
     */
    public LERAgent logger = null;

    /**
     * Standard JDK logger assigned to the Service Component
     */
    public Logger mylogger = null;

    /**
     * Defaults to false, so events go through the LERAgent. Assign it with setLERAgent before
     * logging, or logThisEventNow throws NullPointerException.
     */
    private boolean standAlone = false;

    /**
     * Read only when standAlone is true; outside stand alone mode it has no effect.
     */
    private boolean printOut = true; // in stand alone mode print to System.out like CMG log does

    /**
     * String designating the Service Component in which the Service is implemented.
     */
    public String COMPONENT_NAME = "";

    /**
     * An instance of the AlarmKeeper class responsible for communication with the ALARM system. Will be assigned by the ServiceComponent
     * with a reference to the ALARM system.
     */
    public AlarmKeeper myAlarmKeeper = null;

    /**
     * Writes a log entry through the LERAgent. In stand alone mode the entry is printed to System.out instead, if printOut is set.
     *
     * @param moduleName
     *            Name of the module.
     * @param methodName
     *            Name of the method.
     * @param logDetail
     *            The log entry item.
     * @param logLevel
     *            The event log level.
     */
    public void logThisEvent(final String moduleName, final String methodName, final String logDetail, final int logLevel) {

        // Stand alone mode never touches the LERAgent, so logging works without one assigned.
        if (standAlone) {
            if (printOut) {
                System.out.println("[LOG-EVENT][" + logLevel + "] " + methodName + " - " + logDetail);
            }
        } else {
            this.logThisEventNow(moduleName, methodName, logDetail, logLevel);
        }
    }

    // 50000 and 40000 log as severe, 30000 as warning, 20000 and any other level as finer
    private void logThisEventNow(final String moduleName, final String methodName, final String logDetail, final int logLevel) {

        // Levels must match exactly: 50000 and 40000 both map to severe, 30000 to warning and
        // 20000 to finer. A value such as 45000 falls through to the last branch.
        if (logLevel == LERAgent.LEVEL_FATAL) {
            logger.getMyLogger().severe(moduleName + " " + methodName + ":" + logDetail);
        } else if (logLevel == LERAgent.LEVEL_ERROR) {
            logger.getMyLogger().severe(moduleName + " " + methodName + ":" + logDetail);
        } else if (logLevel == LERAgent.LEVEL_WARN) {
            logger.getMyLogger().warning(moduleName + " " + methodName + ":" + logDetail);
        } else if (logLevel == LERAgent.LEVEL_INFO) {
            logger.getMyLogger().finer(moduleName + " " + methodName + ":" + logDetail);
        } else {
            // Unlisted levels are logged at FINER only. The isLoggable check skips building the
            // message when FINER is off.
            if (logger.getMyLogger().isLoggable(Level.FINER)) {
                logger.getMyLogger().finer(moduleName + " " + methodName + ":" + logDetail);
            }
        }
    }

    /**
     * Writes standard JDK log entry in FINER level. The log level is JDK specific.
     *
     * @param moduleName
     *            Name of the module.
     * @param methodName
     *            Name of the method.
     * @param logDetail
     *            The log entry item.
     */
    public void debug(final String moduleName, final String methodName, final String logDetail) {
        // These JDK-logger methods ignore stand alone mode and need setlogger first; while
        // mylogger is null they throw NullPointerException.
        mylogger.finer(moduleName + " " + methodName + ":" + logDetail);
    }

    /**
     * Writes standard JDK log entry in WARNING level. The log level is JDK specific.
     *
     * @param moduleName
     *            Name of the module.
     * @param methodName
     *            Name of the method.
     * @param logDetail
     *            The log entry item.
     */
    public void warning(final String moduleName, final String methodName, final String logDetail) {
        mylogger.warning(moduleName + " " + methodName + ":" + logDetail);
    }

    /**
     * Writes standard JDK log entry in SEVERE level. The log level is JDK specific.
     *
     * @param moduleName
     *            Name of the module.
     * @param methodName
     *            Name of the method.
     * @param logDetail
     *            The log entry item.
     */
    public void error(final String moduleName, final String methodName, final String logDetail) {
        mylogger.severe(moduleName + " " + methodName + ":" + logDetail);
    }

    /**
     * Writes standard JDK log entry in INFO level. The log level is JDK specific.
     *
     * @param moduleName
     *            Name of the module.
     * @param methodName
     *            Name of the method.
     * @param logDetail
     *            The log entry item.
     */
    public void info(final String moduleName, final String methodName, final String logDetail) {
        mylogger.info(moduleName + " " + methodName + ":" + logDetail);
    }

    /**
     * Notifies the alarm system about a change in state of a network component and then forwards the notification to the notification
     * subscribers. Ids in the range 90000-99999 are always notified; other ids are notified only if they are one of the alarm ids of
     * this class, otherwise an error is logged.
     *
     * @param theSource
     *            The name of the server which generated the notification.
     * @param theId
     *            The alarm id that represents the notification as described in the FmEventDefinitions file.
     * @param theMessage
     *            A constant text message, which can be used to provide more information.
     */
    public void notify(final String theSource, final int theId, final String theMessage) {

        // Set to 1 once theId matches an entry of the alarm array.
        int flag = 0;
        // Ids from 90000 to 99999 inclusive are passed on without being checked against the alarm
        // array.
        if (theId >= 90000 && theId <= 99999) {
            Services.notify(theSource, theId, theMessage, "");
        } else {
            flag = 0;
            // The loop does not stop at the first match, so if two alarm ids resolve to the same
            // value the notification is sent once per match.
            for (int i = 0; i < alarm.length; i++) {
                if (theId == alarm[i]) {
                    flag = 1;
                    Services.notify(theSource, theId, theMessage, "");
                }
            }
            if (flag == 0) {
                // An unknown id is only logged through mylogger; nothing is thrown and no
                // notification is sent.
                mylogger.log(Level.SEVERE, "Notification Id  not Valid " + theId);
            }
        }

    }

    /**
     * Notifies the alarm system about a change in state of a network component and then forwards the notification to the notification
     * subscribers.
     *
     * @deprecated Use {@link #notify(String, int, String)} instead.
     * @param theId
     *            The alarm id that represents the notification as described in the FmEventDefinitions file.
     * @param theMessage
     *            A constant text message, which can be used to provide more information.
     */
    @Deprecated
    public void notify(final int theId, final String theMessage) {
        // The source is passed as an empty string.
        this.notify("", theId, theMessage);
    }

    /**
     * Returns the name of Service component.
     *
     * @return String with of name of the service component.
     */
    public static String getComponentName() {
        // Reads the system property, not COMPONENT_NAME; returns null when the property is not
        // set.
        return System.getProperty("cmg.component.name");
    }

    /**
     * Writes a traffic log entry in the same way as {@link #logThisEvent(String, String, String, int)}. The destination is not logged.
     */
    public void logThisTraffic(final String moduleName, final String methodName, final String dest, final String logDetail,
            final int logLevel) {

        if (standAlone) {
            if (printOut) {
                System.out.println("[LOG-TRAFFIC][" + logLevel + "] " + methodName + " - " + logDetail);
            }
        } else {
            // Routed through logThisEventNow, so traffic entries use the same log and level
            // mapping as events.
            this.logThisEventNow(moduleName, methodName, logDetail, logLevel);
        }

    }

    /**
     * Set the name of the Service Component
     */
    public void setComponentName(final String name) {
        // This does not change what the static getComponentName returns.
        COMPONENT_NAME = name;
    }

    /**
     * Assign the LERAgent for log functionality to this PIPS.
     */
    public void setLERAgent(final LERAgent log) {
        logger = log;
    }

    /**
     * Assign a Logger instance to this PIPS.
     */
    public void setlogger(final Logger log) {
        mylogger = log;
    }

    /**
     * Assign an AlarmKeeper to the PIPS.
     */
    public void setAlarmKeeper(final AlarmKeeper keeper) {
        myAlarmKeeper = keeper;
    }

    /**
     * Switches stand alone mode on or off.
     */
    public void setStandAlone(final boolean flag) {
        // Turning stand alone mode on replaces any assigned AlarmKeeper with an AlarmKeeperEcho.
        // Turning it off again does not restore the earlier keeper, and a later setAlarmKeeper
        // overrides the echo.
        this.standAlone = flag;
        if (standAlone) {
            myAlarmKeeper = new AlarmKeeperEcho();
        }
    }

    /**
     * Sets the printOut flag. Only of interest in stand alone mode
     */
    public void setPrintOut(final boolean flag) {
        this.printOut = flag;
    }

}
