package cmg.stdapp.ere;

import ericsson.ere.integration.log.EreIntegrationLogInterface;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 *  Class used for interaction with ERE for errors and debug information.
 */

public class ERELogInterfaceImpl implements
		EreIntegrationLogInterface {

	private Logger myLogger;
	public int getLevel() {

		// Always 0. Levels come from the wrapped Logger, and setLevel ignores its argument.
		return  0;
	}

	public ERELogInterfaceImpl(Logger logger) {
		this.myLogger=logger;
	}

	public void setLevel(final int newLevel) {
		//Ignored, use cmg logging levels..
	}

	public boolean isLevel(final int aLevel) {
		// 1 maps to SEVERE, 2 to WARNING, and 3 and 4 both to FINER. Any other level reports
		// enabled whatever the logger is set to.
		switch (aLevel) {
		case 1:
			return myLogger.isLoggable(Level.SEVERE);
		case 2:
			return myLogger.isLoggable(Level.WARNING);
		case 3:
			//  Info is mapped to the FINER level
			return myLogger.isLoggable(Level.FINER);
		case 4:
			//  Debug is mapped to the FINER level
			return myLogger.isLoggable(Level.FINER);
		default:
			return true;
		}
	}

	public void print(final int aLevel, final String aMessage) {
		switch (aLevel) {
		case 1:
			myLogger.severe(aMessage);
			break;
		case 2:
			myLogger.warning(aMessage);
			break;
		case 3:
			//  Info is mapped to the FINER level
			if (myLogger.isLoggable(Level.FINER)) {
				myLogger.finer(aMessage);
			}
			break;
		case 4:
			//  Debug is mapped to the FINER level
			if (myLogger.isLoggable(Level.FINER)) {
				myLogger.finer(aMessage);
			}
			break;
		// Unknown levels are printed at FINER, though isLevel reports them as always enabled.
		default:
			if (myLogger.isLoggable(Level.FINER)) {
				myLogger.finer(aMessage);
			}
			break;
		}
	}
}
