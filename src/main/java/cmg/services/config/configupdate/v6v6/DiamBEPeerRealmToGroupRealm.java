package cmg.services.config.configupdate.v6v6;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.configupdate.AbstractJobMigration;
import com.ericsson.cm.common.util.IniFile;

/**
 * Gives every peer of the Diameter back end's realm routing tree the realm of its group. The
 * realm was written on the first peer of a group only; the back end now groups the rows by their
 * own realm and skips a row without one, so a peer row without a realm takes the realm of the row
 * above it.
 */
public class DiamBEPeerRealmToGroupRealm extends AbstractJobMigration {

	public DiamBEPeerRealmToGroupRealm() {
		super("CXC_172_8170_R3A", 513);
	}

	/**
	 * For the same step at another revision.
	 */
	protected DiamBEPeerRealmToGroupRealm(String aProductRevision, int aBuildNumber) {
		super(aProductRevision, aBuildNumber);
	}

	@Override
	public boolean migrateConfig(IniFile anIniFile) {
		boolean isChanged = false;
		for (String theSubject : getProfileSubjects(anIniFile, "DiameterProfile")) {
			if (anIniFile.getValue(theSubject, "realmRoutingTree") == null) {
				continue;
			}
			Object[][] theRows = getMatrix(anIniFile, theSubject, "realmRoutingTree");
			boolean isFilled = false;
			String theRealm = "";
			for (Object[] theRow : theRows) {
				String theCell = theRow.length > 0 ? String.valueOf(theRow[0]).trim() : "";
				boolean hasPeer = theRow.length > 1 && String.valueOf(theRow[1]).trim().length() > 0;
				if (theCell.length() > 0) {
					theRealm = theCell;
				} else if (hasPeer && theRealm.length() > 0) {
					theRow[0] = theRealm;
					isFilled = true;
				}
			}
			if (isFilled) {
				setMatrix(anIniFile, theSubject, "realmRoutingTree", theRows);
				isChanged = true;
			}
		}
		return isChanged;
	}
}
