package cmg.services.replication;

import cmg.mgmt.notification.NotificationHandler;
import cmg.stdapp.commonpools.databasepool.ConnectionWrapper;
import cmg.stdapp.commonpools.databasepool.TimesTenConnectionPool;
import cmg.stdapp.database.DbUtils;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DecimalFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This utility class can be used to check the free space in permanent and temporary data area
 * for a TimesTen in-memory database.<br/>
 * 
 * In order to be informed at an early stage about low space conditions,
 * 2 levels are defined:<br/>
 * <ul>
 * <li>10 - 20 % value left => low warning, no immediate action needed</li>
 * <li>&lt10 % value left => critical warning, immediate act required</li>
 * </ul>
 * For every level an NotificationHandler is exepected, where a "raise" is sent in case
 * of low space and a "cease" if there is enough space again.
 */
public class TimesTenSpaceWatcher implements Runnable {

    private final TimesTenConnectionPool connectionPool;
    private final Logger logger;
    private final NotificationHandler firstLevelNotifier;
    private final NotificationHandler secondLevelNotifier;
    
    /**
     * At most two decimals, e.g. 8.333 prints as 8.33.
     */
    private static final DecimalFormat dformat = new DecimalFormat("#.##");
    /**
     * Each flag keeps its level from being raised again until it is ceased. Each area has its own
     * flags; the ones of the area being checked sit in the is* fields, the others in other*.
     * A level's alarm is ceased only when no area still holds it.
     */
    private boolean isFirstLevelNotified = false;
    private boolean isSecondLevelNotified = false;
    private boolean otherFirstLevelNotified = false;
    private boolean otherSecondLevelNotified = false;
    
    /**
     * Declaration order builds the select list. Each index must equal the 1-based position of its
     * column in that list, so a new constant needs both.
     */
    enum SpaceValues {
        PERM_ALLOCATED_SIZE(1),
        PERM_IN_USE_SIZE(2),
        PERM_IN_USE_HIGH_WATER(3),
        TEMP_ALLOCATED_SIZE(4),
        TEMP_IN_USE_SIZE(5),
        TEMP_IN_USE_HIGH_WATER(6);
        
        /**
         * Filled in the static block, which runs after all constants are built.
         */
        private static String selectCols;
        private final int colIdx;
        
        static {
            int i = 0;
            selectCols = "";
            for (SpaceValues v : values()) {
                selectCols += (i++ > 0 ? ", " : "") + v.toString();
            }
            // Gives "select PERM_ALLOCATED_SIZE, PERM_IN_USE_SIZE, ..., TEMP_IN_USE_HIGH_WATER
            // from sys.monitor".
            selectCols = "select " + selectCols + " from sys.monitor";
        }
        
        SpaceValues (int idx) {
            colIdx = idx;
        }
        
        public int getColumnIdx() {
            return colIdx;
        }
        
        public static String getSelectStmnt() {
            return selectCols;
        }
    }

    public TimesTenSpaceWatcher(
                    TimesTenConnectionPool connectionPool,
                    NotificationHandler firstLevelNotifier, 
                    NotificationHandler secondLevelNotifier, Logger logger) {
        this.connectionPool = connectionPool;
        this.logger = logger;
        
        this.firstLevelNotifier = firstLevelNotifier;
        this.secondLevelNotifier = secondLevelNotifier;
    }

    @Override
    public void run() {
       checkFreeSpace();
    }
    
    private void swapAreaFlags() {
        boolean first = isFirstLevelNotified;
        boolean second = isSecondLevelNotified;
        isFirstLevelNotified = otherFirstLevelNotified;
        isSecondLevelNotified = otherSecondLevelNotified;
        otherFirstLevelNotified = first;
        otherSecondLevelNotified = second;
    }

    private void check(String area, long max, long used, long high) {
        // Free share in percent: max 1000 and used 850 give 15, the first level. With float
        // division, max 0 and used 0 give NaN, which falls to the cease branch. Max 0 with used
        // above 0 gives negative infinity, which raises the second level.
        float ratio = 100* (((float)max-used)/max);
        
        if (logger.isLoggable(Level.INFO)) {
            logger.info("Space allocations in " + area + ":" 
                    + "\n max:            " + max
                    + "\n currently used: " + used
                    + "\n high water:     " + high
                    + "\n free:           " + dformat.format(ratio) + "%");
        }
        
        String raiseMsg = "Only " + dformat.format(ratio) + "% of free space available in " + area;
        String ceaseMsg = dformat.format(ratio) + "% free space left in " + area + ", limited space alarm now cleared.";
        
        // Below 10 only the second level is raised; a first-level alarm stays as it is.
        if (ratio < 10) {

            if (!isSecondLevelNotified) {
                if (!otherSecondLevelNotified) secondLevelNotifier.raise(raiseMsg);
                isSecondLevelNotified = true;
                logger.warning(raiseMsg);
            }
        } 
        else if (ratio < 20) {
            
            if (logger.isLoggable(Level.FINER)) {
                logger.finer(raiseMsg);
            }
            
            // From 10 up to under 20 the first level is raised once and any second-level alarm is
            // ceased.
            if (!isFirstLevelNotified)  {
                if (!otherFirstLevelNotified) firstLevelNotifier.raise(raiseMsg);
                isFirstLevelNotified = true;
                logger.warning(raiseMsg);
            }
           
             // reset high level notification
            if (isSecondLevelNotified) {
                if (!otherSecondLevelNotified) secondLevelNotifier.cease(ceaseMsg);
                isSecondLevelNotified = false;
                if (logger.isLoggable(Level.FINER)) {
                    logger.log(Level.FINER, ceaseMsg);
                }
            }
        } else {
            
             // cease any notification
            if (isFirstLevelNotified) {
                // At 20 or more each level this area raised is released; its alarm is ceased once no area holds it.
                if (!otherFirstLevelNotified) firstLevelNotifier.cease(ceaseMsg);
                isFirstLevelNotified = false;
                if (logger.isLoggable(Level.FINER)) {
                    logger.finer(ceaseMsg);
                }
            }
            
            if (isSecondLevelNotified) {
                if (!otherSecondLevelNotified) secondLevelNotifier.cease(ceaseMsg);
                isSecondLevelNotified = false;
                if (logger.isLoggable(Level.FINER)) { 
                    logger.finer(ceaseMsg);
                }
            }
        }
    }

    private void checkFreeSpace() {
        Statement stmnt = null;
        ResultSet result = null;
        ConnectionWrapper wrapper = null;

        try {
            wrapper = (ConnectionWrapper) connectionPool.borrowObject();
            Connection myDBConnection = wrapper.getConnection();
            stmnt = myDBConnection.createStatement();

            result = stmnt.executeQuery(SpaceValues.getSelectStmnt());
            
            // Only the first row of sys.monitor is read.
            if (result.next()) {
            
                check("permanent area",
                        result.getLong(SpaceValues.PERM_ALLOCATED_SIZE.getColumnIdx()),
                        result.getLong(SpaceValues.PERM_IN_USE_SIZE.getColumnIdx()),
                        result.getLong(SpaceValues.PERM_IN_USE_HIGH_WATER.getColumnIdx()));

                swapAreaFlags();
                try {
                check("temporary area",
                        result.getLong(SpaceValues.TEMP_ALLOCATED_SIZE.getColumnIdx()),
                        result.getLong(SpaceValues.TEMP_IN_USE_SIZE.getColumnIdx()),
                        result.getLong(SpaceValues.TEMP_IN_USE_HIGH_WATER.getColumnIdx()));
                } finally {
                    swapAreaFlags();
                }
            } else {
                logger.finer("No free space info found");
            }

        } catch (SQLException sqle) {
            logger.log(Level.SEVERE, "Free Space monitor error when checking: " + DbUtils.sqlError(sqle), sqle);
        } catch (IllegalStateException ise) {
            // IllegalStateException leaves run; all other errors are only logged.
            logger.log(Level.SEVERE, "Free Space monitor error when checking", ise);
            throw ise;
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Free Space monitor error when checking", e);
        } finally {
            
            returnWrapper(wrapper);
            
            // result or stmnt may still be null here. The NullPointerException is caught and
            // ignored like a close failure.
            try {
                result.close();
            } catch (Exception ex) {}
            
            try {
                stmnt.close();
            } catch (Exception e) {}
        }
    }
    
    private void returnWrapper(ConnectionWrapper wrapper) {
            if (wrapper != null) {
                try {
                    connectionPool.returnObject(wrapper);
                } catch (Exception ex) {
                    // prevent from crash
                }  
            }    
    }

}
