package cmg.stdapp.webservices.common.generate;

import cmg.services.Services;
import cmg.services.events.WSConsoleOutput;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.tools.ant.BuildEvent;
import org.apache.tools.ant.Target;

/**
 * This listener listens on an ant build and forwards its output to the
 * application's console.
 */
public class WSGeneratorListener extends AbstractWSGeneratorListener {

	/**
	 * Targets that are running, each mapped to whether its name has been printed yet.
	 * targetStarted adds entries and targetFinished removes them.
	 */
	private final Map<Target, Boolean> myActiveTargets = new HashMap<Target, Boolean>();
	private final String myActivityId;
	private String myWorkingDirectory;

	public WSGeneratorListener(final String anActivityId, final String workingDir) {
		myActivityId = anActivityId;
		myWorkingDirectory = workingDir;
	}

	/**
	 * Called when the build is finished.
	 */
	public void buildFinished(BuildEvent aBuildEvent) {
		Services.raise(new WSConsoleOutput("Build finished.", myActivityId));
	}

	/**
	 * Called when the build starts.
	 */
	public void buildStarted(BuildEvent aBuildEvent) {
		Services.raise(new WSConsoleOutput("Build started.", myActivityId));
	}

	@Override
	public void logMessage(final String message, final String activityId) {
		Services.raise(new WSConsoleOutput(message, activityId));
	}

	/**
	 * Writes out loggable messages to the application's output.
	 */
	public void messageLogged(BuildEvent aBuildEvent) {
		Target target = aBuildEvent.getTarget();

		// In Ant, priorities 0 to 2 are error, warning and info. Verbose and debug messages are
		// never forwarded, with or without a target.
		if (null == target) {
			// This is message without a target attached.
			if (aBuildEvent.getPriority() <= 2 && !filterOut(aBuildEvent)) {
				Services.raise(new WSConsoleOutput(aBuildEvent.getMessage(), myActivityId));
			}
		} else {

			// Expects targetStarted to have registered the target. The first message of a target
			// prints the target name once, ahead of the message.
			boolean targetInitialized = myActiveTargets.get(target).booleanValue();
			if (!targetInitialized) {
				Services.raise(new WSConsoleOutput(target.getName(), myActivityId));
				myActiveTargets.put(target, Boolean.TRUE);
			}

			if (aBuildEvent.getPriority() <= 2 && !filterOut(aBuildEvent)) {
				Services.raise(new WSConsoleOutput(aBuildEvent.getMessage(), myActivityId));
			}
		}
	}

	/**
	 * Removes target from my list and outputs an error message if the target
	 * has an exception.
	 */
	public void targetFinished(BuildEvent aBuildEvent) {
		removeTarget(aBuildEvent.getTarget());
		// Only a failed target reads the compile log. Nothing is printed when the log is missing
		// or unreadable.
		if (null != aBuildEvent.getException()) {
			String message = readCompileLog();
			if (null != message) {
				Services.raise(new WSConsoleOutput(message, 2, myActivityId));
			}
		}
	}

	/**
	 * Reads the file that contains the compile errors for the generation of a web service.
	 * 
	 * @return a String with error messages or null if no compile errors could
	 *         be found.
	 */
	private String readCompileLog() {
		FileReader lReader = null;
		try {
			// log.txt is looked up in the directory given to the constructor. A missing file or a
			// read error yields null, and an existing empty file yields an empty string. The file
			// is read with the platform default charset.
			File logFile = new File(myWorkingDirectory + File.separator + "log.txt");
			if (!logFile.exists()) {
				return null;
			}
			lReader = new FileReader(logFile);

			int lCurrentChar = lReader.read();
			StringBuilder logFileContent = new StringBuilder();

			while (lCurrentChar != -1) {
				logFileContent.append((char) lCurrentChar);
				lCurrentChar = lReader.read();
			}
			return logFileContent.toString();
		} catch (IOException e) {
			return null;
		} finally {
			if (null != lReader) {
				try {
					lReader.close();
				} catch (IOException e) {
					// Do nothing...
				}
			}
		}
	}

	/**
	 * Adds started target to my list.
	 */
	public void targetStarted(BuildEvent aBuildEvent) {
		addTarget(aBuildEvent.getTarget());
	}

	/**
	 * Adds target to my list.
	 */
	private void addTarget(Target aTarget) {
		myActiveTargets.put(aTarget, Boolean.FALSE);
	}

	/**
	 * Removes target from my list.
	 */
	private void removeTarget(Target aTarget) {
		myActiveTargets.remove(aTarget);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.apache.tools.ant.BuildListener#taskFinished(org.apache.tools.ant
	 * .BuildEvent)
	 */
	public void taskFinished(BuildEvent aBuildEvent) {
		// Not used.
		
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.apache.tools.ant.BuildListener#taskStarted(org.apache.tools.ant
	 * .BuildEvent)
	 */
	public void taskStarted(BuildEvent aBuildEvent) {
		// Not used.
		
	}

	/**
	 * @param event
	 *            the event to determine filtering of
	 * @return true if the event is to be filtered
	 */
	private boolean filterOut(BuildEvent event) {

		String msg = event.getMessage();
		// Null or empty messages never reach the console.
		if (msg == null || msg.isEmpty()) {
			return true;
		}
		if (msg.contains("[WARNING] src-resolve: Cannot resolve the name")) {
			return true;
		}
		// Any message that starts with "line" after trimming is dropped, not just enumeration
		// dumps.
		if (msg.trim().startsWith("line")) {
			// get rid of 'line 'cvalue [0] = 71' of enumeration' statements
			return true;
		}
		return false;
	}

}
