package cmg.services.config.configupdate.v6v6;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.configupdate.AbstractJobMigration;
import com.ericsson.cm.common.util.IniFile;

import java.util.Arrays;

/**
 * Gives the realm action LOCAL to the rows of the Diameter front end's realm routing table
 * that have a destination realm and no action: such requests were handled by the front end
 * itself, and a row without an action is refused now.
 */
public class DestinationRealmMigrator extends AbstractJobMigration {

	public DestinationRealmMigrator() {
		super("CXC_172_8170_R3A", 507);
	}

	@Override
	public boolean migrateConfig(IniFile anIniFile) {
		boolean isChanged = false;
		for (String theSubject : getProfileSubjects(anIniFile, "DiameterProfile")) {
			if (anIniFile.getValue(theSubject, "routingTable") == null) {
				continue;
			}
			Object[][] theRows = getMatrix(anIniFile, theSubject, "routingTable");
			boolean isSet = false;
			for (int i = 0; i < theRows.length; i++) {
				boolean hasRealm = theRows[i].length > 0 && String.valueOf(theRows[i][0]).trim().length() > 0;
				if (hasRealm && (theRows[i].length < 2 || String.valueOf(theRows[i][1]).trim().length() == 0)) {
					Object[] theRow = Arrays.copyOf(theRows[i], Math.max(2, theRows[i].length));
					theRow[1] = "LOCAL";
					theRows[i] = theRow;
					isSet = true;
				}
			}
			if (isSet) {
				setMatrix(anIniFile, theSubject, "routingTable", theRows);
				isChanged = true;
			}
		}
		return isChanged;
	}
}
