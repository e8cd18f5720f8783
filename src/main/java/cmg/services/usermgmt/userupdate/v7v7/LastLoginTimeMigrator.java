package cmg.services.usermgmt.userupdate.v7v7;

import cmg.services.UserManager;
import cmg.services.usermgmt.userupdate.AbstractUserMigration;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.ServiceNotAvailableException;
import com.ericsson.cm.common.util.IniFile;

import java.rmi.RemoteException;

/**
 * The migrator that sets the last_logged_in field to "0" for every subject
 * that does not have it yet.
 */
public class LastLoginTimeMigrator extends AbstractUserMigration
{

    /** Sets the real version this migration is valid for. */
    public LastLoginTimeMigrator()
    {
        // Revision with build number 4500. Files at or below it get this step.
        super("CXC_172_8170_R4E13", 4500);
    }

    @Override
    public boolean migrateUser(UserManager userManager, IniFile iniFile)
            throws ServiceNotAvailableException, RemoteException
    {
        boolean hasChanged = false;
        String subjects[] = iniFile.getSubjects();

        for (String subject : subjects)
        {
            // Only subjects whose getValue returns null get "0", and existing values are left
            // untouched. Every subject is visited, OVERALL_PROPERTIES included. The method returns
            // true if any subject was set.
            if (iniFile.getValue(subject, "last_logged_in") == null)
            {
                iniFile.setValue(subject, "last_logged_in", "0");
                hasChanged = true;
            }
        }
        return hasChanged;
    }

}
