/*
 * Sends the Diameter stack's log calls into one java.util.logging logger, and getLogger hands back
 * this same object for any name, so every stack logger shares it. error drops filtered messages,
 * while the other methods map to fixed levels.
 */
package cmg.stdapp.diameter;

import com.ericsson.cm.common.logging.LoggerFactory;
import com.ericsson.pps.diameter.rfcapi.util.DiameterLoggerFactory;
import com.ericsson.pps.diameter.rfcapi.util.DiameterLoggerInterface;

import java.util.logging.Level;
import java.util.logging.Logger;

public class DiameterLogHandler extends DiameterLoggerFactory implements DiameterLoggerInterface {
    /**
     * Prefixes of error messages that error() suppresses.
     */
    private String [] errorFilter = {"Failed to connect to"};

    //get the correct Logger for module.Communication.Diameter Stack
    private Logger myLogger = LoggerFactory.createLogger("module.Communication.Diameter Stack");
    
    public DiameterLoggerInterface getLogger(String theLoggerName) {
        return this;
    }
  
    /**
     * Reports FINER, the level debug() writes at.
     */
    public boolean isDebugLevel() {
        return myLogger.isLoggable(Level.FINER);
    }

    public void exception(String msg) {
        if (myLogger.isLoggable(Level.SEVERE))
            myLogger.severe(msg);
    }

    public void error(String msg) {
        if (shouldLog(msg)) 
            myLogger.severe(msg);
    }
        
    public void partial(String msg) {
        myLogger.info(msg);
    }

    public void fine(String msg) {
        myLogger.fine(msg);
    }
        
    public void debug(String msg) {
        myLogger.finer(msg);
    }

    /**
     * Returns false for a null message or for one starting with a filter prefix, so "Failed to
     * connect to host" is dropped.
     */
    private boolean shouldLog(String msg) {
        for (int i = 0; i < errorFilter.length; i++)
            if (msg == null || msg.startsWith(errorFilter[i])) return false;
        
        return true;
    }
}
