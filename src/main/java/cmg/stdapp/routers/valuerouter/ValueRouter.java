/*
 * Routing activity that compiles user-written Java routing code from the editor profile and runs
 * it for each transaction to pick an output connection by name. localInitialize resolves the
 * optional container and the exception route, strips comments, runs blocked-code inspections,
 * wraps the code in a class header template and registers it with the compiler, passing itself as
 * the CompilerReporter. deliverInstance verifies and initializes the compiled instance.
 * localProcess asks the compiled router for a destination: "FILTER_OUT" drops the event, a
 * connection name routes there, and unknown names or exceptions go to the exception route when one
 * is set.
 */
package cmg.stdapp.routers.valuerouter;

import cmg.runtime.engine.activity.AbstractRoutingActivity;
import cmg.runtime.engine.activity.ActivitySetupException;
import cmg.runtime.engine.processing.ProcessingResults;
import cmg.runtime.engine.processing.RoutingResultHolder;
import cmg.runtime.engine.transaction.Transaction;
import cmg.services.BaseSystemHelper;
import cmg.services.compiler.CompilableContext;
import cmg.services.compiler.CompilerReporter;
import cmg.services.compiler.CompilerService;
import cmg.services.compiler.JavaActivityBase;
import cmg.services.compiler.JavaActivityBaseImpl;
import cmg.services.compiler.java.CompilerException;
import cmg.services.compiler.java.InvalidInstanceException;
import cmg.services.compiler.java.JavaCompiler;
import cmg.services.compiler.valuerouter.ValueRouterCompiledObject;
import cmg.services.confidentiality.CipherUtil;
import cmg.services.config.MapInput;
import cmg.services.config.MapOutput;
import cmg.stdapp.container.ContainerManager;
import cmg.stdapp.container.ContainerUtil;
import cmg.stdapp.diameter.common.TracingUtil;
import cmg.stdapp.routers.valuerouter.compiler.ValueRouterInterface;
import cmg.stdapp.routers.valuerouter.util.ValueRouterCodeVerifier;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.BaseSystem;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.RuntimeIniValues;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.MapEvent;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.runtimeprofile.RuntimeProfileChangedException;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.javaformatter.exceptions.ReflectException;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.javaformatter.exceptions.UnsupportedClassException;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.javaformatter.exceptions.UnsupportedMethodException;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.javaformatter.exceptions.UnsupportedPackageException;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.routers.valuerouter.ValueRouterEditorProfile;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.routers.valuerouter.ValueRouterProfile;
import com.ericsson.cm.common.messagingframework.javabeans.MM_Message;
import com.ericsson.cm.common.util.FileLoader;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ValueRouter extends AbstractRoutingActivity implements MapInput,
		MapOutput, CompilerReporter<ValueRouterInterface> {

	/**
	 * Null when FILTER_OUT is configured, in which case failing events are dropped rather than
	 * rerouted.
	 */
	private BaseSystem exceptionRoute = null;

	/**
	 * Handle returned by addToBeCompiled; its compiled object must be the same instance later
	 * passed to deliverInstance.
	 */
	private ValueRouterCompiledObject myRouter = null;

	private static final String FILTER_OUT = "FILTER_OUT";

	/**
	 * Template text cached for the whole class after the first successful load; guarded by the
	 * synchronized static getter.
	 */
	private static String classHeader;

	private Logger myLogger;

	/**
	 * Stays null when the container name is null, empty or "None".
	 */
	private ContainerManager container = null;

	@Override
	protected void localInitialize() throws ActivitySetupException {
		myLogger = getLogger();
		ValueRouterProfile config = (ValueRouterProfile) getProfile();

		String containerName = config.containerName.getValueAsString();
		if (containerName != null && !"".equals(containerName)
				&& !"None".equals(containerName)) {
			container = ContainerUtil.findContainer(getSystem(), containerName);
		}

		// Throws during initialization when the name is neither FILTER_OUT nor a connected output.
		exceptionRoute = checkAndSetExceptionRoute(config.exceptionRoute
				.getValueAsString());

		ValueRouterEditorProfile editorProfile = getSystem()
				.getProfile(ValueRouterEditorProfile.class);

		String code = "";
		try {
			// Comments are turned into whitespace so that the inspections below work on
			// comment-free text.
			code = CompilableContext.comments2whitespace(editorProfile.textEditorString.getValueAsString());
		} catch (CompilerException e) {
			throw new ActivitySetupException(e.getMessage(), e);
		}

		ValueRouterCodeVerifier verifier = new ValueRouterCodeVerifier();
		try {
			// Four inspections run in turn; a rejection from any of them is wrapped in
			// ActivitySetupException and aborts setup.
			verifier.blockedPackagesInspection(code);
			verifier.blockedClassInspection(code);
			verifier.blockedMethodsInspection(code);
			verifier.blockedSetParametersInspection(code);
		} catch (UnsupportedPackageException e) {
			throw new ActivitySetupException(e);
		} catch (UnsupportedClassException e) {
			throw new ActivitySetupException(e);
		} catch (UnsupportedMethodException e) {
			throw new ActivitySetupException(e);
		}

		try {
			CompilerService compierService = new CompilerService();
			JavaCompiler<ValueRouterInterface> jcp = compierService
					.getValueRouterCompiler();
			// Registers the wrapped source with this object as reporter; compileAll then compiles
			// it, and by then myRouter already holds the handle that deliverInstance checks
			// against.
			myRouter = (ValueRouterCompiledObject) jcp.addToBeCompiled(
					createSrc(code), this);
			compierService.compileAll();
		} catch (FileNotFoundException e) {
			throw new ActivitySetupException(e);
		} catch (CompilerException e) {
			throw new ActivitySetupException(e);
		}
	}

	private String createSrc(String bodycode) throws ActivitySetupException {
		// Class name is "VRGenerated" plus a hash of the activity name, so each activity gets its
		// own class; every "RouterTempClass" in the header is replaced, the user code becomes the
		// class body, and "\n}" closes it.
		String newClassName = "VRGenerated" + CipherUtil.stringToHash(getName());
		String newHeader = getDynamicClassHeader().replaceAll(
				"RouterTempClass", newClassName);
		return newHeader + bodycode + "\n}";
	}

	@Override
	protected void localCleanup() {
	}

	public static synchronized String getDynamicClassHeader()
			throws ActivitySetupException {
		// Only a successful load is cached, so a failed read is retried on the next call.
		if (classHeader != null)
			return classHeader;

		String templateFilePath = "cmg/stdapp/routers/valuerouter/templates/ClassHeader.txt";

		// Loaded as a classpath resource through ValueRouter's class loader; the trailing "\n"
		// puts the user code on a new line.
		URL fileUrl = ValueRouter.class.getClassLoader().getResource(
				templateFilePath);
		if (fileUrl != null) {
			try {
				classHeader = FileLoader
						.loadFile(fileUrl)
						+ "\n";
			} catch (IOException e) {
				throw new ActivitySetupException("Unable to read file ["
						+ templateFilePath + "]. Reason:" + e.getMessage());
			}
			return classHeader;
		} else {
			throw new ActivitySetupException(
					"Unable to read file. Reason: Could not load resources using class loader from "
							+ templateFilePath);
		}
	}

	@Override
	protected ProcessingResults localProcess(Transaction transaction,
			RoutingResultHolder routing) {
		MapEvent event = transaction.getEvent();
		String routeDestination = null;
		try {
			// The transaction must be set before getRouteDestination so the generated code sees
			// the current one.
			myRouter.setTransaction(transaction);
			routeDestination = myRouter
					.getRouteDestination(new ValueRouterDataObjectImpl(event));
		} catch (KeyNotFoundException knfe) {
			String logMessage = TracingUtil.makeIdStr(transaction)
					+ knfe.getMessage() + "\nEvent is sent to Exception Route: '"
					+ (exceptionRoute != null ? exceptionRoute.getName()
							: FILTER_OUT) + "'. ";
			myLogger.severe(logMessage);
			if (exceptionRoute != null) {
				routing.setRoute(BaseSystemHelper.getActivity(exceptionRoute));
			}
		} catch (Exception e) {
			StringBuilder buff = new StringBuilder(
					TracingUtil.makeIdStr(transaction));
			StackTraceElement[] elem = e.getStackTrace();
			buff.append(e.toString());
			buff.append('\n');
			// Frames are added only when there are at least two, so a one-frame trace logs none.
			if (elem.length > 1) {
				buff.append(elem[0].toString());
				buff.append('\n');
				buff.append(elem[1].toString());
				buff.append('\n');
			}
			buff.append("caused error. Event is sent to Exception Route: '"
					+ (exceptionRoute != null ? exceptionRoute.getName()
							: FILTER_OUT) + "'. ");
			buff.append('\n');
			myLogger.severe(buff.toString());
			if (exceptionRoute != null) {
				routing.setRoute(BaseSystemHelper.getActivity(exceptionRoute));
			}
		}
		// After an exception routeDestination is still null, so neither branch runs and the route
		// chosen in the catch, or none, stands; equals on the constant is null-safe.
		if (FILTER_OUT.equals(routeDestination)) {
			/*
			 * Route to nothing.
			 */
			routing.setRoute(null);
			if (myLogger.isLoggable(Level.FINER))
				myLogger
						.finer("Routing logic returned 'FILTER_OUT' filter out the event.");
		} else if (routeDestination != null) {
			BaseSystem[] outSystems = getConnections();
			BaseSystem selectedRoute = null;
			// Linear scan of connections by name; the first match wins.
			for (int i = 0; i < outSystems.length; i++) {
				if (routeDestination.equals(outSystems[i].getName())) {
					selectedRoute = outSystems[i];
					break;
				}
			}
			if (selectedRoute != null) {
				routing.setRoute(BaseSystemHelper.getActivity(selectedRoute));
				if (myLogger.isLoggable(Level.FINER))
					myLogger.finer("Route to destination: " + routeDestination);
			} else {
				// A name that matches no connection, e.g. "routeX", falls back to the exception
				// route when one is set, and otherwise leaves the route unset.
				myLogger.warning("The specified route destination ["
						+ routeDestination
						+ "] does not exist or is not connected to an output stream.");
				if (exceptionRoute == null) {
					/*
					 * Route event to nowhere
					 */
					if (myLogger.isLoggable(Level.FINER))
						myLogger
								.finer("Routing logic returned 'FILTER_OUT' filter out the event.");
				} else {
					routing.setRoute(BaseSystemHelper
							.getActivity(exceptionRoute));
					if (myLogger.isLoggable(Level.FINER))
						myLogger.finer("Unknown destination. Route to default '"
								+ exceptionRoute.getName() + "' instead.");
				}
			}
		}
		// The only return, so every event reports SUCCESS; error outcomes show up only in the
		// route set on the holder.
		return ProcessingResults.SUCCESS;
	}

	public void deliverError(CompilerException exception) {
	}

	public void deliverInstance(ValueRouterInterface instance)
			throws InvalidInstanceException {
		try {
			// Reflection-based inspection of the compiled class; any failure rejects the instance.
			new ValueRouterCodeVerifier().codeReflectInspection(instance);
		} catch (ReflectException e) {
			throw new InvalidInstanceException("Failed to compile activity "
					+ getName() + ". " + e.getMessage(), e);
		}

		// Identity check against the handle from localInitialize, so an instance compiled for
		// another activity is rejected.
		if (myRouter.getCompiledObject() != instance) {
			throw new InvalidInstanceException(
					"Incorrect compiled instance delivered to activity "
							+ getName() + ". ");
		}

		((JavaActivityBase) myRouter.getCompiledObject())
				.setImplementationClass(new JavaActivityBaseImpl());
		// Wires logger, namespace broker, config revision and the container, which may be null,
		// before initialize is called.
		myRouter.initInternals(myLogger, getSystem().getConfig()
				.getNameSpaceBroker(), getSystem().getConfig()
				.getConfigRevId(), container);
		// Called last, after the implementation class and internals are in place.
		instance.initialize();
	}

	public void loadingInstanceError() {
	}

	@Override
	protected void changeActivityRuntimeProperties(
			RuntimeIniValues aBunchOfChanges, MM_Message message)
			throws RuntimeProfileChangedException {
		try {
			loadRuntimeSettings(aBunchOfChanges, message);
			ValueRouterProfile profile = (ValueRouterProfile) getProfile();
			// Only a change to the exceptionRoute key re-resolves the route; other changed
			// variables are handled by loadRuntimeSettings alone.
			for (String name : aBunchOfChanges.getVariables(getShortName())) {
				if (name.equals((RuntimeIniValues.creatKeyPrefix(profile,
						profile.exceptionRoute.getFieldName())))) {
					exceptionRoute = checkAndSetExceptionRoute(profile.exceptionRoute
							.getValueAsString());
				}
			}
		} catch (Exception e) {
			String msg = "An error occurred when applying runtime changes to "
					+ getName() + " :\n" + e.getMessage();
			myLogger.log(Level.SEVERE, msg, e);
			throw new RuntimeProfileChangedException(msg);
		}
	}

	private BaseSystem checkAndSetExceptionRoute(String exceptionRouteName)
			throws ActivitySetupException {
		myLogger.finer("Set the default route to : " + exceptionRouteName);
		BaseSystem myExceptionRoute = null;
		BaseSystem[] outSystems = getConnections();
		// FILTER_OUT skips the lookup and yields null; any other name must match a connection
		// exactly or setup fails, e.g. "routeB" with connections "routeA" and "routeC" throws.
		if (!exceptionRouteName.equals(FILTER_OUT)) {
			for (int i = 0; i < outSystems.length; i++) {
				if (exceptionRouteName.equals(outSystems[i].getName())) {
					myExceptionRoute = outSystems[i];
					break;
				}
			}
		}
		if (myExceptionRoute == null && !exceptionRouteName.equals(FILTER_OUT)) {
			throw new ActivitySetupException("The exception route: "
					+ exceptionRouteName + " does not exists.");
		}
		return myExceptionRoute;
	}

}
