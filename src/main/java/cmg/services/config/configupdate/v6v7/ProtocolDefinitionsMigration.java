package cmg.services.config.configupdate.v6v7;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.configupdate.AbstractJobMigration;
import com.ericsson.cm.common.util.IniFile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Moves the protocol definitions that the Diameter front end's locally supported and proxied
 * applications tables held in their cells into the protocol definition profile of the front
 * end, where the tables now name them: a cell that holds a definition itself (XML) gets a row of
 * the profile, named "definition" and a number, and then holds that name.
 */
public class ProtocolDefinitionsMigration extends AbstractJobMigration {

	public ProtocolDefinitionsMigration() {
		super("CXC_172_8170_R4A", 300);
	}

	@Override
	public boolean migrateConfig(IniFile anIniFile) {
		boolean isChanged = false;
		for (String theSubject : getProfileSubjects(anIniFile, "DiameterProfile")) {
			String theDefinitions = theSubject.substring(0, theSubject.length() - "DiameterProfile".length())
					+ "DiameterProtocolDefinitionProfile";
			isChanged = moveDefinitions(anIniFile, theSubject, "localAppTable", LOCAL_COLUMN, theDefinitions) || isChanged;
			isChanged = moveDefinitions(anIniFile, theSubject, "proxyAppTable", PROXY_COLUMN, theDefinitions) || isChanged;
		}
		return isChanged;
	}

	/** The column of the protocol definition in the locally supported applications table. */
	private static final int LOCAL_COLUMN = 4;

	/** The column of the protocol definition in the proxied applications table. */
	private static final int PROXY_COLUMN = 6;

	private static boolean moveDefinitions(IniFile anIniFile, String aSubject, String aTable, int aColumn,
			String aDefinitionSubject) {
		if (anIniFile.getValue(aSubject, aTable) == null) {
			return false;
		}
		Object[][] theRows = getMatrix(anIniFile, aSubject, aTable);
		List<Object[]> theDefinitions = new ArrayList<Object[]>(Arrays.asList(getMatrix(anIniFile, aDefinitionSubject,
				"definitions")));
		boolean isMoved = false;
		for (Object[] theRow : theRows) {
			String theCell = aColumn < theRow.length ? String.valueOf(theRow[aColumn]).trim() : "";
			if (theCell.startsWith("<")) {
				String theName = "definition" + (theDefinitions.size() + 1);
				theDefinitions.add(new Object[] { theName, theCell });
				theRow[aColumn] = theName;
				isMoved = true;
			}
		}
		if (isMoved) {
			setMatrix(anIniFile, aSubject, aTable, theRows);
			setMatrix(anIniFile, aDefinitionSubject, "definitions", theDefinitions.toArray(new Object[theDefinitions
					.size()][]));
		}
		return isMoved;
	}
}
