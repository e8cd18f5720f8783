/*
 * Creates and caches per-configuration trace loggers on top of LoggerFactory's inherited maps.
 * Names starting with "trace" get level ALL and a TraceHandler with a TransactionFormatter behind
 * a 10000-entry BufferHandler. Names like "etrace.x" get a TraceDatabaseHandler behind a 100-entry
 * buffer, or a TraceHandler if the database handler cannot be created. If the logger already has a
 * BufferHandler, its inner handler is swapped rather than the buffer being replaced.
 */
package cmg.logging;

import cmg.logging.formatters.TransactionFormatter;
import cmg.logging.handlers.TraceDatabaseHandler;
import cmg.logging.handlers.TraceHandler;

import com.ericsson.cm.common.configurationmanagement.javabeans.online.ConfigId;
import com.ericsson.cm.common.logging.LoggerFactory;
import com.ericsson.cm.common.logging.handlers.BufferHandler;

import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

public class TracerLoggingHelper extends LoggerFactory {
	private static TracerLoggingHelper INSTANCE = new TracerLoggingHelper();

	private TracerLoggingHelper() {
	}

	public static TracerLoggingHelper getInstance() {
		return TracerLoggingHelper.INSTANCE;
	}

	private Logger createTraceLogger(String identifier) {
		// A cached logger is returned as it is, so its handler is set up only on the first
		// request.
		Logger existingLogger = loggers.get(identifier);
		if (existingLogger != null)
			return existingLogger;

		Logger logger = Logger.getLogger(identifier);

		if (identifier.startsWith("trace")) {
			logger.setLevel(Level.ALL);
			createTraceHandler(logger, new TransactionFormatter());
		}  else if (!"etrace".equals(identifier)
				&& identifier.startsWith("etrace")) {
			createTraceDatabaseHandler(logger);
		}
		// Enhanced trace loggers fall back to SEVERE unless a level was already set on them.
		if (logger.getLevel() == null)
			logger.setLevel(Level.SEVERE);

		// Without a loaded profile, the logger is parked in tempLoggerNames.
		if (null != loggerProfile) {
			updateDefinedLoggers(logger, loggerProfile);
		} else {
			tempLoggerNames.add(logger);
		}

		loggers.put(identifier, logger);
		checkHandler(logger);
		return logger;
	}

	private void createTraceHandler(Logger logger, Formatter formatter) {
		TraceHandler moduleHandler = null;
		getLogger().finer("Creating TraceHandler for " + logger.getName());
		moduleHandler = new TraceHandler();
		getLogger().finer("TraceHandler created for " + logger.getName());
		moduleHandler.setFormatter(formatter);
		setOrUpdateHandler(logger, moduleHandler, 10000);
	}

	/* Tracer Database Handler - falls back to a plain TraceHandler if it cannot be created */
	private void createTraceDatabaseHandler(Logger logger) {

		Handler moduleHandler = null;
		try {
			moduleHandler = new TraceDatabaseHandler();
		} catch (Exception ex) {
			moduleHandler = new TraceHandler();
		}

		setOrUpdateHandler(logger, moduleHandler, 100);
	}

	private void setOrUpdateHandler(Logger logger, Handler moduleHandler,
			int bufferSize) {
		BufferHandler bufferHandler = getBufferHandler(logger);
		if (null != bufferHandler) {
			try {
				// The swap runs under the buffer's write lock, which the finally block releases
				// even if the update throws.
				bufferHandler.lockWriting();
				bufferHandler.removeHandler();
				bufferHandler.updateHandler(moduleHandler);
			} finally {
				bufferHandler.unlockWriting();
			}
		} else {
			BufferHandler newBufferHandler = new BufferHandler(moduleHandler,
					bufferSize, logger.getName());
			handlers.put(logger.getName(), newBufferHandler);
			logger.addHandler(newBufferHandler);
			// Parent handlers are turned off so that records go only through the buffer.
			logger.setUseParentHandlers(false);
		}
	}

	public Logger getEnhancedTraceLogger(ConfigId id) {
		// For example, the qualified name "A.B" gives the identifier "etrace.A.B".
		return createTraceLogger(new StringBuilder("etrace").append(".").append(id.getSystemQualifiedName()).toString());
	}

	public Logger getTraceLogger(ConfigId id) {
		return createTraceLogger(new StringBuilder("trace").append(".").append(id.getSystemQualifiedName()).toString());
	}

}
