package com.ericsson.cm.common.logging;

import com.ericsson.cm.common.configurationmanagement.javabeans.online.ConfigId;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.Property;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.SetPropertyValueException;
import com.ericsson.cm.common.logging.handlers.BufferHandler;
import com.ericsson.cm.common.logging.profiles.LogFileProfile;
import com.ericsson.cm.common.logging.profiles.LoggerProfile;
import com.ericsson.cm.common.logging.profiles.ManagerLogFileProfile;
import com.ericsson.cm.common.logging.profiles.ServerLogFileProfile;
import com.ericsson.cm.common.logging.profiles.TracerLogFileProfile;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.FileHandler;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

/**
 * Makes the loggers of a node and sets them up from its settings: their levels from the
 * LoggerProfile ("loggerName,LEVEL;" entries; a level set on a name holds for the loggers below
 * it too) and the log files from the log file profiles, under the log folder of cmg.path.var.
 * The node log gets every record; the transaction loggers ("transaction.<configuration>") write to
 * the transaction log alone.
 */
public class LoggerFactory {

	private static final LoggerFactory theFactory = new LoggerFactory();

	/** The loggers made, by name; they are kept here so that their levels are not lost. */
	protected static final Map<String, Logger> loggers = new ConcurrentHashMap<String, Logger>();

	/** The handlers that the factory put on loggers, by logger name ("" for the root logger). */
	protected static final Map<String, Handler> handlers = new ConcurrentHashMap<String, Handler>();

	/** The profile whose levels are set; null until one is set. */
	protected static volatile LoggerProfile loggerProfile;

	/** The loggers made before there was a profile; they get their levels when it is set. */
	protected static final List<Logger> tempLoggerNames = Collections.synchronizedList(new ArrayList<Logger>());

	private static final String TRANSACTION = "transaction";

	protected LoggerFactory() {
	}

	public static LoggerFactory getLoggerFactory() {
		return theFactory;
	}

	protected Logger getLogger() {
		return createLogger("module.Logging");
	}

	/**
	 * @return the logger of the name, made and given its level if it is new
	 */
	public static Logger createLogger(String aName) {
		Logger theLogger = loggers.get(aName);
		if (theLogger != null) {
			return theLogger;
		}
		theLogger = Logger.getLogger(aName);
		synchronized (tempLoggerNames) {
			LoggerProfile theProfile = loggerProfile;
			if (theProfile != null) {
				updateDefinedLoggers(theLogger, theProfile);
			} else {
				tempLoggerNames.add(theLogger);
			}
		}
		loggers.put(aName, theLogger);
		checkHandler(theLogger);
		return theLogger;
	}

	public static Logger getTranasctionLogger(ConfigId anId) {
		Logger theLogger = createLogger(TRANSACTION + "." + anId.getSystemQualifiedName());
		// The engine reads the trace level from this logger: no level configured on it or above means no trace.
		if (theLogger.getLevel() == null) {
			Level theLevel = Level.OFF;
			for (Logger theParent = theLogger.getParent(); theParent != null && theParent.getParent() != null; theParent = theParent.getParent()) {
				if (theParent.getLevel() != null) {
					theLevel = theParent.getLevel();
					break;
				}
			}
			theLogger.setLevel(theLevel);
		}
		return theLogger;
	}

	/**
	 * Reads "name,LEVEL;name,LEVEL;" entries; a later entry of a name wins. Malformed entries are
	 * skipped.
	 */
	static Map<String, Level> parseLevels(String aText) {
		Map<String, Level> theLevels = new LinkedHashMap<String, Level>();
		if (aText == null) {
			return theLevels;
		}
		for (String theEntry : aText.split(";")) {
			int theComma = theEntry.lastIndexOf(',');
			if (theComma <= 0) {
				continue;
			}
			try {
				theLevels.put(theEntry.substring(0, theComma).trim(),
						Level.parse(theEntry.substring(theComma + 1).trim().toUpperCase()));
			} catch (IllegalArgumentException e) {
				// not a level: skipped
			}
		}
		return theLevels;
	}

	static String formatLevels(Map<String, Level> theLevels) {
		StringBuilder theText = new StringBuilder();
		for (Map.Entry<String, Level> theEntry : theLevels.entrySet()) {
			theText.append(theEntry.getKey()).append(',').append(theEntry.getValue().getName()).append(';');
		}
		return theText.toString();
	}

	/**
	 * Gives the logger the level that the profile saved for its name, if there is one.
	 */
	protected static void updateDefinedLoggers(Logger aLogger, LoggerProfile aProfile) {
		Level theLevel = parseLevels(aProfile.savedString.getValueAsString()).get(aLogger.getName());
		if (theLevel != null) {
			aLogger.setLevel(theLevel);
		}
	}

	/**
	 * A logger that has no handler of its own and does not pass its records on would lose them:
	 * it is made to pass them on.
	 */
	protected static void checkHandler(Logger aLogger) {
		if (aLogger.getHandlers().length == 0 && !aLogger.getUseParentHandlers()) {
			aLogger.setUseParentHandlers(true);
		}
	}

	protected static BufferHandler getBufferHandler(Logger aLogger) {
		Handler theHandler = handlers.get(aLogger.getName());
		return theHandler instanceof BufferHandler ? (BufferHandler) theHandler : null;
	}

	/**
	 * Makes the profile the one whose levels are set, and gives its levels to the loggers made
	 * before.
	 */
	public void setLoggerProfile(LoggerProfile aProfile) {
		loggerProfile = aProfile;
		applyLevels(aProfile);
	}

	private static void applyLevels(LoggerProfile aProfile) {
		if (aProfile == null) {
			return;
		}
		for (Map.Entry<String, Level> theEntry : parseLevels(aProfile.savedString.getValueAsString()).entrySet()) {
			createLogger(theEntry.getKey()).setLevel(theEntry.getValue());
		}
		synchronized (tempLoggerNames) {
			for (Logger theLogger : tempLoggerNames) {
				updateDefinedLoggers(theLogger, aProfile);
			}
			tempLoggerNames.clear();
		}
	}

	/**
	 * Applies the profile's changed levels: they are merged into its saved levels, the changes are
	 * cleared, and the loggers get the saved levels.
	 */
	public static void saveLoggers(LoggerProfile aProfile) {
		if (aProfile == null) {
			return;
		}
		Map<String, Level> theLevels = parseLevels(aProfile.savedString.getValueAsString());
		theLevels.putAll(parseLevels(aProfile.changedString.getValueAsString()));
		setText(aProfile.savedString, formatLevels(theLevels));
		setText(aProfile.changedString, "");
		loggerProfile = aProfile;
		applyLevels(aProfile);
	}

	/**
	 * Writes to the profile's treeString every logger known, with the level that it logs at. The
	 * transaction logger of each online configuration (collection to configuration names) is made
	 * first, so that it is in the list.
	 */
	public static void updateTreeString(Map<String, Set<String>> theOnlineConfigs) {
		if (theOnlineConfigs != null) {
			for (Map.Entry<String, Set<String>> theCollection : theOnlineConfigs.entrySet()) {
				for (String theConfig : theCollection.getValue()) {
					createLogger(TRANSACTION + ".[" + theCollection.getKey() + "] " + theConfig);
				}
			}
		}
		LoggerProfile theProfile = loggerProfile;
		if (theProfile == null) {
			return;
		}
		Map<String, Level> theTree = new TreeMap<String, Level>();
		for (Logger theLogger : loggers.values()) {
			theTree.put(theLogger.getName(), effectiveLevel(theLogger));
		}
		setText(theProfile.treeString, formatLevels(theTree));
	}

	/**
	 * Sets a text property of the profile; the level lists fit any such property.
	 */
	private static void setText(Property aProperty, String aText) {
		try {
			aProperty.setValueAsString(aText);
		} catch (SetPropertyValueException e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
	}

	private static Level effectiveLevel(Logger aLogger) {
		for (Logger theLogger = aLogger; theLogger != null; theLogger = theLogger.getParent()) {
			if (theLogger.getLevel() != null) {
				return theLogger.getLevel();
			}
		}
		return Level.INFO;
	}

	public void setupServerLogs(ServerLogFileProfile aProfile) {
		setupLog("", componentName() + ".log", aProfile, new SimpleFormatter());
	}

	public void setupManagerLogs(ManagerLogFileProfile aProfile) {
		setupLog("", "manager.log", aProfile, new SimpleFormatter());
	}

	public void setupTracerLogs(TracerLogFileProfile aProfile) {
		setupLog("", "tracer.log", aProfile, new SimpleFormatter());
	}

	/**
	 * Sends the transaction loggers' records to the transaction log alone.
	 */
	public void setupTransactionLogger(ServerLogFileProfile aProfile, Formatter aFormatter) {
		try {
			Handler theHandler = fileHandler(componentName() + ".transaction.log", aProfile.transactionLogSize.getIntValue(),
					aProfile.transactionLogCount.getIntValue(), aFormatter);
			attach(TRANSACTION, theHandler);
			createLogger(TRANSACTION).setUseParentHandlers(false);
		} catch (IOException e) {
			getLogger().log(Level.SEVERE, "Could not open the transaction log", e);
		}
	}

	private void setupLog(String aLoggerName, String aFileName, LogFileProfile aProfile, Formatter aFormatter) {
		try {
			attach(aLoggerName, fileHandler(aFileName, aProfile.logSize.getIntValue(), aProfile.logCount.getIntValue(), aFormatter));
		} catch (IOException e) {
			getLogger().log(Level.SEVERE, "Could not open the log " + aFileName, e);
		}
	}

	private static Handler fileHandler(String aFileName, int aSizeKb, int aCount, Formatter aFormatter) throws IOException {
		File theFolder = new File(System.getProperty("cmg.path.var", "var"), "log");
		theFolder.mkdirs();
		FileHandler theHandler = new FileHandler(new File(theFolder, aFileName).getPath() + (aCount > 1 ? ".%g" : ""),
				aSizeKb * 1024, Math.max(1, aCount), true);
		theHandler.setFormatter(aFormatter);
		theHandler.setLevel(Level.ALL);
		return theHandler;
	}

	/**
	 * Puts the handler on the logger, in place of the one that the factory put there before.
	 */
	private static synchronized void attach(String aLoggerName, Handler aHandler) {
		Logger theLogger = aLoggerName.isEmpty() ? Logger.getLogger("") : createLogger(aLoggerName);
		Handler theOld = handlers.put(aLoggerName, aHandler);
		if (theOld != null) {
			theLogger.removeHandler(theOld);
			theOld.close();
		}
		theLogger.addHandler(aHandler);
	}

	/**
	 * Puts back the handlers and levels of the factory after the logging was reset.
	 */
	public static synchronized void doRestore() {
		for (Map.Entry<String, Handler> theEntry : handlers.entrySet()) {
			Logger theLogger = theEntry.getKey().isEmpty() ? Logger.getLogger("") : createLogger(theEntry.getKey());
			theLogger.removeHandler(theEntry.getValue());
			theLogger.addHandler(theEntry.getValue());
		}
		if (handlers.containsKey(TRANSACTION)) {
			createLogger(TRANSACTION).setUseParentHandlers(false);
		}
		applyLevels(loggerProfile);
	}

	private static String componentName() {
		return System.getProperty("cmg.component.name", "server");
	}
}
