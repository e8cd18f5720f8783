/*
 * Locks expired user accounts once a day. start schedules the inner Locker task on a dedicated
 * Timer thread. Each run reloads the user file and marks as locked every user who can expire, is
 * not yet locked and whose expiration date has passed, then writes the file back. The locking date
 * it stamps is what UserUnlocker later measures its unlock delay from. terminate cancels the
 * timer, and a cancelled Timer cannot be scheduled again.
 */
package cmg.services.usermgmt;

import cmg.services.Services;
import cmg.services.User;
import cmg.services.UserManagerImpl;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.ServiceNotAvailableException;
import com.ericsson.cm.common.faultmanagement.notification.NotificationId;

import java.rmi.RemoteException;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This thread class shall be in charge of locking the user after the actual date of expiry (every 24 hours).
 */
public class UserLocker {
    private final Timer timer = new Timer("UserLockerTimer");
    private final UserManagerImpl userManager;
    private final Logger logger;

    public UserLocker(UserManagerImpl userManager, Logger logger) {
        this.userManager = userManager;
        this.logger = logger;
    }

    public void start() {
        Calendar startTime = Calendar.getInstance();
        // Only the minute and hour are set, so the first run falls at 00:01 today with the current
        // seconds and milliseconds. That instant is normally already past, so scheduleAtFixedRate
        // runs the task at once and then repeats it every 86,400,000 ms (24 hours).
        startTime.set(Calendar.MINUTE, 1);
        startTime.set(Calendar.HOUR_OF_DAY, 0);
        timer.scheduleAtFixedRate(new Locker(), startTime.getTime(), 24l * 60l * 60l * 1000);
    }

    public void terminate() {
        timer.cancel();
    }

    private class Locker extends TimerTask {
        @Override
        public void run() {
            try {
                // The file is decoded first so that listUsers reflects the stored state. Any
                // exception here, or one outside the per-user catch, ends this run and is only
                // logged.
                userManager.decodeUserFile();
                User[] users = userManager.listUsers();
                if (users != null) {
                    Calendar currentDate = Calendar.getInstance();
                    for (int i = 0; i < users.length; i++) {
                        // A ServiceNotAvailableException for one user is swallowed, so the loop
                        // goes on with the next user.
                        try {
                            if (users[i].canExpire() && !users[i].isLocked() && users[i].getExpirationDate().before(currentDate)) {
                                users[i].setLocked(true);
                                // Failed attempts are cleared and the locking date is stamped so
                                // that any unlock delay counts from this moment. The file is
                                // re-encoded after each user that gets locked.
                                users[i].setLoginFailedAttempts(0);
                                users[i].setLockingDate(System.currentTimeMillis());

                                userManager.setLockedStatus(users[i], null);
                                userManager.encodeUserFile();
                                if (logger.isLoggable(Level.FINER)) {
                                    logger.finer("User [" + users[i].getName() + "] has been locked. Reason: Expiration date reached.");
                                }
                                Services.notify(users[i].getName(), NotificationId.USER_LOCKED,
                                    "User [" + users[i].getName() + "] becuase of reason Expiration date reached." , "");
                            }
                        } catch (ServiceNotAvailableException ex1) {
                        // ignored
                        }
                    }
                }
            } catch (RemoteException e) {
                logger.severe(e.getMessage());
            } catch (Exception ex) {
                logger.severe(ex.getMessage());
            }
        }
    }
}
