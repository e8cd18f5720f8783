package cmg.services.config.configupdate.v7v7;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.configupdate.AbstractJobMigration;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.diameter.frontend.profiles.DiameterProfile.RedirectHostUsageOption;
import com.ericsson.cm.common.util.IniFile;

/**
 * Turns the Redirect-Host-Usage of the Diameter front end's profile from its code into the name
 * of its option, which the front end reads now; the options stand in the order of their codes.
 */
public class DiameterFERedirectHostUsageMigrator extends AbstractJobMigration {

	public DiameterFERedirectHostUsageMigrator() {
		super("CXC_172_8170_R4C", 3005);
	}

	@Override
	public boolean migrateConfig(IniFile anIniFile) {
		boolean isChanged = false;
		RedirectHostUsageOption[] theOptions = RedirectHostUsageOption.values();
		for (String theSubject : getProfileSubjects(anIniFile, "DiameterProfile")) {
			String theUsage = anIniFile.getValue(theSubject, "redirectHostUsage");
			try {
				int theCode = theUsage == null ? -1 : Integer.parseInt(theUsage.trim());
				if (theCode >= 0 && theCode < theOptions.length) {
					isChanged = changeProperty("redirectHostUsage", theOptions[theCode].name(), anIniFile, theSubject)
							|| isChanged;
				}
			} catch (NumberFormatException e) {
				// already the name of an option
			}
		}
		return isChanged;
	}
}
