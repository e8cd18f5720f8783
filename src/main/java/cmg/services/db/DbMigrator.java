/*
 * Applies ordered database migration steps and records in an INI settings file which revision each
 * registered database has reached. A single instance, built eagerly, loads the file from the etc
 * path and fills in default build, revision and version entries for any registered database that
 * lacks them. migrateDB reloads the file and compares the running product's revision with the
 * stored one. It then runs each newer step in ascending revision order and writes that step's
 * revision back after each success, so progress survives a later failure. Stored values are read
 * through helpers inherited from AbstractUpdater.
 */
package cmg.services.db;

import cmg.services.Services;
import cmg.stdapp.commonpools.databasepool.ConnectionWrapper;

import com.ericsson.cm.common.Version;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.Revision;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.configupdate.AbstractUpdater;
import com.ericsson.cm.common.logging.LoggerFactory;
import com.ericsson.cm.common.util.IniFile;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.logging.Logger;

public class DbMigrator extends AbstractUpdater {
    public static final String DEFAULT_DB_PRODUCT_VERSION = "8.0";
    public static final String DEFAULT_DB_PRODUCT_BUILD = "0";
    public static final String DEFAULT_DB_PRODUCT_REVISION = "CXC_173_4738_R1A";

    /**
     * Databases whose versions are tracked. Each constant's name prefixes its keys under
     * DB_PROPERTIES, giving e.g. TRACER.buildnumber, TRACER.revision and TRACER.version. Adding a
     * constant makes the constructor write defaults for it.
     */
    public static enum RegisteredDbId {
        TRACER("TRACER");

        private String myTypeAsString;

        private RegisteredDbId(String aTypeStr) {
            myTypeAsString = aTypeStr;
        }

        @Override
        public String toString() {
            return myTypeAsString;
        }
    }


    private static Logger myLogger = LoggerFactory
            .createLogger("module.Online Module");

    private static final String NAME = "ConfigUpdater";

    public static final String DB_PROP_SUBJECT = "DB_PROPERTIES";
    /**
     * Key suffixes appended to a RegisteredDbId name to form that database's entry names.
     */
    public static final String DB_PRODUCT_VERSION = ".version";
    public static final String DB_PRODUCT_BUILD = ".buildnumber";
    public static final String DB_PRODUCT_REVISION = ".revision";

    /**
     * Package-visible handle to the settings file. migrateDB replaces it with a fresh load, and
     * updateDBParamters writes through whichever instance is current.
     */
    IniFile anIniFile = null;
    public static final String FILE_PATH = Services.getEtcPath()
    + "/DbMigration.ini";

    /**
     * Built during class initialisation, so a RuntimeException from saving defaults surfaces as an
     * ExceptionInInitializerError on first use of the class.
     */
    private static DbMigrator dbMigrator = new DbMigrator();

    private DbMigrator() {
        anIniFile = new IniFile(FILE_PATH);
        checkFileIntegrity();
    }

    private void checkFileIntegrity() {
        // if anIniFile does not have the section "DB_PROPERTIES" then insert it
        // with the default values.
        if (anIniFile.findSubjectLine(DB_PROP_SUBJECT) == -1) {
            // The section is missing entirely, so every registered database gets all three
            // defaults, and the file is saved after each database.
            for (RegisteredDbId dbID : RegisteredDbId.values()) {
                anIniFile.setValue(DB_PROP_SUBJECT, dbID.name() + DB_PRODUCT_BUILD,
                        DEFAULT_DB_PRODUCT_BUILD);
                anIniFile.setValue(DB_PROP_SUBJECT, dbID.name() + DB_PRODUCT_REVISION,
                        DEFAULT_DB_PRODUCT_REVISION);
                anIniFile.setValue(DB_PROP_SUBJECT, dbID.name() + DB_PRODUCT_VERSION,
                        DEFAULT_DB_PRODUCT_VERSION);
                try {
                    anIniFile.saveFile();
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            }
        } else { // section is present, so check whether the registered database is also present,
                 // if not present then enter back.        
            for (RegisteredDbId dbID : RegisteredDbId.values()) { 
                // Only the build key is checked. If it is absent, all three keys are rewritten
                // with defaults, replacing any revision or version already stored.
                if (null == anIniFile.getValue(DB_PROP_SUBJECT, dbID.name() + DB_PRODUCT_BUILD)) {
                    anIniFile.setValue(DB_PROP_SUBJECT, dbID.name() + DB_PRODUCT_BUILD,
                            DEFAULT_DB_PRODUCT_BUILD);
                    anIniFile.setValue(DB_PROP_SUBJECT, dbID.name() + DB_PRODUCT_REVISION,
                            DEFAULT_DB_PRODUCT_REVISION);
                    anIniFile.setValue(DB_PROP_SUBJECT, dbID.name() + DB_PRODUCT_VERSION,
                            DEFAULT_DB_PRODUCT_VERSION);
                    try {
                        anIniFile.saveFile();
                    } catch (IOException e) {
                        throw new RuntimeException(e);
                    }
                }
            }
        }
    }

    public static DbMigrator getInstance() {
        return dbMigrator;
    }

    /**
     * Sorts migrationList in place, so the caller must pass a modifiable list; steps then run in
     * ascending revision order.
     */
    public void migrateDB(ConnectionWrapper conn, List<AbstractDbMigration> migrationList, RegisteredDbId dbID) throws MigrationFailedException {
        // Reloaded on every call so the stored revision reflects the file on disk rather than its
        // state at construction.
        anIniFile = new IniFile(FILE_PATH);
        Collections.sort(migrationList);
        // Latest Db info
        String theSysRevStr = Version.getInstance().getManagerProductCode();
        // A non-numeric build number from Version throws NumberFormatException before any step
        // runs.
        int theSysBuildNumber = Integer.parseInt(Version.getInstance().getBuildNumber());
        Revision theSysRevision = new Revision(theSysRevStr, theSysBuildNumber);

        // Currently Installed Db info
        String theDbRevStr = DbMigrator.revisionString(anIniFile, dbID);
        int theDbBuildNumber = DbMigrator.buildNumber(anIniFile, dbID);
        Revision theDbRevision = new Revision(theDbRevStr, theDbBuildNumber);

        // Compare the Db product to sys version
        if (theSysRevision.compareTo(theDbRevision) >= 0) {
            myLogger.finer("The latest build requires databases migration. Please wait while upgrading databases...");

            // Upgrade DB
            myLogger.finer("Upgrading Database...");
            for (AbstractDbMigration theMigrator : migrationList) {
                // Only steps whose revision compares higher than the stored one run; others are
                // skipped. theDbRevision is not advanced inside the loop, so the earlier sort is
                // what keeps steps in order.
                if (theDbRevision.compareTo(theMigrator.getRevision()) < 0) {
                    int buildNumberInProgress = theMigrator.getBuildNum();
                    String revStrInProgress = theMigrator.getRevisionString();
                    if (theMigrator.migrateDb(conn)) {
                        myLogger.finer("Database Migration for "
                                + revStrInProgress + "_" + buildNumberInProgress
                                + " completed successfully");
                        // Persisted after each success. If a later step fails, the file still
                        // names the last completed step, and a rerun starts after it.
                        updateDBParamters(buildNumberInProgress, revStrInProgress, dbID);
                    } else {
                        // Aborts at the first failed step. Later steps do not run, and the file
                        // keeps the previous step's revision.
                        throw new MigrationFailedException(
                                "Migration failed for Revision "
                                        + revStrInProgress + "_"
                                        + buildNumberInProgress
                                        + ". Migration Aborted");
                    }
                }
           }
            myLogger.finer("Database upgradation completed successfully");
        } else
            myLogger.finer(NAME
                    + ": the Database is already updated to the latest version.");
    }

    /**
     * Writes only the build and revision keys; the version key keeps its prior value. A save error
     * is rethrown unchecked.
     */
    public void updateDBParamters(int buildNumberInProgress, String revStrInProgress, RegisteredDbId dbID)
            {
        anIniFile.setValue(DB_PROP_SUBJECT,dbID.name() + DB_PRODUCT_BUILD, String
                .valueOf(buildNumberInProgress));
        anIniFile.setValue(DB_PROP_SUBJECT, dbID.name() + DB_PRODUCT_REVISION, revStrInProgress);
        try {
            anIniFile.saveFile();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Delegates to the inherited AbstractUpdater helper, passing this database's version and
     * revision keys.
     */
    protected static String revisionString(IniFile anIniFile,  RegisteredDbId dbID) {
        return revisionString(anIniFile, DB_PROP_SUBJECT, dbID.name() + DB_PRODUCT_VERSION, dbID.name() + DB_PRODUCT_REVISION); 
    }
    
    /**
     * Delegates to the inherited helper with this database's build key.
     */
    protected static int buildNumber(IniFile anIniFile, RegisteredDbId dbID) {
        return buildNumber(anIniFile,  DB_PROP_SUBJECT, dbID.name() + DB_PRODUCT_BUILD);
    }

}
