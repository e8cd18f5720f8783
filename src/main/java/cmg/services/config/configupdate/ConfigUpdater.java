/*
 * Brings an INI configuration file up from the revision recorded in it to the revision of the
 * running software. migrateConfig reads the file's revision string and build number from
 * OVERALL_PROPERTIES and combines them into a Revision. It then takes the sorted step list from
 * getMigratorList and applies, in order, every step whose revision is not older than the file's.
 * All steps change the same IniFile object, which then gets the running Version values, is saved
 * and reloaded, and a second IniFile is written under a suffixed name. The last few steps in the
 * list depend on the manager product number.
 */
package cmg.services.config.configupdate;

import cmg.services.config.configupdate.occ.AccountFinderLookupAlarmIniMigrator;
import cmg.services.config.configupdate.occ.DiameterBEVariantMigration;
import cmg.services.config.configupdate.occ.RemoveConfigRevInLoggerProfile;
import cmg.services.config.configupdate.v5v5.AbmBESynchronousMigrator;
import cmg.services.config.configupdate.v5v5.HTTPAndWSMigrator;
import cmg.services.config.configupdate.v5v5.LogSizeMigrator;
import cmg.services.config.configupdate.v5v5.b384.AbmBEMigrator;
import cmg.services.config.configupdate.v5v5.b400.DiameterFEConfigurationMigrator;
import cmg.services.config.configupdate.v6v6.AlarmConfigMigrator;
import cmg.services.config.configupdate.v6v6.DestinationRealmMigrator;
import cmg.services.config.configupdate.v6v6.DiamBEPeerRealmToGroupRealm;
import cmg.services.config.configupdate.v6v6.DuplicateRequestDetectionMigrator;
import cmg.services.config.configupdate.v6v6.HttpBEUseConnectionPool;
import cmg.services.config.configupdate.v6v6.HttpBEVerifyServerIni;
import cmg.services.config.configupdate.v6v6.HttpFEProfileMigrator;
import cmg.services.config.configupdate.v6v6.LookupMigrator;
import cmg.services.config.configupdate.v6v6.OldWebServiceMigrator;
import cmg.services.config.configupdate.v6v6.PasswordEncryptionMigrator;
import cmg.services.config.configupdate.v6v6.PersistentSessionMigrator;
import cmg.services.config.configupdate.v6v6.RPCFrontendMigrator;
import cmg.services.config.configupdate.v6v6.RealmRoutingTableToTree;
import cmg.services.config.configupdate.v6v6.XmlRpcStringTagMigrator;
import cmg.services.config.configupdate.v6v6.b30.ConfigurationMigratorDiameterSCTP;
import cmg.services.config.configupdate.v6v7.DiameterDuplicateDetectionMigrator;
import cmg.services.config.configupdate.v6v7.DiameterFEResponseTimeoutMigrator;
import cmg.services.config.configupdate.v6v7.DiameterRenameMigrator;
import cmg.services.config.configupdate.v6v7.DiameterSeqCheckMigrator;
import cmg.services.config.configupdate.v6v7.FileDistributorProfileMigrator;
import cmg.services.config.configupdate.v6v7.ProtocolDefinitionsMigration;
import cmg.services.config.configupdate.v6v7.RevisionHandlingMigrator;
import cmg.services.config.configupdate.v6v7.ServerIniPersistentSessionDbToPool;
import cmg.services.config.configupdate.v6v7.SessionHandlingMigrator;
import cmg.services.config.configupdate.v6v7.b272.DiameterCERImprovements;
import cmg.services.config.configupdate.v6v7.b274.LocallySupportedApplicationsTable;
import cmg.services.config.configupdate.v7v7.ActivityNameMigrator;
import cmg.services.config.configupdate.v7v7.AlarmIniMigrator;
import cmg.services.config.configupdate.v7v7.DiameterFERedirectHostUsageMigrator;
import cmg.services.config.configupdate.v7v7.DiameterSCTPSendReceiveBufferSize;
import cmg.services.config.configupdate.v7v7.DistributorMigrator;
import cmg.services.config.configupdate.v7v7.GTPPAlarmIniMigrator;
import cmg.services.config.configupdate.v7v7.WSBEAlarmIniMigrator;
import cmg.services.config.configupdate.v7v7.b2927.ServerLoggerProfileMigration;
import cmg.services.config.configupdate.v8v8.DiameterActivityDCFUpdator;

import com.ericsson.cm.common.Version;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.Revision;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.configupdate.AbstractJobMigration;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.configupdate.AbstractUpdater;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.configupdate.DiameterChargingBEMigration;
import com.ericsson.cm.common.logging.LoggerFactory;
import com.ericsson.cm.common.util.IniFile;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Holds only static members; the revision and build number readers it calls are inherited from
 * AbstractUpdater.
 */
public class ConfigUpdater extends AbstractUpdater {
	/**
	 * Prefix for the log messages written by migrateConfig.
	 */
	private static final String NAME = "ConfigUpdater";
	/**
	 * Appended last to the copy's name: for a file "a.ini" with revision string "X" and build 12,
	 * the copy is "a.ini-X.b12_org".
	 */
	private static final String COPY_EXTENSION = "_org";
	
    /**
     * Every message in this class is logged at FINER level through this shared logger.
     */
    private static java.util.logging.Logger myLogger = LoggerFactory
        .createLogger( "module.Online Module" );
	
	/**
	 * Migrates a config file of unknown revision and keeps a copy of the original.
	 * 
	 * @param anIniFile the config file to migrate
	 * @return the given config file, updated if migration was needed
	 */
	public static IniFile migrateConfig( IniFile anIniFile ) {	
		// The revision string and build number together form the file's Revision, which is
		// compared with each step's revision.
		String theRevStr = revisionString(anIniFile);
		int theBuildNumber = buildNumber(anIniFile);
		Revision theRevision = new Revision(theRevStr, theBuildNumber);
		// Created before any step touches anIniFile, and renamed so that saving it never
		// overwrites the migrated file.
		IniFile configCopy = new IniFile(anIniFile.fileName, false);
		configCopy.fileName=anIniFile.fileName+"-"+theRevStr+".b"+theBuildNumber+COPY_EXTENSION;


		
		// The list comes back sorted, so its last element carries the highest step revision.
		List<AbstractJobMigration> theList = getMigratorList();
		// A file whose revision is above the highest step revision skips migration, saving and the
		// copy. The test is "<= 0", so a file already at that exact revision still goes through
		// the branch.
		if (theRevision.compareTo(theList.get(theList.size() - 1).getRevision()) <= 0) {
			myLogger.finer("Upgrading " +anIniFile.fileName);
			
			// Steps run in sorted order. Each step at or above the file's revision runs, including
			// a step at exactly the file's revision. Older steps are skipped.
			for (AbstractJobMigration theMigrator : theList) {
				if (theRevision.compareTo(theMigrator.getRevision()) <= 0) {
					// The step's boolean result is used only in the log message and does not stop
					// later steps.
					boolean fieldsUpdated = theMigrator.migrateConfig(anIniFile);
					myLogger.finer("Ran update step " + theMigrator.getRevision() + ". Fields were " +(fieldsUpdated ? "" :"not") +" updated." );
				}
			}		
			// update the version parameter
			anIniFile.setValue("OVERALL_PROPERTIES", "version", Version
					.getInstance().getVersion());
			// After all steps, the version, buildnumber and revision keys are overwritten with the
			// running software's values. A later call then reads these instead of the old
			// revision.
			anIniFile.setValue("OVERALL_PROPERTIES", "buildnumber", Version
					.getInstance().getBuildNumber());
			anIniFile.setValue("OVERALL_PROPERTIES", "revision", Version
					.getInstance().getManagerProductCode());

			try {
				// Reloading right after saving makes the returned object match what was written to
				// disk.
				anIniFile.saveFile();
				anIniFile.loadFile();
				myLogger.finer(NAME + ": " + "File " + anIniFile.fileName
                    + " migrated from version " + theRevStr + ".b" + theBuildNumber 
                    + " to version " + Version.getInstance().getManagerProductCode()
                    + ".b" + Version.getInstance().getBuildNumber());
			} catch (IOException e) {
				// A save failure is only logged. The method goes on, tries to save the copy, and
				// returns the in-memory object anyway.
				myLogger.finer(NAME + ": "
						+ "Configuration file migration failed. Could not save file: "
						+ anIniFile.fileName + "." + e.getMessage());
			}
			
			try {
				// Written after the migrated file, under the suffixed name set when the copy was
				// created.
				configCopy.saveFile();
				myLogger.finer(NAME + ": "
						+ "Original config saved to "+configCopy.fileName);
			} catch (IOException e) {
				myLogger.finer(NAME + ": "
						+ "Could not save file: " + anIniFile.fileName
						+ "." + e.getMessage());	
			} 

		} else {
			// Reached only when the file's revision compares above the last step's revision.
			myLogger.finer(NAME + ": " + "Nothing to do in file "
					+ anIniFile.fileName
					+ ". File version is same as software version.");
		}		
		// Always the same object that was passed in, changed or not.
		return anIniFile;		
		
	}

	  /**
	   * Hands the section name and the two key names to the inherited overload, which returns the
	   * file's revision string.
	   */
	  protected static String revisionString( IniFile anIniFile )
	  {
		return revisionString(anIniFile, "OVERALL_PROPERTIES", "version",
		            "revision" );
	  }

	  /**
	   * Hands the section and the buildnumber key to the inherited overload.
	   */
	  protected static int buildNumber( IniFile anIniFile )
	  {
		return buildNumber(anIniFile, "OVERALL_PROPERTIES", "buildnumber" );
	  }	
	  
	  /**
	   * Builds a new list of new step objects on each call, so no step instance is shared between
	   * migrations. The order of the add calls does not decide run order, because the list is
	   * sorted at the end.
	   */
	  protected static List<AbstractJobMigration> getMigratorList()
	  {
		List<AbstractJobMigration> theList = new ArrayList<AbstractJobMigration>();
		theList.add( new cmg.services.config.configupdate.v3v4.ConfigurationMigrator() );
		theList.add(new cmg.services.config.configupdate.v4v5.ConfigurationMigrator());
		theList.add(new cmg.services.config.configupdate.v5v5.b142.ConfigurationMigrator());
		theList.add( new cmg.services.config.configupdate.v5v5.b159.ConfigurationMigrator() );
		theList.add( new cmg.services.config.configupdate.v5v5.b161.ConfigurationMigrator() );
		theList.add( new cmg.services.config.configupdate.v5v5.b169.ConfigurationMigrator() );
		theList.add( new cmg.services.config.configupdate.v5v5.b218.ConfigurationMigrator() );
		theList.add( new cmg.services.config.configupdate.v5v5.b219.ConfigurationMigrator() );
		theList.add( new cmg.services.config.configupdate.v5v5.b332.ConfigurationMigrator() );
		theList.add( new AbmBEMigrator() );
		theList.add( new cmg.services.config.configupdate.v5v5.b400.ConfigurationMigrator() );
        theList.add( new cmg.services.config.configupdate.v5v5.b401.ConfigurationMigrator() );

		theList.add( new DiameterFEConfigurationMigrator() );
		theList.add( new AbmBESynchronousMigrator() );
		theList.add( new LogSizeMigrator() );
		theList.add( new HTTPAndWSMigrator() );
		theList.add( new cmg.services.config.configupdate.v5v5.b693.ConfigurationMigrator() );
		theList.add( new cmg.services.config.configupdate.v5v6.ConfigurationMigrator() );

		theList.add( new cmg.services.config.configupdate.v6v6.b24.ConfigurationMigrator() );
		theList.add( new cmg.services.config.configupdate.v6v6.b30.ConfigurationMigrator() );
		theList.add( new cmg.services.config.configupdate.v6v6.b72.ConfigurationMigrator() );
		theList.add( new ConfigurationMigratorDiameterSCTP() );
		theList.add( new cmg.services.config.configupdate.v6v6.b445.ConfigurationMigrator() );
		theList.add( new RPCFrontendMigrator() );
		theList.add( new HttpBEUseConnectionPool() );
		theList.add( new PasswordEncryptionMigrator() );
		theList.add( new DuplicateRequestDetectionMigrator() );
		theList.add( new PersistentSessionMigrator() );
		theList.add( new AlarmConfigMigrator() );
		theList.add( new HttpBEVerifyServerIni() );
		theList.add( new DestinationRealmMigrator() );
		theList.add( new HttpFEProfileMigrator() );
		theList.add( new OldWebServiceMigrator() );
		theList.add( new XmlRpcStringTagMigrator() );
		theList.add( new RealmRoutingTableToTree() );
		theList.add( new LookupMigrator() );
		// A RealmRoutingTableToTree instance was already added above, so the list holds two of
		// them and each runs if its revision qualifies.
		theList.add( new RealmRoutingTableToTree() );
		theList.add( new DiamBEPeerRealmToGroupRealm() );
		theList.add( new FileDistributorProfileMigrator() );
		theList.add( new DiameterDuplicateDetectionMigrator() );
		theList.add( new DiameterCERImprovements() );
		theList.add( new LocallySupportedApplicationsTable() );
		theList.add( new ProtocolDefinitionsMigration() );

		theList.add( new cmg.services.config.configupdate.v6v7.ConfigurationMigrator() );
		theList.add( new ServerIniPersistentSessionDbToPool() );
		theList.add( new SessionHandlingMigrator() );
		// DiameterChargingBEMigration comes from the common configupdate package rather than this
		// service's own step packages.
		theList.add( new DiameterChargingBEMigration());
		theList.add( new DiameterSeqCheckMigrator());
		theList.add( new DiameterRenameMigrator());
		theList.add( new DiameterFEResponseTimeoutMigrator());
	    theList.add( new RevisionHandlingMigrator());
		theList.add( new cmg.services.config.configupdate.v7v7.RealmRoutingTableToTree());
		theList.add( new cmg.services.config.configupdate.v7v7.LookupMigrator());
		theList.add( new cmg.services.config.configupdate.v7v7.DiamBEPeerRealmToGroupRealm());
		theList.add( new ServerLoggerProfileMigration());
	    theList.add( new ActivityNameMigrator());
	    theList.add( new DistributorMigrator());
	    theList.add( new AlarmIniMigrator());
	    theList.add( new GTPPAlarmIniMigrator());
	    theList.add( new WSBEAlarmIniMigrator());
	    theList.add( new DiameterFERedirectHostUsageMigrator());

		// The product number picks one of two sets of final steps. In both sets, most steps
		// receive their revision string and build number as constructor arguments. That lets the
		// same step class, such as DiameterBEVariantMigration, sort to a different place for each
		// product line.
		if( "CXP 902 0588".equals(Version.getInstance().getManagerProductNumber()))
		{
			// For example, on product "CXP 902 0588" this step gets revision "CXP_902_0588_R1A"
			// with build 4, while the other branch gives it "CXC_172_8170_R4D53" with build 4460.
			theList.add( new DiameterSCTPSendReceiveBufferSize("CXP_902_0588_R1A", 4));
			theList.add( new AccountFinderLookupAlarmIniMigrator("CXP_902_0588_R2A37", 196));
			theList.add( new RemoveConfigRevInLoggerProfile("CXP_902_0588_R2D", 443));
			theList.add( new DiameterBEVariantMigration("CXP_902_0588_R2G08", 521));
		}
		else
		{
			theList.add( new DiameterSCTPSendReceiveBufferSize("CXC_172_8170_R4D53", 4460));
			theList.add( new AddGeneralProfileMigrator("CXC_172_8170_R4E06", 690));
			theList.add( new DiameterBEVariantMigration("CXC_172_8170_R5F7", 6288));
			// Added only on the non-matching product branch, and built without a revision
			// argument.
			theList.add( new DiameterActivityDCFUpdator());
		}

		// Sorting puts the steps in the natural order of AbstractJobMigration, which migrateConfig
		// relies on for both the last-element check and the run order. Collections.sort is stable,
		// so steps that compare equal keep the order in which they were added.
		Collections.sort(theList);
		return theList;
	  }

}
