package cmg.services.usermgmt.userupdate.v6v6;

import cmg.services.User;
import cmg.services.UserManager;
import cmg.services.usermgmt.userupdate.AbstractUserMigration;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.ServiceNotAvailableException;
import com.ericsson.cm.common.util.IniFile;

import java.rmi.RemoteException;
import java.util.Vector;
import java.util.regex.Pattern;

/**
 * The migrator that will transform the old user format to the
 * OVERALL_PROPERTIES format. Has to be listed in the
 * {@link cmg.services.usermgmt.userupdate.UserUpdater#getMigratorList()}
 * method to define that it shall be used.
 */
public class UserMigrator extends AbstractUserMigration
{

    /**
     * Subject names used only when no subject holds the matching rights value.
     */
    private static final String DEFAULT_USR_ADM = "usradm";
    private static final String DEFAULT_SYS_ADM = "super";

    /** Sets the real version this migration is valid for. */
    public UserMigrator()
    {
        // Revision with build number 0.
        super("CXC_172_3982_R2A");
    }

    /**
     * Runs the update algorithm on the given anIniFile.
     * 
     * @param userManager
     *            The UserManager object.
     * @param anIniFile
     *            The userfile to process
     * @return A boolean that tells if we need to call commit after this phase
     *         of the update
     * @throws RemoteException
     * @throws ServiceNotAvailableException
     */
    @Override
    public boolean migrateUser(final UserManager userManager,
            final IniFile anIniFile) throws ServiceNotAvailableException, RemoteException
    {
        boolean hasChanged = false;
        String subjects[] = anIniFile.getSubjects();
        Vector<String> userSubjects = new Vector<String>();

        boolean isUserAdmPresent = false;
        boolean isSysAdmPresent = false;
        // ///// Duplicate Entry Removal //////
        for (int i = 0; i < subjects.length; i++)
        {
            // Names are compared case-insensitively, and later duplicates are deleted. The first
            // occurrence in getSubjects order is kept.
            for (int j = i + 1; j < subjects.length; j++)
            {
                if (subjects[i].toLowerCase().equals(
                        subjects[j].toLowerCase()))
                {
                    // remove subject
                    anIniFile.deleteSubject(subjects[j]);
                    myLogger.severe("User ["
                            + subjects[j]
                            + "] could not be migrated. Reason: Another User with the same name already exists.");
                }
            }
        }

        // get the users again, to get the updated list
        subjects = anIniFile.getSubjects();

        // /// check if the necessary users are present or not ///////
        for (String subject : subjects)
        {
            // userSubjects holds the deduplicated names from before any default user is added or
            // any name is lowercased.
            userSubjects.add(subject);
            // Presence is decided by the rights value, not by the subject name.
            if ("100".equals(
                    anIniFile.getValue(subject, "rights")))
            {
                isUserAdmPresent = true;
            }
            if ("1000".equals(
                    anIniFile.getValue(subject, "rights")))
            {
                isSysAdmPresent = true;
            }
        }

        // A default user is created only when no subject has the matching rights value. Its
        // password is built from fixed text and passed through userManager.encrypt.
        if (!isUserAdmPresent)
        {
            anIniFile.setValue(
                    DEFAULT_USR_ADM,
                    "password",
                    userManager.encrypt(DEFAULT_USR_ADM
                            + Integer.parseInt("100", 2) + "v4"));
            anIniFile.setValue(DEFAULT_USR_ADM, "rights",
                    "100");
            anIniFile.setValue(DEFAULT_USR_ADM, "org_rights",
                    "100");
            // Default users get the new attributes here because they are not in the subjects array
            // looped over below.
            addNewAttributes(anIniFile, DEFAULT_USR_ADM);
        }
        if (!isSysAdmPresent)
        {
            anIniFile.setValue(
                    DEFAULT_SYS_ADM,
                    "password",
                    userManager.encrypt("factory"
                            + Integer.parseInt("1000", 2) + "v4"));
            anIniFile.setValue(DEFAULT_SYS_ADM, "rights",
                    "1000");
            anIniFile.setValue(DEFAULT_SYS_ADM, "org_rights",
                    "1000");
            addNewAttributes(anIniFile, DEFAULT_SYS_ADM);
        }

        // ///// Migration to OVERALL_PROPERTIES format ///////
        if (!userSubjects.contains("OVERALL_PROPERTIES"))
        {
            // Conversion runs only when the file had no OVERALL_PROPERTIES section. UserUpdater
            // writes that section, so a converted file is never converted again.
            for (String subject : subjects)
            {
                if (!subject.equals("OVERALL_PROPERTIES"))
                {
                    // A name containing an uppercase letter moves to its lowercase form, for
                    // example "Alice" to "alice". Only password, rights and org_rights are copied
                    // before the original subject is deleted.
                    if (Pattern.matches(".*\\p{Upper}.*", subject))
                    { // check for upper case present in the
                      // user name
                        anIniFile.setValue(subject.toLowerCase(), "password",
                                anIniFile.getValue(subject, "password"));
                        anIniFile.setValue(subject.toLowerCase(), "rights",
                                anIniFile.getValue(subject, "rights"));
                        anIniFile.setValue(subject.toLowerCase(), "org_rights",
                                anIniFile.getValue(subject, "org_rights"));
                        addNewAttributes(anIniFile, subject.toLowerCase());
                        anIniFile.deleteSubject(subject);
                    }
                    else
                    {
                        addNewAttributes(anIniFile, subject);
                    }
                }
            }
            // Only the format conversion sets this. Duplicate removal and default-user creation
            // alone return false.
            hasChanged = true;
        }

        return hasChanged;
    }

    /**
     * Sets the attributes introduced by this format. The timestamps come from User.getCurrentTime,
     * except locking_date, which uses System.currentTimeMillis.
     */
    private void addNewAttributes(IniFile anIniFile, String subject)
    {
        anIniFile.setValue(subject, "dept", "");
        anIniFile.setValue(subject, "phone", "");
        anIniFile.setValue(subject, "email_id", "");
        anIniFile.setValue(subject, "locked", "false");
        anIniFile.setValue(subject, "last_logged_in", "");
        anIniFile.setValue(subject, "loginAttempts", "0");
        anIniFile.setValue(subject, "user_creation_date",
                Long.toString(User.getCurrentTime()));
        anIniFile.setValue(subject, "password_changed",
                Long.toString(User.getCurrentTime()));
        anIniFile.setValue(subject, "locking_date",
                Long.toString(System.currentTimeMillis()));
    }

    /**
     * Gets the hashCode for this object. This method needs to be overriden if
     * subclasses choose to expand the implementation of this class.
     */
    @Override
    public int hashCode()
    {
        // Delegates to the revision-based hash, as the base class requires of subclasses.
        return super.hashCode();
    }
}
