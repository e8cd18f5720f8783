/*
 * Loads licence records from an encrypted backup file into a map keyed by feature name. The
 * constructor decrypts the file and treats the first entry as a millisecond time stamp, which
 * checkTimeStamp tests against a 15-day window. It then parses each remaining entry into a
 * LicenseKeyValue. Whether a problem throws or only returns early depends on isNewLicMapNull,
 * which says that no licences came from the licence server. existService and getServiceItems read
 * the resulting map, and getTimeStamp returns the stamp parsed during construction.
 */
package cmg.authorisation;

import cmg.services.Services;

import com.ericsson.cm.common.authorisation.LicenseException;
import com.ericsson.cm.common.authorisation.license.Crypt;
import com.ericsson.cm.common.authorisation.license.LicenseKeyValue;
import com.ericsson.cm.common.faultmanagement.notification.NotificationId;
import com.ericsson.cm.common.logging.LoggerFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

public class LicenceKeyMethods implements Serializable{

	private static final long serialVersionUID = -2025232230662858867L;

	/**
	 * Stays null when the file is skipped, when the constructor returns early, or when no record
	 * parses, so callers such as existService must handle null.
	 */
	private Map<String, LicenseKeyValue> theServiceItems;
    private static final Logger LOGGER = LoggerFactory.createLogger("module.Online Module");
    /**
     * Written by checkTimeStamp; stays 0 if the file is never read or the stamp cannot be parsed.
     */
    private long timeStamp = 0;

	/**
	 * Reads the licences from the given backup file.
	 *
	 * @param licenseFileName the encrypted licence backup file
	 * @param isNewLicMapNull whether no licences were obtained from the licence server
	 * @throws LicenseException if the file cannot be used and no other licences are available
	 */
	public LicenceKeyMethods(final File licenseFileName, final boolean isNewLicMapNull)
		throws LicenseException {
        List<String> licKeyInfoList = null;
        String licInfoString = null;
		LicenseKeyValue theServiceItem = null;
		boolean result = false;
		int len = -1;

		theServiceItems = null;
		// A missing or zero-length file only logs a warning and leaves the map null, even when
		// isNewLicMapNull is true.
		if (licenseFileName != null && licenseFileName.exists() && licenseFileName.length() != 0) {
			try {
				Crypt decryptFile = Crypt.getInstance(LOGGER);
				licKeyInfoList = decryptFile.doDecryption(new FileInputStream(licenseFileName));
			} catch (FileNotFoundException e) {
                throw new LicenseException(licenseFileName + " file not found");
			}
            // With server licences available, an empty decryption result just returns with a null
            // map; without them it notifies and throws.
            if (licKeyInfoList == null || licKeyInfoList.size() == 0) {
                if (!isNewLicMapNull) {
                    LOGGER.warning("The License back up file " + licenseFileName + " seems to be tampered. Licenses from License server will only be taken into account.");
                    return;
                }
                Services.notify(NotificationId.LICENSE_NOT_AVAILABLE, " The following license file is either corrupt or contains no licenses: Local license file " + licenseFileName.getAbsolutePath());
                throw new LicenseException("Node License is not available. Now Online Servers, if running, will stop");
            }
            len = licKeyInfoList.size();
            try {
                // Entry 0 is the time stamp, so licence records start at index 1.
                result = checkTimeStamp(licKeyInfoList.get(0), licenseFileName);
                // This exception is caught by the LicenseException handler below, which rethrows
                // it with the generic message. An expired file with server licences available
                // falls through, and its records are still loaded.
                if (isNewLicMapNull && !result) {
                    Services.notify(NotificationId.SENTINEL_CONTACT_FAILED, "for 15 consecutive days resulting in server stoppage");
                    throw new LicenseException("The license file " + licenseFileName.getAbsolutePath() + " is 15 days old. Server stops due to failure to update licenses(s) from the license server for 15 consecutive days.");
                }
            } catch (LicenseException exp) {
                if (!isNewLicMapNull) {
                    return;
                } else {
                    throw new LicenseException("Node License is not available. Now Online Servers, if running, will stop");
                }
            } catch (Exception exp) {
                LOGGER.warning(exp.getMessage());
                if (isNewLicMapNull) {
                    Services.notify(NotificationId.LICENSE_NOT_AVAILABLE, " The following license file is either corrupt or contains no licenses: Local license file " + licenseFileName.getAbsolutePath());
                    throw new LicenseException("Node License is not available. Now Online Servers, if running, will stop");
                }
            }
            // For example, with three decrypted entries the loop parses entries 1 and 2.
            for (int i = 1; i < len; i++) {
                licInfoString = licKeyInfoList.get(i);
                theServiceItem = new LicenseKeyValue();

                try {
                	theServiceItem.parseLicenseInfo(licInfoString);
                } catch (LicenseException exp) {
                    LOGGER.warning(exp.getMessage());
                    continue;
                }

                if (theServiceItems == null) {
                    theServiceItems = new HashMap<String, LicenseKeyValue>();
                }
                // If two records share a feature name, the later one replaces the earlier.
                theServiceItems.put(theServiceItem.getFeatureName(), theServiceItem);
            }
        } else {

        	LOGGER.warning("The License back up file " + licenseFileName + " does not exist or it is empty.");
        }
	}

	/**
	 * @param aServiceName the feature name to look up
	 * @return the licence for the feature, or null if there is none
	 */
	public LicenseKeyValue existService(final String aServiceName) {
		Map<String, LicenseKeyValue> licInfoMap = getServiceItems();
		if (licInfoMap != null && licInfoMap.containsKey(aServiceName)) {

			return licInfoMap.get(aServiceName);
		}

		return null;
	}

	public LicenceKeyMethods() {

	}

	public Map<String, LicenseKeyValue> getServiceItems() {
		return theServiceItems;
	}

	public void setServiceItems(final Map<String, LicenseKeyValue> serviceItems) {
		this.theServiceItems = serviceItems;
	}

    /**
     * Checks whether the file's time stamp is less than 15 days old; deletes the file if not.
     *
     * @param time the time stamp in milliseconds
     * @param fileName the licence backup file
     * @return true if the time stamp is still valid
     * @throws LicenseException if the time stamp cannot be read
     */
    private boolean checkTimeStamp(final String time, final File fileName) throws LicenseException {

        try {
            timeStamp = Long.parseLong(time);
            Date date = Calendar.getInstance().getTime();
            DateFormat dateformat = new SimpleDateFormat("yyyyMMdd");

            // Both sides are calendar days formatted as yyyyMMdd and parsed as numbers, so numeric
            // order matches date order. A stamp whose 15th following day is today still counts as
            // valid; one day later it does not.
            long fileTimeStamp = Long.parseLong(dateformat.format(new Date(timeStamp + (1000L * 3600 * 24 * 15))));
            long currentTime = Long.parseLong(dateformat.format(date));
            if (fileTimeStamp >= currentTime) {
                return true;
            } else {
                try {
                    // The expired file is deleted here, so a later load of this path takes the
                    // missing-file branch.
                    fileName.delete();
                } catch (Exception e) {
                    LOGGER.warning("Not able to delete file " + fileName.getAbsoluteFile());
                }
                return false;
            }
        } catch (NumberFormatException nfe) {
            // The message shows the field's earlier value, since the failed parse did not assign
            // it.
            throw new LicenseException("Number Format Exception occured. Not able to convert " + timeStamp + " to milliseconds");
        } catch (Exception e) {
			throw new LicenseException("Exception occured. Not able to convert " + timeStamp + " to milliseconds");
        }
    }

    public long getTimeStamp() {
        return timeStamp;
    }
}
