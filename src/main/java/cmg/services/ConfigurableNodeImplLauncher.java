package cmg.services;

import cmg.communicationmanager.controller.CommunicationManager;
import cmg.communicationmanager.controller.ManagerResponseHandler;
import cmg.runtime.congestion.controller.RequestInspector;
import cmg.runtime.congestion.controller.TrafficController;
import cmg.runtime.congestion.controller.TrafficControllerFactory;
import cmg.runtime.engine.InitializationException;
import cmg.runtime.engine.RuntimeEngine;
import cmg.runtime.engine.activity.ControllableActivity;
import cmg.services.compiler.CompilerService;
import cmg.services.compiler.java.CompilerException;
import cmg.services.config.nsbroker.NameSpaceBrokerFactory;
import cmg.stdapp.container.ContainerManager;

import com.ericsson.cm.common.configurationmanagement.event.ServerConfigurationStateChanged;
import com.ericsson.cm.common.configurationmanagement.javabeans.online.ConfigId;
import com.ericsson.cm.common.configurationmanagement.javabeans.online.Configuration;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.IllegalConfigurationException;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.property.ChoiceProperty;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.propertyvalidation.Validator;
import com.ericsson.cm.common.logging.LoggerFactory;
import com.ericsson.cm.common.messagingframework.javabeans.MM_Message;
import com.ericsson.cm.common.messagingframework.javabeans.MessageFactory;
import com.ericsson.cm.common.priceparameter.SupportSystemType;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * 
 * Launches a configuration. All activities of the configuration are started 
 * concurrently on a thread pool, and a countdownlatch is used to wait for the 
 * completion of each step before performing the next step of the startup.  
 *    
 * What this class does is as follows: For the configuration being started, concurrently calls
 * the initialize of all activities of the configuration, waits asynchronously for completion,
 * compiles, concurrently calls the activate of all the activities of the configuration, and waits for 
 * activation of all the activities of the configuration to complete. Persistent containers 
 * are handled after the other activities in each step.
 * 
 */
public class ConfigurableNodeImplLauncher {

	
	// logger of the launcher and drainer
	private final Logger myLogger;
	
	/**
	 * List of activities that have been initialized/activated successfully.
	 */
	private List<Activity> touchedActivities;
	
	/**
	 * List of activities that failed.
	 */
	private List<ErrorItem> activitiesFailed;
	
	/**
	 * List of the non-container activities that need to be launched for this Configuration.
	 * They are started first, followed by the persistent containers. If any of these steps fail, 
	 * the configuration startup is aborted. 
	 */
	private List<Activity> activityList;
	
	/**
	 * List of persistent containers, launched after the other activities.
	 */
	private List<Activity> containerList;

	// The configurable node who issued startup
	private final ConfigurableNodeImpl myParentNode;
	

	
	// configuration to start 
	private final Configuration myConfigurationToStart;

	/**
	 * Reference to a thread_pool to be used for the activity launching. 
	 */
    private ExecutorService myActivityLaunchThreadPool;

	
	/**
	 * Constructor.
	 * 
	 * @param parentNode The parent node 
	 * @param configuration The configuration to start.
	 * @param activityLaunchThreadPool The pool of threads used for concurrent launch of activities  
	 */
	public ConfigurableNodeImplLauncher(ConfigurableNodeImpl parentNode, Configuration configuration, ExecutorService activityLaunchThreadPool) {
		myParentNode = parentNode;
		myConfigurationToStart = configuration;
		myActivityLaunchThreadPool=activityLaunchThreadPool;
		myLogger = LoggerFactory.createLogger("module.Online Module.Launcher And Drainer");
	}

	/**
	 * Launches a configuration. 
	 * @param isRequiredToSendEventToGui whether state changes are sent to the GUI on rollback
	 * @throws IllegalConfigurationException
	 * @throws CompilerException 
	 */
	public void launch(boolean isRequiredToSendEventToGui) throws CompilerException, IllegalConfigurationException {
		// Fresh lists for every launch. The pool tasks write to them through reportLaunch, and
		// rollback skips all work while they are null, so they must exist before prepare() and any
		// task runs.
		touchedActivities = new ArrayList<Activity>();
		activitiesFailed = new ArrayList<ErrorItem>();
		long startTime = System.currentTimeMillis(); // start time stamp.
		prepare();
		
		if (myLogger.isLoggable(Level.FINER)){
			myLogger.finer("Starting the configuration \"" + 
						 myConfigurationToStart.getDisplayName() + 
						 "\" with " + activityList.size() + " activities...");
		}
		
		// Each step only runs if the one before it succeeded. On failure, initilize and compile
		// roll back and throw, so activation never starts on a half-initialized or uncompiled
		// configuration.
		initilize(isRequiredToSendEventToGui);
		
		compile(isRequiredToSendEventToGui);
		
		activate(isRequiredToSendEventToGui);

		myConfigurationToStart.getState().setStarted();
        myParentNode.persistState();
		
		// log how long this activation took.
		long stopTime  = System.currentTimeMillis();  // stop time stamp.
		if (myLogger.isLoggable(Level.FINER)){
			myLogger.finer("Startup of the configuration \"" + myConfigurationToStart.getDisplayName() + "\" took " + (stopTime-startTime) + " milliseconds.");
		}
	}

/**
 * Only ContainerManager activities of type PERSISTENT go to containerList. Everything else,
 * including non-persistent containers, stays in activityList, in the original order.
 */
private void prepareActivityList(List<Activity> activities){
	activityList = new ArrayList<Activity>();
	containerList = new ArrayList<Activity>();
	
	for ( Activity activity : activities){
		if (activity instanceof ContainerManager &&
			 ((ContainerManager)activity).getType() == ContainerManager.Type.PERSISTENT) {
			containerList.add(activity);
		} else {
			activityList.add(activity);
		}
	}
}
private void prepare() throws IllegalConfigurationException{
	myConfigurationToStart.getState().setStarting();
	
	//Create congestion module, runtime engine and compiler service for this configuration.
	try	{
		// Only InitializationException from the two startup calls is converted. No activity has
		// been touched yet, so there is nothing to roll back here.
		prepareConfiguration (myConfigurationToStart);

		((RuntimeEngine)myConfigurationToStart.getRuntimeEngine()).startup();
		((TrafficController)myConfigurationToStart.getTrafficController()).startup();
	} catch (InitializationException e) {
		throw new IllegalConfigurationException(e); // can't commence the launch of any activity
	} 

	// The activity lists are built only after the runtime engine and traffic controller have
	// started.
	prepareActivityList(myParentNode.getActivities(myConfigurationToStart.getConfigId()));
}

	public void prepareConfiguration (Configuration myConfigurationToStart) {
	
		ConfigId id = myConfigurationToStart.getConfigId();
		
		// The traffic controller must be created and set on the configuration first.
		// createRuntimeEngine reads it back from the configuration to register it as the engine's
		// request inspector.
		TrafficController trafficController = TrafficControllerFactory.createTrafficController(id, myConfigurationToStart.getCongestionModel());
		myConfigurationToStart.setTrafficController(trafficController);

		RuntimeEngine myRuntimeEngine = createRuntimeEngine(id, trafficController);
		myConfigurationToStart.setRunTimeEngine(myRuntimeEngine);
		
		CompilerService compilerService = new CompilerService();
		myConfigurationToStart.setCompilerServce(compilerService);
	}

    private RuntimeEngine createRuntimeEngine(ConfigId id, TrafficController controller) {
        // The default BSS choice, with BSS and SRM allowed, is written into the profile itself.
        // Later readers of the same profile see it too.
        if (myConfigurationToStart.getProfile().supportSystem == null) {
            // set to the default
            myConfigurationToStart.getProfile().supportSystem =  new ChoiceProperty(myConfigurationToStart.getProfile(),
                    SupportSystemType.SUPPORTSYSTEM_TYPE_BSS.toString(), SupportSystemType.SUPPORTSYSTEM_TYPE_BSS.toString()
                            + ", " + SupportSystemType.SUPPORTSYSTEM_TYPE_SRM.toString(), false, new Validator[] {});
        }

        RuntimeEngine runtimeEngine = Services.getRuntimeEngineFactory().getEngine(
                id, myConfigurationToStart.getProfile());

		runtimeEngine.addInspector((RequestInspector) myConfigurationToStart.getTrafficController());
		runtimeEngine.createEventFactory(NameSpaceBrokerFactory.createNSBroker(
                myConfigurationToStart.getJobConstantsProfile(),
                myConfigurationToStart.getParameterDirectory(),
                myConfigurationToStart.getConfigRevId()));
		return runtimeEngine;
	}
	
	/**
	 * Initializes all the activities, then all the containers.
	 * @throws IllegalConfigurationException 
	 */
	private void initilize(boolean isRequiredToSendEventToGui) throws IllegalConfigurationException {
		try {
			//initialize all activities of this configuration.  
			CountDownLatch activityLatch = new CountDownLatch(activityList.size());
			for ( Activity activity : activityList){
				myActivityLaunchThreadPool.execute(new InitilizerLauncherThread(this, activity, activityLatch));
			}
			activityLatch.await();
			
			//initialize all containers
			activityLatch  = new CountDownLatch(containerList.size());
			for ( Activity activity : containerList){
				myActivityLaunchThreadPool.execute(new InitilizerLauncherThread(this, activity,activityLatch));
			}
			activityLatch.await();
			
			// Failures are checked only after both phases. Containers are still initialized when
			// an ordinary activity has already failed.
			if (!activitiesFailed.isEmpty()) {
				rollback(isRequiredToSendEventToGui);
				throw new IllegalConfigurationException(getErrorReport());
			}
		} catch (InterruptedException e) {
			// Tasks already handed to the pool keep running and reporting after this exception.
			throw new IllegalConfigurationException("The startup during initilization was interrupted!"); // can't commence the launch of any activity
		}
	}

	
	/**
	 * Activate all the activities.
	 * @throws IllegalConfigurationException 
	 */
	private void activate(boolean isRequiredToSendEventToGui) throws IllegalConfigurationException{
		try {

			//activate all the active activities of this configuration.  
			CountDownLatch activityLatch = new CountDownLatch(activityList.size());
			for ( Activity activity : activityList){
                // Non-controllable activities have nothing to activate. Counting them down here
                // lets the latch, sized for the whole list, still reach zero.
                if (activity instanceof ControllableActivity) {
                    myActivityLaunchThreadPool.execute(new ActivateLauncherThread(this, (ControllableActivity) activity,
                            activityLatch));
                } else {
                    activityLatch.countDown();
                }
			}
			
			activityLatch.await();
			
			//activate all the active containers of this configuration.  
			activityLatch  = new CountDownLatch(containerList.size());
			for ( Activity activity : containerList){
                if (activity instanceof ControllableActivity) {
                    myActivityLaunchThreadPool.execute(new ActivateLauncherThread(this, (ControllableActivity) activity,
                            activityLatch));
                } else {
                    activityLatch.countDown();
                }
			}
			activityLatch.await();
			
			// As in initilize, both phases complete before any failure leads to rollback.
			if (!activitiesFailed.isEmpty()) {
				rollback(isRequiredToSendEventToGui);
				throw new IllegalConfigurationException(getErrorReport());
			}
			
			myConfigurationToStart.ceaseAll(false);
			myConfigurationToStart.getState().setStarted();
			myParentNode.persistState();
		} catch (InterruptedException e) {
			throw new IllegalConfigurationException("The startup during activation was interrupted!"); // can't commence the launch of any activity
		}
	}

    /**
     * Rollback the launch activities.
     */
    private void rollback(boolean isRequiredToSendEventToGui) {
        // The state is left unchanged when no launch has set up the tracking lists.
        MM_Message guiMessage = MessageFactory.createEventMessage();
        if (null == touchedActivities || null == activitiesFailed) {
            return;
        }
        // The state goes to stopping, and the GUI is told, before any activity is cleaned up. The
        // state becomes stopped only after the engine and traffic controller have shut down.
        myConfigurationToStart.getState().setStopping();
        if (isRequiredToSendEventToGui) {
            ServerConfigurationStateChanged event = new ServerConfigurationStateChanged(myConfigurationToStart.getState(), null,
                    myConfigurationToStart.getConfigRevId(), CommunicationManager.getInstance().getServerId());
            guiMessage.setBody(event);
            ManagerResponseHandler.getInstance().sendCommandReply(guiMessage);
        }
        // touchedActivities holds everything that initialized or activated successfully.
        // Controllable ones are deactivated even if they were only initialized. Activities that
        // failed are not cleaned up.
        for (Activity activity : touchedActivities) {
            if (activity instanceof ControllableActivity) {
                ((ControllableActivity) activity).deactivate();
            }
            activity.cleanup();
        }
        ((RuntimeEngine) myConfigurationToStart.getRuntimeEngine()).shutDown();
        ((TrafficController) myConfigurationToStart.getTrafficController()).shutDown();
        myConfigurationToStart.getState().setStopped();
        myParentNode.persistState();
        if (isRequiredToSendEventToGui) {
            ServerConfigurationStateChanged event = new ServerConfigurationStateChanged(myConfigurationToStart.getState(), null,
                    myConfigurationToStart.getConfigRevId(), CommunicationManager.getInstance().getServerId());
            guiMessage = MessageFactory.createEventMessage();
            guiMessage.setBody(event);
            ManagerResponseHandler.getInstance().sendCommandReply(guiMessage);
        }
    }
	
	/**
	 * Reports from errors during the launch or success of the launch of an activity. 
	 * @param activity - The activity that either started up successfully or failed.
	 *                   Only the ones that started wil be requested to cleanup. 
	 * @param exception - null if successful 
	 * @param errorMessagePrefix - prefix of the error message
	 * @param countDownLatch - Latch used to coordinate the startup
	 */
	private synchronized void reportLaunch(Activity activity, Exception exception, String errorMessagePrefix, CountDownLatch countDownLatch){
		
		// Called concurrently from pool threads, so it is synchronized around the plain
		// ArrayLists. The contains check keeps an activity that succeeded in both initialize and
		// activate from being listed twice. countDown comes last, so the waiting thread sees the
		// list updates.
		if (null==exception){
			if (! touchedActivities.contains(activity))
				touchedActivities.add(activity);
		} else {
			ErrorItem errorItem = new ErrorItem(activity.getName(), exception, errorMessagePrefix);
			myConfigurationToStart.raise(errorItem.getMessage());
			activitiesFailed.add(errorItem);
		}
		countDownLatch.countDown();
	}
	
	/**
	 * Returns a message with all the errors in the config
	 * @return the error messages, one per line
	 */
	private String getErrorReport(){
		// One line per failure, each ending in a newline. The report is also logged at SEVERE.
		StringBuilder stringBuffer =  new StringBuilder();
		
		if ( null != activitiesFailed){
			for ( ErrorItem item : activitiesFailed){
				stringBuffer.append(item.getMessage());
				stringBuffer.append("\n");
			}
		}
		
		if (myLogger.isLoggable(Level.SEVERE))
			myLogger.severe("The configuration contains errors\n"+stringBuffer.toString());
	
		return stringBuffer.toString();
	}

	/**
	 * Compiles the configuration, rolling back the launch on failure.
	 * @throws CompilerException 
	 */
	private void compile(boolean isRequiredToSendEventToGui) throws CompilerException {
		try {
			((CompilerService) myConfigurationToStart.getCompilerService()).compileAll();
		} catch (CompilerException e) {
			// Activities that initialized before compilation failed are deactivated and cleaned
			// up, then the original CompilerException is rethrown.
			rollback(isRequiredToSendEventToGui);
			throw e;
		}
	}

	/**
	 * Contains information about a launch error
	 */
	protected class ErrorItem {
		
		private final String myActivityName;
		private final Exception myException;
		private final String myErrorMessage;
		
		/**
		 * The constructor
		 * @param activityName - the name of the connector that failed
		 * @param exception - the exception returned by the connector
		 * @param errorMessagePrefix - prefix to the error message eg "Failed to start" that specifies what activity was being carried out by the connector that failed
		 */
		public ErrorItem(String activityName, Exception exception, String errorMessagePrefix) {
			myActivityName       = activityName;
			myException          = exception;
			myErrorMessage = errorMessagePrefix;
		}
		
		/**
		 * @return A message describing this error.
		 */
	    public String getMessage() {
	    	StringBuilder stringBuffer = new StringBuilder();
	    	synchronized(stringBuffer) {
	    		stringBuffer.append(myErrorMessage);
	    		stringBuffer.append(myActivityName);
	    		// With the prefix "Failed to start: ", the name "A" and the exception message
	    		// "timeout", this gives "Failed to start: A : timeout". A null message leaves out
	    		// " : " and the text after it.
	    		if (null!=myException.getMessage()){
	    			stringBuffer.append(" : ");
	    			stringBuffer.append(myException.getMessage());
	    		}
	    	}
	    	return stringBuffer.toString();
	    }
		
	}
	
	/**
	 * Initializes one activity on a pool thread and reports the result 
	 * to the launcher, so that all the activities of a configuration are 
	 * initialized concurrently.
	 */
	protected class InitilizerLauncherThread implements Runnable {

		// the Activity to initialise
        private final Activity activity;
        // The ConfigurableNodeImplLauncher  
        private final ConfigurableNodeImplLauncher parent;
        // Latch used to coordinate the startup
        private final CountDownLatch countDownLatch;
        
		private static final String ERROR_STRING_PREFIX = "Failed to initialize: ";
		
		public InitilizerLauncherThread(ConfigurableNodeImplLauncher parent, Activity activity, CountDownLatch countDownLatch){        	
			this.parent = parent;
        	this.activity = activity;
            this.countDownLatch = countDownLatch;
        }
		
		@Override
		public void run() {
			try {
				// Any Exception ends in reportLaunch, so the latch is always counted down.
				activity.initialize();       			
				parent.reportLaunch(activity, null, ERROR_STRING_PREFIX, countDownLatch);    
			}catch (Exception e){
				// Initialization failures are logged here as well as collected. Activation
				// failures are only collected.
				myLogger.log(Level.SEVERE,"Failed to initialize:  "+e.getMessage(), e); 
				parent.reportLaunch (activity, e, ERROR_STRING_PREFIX, countDownLatch);
			}
		}
	}
	
/**
 * Activates one controllable activity on a pool thread and reports the result.
 *
 */
	
	protected class ActivateLauncherThread implements Runnable {

		private final ControllableActivity controllableActivity;
				
		private final ConfigurableNodeImplLauncher parent;

		private final CountDownLatch countDownLatch;
		
		private static final String ERROR_STRING_PREFIX = "Failed to start: ";
		
		public ActivateLauncherThread(ConfigurableNodeImplLauncher parent, ControllableActivity activity, CountDownLatch countDownLatch){        	
			this.parent = parent;
        	this.controllableActivity = activity;
            this.countDownLatch = countDownLatch;
        }
		
		@Override
		public void run() {
			try {
				controllableActivity.activate() ;       			
				parent.reportLaunch((Activity)controllableActivity, null, ERROR_STRING_PREFIX, countDownLatch);    
			}catch (Exception e){
				parent.reportLaunch ((Activity)controllableActivity, e, ERROR_STRING_PREFIX, countDownLatch);
			}
		}
	}

	
}
