/*
 * Keeps one master rating-engine profile shared by every activity and rejects activities whose
 * settings differ from it. While the static reference count is zero, the calling activity becomes
 * the master; once it is above zero, later callers' profiles are compared field by field against
 * the master. getProfile never changes the count itself, so without addRef every call takes the
 * zero branch and replaces the master. A separate static flag records whether the web server is
 * running.
 */
package cmg.stdapp.ere;

import cmg.runtime.engine.activity.ActivitySetupException;
import cmg.services.ActivityImpl;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.ere.EreLibProfile;

public class EreProfileReader {

    private static int refCounter = 0;
    private static ActivityImpl masterActivity;
    private static EreLibProfile masterProfile;
    private static boolean webServerStarted = false;

    /**
     * Settings compared against the master are working directory, manager file, manage-interface
     * flag, web port and user list. Any difference fails setup with a message naming both
     * activities; a match returns the master's profile object, not the caller's.
     */
    public static EreLibProfile getProfile(ActivityImpl anActivity) throws ActivitySetupException {
        if (refCounter == 0) {
            masterActivity = anActivity;
            masterProfile = masterActivity.getSystem().getProfile(EreLibProfile.class);
            return masterProfile;
        } else {
            EreLibProfile tmpProfile = anActivity.getSystem().getProfile(EreLibProfile.class);
            if (tmpProfile.workingdirectory.getValueAsString().equals(masterProfile.workingdirectory.getValueAsString()) &&
                    tmpProfile.managerfile.getValueAsString().equals(masterProfile.managerfile.getValueAsString()) &&
                    (tmpProfile.manageInterface.getBooleanValue() == masterProfile.manageInterface.getBooleanValue()) &&
                    (tmpProfile.webPort.getIntValue() == masterProfile.webPort.getIntValue()) &&
                    usersMatch(tmpProfile.userList.getMatrixValue(), masterProfile.userList.getMatrixValue())) {
                return masterProfile;
            } else {
                throw new ActivitySetupException("One or more settings in " +
                        anActivity.getName() + " differs from " +
                        masterActivity.getName() + "\n");
            }
        }

    }

    /**
     * Users match only when the row counts are equal and each row, in order, has equal first and
     * second columns by toString. The same users listed in another order count as different, and
     * two empty lists match.
     */
    private static boolean usersMatch(Object[][] tempUsers, Object[][] masterUsers) {
        if (tempUsers.length == masterUsers.length) {
            for (int i = 0; i < tempUsers.length; i++) {
                if (tempUsers[i][0].toString().equals(masterUsers[i][0].toString()) &&
                        tempUsers[i][1].toString().equals(masterUsers[i][1].toString())) {
                    // We had a username and password match
                } else {
                    // We had a username and password mismatch
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    public static void addRef() {
        refCounter++;
    }

    /**
     * When the count drops back to zero, the next getProfile call chooses a new master.
     */
    public static void removeRef() {
        refCounter--;
    }

    public static void setWebServerStarted() {
        webServerStarted = true;
    }

    public static boolean isWebServerStarted() {
        return webServerStarted;
    }

    public static void setWebServerStopped() {
        webServerStarted = false;
    }
}
