package cmg.services.usermgmt.userupdate;

import cmg.services.UserManager;
import cmg.services.usermgmt.userupdate.v6v6.UserMigrator;
import cmg.services.usermgmt.userupdate.v7v7.LastLoginTimeMigrator;

import com.ericsson.cm.common.Version;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.Revision;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.ServiceNotAvailableException;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.configupdate.AbstractUpdater;
import com.ericsson.cm.common.logging.LoggerFactory;
import com.ericsson.cm.common.util.IniFile;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Updater Class that will manage user updating. Takes care of finding the
 * correct user versions and updating the files.
 */
public class UserUpdater extends AbstractUpdater
{
    /** The name of the UserUpdater. */
    private static final String NAME = "UserUpdater";

    private static IniFile userProperties = null;
    private static final String LOGGER_NAMESPACE = "module.User Management.User Manager";
    private static Logger myLogger = LoggerFactory.createLogger(LOGGER_NAMESPACE);
    private final UserManager userManager;

    /**
     * Default constructor for class.
     * 
     * @param userManager
     *            The UserManager object. Needs to be passed in in order to be
     *            able to access passwd methods.
     * @param logger
     *            Logger for class; not used.
     */
    public UserUpdater(final UserManager userManager, final Logger logger)
    {
        this.userManager = userManager;
    }

    /**
     * The method called for doing an update on the CXP-file.
     * 
     * @param anIniFile
     *            the CXP-file to transform.
     * @return a the transformed anIniFile
     * @throws RemoteException
     * @throws ServiceNotAvailableException
     */
    public IniFile migrateUser(final IniFile anIniFile)
            throws ServiceNotAvailableException, RemoteException
    {
        // The file's revision is built like each migrator's revision so the two can be compared.
        final String theRevStr = revisionString(anIniFile);
        final int theBuildNumber = buildNumber(anIniFile);
        final Revision theRevision = new Revision(theRevStr, theBuildNumber);
        // The list is sorted ascending, so its last element holds the highest revision. It must
        // not be empty, or get(size - 1) throws.
        final List<AbstractUserMigration> theList = getMigratorList();

        // If the revision in file is lower than or equal to the max defined
        // version we try to find the migrations needed.
        if (theRevision.compareTo(theList.get(theList.size() - 1).getRevision()) <= 0)
        {
            if (myLogger.isLoggable(Level.FINER))
            {
                myLogger.finer("Upgrading " + anIniFile.fileName);
            }

            // Each migrator whose revision is equal to or above the file's runs, lowest first.
            // With migrators A < R <= B and a file at R, only B runs.
            for (AbstractUserMigration theMigrator : theList)
            {
                // run all migrations whose revision is not lower than the
                // revision in the file
                if (theRevision.compareTo(theMigrator.getRevision()) <= 0)
                {
                    // The changed flag is only logged. The file is stamped and saved whether or
                    // not anything changed.
                    final boolean changed = theMigrator.migrateUser(userManager,
                            anIniFile);
                    if (myLogger.isLoggable(Level.FINER))
                    {
                        myLogger.finer("Ran update step "
                                + theMigrator.getRevision()
                                + ". Fields were " + (changed ? "" : "not")
                                + " updated.");
                    }
                }
            }
            // Update the version in the ini file so we dont do this again
            try
            {
                // Stamping the running software's version means a later run compares against it.
                // Once that version is above the last migrator's revision, the else branch is
                // taken and nothing runs again.
                anIniFile.setValue("OVERALL_PROPERTIES", "version", Version.getInstance().getVersion());
                anIniFile.setValue("OVERALL_PROPERTIES", "buildnumber", Version.getInstance().getBuildNumber());
                anIniFile.setValue("OVERALL_PROPERTIES", "revision", Version.getInstance().getProductCode());
                anIniFile.saveFile();
                // Reloads from what was just written.
                anIniFile.loadFile();
                if (myLogger.isLoggable(Level.FINER))
                {
                    myLogger.finer("File "
                            + anIniFile.fileName
                            + " migrated successfully to version "
                            + Version.getInstance().getProductCode()
                            + ".b"
                            + Integer.parseInt(Version.getInstance().getBuildNumber()));
                }
            }
            catch (IOException e)
            {
                // A save failure is logged and reported to the caller, since the in-memory file
                // carries the migrated values and the new version that were not written.
                final String theMessage = "UserUpdater: User file migration failed. Could not save file: "
                        + anIniFile.fileName + "." + e.getMessage();
                myLogger.log(Level.SEVERE, theMessage, e);
                throw new RemoteException(theMessage, e);
            }
        }
        else
        {
            if (myLogger.isLoggable(Level.FINER))
            {
                myLogger.finer("UserUpdater: Nothing to do in file "
                        + anIniFile.fileName + ". File version is same as software version.");
            }

        }
        // The same object is returned, modified in place.
        return anIniFile;
    }

    protected static String revisionString(final IniFile anIniFile)
    {
        return revisionString(anIniFile, "OVERALL_PROPERTIES",
                "version", "revision");
    }

    protected static int buildNumber(final IniFile anIniFile)
    {
        return buildNumber(anIniFile, "OVERALL_PROPERTIES", "buildnumber");
    }

    /**
     * A new list is built on every call and sorted by revision, so the order of the add calls does
     * not matter.
     */
    protected static List<AbstractUserMigration> getMigratorList()
    {
        final List<AbstractUserMigration> theList = new ArrayList<AbstractUserMigration>();
        // Migrations will be added here
        theList.add(new UserMigrator());
        theList.add(new LastLoginTimeMigrator());
        Collections.sort(theList);
        return theList;
    }
}
