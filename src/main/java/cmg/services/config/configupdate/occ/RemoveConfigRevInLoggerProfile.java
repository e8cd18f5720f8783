package cmg.services.config.configupdate.occ;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.configupdate.AbstractJobMigration;
import com.ericsson.cm.common.util.IniFile;

/**
 * Removes the configuration revision from the logger names of the logger profiles. Logger
 * names of a configuration once held the revision in the form "name rev n"; they now hold
 * the name alone, so that the levels set stay with the configuration over its revisions.
 */
public class RemoveConfigRevInLoggerProfile extends AbstractJobMigration {

	/**
	 * @param aProductRevision the revision, in the numbering of the product that runs the step
	 * @param aBuildNumber the build number of that revision
	 */
	public RemoveConfigRevInLoggerProfile(String aProductRevision, int aBuildNumber) {
		super(aProductRevision, aBuildNumber);
	}

	@Override
	public boolean migrateConfig(IniFile anIniFile) {
		boolean isChanged = false;
		for (String theSubject : getProfileSubjects(anIniFile, "LoggerProfile")) {
			for (String theProperty : LOGGER_LISTS) {
				String theValue = anIniFile.getValue(theSubject, theProperty);
				if (theValue != null) {
					isChanged = changeProperty(theProperty, theValue.replaceAll(" rev [0-9]+(?=[.,])", ""), anIniFile,
							theSubject) || isChanged;
				}
			}
		}
		return isChanged;
	}

	/** The properties that hold lists of "loggerName,LEVEL;" entries. */
	private static final String[] LOGGER_LISTS = { "savedString", "changedString", "treeString" };
}
