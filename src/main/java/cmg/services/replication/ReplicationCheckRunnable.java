package cmg.services.replication;

import cmg.mgmt.notification.NotificationHandler;
import cmg.services.counter.Counter;
import cmg.stdapp.database.DbUtils;

import java.sql.SQLException;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 *
 * Monitors the status of a single replication and raises or ceases
 * notifications depending on the number of retained log files.
 *
 */
public class ReplicationCheckRunnable implements Runnable {

    /**
     * Indicates status of replication
     */
    public static enum ReplicationIndicator {

        notConfigured, okey, warning, recovering, error
    };
    private final ReplicationDAO myReplicationDAO;
    private final Logger myLogger;
    private final Replication myReplication;
    private final Counter myCounter;
    private final NotificationHandler myNotifier;
    private ReplicationStatus myLastReplicationStatus;
    private ReplicationIndicator myPrevRepIndicator;

    /**
     * Creates the replication monitor for one replication
     *
     * @param dataAccessObject used to read the replication status
     * @param replication the replication to monitor
     * @param notifier gets raise and cease messages about retained log files
     * @param cnt receives the number of retained log files
     * @param logger used to write output
     */
    public ReplicationCheckRunnable(
                                    ReplicationDAO dataAccessObject,
                                    Replication replication,
                                    NotificationHandler notifier,
                                    Counter cnt,
                                    Logger logger) {
        // Starts with an empty, non-null status so the first run is evaluated rather than logged
        // as newly configured. That run compares against zero retained log files and a send time
        // of 0.
        myLastReplicationStatus = new ReplicationStatus();
        myPrevRepIndicator = ReplicationIndicator.notConfigured;

        myReplication = replication;
        myReplicationDAO = dataAccessObject;
        myLogger = logger;

        myCounter = cnt;
        myNotifier = notifier;

        if (logger.isLoggable(Level.INFO)) {
            logger.info("Starting replication monitor for '" + myReplication + "'");
        }


    }

    /**
     * Checks if there is replication available (or set up) on the database
     * served by the connection pool.
     */
    @Override
    public void run() {
        // Stays null when the DAO finds no matching row or throws SQLException; the exception is
        // logged and not rethrown.
        ReplicationStatus theCurrentStatus = null;

        try {
            theCurrentStatus = myReplicationDAO.getReplicationStatus(myReplication);
        } catch (SQLException e) {
            myLogger.log(Level.SEVERE, "Failed to get replication status for " + myReplication + '\n' + DbUtils.sqlError(e), e);
        }

        // Evaluation needs both a previous and a current status, so a run that follows a null
        // status only logs.
        if (theCurrentStatus == null && myLastReplicationStatus == null) {
            myLogger.info("replication is not configured");
        } else if (theCurrentStatus != null && myLastReplicationStatus == null) {
            myLogger.info("replication is now configured");
        } else {
            ReplicationIndicator theIndicator = checkReplication(myLastReplicationStatus, theCurrentStatus);
            myLogger.info("Check replication " + theIndicator);
        }

        // Stored even when null, so after one failed read the next successful run only logs "now
        // configured".
        myLastReplicationStatus = theCurrentStatus;
    }

    /**
     * Derives the indicator from the send age, the change in retained log files and the
     * replication state. It raises or ceases notifications as the count changes and updates the
     * counter and myPrevRepIndicator.
     */
    private ReplicationIndicator checkReplication(ReplicationStatus thePrevStatus, ReplicationStatus theCurrentStatus) {
        if (thePrevStatus == null || theCurrentStatus == null) {
            return ReplicationIndicator.notConfigured; //one of previous or current replication status state is not configured
        }

        ReplicationIndicator theRepIndicator = ReplicationIndicator.okey;

        Date theCurrentSendDate = new Date(theCurrentStatus.getTimesend() * 1000);
        Date theLastSendDate = new Date(thePrevStatus.getTimesend() * 1000);

        // Age of the last send in seconds, since timesend is in epoch seconds. Now 1000 and
        // timesend 960 give 40, which reaches the 30-second warning.
        int theSendDiff = (int) ((System.currentTimeMillis() / 1000) - theCurrentStatus.getTimesend());

        if (theSendDiff >= 30) {
            myLogger.info("No replication was sent within " + theSendDiff + " sec");
            theRepIndicator = ReplicationIndicator.warning;
        }

        myCounter.setValue(theCurrentStatus.getNoRetainLogFiles());

        String msg = "retain " + theCurrentStatus.getNoRetainLogFiles() + " logfiles, prev ( " + thePrevStatus.getNoRetainLogFiles() + " )";
        // Two or more retained log files count as a backlog. A notification is raised or ceased
        // only when the count differs from the previous run, so a steady count sends nothing new.
        if (theCurrentStatus.getNoRetainLogFiles() >= 2) {
            myLogger.info(msg);

            if (theCurrentStatus.getNoRetainLogFiles() != thePrevStatus.getNoRetainLogFiles()) {
                myNotifier.raise(msg);
            }

            if (theCurrentStatus.getNoRetainLogFiles() > thePrevStatus.getNoRetainLogFiles()) {
                theRepIndicator = ReplicationIndicator.warning; // issue warning if current noretain logfiles is bigger than previous one.
            }

            if (theCurrentStatus.getNoRetainLogFiles() < thePrevStatus.getNoRetainLogFiles()) {
                theRepIndicator = ReplicationIndicator.recovering; // issue recovering if current noretain logfiles is less than previous one.
            }

            // An unchanged backlog turns okey or notConfigured into warning and otherwise keeps
            // warning or recovering.
            if (theCurrentStatus.getNoRetainLogFiles() == thePrevStatus.getNoRetainLogFiles()) {

                if ((myPrevRepIndicator == ReplicationIndicator.notConfigured)
                        || (myPrevRepIndicator == ReplicationIndicator.okey)) {
                    theRepIndicator = ReplicationIndicator.warning;
                } else {
                    theRepIndicator = myPrevRepIndicator; // maintain previous status
                }
            }
        } else {
            if (theCurrentStatus.getNoRetainLogFiles() != thePrevStatus.getNoRetainLogFiles()) {
                myNotifier.cease(msg);
            }
        }

        // Stored before the state override below, so error and pause results never carry into the
        // next comparison.
        myPrevRepIndicator = theRepIndicator;

        myLogger.finest("Replication state: " + theCurrentStatus.getRepState());
        // The state decides over the log-file result; start and unknown keep it. Rows from
        // ReplicationDAO carry state 0 or 1 only, that is start or pause.
        switch (theCurrentStatus.getRepState()) {
            case failed:
            case stop:
                theRepIndicator = ReplicationIndicator.error;
                break;
            case pause:
                theRepIndicator = ReplicationIndicator.warning;
                break;
        }

        if (theCurrentSendDate.after(theLastSendDate)) {
        }

        return theRepIndicator;
    }

    /**
     * If there is replication configured, its current indicator is returned,
     * otherwise notConfigured
     *
     * @return the status of replication
     */
    public ReplicationIndicator getReplicationIndicator() throws IllegalStateException, SQLException {
        ReplicationIndicator theRepIndicator = ReplicationIndicator.notConfigured;

        if (myReplicationDAO == null) {
            return theRepIndicator;
        }

        ReplicationStatus theCurrentStatus = myReplicationDAO.getReplicationStatus(myReplication);

        // Passing the same status twice leaves the count unchanged, so no notification is sent.
        // The result then comes from myPrevRepIndicator, the send age and the state, and the
        // counter and myPrevRepIndicator are still updated. A null status gives notConfigured.
        theRepIndicator = checkReplication(theCurrentStatus, theCurrentStatus);

        return theRepIndicator;
    }
}
