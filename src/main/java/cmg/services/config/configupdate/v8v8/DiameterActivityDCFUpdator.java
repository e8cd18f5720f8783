package cmg.services.config.configupdate.v8v8;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.configupdate.AbstractJobMigration;
import com.ericsson.cm.common.util.IniFile;

import java.util.Arrays;

/**
 * Brings the Diameter front end's profile to the revision of the own node description table
 * with origin information (DCF): the locally supported applications are copied into that table,
 * each with the front end's own host and realm as its Origin-Host and Origin-Realm, and the
 * profile is marked with the revision. The front end uses the table when its configuration is
 * licensed for it and this step has run.
 */
public class DiameterActivityDCFUpdator extends AbstractJobMigration {

	public DiameterActivityDCFUpdator() {
		super("CXC_172_8170_R5A", 0);
	}

	@Override
	public boolean migrateConfig(IniFile anIniFile) {
		boolean isChanged = false;
		for (String theSubject : getProfileSubjects(anIniFile, "DiameterProfile")) {
			if (anIniFile.getValue(theSubject, "localAppTable") == null
					|| Boolean.parseBoolean(anIniFile.getValue(theSubject, "dcfRevision"))) {
				continue;
			}
			String theHost = anIniFile.getValue(theSubject, "ownHost");
			String theRealm = anIniFile.getValue(theSubject, "ownRealm");
			Object[][] theRows = getMatrix(anIniFile, theSubject, "localAppTable");
			Object[][] theDcfRows = new Object[theRows.length][];
			for (int i = 0; i < theRows.length; i++) {
				theDcfRows[i] = Arrays.copyOf(theRows[i], DCF_COLUMNS);
				for (int j = theRows[i].length; j < ORIGIN_HOST_COLUMN; j++) {
					theDcfRows[i][j] = "";
				}
				theDcfRows[i][ORIGIN_HOST_COLUMN] = theHost == null ? "" : theHost;
				theDcfRows[i][ORIGIN_HOST_COLUMN + 1] = theRealm == null ? "" : theRealm;
			}
			setMatrix(anIniFile, theSubject, "localAppTableDCF", theDcfRows);
			changeProperty("dcfRevision", "true", anIniFile, theSubject);
			isChanged = true;
		}
		hasMigrated = true;
		return isChanged;
	}

	/**
	 * Whether the step has run in this program, after which the front end reads the own node
	 * description table of the profiles that are marked with its revision.
	 */
	public static volatile boolean hasMigrated = false;

	/**
	 * The columns of the own node description table: those of the locally supported applications,
	 * Origin-Host and Origin-Realm.
	 */
	private static final int DCF_COLUMNS = 7;

	private static final int ORIGIN_HOST_COLUMN = 5;
}
