/*
 * Each public step builds a fresh Ant project that carries the listener, sets up one or two tasks
 * and passes them to run(). run() wraps the tasks in a named target and fires the build-started
 * and build-finished events, so the listener sees each step as a whole build. Steps must run in
 * order: compile first, because the war reads the build folder, and clean last, because it deletes
 * that folder. An Ant BuildException comes back as a WSGeneratorException.
 */
package cmg.stdapp.webservices.common.generate;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.webservices.common.exceptions.WSGeneratorException;

import java.io.File;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.BuildListener;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Target;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.taskdefs.Delete;
import org.apache.tools.ant.taskdefs.Javac;
import org.apache.tools.ant.taskdefs.War;
import org.apache.tools.ant.types.Path;
import org.apache.tools.ant.types.ZipFileSet;

/**
 * Runs the Ant steps of a web service's generation in this process: compiling the sources of a
 * written tree (src into build, on the server's class path), packing a front end's war file
 * (cmg.path.compiled/&lt;service&gt;.war of the WEB-INF folder and build) and removing the
 * temporary folders. Each step reports to the listener.
 */
public final class WSAntWrapper {

	private WSAntWrapper() {
	}

	public static void compileWebService(String anActivityId, String aDirectory, BuildListener aListener) throws WSGeneratorException {
		Project theProject = newProject(aListener);
		File theBuild = new File(aDirectory, "build");
		// Made before Javac runs, since Ant's Javac fails when its destination folder does not
		// exist.
		theBuild.mkdirs();
		Javac theJavac = new Javac();
		theJavac.setProject(theProject);
		theJavac.setSrcdir(new Path(theProject, new File(aDirectory, "src").getAbsolutePath()));
		theJavac.setDestdir(theBuild);
		// The server's own class path, so the written sources can use the server's classes, such
		// as the front end and back end interfaces.
		theJavac.setClasspath(new Path(theProject, System.getProperty("java.class.path")));
		// Keeps Ant's own jars from being added beyond what java.class.path already holds.
		theJavac.setIncludeantruntime(false);
		theJavac.setEncoding("UTF-8");
		theJavac.setDebug(true);
		// Axis 1.4 reads the parameter names of a web service's methods from its class files, which
		// it can only read in the Java 8 format.
		theJavac.setRelease("8");
		run(theProject, "compile " + anActivityId, theJavac);
	}

	public static void createWarFile(String aServiceId, String anActivityId, String aDirectory, BuildListener aListener)
			throws WSGeneratorException {
		Project theProject = newProject(aListener);
		// The system property must be set, since a null path makes the File constructor throw.
		File theCompiled = new File(System.getProperty("cmg.path.compiled"));
		theCompiled.mkdirs();
		War theWar = new War();
		theWar.setProject(theProject);
		theWar.setDestFile(new File(theCompiled, aServiceId + ".war"));
		// web.xml is given to the task directly and excluded from the WEB-INF file set below, so
		// it is not packed twice.
		theWar.setWebxml(new File(aDirectory, "WEB-INF" + File.separator + "web.xml"));
		ZipFileSet theClasses = new ZipFileSet();
		theClasses.setDir(new File(aDirectory, "build"));
		// The compiled classes go under WEB-INF/classes in the war.
		theWar.addClasses(theClasses);
		ZipFileSet theWebInf = new ZipFileSet();
		theWebInf.setDir(new File(aDirectory, "WEB-INF"));
		theWebInf.setExcludes("web.xml");
		theWar.addWebinf(theWebInf);
		run(theProject, "war " + anActivityId, theWar);
	}

	public static void cleanTemporaryFiles(String anActivityId, String aDirectory, String aWorkingDirectory, BuildListener aListener)
			throws WSGeneratorException {
		Project theProject = newProject(aListener);
		Delete theGenerated = new Delete();
		theGenerated.setProject(theProject);
		// Deleting the generated folder also removes its build folder, so no later step can use
		// it.
		theGenerated.setDir(new File(aDirectory));
		// Quiet, so a folder that is already gone gives no message and does not fail the step.
		theGenerated.setQuiet(true);
		Delete theWorking = new Delete();
		theWorking.setProject(theProject);
		theWorking.setDir(new File(aWorkingDirectory));
		theWorking.setQuiet(true);
		run(theProject, "clean " + anActivityId, theGenerated, theWorking);
	}

	private static Project newProject(BuildListener aListener) {
		Project theProject = new Project();
		theProject.init();
		// With no listener the steps still run, but nothing reports their progress.
		if (aListener != null) {
			theProject.addBuildListener(aListener);
		}
		return theProject;
	}

	/**
	 * The target name, for example "war" plus the activity id, names the step in the listener's
	 * events and in the exception text.
	 */
	private static void run(Project aProject, String aTargetName, Task... theTasks) throws WSGeneratorException {
		Target theTarget = new Target();
		theTarget.setName(aTargetName);
		theTarget.setProject(aProject);
		for (Task theTask : theTasks) {
			theTask.setOwningTarget(theTarget);
			theTarget.addTask(theTask);
		}
		aProject.fireBuildStarted();
		BuildException theFailure = null;
		try {
			theTarget.performTasks();
		} catch (BuildException e) {
			// Recorded before rethrowing, so the finally block reports the failure rather than
			// success.
			theFailure = e;
			throw new WSGeneratorException(aTargetName + " failed: " + e.getMessage(), e);
		} finally {
			aProject.fireBuildFinished(theFailure);
		}
	}
}
