package cmg.services.config.configupdate.v7v7;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.configupdate.AbstractJobMigration;
import com.ericsson.cm.common.util.IniFile;

/**
 * Turns the SCTP send and receive buffer sizes of the Diameter SCTP profile from kilobytes into
 * bytes, the unit that the activities read them in: a size below the smallest number of bytes
 * allowed, 1024, was given in kilobytes.
 */
public class DiameterSCTPSendReceiveBufferSize extends AbstractJobMigration {

	/**
	 * @param aProductRevision the revision, in the numbering of the product that runs the step
	 * @param aBuildNumber the build number of that revision
	 */
	public DiameterSCTPSendReceiveBufferSize(String aProductRevision, int aBuildNumber) {
		super(aProductRevision, aBuildNumber);
	}

	@Override
	public boolean migrateConfig(IniFile anIniFile) {
		boolean isChanged = false;
		for (String theSubject : getProfileSubjects(anIniFile, "DiameterSctpProfile")) {
			for (String theProperty : new String[] { "sctpSendBufferSize", "sctpReceiveBufferSize" }) {
				String theSize = anIniFile.getValue(theSubject, theProperty);
				try {
					long theKilobytes = theSize == null ? 1024 : Long.parseLong(theSize.trim());
					if (theKilobytes > 0 && theKilobytes < 1024) {
						isChanged = changeProperty(theProperty, String.valueOf(theKilobytes * 1024), anIniFile, theSubject)
								|| isChanged;
					}
				} catch (NumberFormatException e) {
					// left to the check of the profile
				}
			}
		}
		return isChanged;
	}
}
