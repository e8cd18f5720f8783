/*
 * Maps connection callbacks from the messaging library onto fault notifications raised under the
 * name passed in, and logs the exception text at FINER. A null exception is ignored, so no
 * notification is sent for it.
 */
package cmg.stdapp.smpp.smppFrontEnd;

import cmg.services.Services;

import com.ericsson.cm.common.faultmanagement.notification.NotificationId;

import ie.ncl.msg.Connection;
import ie.ncl.msg.ConnectionException;
import ie.ncl.msg.ErrorListener;

import java.util.logging.Level;
import java.util.logging.Logger;

public class ConnectionErrorHandler implements ErrorListener
{
	/**
	 * Source name of every notification raised here, so the lost and cease alarms are issued under
	 * the same name.
	 */
	private String smppName;
	private Logger myCommunicationLogger;

	public ConnectionErrorHandler(String theName, Logger myLogger)
	{
		smppName = theName;
		myCommunicationLogger = myLogger;
	}

	public void connectionError(Connection con, ConnectionException ex)
	{
		if (ex != null)
		{
			// Reconnects arrive through the same callback; any message containing "successfully"
			// clears the alarm, and any other message, or none, raises it.
			if (ex.getMessage() == null || ex.getMessage().indexOf("successfully")==-1)
			{
				Services.notify(smppName, NotificationId.getNotificationId("SMPP_FRONT_CONN_LOST"), "", "");

				if (myCommunicationLogger.isLoggable(Level.FINER))
				{
					myCommunicationLogger.finer(ex.getMessage());
				}
			}
			else 
			{
				// The cease notification carries a fixed description, while the lost notification
				// in the other branch passes empty strings.
				Services.notify(smppName, NotificationId.getNotificationId("SMPP_FRONT_CONN_LOST_CEASE"),
					 "Communication to SMSC ceased", "");
			

				if (myCommunicationLogger.isLoggable(Level.FINER))
				{
					myCommunicationLogger.finer(ex.getMessage());
				}

			}
		}
	}

}
