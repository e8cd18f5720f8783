package cmg.stdapp.webservices.common.generate;

import org.apache.tools.ant.BuildListener;

/**
 * An Ant build listener of a web service's generation that also takes messages of the steps
 * around the build, for the activity with the given id.
 */
public abstract class AbstractWSGeneratorListener implements BuildListener {

	public abstract void logMessage(String message, String activityId);
}
