/*
 * Logs every namespace fault as a SEVERE record through one logger built when the instance is
 * created, and throws nothing back to the caller.
 */
package cmg.services.config.nsbroker;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.nsbroker.FaultReceiver;
import com.ericsson.cm.common.logging.LoggerFactory;

import java.util.logging.Logger;

/** 
 * Implementation of the FaultReceiver interface. Logs the reported faults.
 */
public class FaultReceiverImpl implements FaultReceiver {
    
    private Logger myLogger;

    /**
     * Constructor
     */
    public FaultReceiverImpl() {
        myLogger = LoggerFactory.createLogger("module.Online Module");
    }
    

	public void missingParameter(Object paramater) {
        myLogger.severe("Parameter " + paramater + " is missing.");
	}

	public void accessDenied(Object paramater, String operation) {
        // Only the key goes into the message, not the operation, so a denied clear logs "*" as the
        // parameter.
        myLogger.severe("Parameter " + paramater + " could not be read or written because of access restrictions.");
	}

	public void error(String text) {
		myLogger.severe(text);
	}

}
