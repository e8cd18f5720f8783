package cmg.stdapp.smpp.smppBackEnd;

import ie.ncl.sms.smpp.BindResponse;
import ie.ncl.sms.smpp.Binding;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * BindResponseHandler is used to inform you (via a bindResponse ) if the Binding
 * completed successfully.
 *
 */
 public class BindResponseHandler implements BindResponse {

	private Logger myCommunicationLogger;
	public BindResponseHandler(Logger logger) {
		this.myCommunicationLogger = logger;
	}

	/**
	 * A non-null exception means the bind failed; it is only logged, and nothing here retries.
	 */
	public void bindResponse(Exception e, Binding bind) {
		if (e != null) {
			myCommunicationLogger.severe(e.getMessage()+e);
		} else {
			// The guard avoids building the message string when FINER is disabled.
			if (myCommunicationLogger.isLoggable(Level.FINER))
				myCommunicationLogger.finer("Bind successfully made to "+bind.getSmsc());
		}
	}

}
