package cmg.services.config.configupdate.v6v7;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.configupdate.AbstractJobMigration;
import com.ericsson.cm.common.util.IniFile;

/**
 * Turns the record number check switch of the Diameter session profile into the policy that
 * the front end reads now: a checked sequence starts at 0 and grows by 1, as the record numbers
 * of an accounting session do; an unchecked one takes the policy NONE.
 */
public class DiameterSeqCheckMigrator extends AbstractJobMigration {

	public DiameterSeqCheckMigrator() {
		super("CXC_172_8170_R4A", 503);
	}

	@Override
	public boolean migrateConfig(IniFile anIniFile) {
		boolean isChanged = false;
		for (String theSubject : getProfileSubjects(anIniFile, "DiameterSessionProfile")) {
			String theCheck = anIniFile.getValue(theSubject, "sequenceCheck");
			if (theCheck != null) {
				changeProperty("recordNumberSequenceCheck", Boolean.parseBoolean(theCheck.trim()) ? "START_0_INCREASE_1"
						: "NONE", anIniFile, theSubject);
				deleteProperty("sequenceCheck", anIniFile, theSubject);
				isChanged = true;
			}
		}
		return isChanged;
	}
}
