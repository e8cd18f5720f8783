/* Stand-in for the Diameter stack's API, written from its callers. */
package com.ericsson.pps.diameter.rfcapi.util;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Gives the stack its loggers. instance(className) makes an instance of the named subclass the
 * factory in use; until then the stack writes to java.util.logging.
 */
public class DiameterLoggerFactory {
	private static volatile DiameterLoggerFactory factory = new DiameterLoggerFactory();

	public static void instance(String className) throws ClassNotFoundException {
		try {
			factory = Class.forName(className).asSubclass(DiameterLoggerFactory.class).getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			if (e instanceof ClassNotFoundException) {
				throw (ClassNotFoundException) e;
			}
			throw new IllegalStateException("Cannot make logger factory " + className, e);
		}
	}

	public static DiameterLoggerFactory getInstance() {
		return factory;
	}

	public DiameterLoggerInterface getLogger(final String name) {
		final Logger logger = Logger.getLogger(name);
		return new DiameterLoggerInterface() {
			public boolean isDebugLevel() {
				return logger.isLoggable(Level.FINER);
			}

			public void exception(String msg) {
				logger.severe(msg);
			}

			public void error(String msg) {
				logger.severe(msg);
			}

			public void partial(String msg) {
				logger.info(msg);
			}

			public void fine(String msg) {
				logger.fine(msg);
			}

			public void debug(String msg) {
				logger.finer(msg);
			}
		};
	}
}
