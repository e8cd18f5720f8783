/*
 * Blocks the caller until a session reaches STATE_FINISHED or WS_TIMEOUT milliseconds pass.
 */
package cmg.stdapp.wsfe;

import java.util.logging.Level;
import java.util.logging.Logger;

public class WebServiceUtils {
	public static void waitForResult(
		WebServicesSession wServicesSession, Logger logger, String waitId) {
		
		// Checking the state and waiting under the session's monitor means a notify issued under
		// the same lock after the state is set to finished cannot be missed.
		synchronized(wServicesSession) {
			if (wServicesSession.getState() != WebServicesConstants.STATE_FINISHED) 
			{
				try {
					if (logger.isLoggable(Level.FINER)) {
						logger.finer(waitId + ", Waiting answer for session: "
								+  wServicesSession.getSessionID());
					}
					// Waits only once, so callers must recheck the state to tell a finished
					// session from a timeout.
					wServicesSession.wait(WebServicesConstants.WS_TIMEOUT);					
					
				} catch (InterruptedException e) {
					// Restores the interrupt flag so that callers can still see it.
					Thread.currentThread().interrupt();
					if (logger.isLoggable(Level.SEVERE)) {
						logger.severe(waitId + ", Exception while waiting for answer: " + e);
					}
				}
			}
		}
	}
}
