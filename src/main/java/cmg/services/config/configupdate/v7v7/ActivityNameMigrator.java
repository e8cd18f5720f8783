package cmg.services.config.configupdate.v7v7;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.configupdate.AbstractJobMigration;
import com.ericsson.cm.common.util.IniFile;

import java.util.HashMap;
import java.util.Map;

/**
 * Replaces the dots in the names of the activities of a configuration with underscores. A dot
 * parts the levels of the logger names and the name spaces that an activity's name stands in,
 * and the subjects of its profiles ("name.ProfileClass"). The activity's subjects, the list of
 * the configuration's systems and the links of the other activities are renamed with it.
 */
public class ActivityNameMigrator extends AbstractJobMigration {

	public ActivityNameMigrator() {
		super("CXC_172_8170_R4C", 3000);
	}

	@Override
	public boolean migrateConfig(IniFile anIniFile) {
		String theSystems = anIniFile.getValue(OVERALL_PROPERTIES, "systems");
		if (theSystems == null || theSystems.indexOf('.') < 0) {
			return false;
		}
		Map<String, String> theNames = new HashMap<String, String>();
		for (String theName : theSystems.split(",")) {
			if (theName.trim().indexOf('.') >= 0) {
				theNames.put(theName.trim(), theName.trim().replace('.', '_'));
			}
		}
		changeProperty("systems", rename(theSystems, theNames), anIniFile, OVERALL_PROPERTIES);
		for (String theSubject : anIniFile.getSubjects()) {
			if (theSubject.startsWith(SYSTEM_PREFIX)) {
				String theOut = anIniFile.getValue(theSubject, "out");
				if (theOut != null) {
					changeProperty("out", rename(theOut, theNames), anIniFile, theSubject);
				}
				String theName = theSubject.substring(SYSTEM_PREFIX.length()).trim();
				if (theNames.containsKey(theName)) {
					moveSubject(anIniFile, theSubject, SYSTEM_PREFIX + theNames.get(theName));
				}
			} else {
				for (Map.Entry<String, String> theEntry : theNames.entrySet()) {
					String theProfile = theSubject.startsWith(theEntry.getKey() + ".") ? theSubject.substring(theEntry
							.getKey().length() + 1) : ".";
					if (theProfile.indexOf('.') < 0) {
						moveSubject(anIniFile, theSubject, theEntry.getValue() + "." + theProfile);
					}
				}
			}
		}
		return true;
	}

	/** The beginning of the subject of a system. */
	private static final String SYSTEM_PREFIX = "SYSTEM ";

	/**
	 * @return the comma separated list with the names renamed
	 */
	private static String rename(String aList, Map<String, String> aNames) {
		StringBuilder theList = new StringBuilder();
		for (String theName : aList.split(",")) {
			String theNew = aNames.get(theName.trim());
			theList.append(theList.length() == 0 ? "" : ",").append(theNew == null ? theName.trim() : theNew);
		}
		return theList.toString();
	}

	private static void moveSubject(IniFile anIniFile, String anOld, String aNew) {
		for (String theVariable : anIniFile.getVariables(anOld)) {
			anIniFile.setValue(aNew, theVariable, anIniFile.getValue(anOld, theVariable));
		}
		anIniFile.deleteSubject(anOld);
		informChange(anIniFile.fileName, anOld, "Renaming section to " + aNew);
	}
}
