package cmg.services.config.configupdate.v6v7.b274;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.MatrixUtil;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.configupdate.AbstractJobMigration;
import com.ericsson.cm.common.util.IniFile;

import java.util.ArrayList;
import java.util.List;

/**
 * Removes the empty rows from the Diameter front end's locally supported applications table.
 * The front end reads the table up to its first empty row, so the rows behind an empty one would
 * be lost.
 */
public class LocallySupportedApplicationsTable extends AbstractJobMigration {

	public LocallySupportedApplicationsTable() {
		super("CXC_172_8170_R4A", 274);
	}

	@Override
	public boolean migrateConfig(IniFile anIniFile) {
		boolean isChanged = false;
		for (String theSubject : getProfileSubjects(anIniFile, "DiameterProfile")) {
			if (anIniFile.getValue(theSubject, "localAppTable") == null) {
				continue;
			}
			Object[][] theRows = getMatrix(anIniFile, theSubject, "localAppTable");
			List<Object[]> theKept = new ArrayList<Object[]>();
			for (Object[] theRow : theRows) {
				if (!MatrixUtil.isEmpty(theRow)) {
					theKept.add(theRow);
				}
			}
			if (theKept.size() < theRows.length) {
				setMatrix(anIniFile, theSubject, "localAppTable", theKept.toArray(new Object[theKept.size()][]));
				isChanged = true;
			}
		}
		return isChanged;
	}
}
