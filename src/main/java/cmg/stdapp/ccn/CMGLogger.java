package cmg.stdapp.ccn;

import com.ericsson.cm.common.logging.LoggerFactory;
import com.ericsson.pps.diameter.util.DiameterLoggerFactory;
import com.ericsson.pps.diameter.util.DiameterLoggerInterface;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A class for redirecting Diameter logging to the CMG.
 * 
 */
public class CMGLogger extends DiameterLoggerFactory implements DiameterLoggerInterface {
	
	/**
	 * The logger that we will delegate to.
	 * 
	 */
	private Logger myLogger;
	

	/**
	 * Read only in the constructor, so setLogName affects only loggers created afterwards. With
	 * the empty default the name is "module.Communication.".
	 */
	private static String logName = "";
	
	/**
	 * Create a Logger so that we can redirect all the feedback from the Diameter library.
	 * 
	 */
	public CMGLogger() { 
		super();
		myLogger = LoggerFactory.createLogger("module.Communication." + logName );
	}

	
	/**
	 * Returns the logger for the Diameter Stack. All names share this single logger, so this
	 * object itself is returned.
	 * <p>
	 * 
	 * @param theLoggerName contains the name of the logger to get.
	 * @return the Logger for the given name.
	 *
	 */
	public DiameterLoggerInterface getLogger(String theLoggerName) {		
		// Every name gets this same object and therefore the same underlying logger.
		return this;
	}

	/**
	 * Set the loggername for Diameter loggers.
	 * @param aLogName
	 */
	public static void setLogName(String aLogName) {
		logName = aLogName;
	}

	public void setMyLogger(Logger myLogger) {
		this.myLogger = myLogger;
	}


	/*
	 * Pass the logging of various diameter levels on to the CMG Logging.
	 */
		

	public boolean isDebugLevel() {
        // FINER being loggable is the only test for debug level.
        if(myLogger.isLoggable(Level.FINER)) {
        	return true;
        } else {
        	return false;
        }
	}

	/* (non-Javadoc)
	 * @see com.ericsson.pps.diameter.util.DiameterLoggerInterface#exception(java.lang.String)
	 */
	public void exception(String msg) {
		// Every Diameter level, including error and exception, is written at FINER, so nothing is
		// logged unless FINER is enabled.
		if(myLogger.isLoggable(Level.FINER)) {
			myLogger.finer(msg);
		}
	}

	/* (non-Javadoc)
	 * @see com.ericsson.pps.diameter.util.DiameterLoggerInterface#error(java.lang.String)
	 */
	public void error(String msg) {
		if(myLogger.isLoggable(Level.FINER)) {
			myLogger.finer(msg);
		}
	}

	/* (non-Javadoc)
	 * @see com.ericsson.pps.diameter.util.DiameterLoggerInterface#partial(java.lang.String)
	 */
	public void partial(String msg) {
		if(myLogger.isLoggable(Level.FINER)) {
			myLogger.finer(msg);
		}
	}

	/* (non-Javadoc)
	 * @see com.ericsson.pps.diameter.util.DiameterLoggerInterface#fine(java.lang.String)
	 */
	public void fine(String msg) {
		if(myLogger.isLoggable(Level.FINER)) {
			myLogger.finer(msg);
		}
	}

	/* (non-Javadoc)
	 * @see com.ericsson.pps.diameter.util.DiameterLoggerInterface#debug(java.lang.String)
	 */
	public void debug(String msg) {
		if(myLogger.isLoggable(Level.FINER)) {
			myLogger.finer(msg);
		}
	}
}
