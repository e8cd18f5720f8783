/*
 * Unlocks locked user accounts once their lock has lasted long enough, measured from each user's
 * locking date. The scheduler reads getNextPlannedExecTime, and execute moves that time to one
 * minute after the run on every path, exceptions included, so the task keeps recurring. Each run
 * reads the advanced password settings, reloads the user file and unlocks qualifying users. It
 * persists each change through setLockedStatus followed by encodeUserFile.
 */
package cmg.services.usermgmt;

import cmg.services.Services;
import cmg.services.User;
import cmg.services.UserManagerImpl;
import cmg.services.usermgmt.pwdcheck.PwdSettings;
import cmg.util.SchedulableTask;

import com.ericsson.cm.common.faultmanagement.notification.NotificationId;

import java.rmi.RemoteException;
import java.util.Calendar;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This tasks shall be in charge of unlocking the user after the locking time specified on the advanced settings has been expired.
 * It runs once every minute.
 */
public class UserUnlocker extends SchedulableTask {
    private long execTime;
    private final UserManagerImpl userManager;
    private final Logger logger;

    public UserUnlocker(UserManagerImpl userManager, Logger logger) {
        super();
        this.userManager = userManager;
        this.logger = logger;
        // The first run comes one minute after construction.
        this.execTime = System.currentTimeMillis() + 60l * 1000;
    }

    @Override
    public void execute() {
        // The settings are read on each run, so a change to the unlocking flag or time takes
        // effect at the next minute's run.
        PwdSettings passwordSettings = userManager.getAdvancedPwdSettings();
        try {
            userManager.decodeUserFile();
            User[] users = userManager.listUsers();
            if (users != null) {
                if (passwordSettings.isUserUnLockingEnabled()) {
                    // Minutes become milliseconds: a setting of 30 gives 30 × 60 × 1000 =
                    // 1,800,000 ms. The cast to long before multiplying keeps large settings from
                    // overflowing int.
                    long unlockTime = (long) passwordSettings.getUserUnlockingTime() * 60l * 1000l; //passwordSettings.getUserUnlockingTime() returns in minutes.
                    Calendar currentDate = Calendar.getInstance();
                    for (int i = 0; i < users.length; i++) {
                        // A locked user whose expiration date has passed stays locked unless it
                        // has admin rights, so users locked by UserLocker for expiry are not freed
                        // here. Every other locked user is freed once lockingDate + unlockTime is
                        // no later than now.
                        if (users[i].isLocked() &&
                            (!users[i].getExpirationDate().before(currentDate) || users[i].getRights() == User.USER_ADMIN_RIGHTS) &&
                            users[i].getLockingDate() + unlockTime <= System.currentTimeMillis()) {
                            users[i].setLocked(false);
                            // Failed attempts are reset so the unlocked user starts a fresh count;
                            // the admin-only branch below leaves that count unchanged.
                            users[i].setLoginFailedAttempts(0);

                            userManager.setLockedStatus(users[i], null);
                            userManager.encodeUserFile();
                            if (logger.isLoggable(Level.FINER)) {
                                logger.finer("User [" + users[i].getName() + "] has been un-locked.");
                            }
                            Services.notify(users[i].getName(), NotificationId.USER_LOCKED_CEASED,
                                "User [" + users[i].getName() + "] has been un-locked." , "");
                        }
                    }
                    this.execTime = System.currentTimeMillis() + 60l * 1000l;
                } else {
                    //Automatic unlocking is disabled: only locked administrator users are un-locked,
                    //after five times the configured unlock time.
                    long unlockTime = (long) passwordSettings.getUserUnlockingTime() * 5l * 60l * 1000l; //passwordSettings.getUserUnlockingTime() returns in minutes.
                    // With a setting of 30 the delay is 150 minutes, or 9,000,000 ms. Expiration
                    // dates are not checked in this branch.
                    for (int i = 0; i < users.length; i++) {
                        if (users[i].getRights() == User.USER_ADMIN_RIGHTS && users[i].isLocked() &&
                            (users[i].getLockingDate() + unlockTime <= System.currentTimeMillis())) {
                            users[i].setLocked(false);

                            userManager.setLockedStatus(users[i], null);
                            userManager.encodeUserFile();
                            if (logger.isLoggable(Level.FINER)) {
                                logger.finer("User [" + users[i].getName() + "] has been un-locked.");
                            }
                            Services.notify(users[i].getName(), NotificationId.USER_LOCKED_CEASED,
                                "User [" + users[i].getName() + "] has been un-locked." , "");
                        }
                    }
                    this.execTime = System.currentTimeMillis() + 60l * 1000l;
                }
            } else {
                this.execTime = System.currentTimeMillis() + 60l * 1000l;
            }
        } catch (RemoteException e) {
            // The next run is rescheduled in the catch as well, so a failed run does not stop the
            // task.
            this.execTime = System.currentTimeMillis() + 60l * 1000l;
            logger.severe(e.getMessage());
        } catch (Exception ex) {
            this.execTime = System.currentTimeMillis() + 60l * 1000l;
            logger.severe(ex.getMessage());
        }
    }

    @Override
    public long getNextPlannedExecTime() {
        return this.execTime;
    }
}
