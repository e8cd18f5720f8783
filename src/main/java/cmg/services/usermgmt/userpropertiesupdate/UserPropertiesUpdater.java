package cmg.services.usermgmt.userpropertiesupdate;

import cmg.services.UserManager;
import cmg.services.usermgmt.userpropertiesupdate.v7v7.GuiSessionUpdater;
import cmg.services.usermgmt.userupdate.AbstractUserMigration;

import com.ericsson.cm.common.Version;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.Revision;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.ServiceNotAvailableException;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.configupdate.AbstractUpdater;
import com.ericsson.cm.common.util.IniFile;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Class to do all the updates that are needed in a user property from old version to new version.
 * This class can be called from any where as updates are made as a-priori to any action taken by the
 * user manager.
 */
public class UserPropertiesUpdater extends AbstractUpdater {

   private final UserManager userManager;
   private final Logger myLogger;

   private static final String LOGGER_NAMESPACE = "module.User Management.User Manager";
   
   public UserPropertiesUpdater(final UserManager userManager, final Logger logger) {
      this.userManager = userManager;
      this.myLogger = logger;
   }

   /**
    * Method to migrate user properties.
    *
    * @param anIniFile
    *            Ini file of the user properties.
    * @return Updated IniFile
    * @throws ServiceNotAvailableException
    *             if the service is not available
    * @throws RemoteException
    *             if there is a problem with the remote connection
    */
   public IniFile migrateUser(final IniFile anIniFile) throws ServiceNotAvailableException, RemoteException {
      // The file's version and build number are read from OVERALL_PROPERTIES and combined into the
      // Revision that is compared against each step.
      String theRevStr = revisionString(anIniFile);
      int theBuildNumber = buildNumber(anIniFile);

      Revision theRevision = new Revision(theRevStr, theBuildNumber);
      List<AbstractUserMigration> theList = getMigratorList();
      // Relies on the sorted list ending with the highest step revision. A file above that
      // revision gets no steps and no version rewrite. A file equal to a step's revision still
      // runs that step, so steps must be safe to run twice.
      if (theRevision.compareTo(theList.get(theList.size() - 1).getRevision()) <= 0) {
         if (this.myLogger.isLoggable(Level.FINER)) {
            this.myLogger.finer("Upgrading " + anIniFile.fileName);
         }
         // Steps run in sorted order, and each runs only if the file revision is at or below its
         // own. The file revision is not advanced between steps.
         for (AbstractUserMigration theMigrator : theList) {
            if (theRevision.compareTo(theMigrator.getRevision()) <= 0) {
               boolean wasUpdated = theMigrator.migrateUser(this.userManager, anIniFile);
               if (this.myLogger.isLoggable(Level.FINER)) {
                  this.myLogger.finer("Ran update step " + theMigrator.getRevision() + ". Fields were "
                        + (wasUpdated ? "" : "not") + " updated.");
               }
            }
         }
         // Version keys are written only after every step has returned. If a step throws, the old
         // version stays in the file and all applicable steps run again next time.
         try {
            anIniFile.setValue("OVERALL_PROPERTIES", "version", Version.getInstance().getVersion());
            anIniFile.setValue("OVERALL_PROPERTIES", "buildnumber", Version.getInstance()
                  .getBuildNumber());
            anIniFile.setValue("OVERALL_PROPERTIES", "revision", Version.getInstance()
                  .getProductCode());
            anIniFile.saveFile();
            anIniFile.loadFile();
            if (this.myLogger.isLoggable(Level.FINER)) {
               this.myLogger.finer("File "
                     + anIniFile.fileName
                     + " migrated successfully to version "
                     + Version.getInstance().getProductCode() + ".b"
                     + Integer.parseInt(Version.getInstance().getBuildNumber()));
            }
         } catch (IOException e) {
            // A failed save is logged at FINER and reported to the caller as a RemoteException.
            if (this.myLogger.isLoggable(Level.FINER)) {
               this.myLogger.finer(
                     "User properties file migration failed. Could not save file: " + anIniFile.fileName + "."
                           + e.getMessage());
            }
            throw new RemoteException("User properties file migration failed. Could not save file: "
                  + anIniFile.fileName, e);
         }
      } else {
         if (this.myLogger.isLoggable(Level.FINER)) {
            this.myLogger.finer("Nothing to do in file " + anIniFile.fileName
                  + ". File version is same as software version.");
         }
      }
      return anIniFile;
   }

   /**
    * Method to get the list of migration steps to be done on user properties.
    *
    * @return List Migration steps.
    */
   private List<AbstractUserMigration> getMigratorList() {
      List<AbstractUserMigration> theList = new ArrayList<AbstractUserMigration>();
      theList.add(new GuiSessionUpdater());
      // Sorting by the migrators' natural order is what makes the last element the newest revision
      // for the check in migrateUser.
      Collections.sort(theList);
      return theList;
   }

   /**
    * Method to get the current revision of users.
    * 
    * @param anIniFile File to be updated.
    * @return current revision string.
    */
   protected static String revisionString(final IniFile anIniFile) {
      return revisionString(anIniFile, "OVERALL_PROPERTIES", "version", "revision");
   }

   /**
    * Method to get the current build number of users.
    * 
    * @param anIniFile File to be updated.
    * @return current build number.
    */
   protected static int buildNumber(final IniFile anIniFile) {
      return buildNumber(anIniFile, "OVERALL_PROPERTIES", "buildnumber");
   }

   
}
