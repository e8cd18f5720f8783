package cmg.stdapp.gtp.gtpprime.backend;

import cmg.services.Services;
import cmg.stdapp.gtp.gtpprime.backend.cgf.CGFStatus;

import com.ericsson.cm.common.faultmanagement.notification.NotificationId;

/**
 * The GTPBackend raises alarm(s) depending upon the status of the CGF/CGFs.
 *
 */
public class GTPBackendAlarms {

	/**
	 * Raises alarm depending upon cgfStatus which is then delegated to the notify handler.
	 * @param source
	 * @param reason
	 * @param cgfStatus
	 */
	public void raiseAlarmForCGF(String source, String reason, CGFStatus cgfStatus)
	{
		// Every status other than OUT_OF_ORDER ceases the connection alarm. A null status throws
		// NullPointerException.
		if(cgfStatus.equals(CGFStatus.OUT_OF_ORDER))
		{
			Services.notify(source, NotificationId.GTPP_BE_CONN_ERROR, reason, "");
		}
		else
		{
			Services.notify(source, NotificationId.GTPP_BE_CONN_CEASE, reason, "");
		}
		
	}

	
	/**
	 * Raises alarm for TooLongMessage which is then delegated to the notify handler.
	 * @param source
	 * @param message
	 */
	public void raiseAlarmForTooLongMessage(String source, String message) 
	{
		// The last argument is always passed empty by these methods.
		Services.notify(source, NotificationId.GTPP_BE_MESSAGE_TOO_LONG, message, "");
		
	}

	
	/**
	 *clears alarm for TooLongMessage which is then delegated to the notify handler.
	 * @param source
	 * @param message
	 */
	public void ceaseAlarmForTooLongMessage(String source, String message) 
	{
		Services.notify(source, NotificationId.GTPP_BE_MESSAGE_TOO_LONG_CEASE, message, "");
		
	}
	
	
	/**
	 * Raises alarm for VersionNotSupported which is then delegated to the notify handler.
	 * @param source
	 * @param message
	 */
	public void raiseAlarmForVersionNotSupported(String source, String message) 
	{
		Services.notify(source, NotificationId.GTPP_BE_VERSION_UNSUPPORTED, message, "");
		
	}
	
	/**
	 * Raises alarm for statusHandlingDisabled which is then delegated to the notify handler.
	 * @param source
	 * @param message
	 */
	public void raiseAlarmStatusHandlingDisabled(String source, String message)
	{
		// readProfile calls this with an empty message when status handling is not configured for
		// UDP.
		Services.notify(source, NotificationId.GTPP_BE_STATUS_HANDLING_NOT_CONFIGURED, message, "");
	}

	
	/**
	 * Raises alarm when CDR is written to disk because no CGF is Active which is then delegated to the notify handler.
	 * @param activityName
	 * @param alarmReason
	 */
    public void raiseAlarmForCDRWritingToFile(String activityName, String alarmReason) 
    {
        // The activity name is the alarm source, so alarms from different activities stay apart.
        Services.notify(activityName, NotificationId.GTPP_BE_CDR_WRITTEN_TO_FILE, alarmReason, "");
        
    }
}
