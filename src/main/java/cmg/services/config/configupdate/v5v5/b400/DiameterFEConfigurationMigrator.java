package cmg.services.config.configupdate.v5v5.b400;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.configupdate.AbstractJobMigration;
import com.ericsson.cm.common.util.IniFile;

/**
 * Splits the peers that the Diameter front end allows into host and port: the table held a
 * peer as "host:port" in one cell, it now holds the host and the port in two columns.
 */
public class DiameterFEConfigurationMigrator extends AbstractJobMigration {

	public DiameterFEConfigurationMigrator() {
		super("CXC_172_8170_R2A", 400);
	}

	@Override
	public boolean migrateConfig(IniFile anIniFile) {
		boolean isChanged = false;
		for (String theSubject : getProfileSubjects(anIniFile, "DiameterProfile")) {
			if (anIniFile.getValue(theSubject, "peersToAllowTable") == null) {
				continue;
			}
			Object[][] theRows = getMatrix(anIniFile, theSubject, "peersToAllowTable");
			boolean isSplit = false;
			for (int i = 0; i < theRows.length; i++) {
				String theHost = theRows[i].length > 0 ? String.valueOf(theRows[i][0]).trim() : "";
				boolean hasPort = theRows[i].length > 1 && String.valueOf(theRows[i][1]).trim().length() > 0;
				int theColon = theHost.lastIndexOf(':');
				if (!hasPort && theColon > 0) {
					theRows[i] = new Object[] { theHost.substring(0, theColon), theHost.substring(theColon + 1) };
					isSplit = true;
				}
			}
			if (isSplit) {
				setMatrix(anIniFile, theSubject, "peersToAllowTable", theRows);
				isChanged = true;
			}
		}
		return isChanged;
	}
}
