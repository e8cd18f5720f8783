package cmg.services.config.configupdate.v6v6;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.configupdate.AbstractJobMigration;
import com.ericsson.cm.common.util.IniFile;

/**
 * Moves the realm routing table of the Diameter back end's profile to the realm routing tree,
 * the property that the back end reads its peer groups from now; the rows keep their columns.
 */
public class RealmRoutingTableToTree extends AbstractJobMigration {

	public RealmRoutingTableToTree() {
		super("CXC_172_8170_R3A", 511);
	}

	/**
	 * For the same step at another revision.
	 */
	protected RealmRoutingTableToTree(String aProductRevision, int aBuildNumber) {
		super(aProductRevision, aBuildNumber);
	}

	@Override
	public boolean migrateConfig(IniFile anIniFile) {
		boolean isChanged = false;
		for (String theSubject : getProfileSubjects(anIniFile, "DiameterProfile")) {
			if (anIniFile.getValue(theSubject, "realmRoutingTree") == null) {
				isChanged = changePropertyName("realmRoutingTable", "realmRoutingTree", anIniFile, theSubject) || isChanged;
			}
		}
		return isChanged;
	}
}
