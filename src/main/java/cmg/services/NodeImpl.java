/*
 * Base class for a node component: it records the node's name, host and identifier and defines the
 * startup and shutdown sequence, while subclasses supply configuration, registration, startup and
 * cleanup steps. initialize must run after construction; it loads config, writes the pid file and
 * installs two shutdown hooks before calling localInitialize. Both terminate methods clear
 * scheduled tasks, save the configuration defaults and queue a NodeTerminator that exits the JVM
 * about 100 ms later. That exit fires the hooks, whose cleanup calls localCleanup and removes the
 * pid file unless the state equals TERMINATED_BY_OOM, so state is shared between termination and
 * cleanup.
 */
package cmg.services;

import cmg.communicationmanager.controller.CommunicationManager;
import cmg.services.event.local.LocalEventManagerImpl;
import cmg.services.events.UserEvent;
import cmg.services.events.UserEventConstants;
import cmg.util.SchedulableTask;
import cmg.util.Scheduler;
import cmg.util.ShutDownNotifier;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.ConnectionException;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.Node;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.NodeConfiguration;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.ServiceNotAvailableException;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.SystemComponent;
import com.ericsson.cm.common.exception.MMException;
import com.ericsson.cm.common.faultmanagement.notification.NotificationId;
import com.ericsson.cm.common.logging.LoggerFactory;
import com.ericsson.cm.common.messagingframework.javabeans.EventBody;
import com.ericsson.cm.common.messagingframework.javabeans.Message;
import com.ericsson.cm.common.messagingframework.javabeans.MessageFactory;
import com.ericsson.cm.common.node.event.StopNodeEvent;
import com.ericsson.cm.common.util.PermissionException;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class NodeImpl implements Node, SystemComponent {
	/**
	 * Set by the constructor to the most recently constructed instance.
	 */
	public static Node localNode; // the nodeImpl that was instansiated

	private final String host;
    private final String name;
    private final String identifier;
    protected NodeConfiguration config;
    private Logger myLogger; // to keep access to logger registered with the component
	private final String hostAddress;
	public boolean connectionLost = false;
	/**
	 * Termination state read by cleanup; it starts at 10, the same value as
	 * NodeTerminator.CLEANED_UP.
	 */
	private int state = NodeTerminator.CLEANED_UP;
	/**
	 * A state equal to this makes cleanup keep the pid file.
	 */
	private static final int TERMINATED_BY_OOM = 20;
    
	public NodeImpl() throws UnknownHostException {
		localNode = this;
		host = resolveHostName();
        name = Services.getComponentName();
        identifier = Services.getComponentName() + "@" + host;
        hostAddress = InetAddress.getLocalHost().getHostAddress();
        LocalEventManagerImpl.getInstance();
	}

    /**
     * config is loaded first, and both shutdown hooks are added before localInitialize runs.
     */
    public final void initialize() throws ServiceNotAvailableException, Exception {
        config = getNodeConfiguration();
        Services.createPidFile(getName());
        Runtime.getRuntime().addShutdownHook(new ShutDownNotifier(getIdentifier()));
		setNodeCleanup();
 		localInitialize();
    }

    protected abstract boolean localInitialize() throws ServiceNotAvailableException;
    
    protected abstract void localCleanup();
    
    protected abstract NodeConfiguration getNodeConfiguration() throws Exception;
    
    protected abstract void localRegister() throws ServiceNotAvailableException;
    
    /*
     * get logger registered with the component for logging,
     * if no logger is found in the component, create a new one
     */
    protected Logger getLogger() { 
    	if(myLogger == null)
    	   myLogger = LoggerFactory.createLogger("module.Online Module");
    	
    	return myLogger;
    }

    private void setNodeCleanup() {
		Runtime.getRuntime().addShutdownHook(
				new Thread("NodeCleaupShutdownHook") {
					public void run() {
						myLogger.log(Level.SEVERE, "Executing NodeCleaupShutdownHook.");
						cleanup();
					}
				});    	
    }

    /**
     * Delegates to the subclass step; this is also what ReRegistrationTask calls on each run.
     */
    public final void register() throws ServiceNotAvailableException {
		localRegister();
	}

   
	/**
	 * Terminates the node after a permission check; a failed check is raised
	 * as a user event.
	 */
    public void terminate(boolean immediatley) throws PermissionException {
    	try {
    	    // A failed check is recorded as a STOP_NODE failure user event and then rethrown, so
    	    // nothing below runs.
    	    User.permissionForCallingUser("STOP COMPONENT", true);
    	} catch (PermissionException e) {
    	    Services.raise(new UserEvent(UserEventConstants.Action.STOP_NODE, "Node [" + getName() + "]", UserEventConstants.Outcome.FAILURE, e.getMessage(), "Unfetchable"));
    	    throw e;
    	}
    	if (myLogger.isLoggable(Level.FINER)) myLogger.finer("Shutting down component on request");
        Scheduler.removeAll();
        
        //user might have changed property values. so we need to save the new values
    	try{
    		// A failed save only logs a warning and termination goes on.
    		config.saveDefaultValues();
		} catch (Exception e) {
			myLogger.log(Level.WARNING,"Unable to save node properties for node: "+getIdentifier() , e.getCause());
		}
		// Queued after earlier tasks were removed above; it exits with code 10 about 100 ms after
		// it is created.
		Scheduler.add(new NodeTerminator(NodeTerminator.CLEANED_UP));


    }
    
    /**
     * Unlike terminate(boolean) there is no permission check. The state is stored first so
     * cleanup, which runs at exit, sees it; terminationState is also the exit code, so 20 exits
     * with 20 and keeps the pid file.
     */
    public void terminate(boolean immediately, int terminationState, String msg) throws PermissionException {
    	setState(terminationState);
    	
    	if (myLogger.isLoggable(Level.FINER)) myLogger.finer("Shutting down component. " + msg);
    	Scheduler.removeAll();
    	
    	//user might have changed property values. so we need to save the new values
    	try{
    		config.saveDefaultValues();
    	}catch (Exception e) {
    		myLogger.log(Level.WARNING,"Unable to save node properties for node: "+getIdentifier() , e.getCause());
    	}
    	
    	broadcastMessage(new StopNodeEvent(getName())); // stop comm manager from communicating with the node as it is stopping
    	Scheduler.add(new NodeTerminator(terminationState));
    }   
    
    /**
     * Runs from the shutdown hook; any exception from localCleanup or pid removal is logged at
     * FINER and not rethrown.
     */
    private void cleanup(){
    	myLogger.finer("Starting NodeCleanup on Node: " + getIdentifier());
        try {
    		localCleanup();
    		if (state != TERMINATED_BY_OOM){
    			Services.removePidFile(getName());
    		}
        } catch (NullPointerException ne) {
    		myLogger.finer("The Manager is not available or the node " + getIdentifier() + " is already terminated.");
        } catch (Exception ex) {
            myLogger.finer("Exception when trying to run NodeCleanup on Node: " + getIdentifier() + ". " + ex.getClass() + ". Message = " + ex.getMessage());
        }

        myLogger.finer("Finished NodeCleanup on Node: " + getIdentifier());
    }

    public void notifyUpdate() throws Exception{}

    public NodeConfiguration getSystemSettings() {
        return config;
    }

    public void setSystemSettings(NodeConfiguration config) throws ConnectionException, Exception {
        this.config = config;
        try {
            config.saveAndNotify();
        } catch (ConnectionException e) {
        	throw e;
        } catch (Exception e) {
            // Unlike ManagerImpl, failures other than ConnectionException are printed and rethrown
            // as well.
            e.printStackTrace();
            throw e;
        }
    }
    public Properties getRunTimeProperties() {
        // Returns the live JVM properties with the two memory figures written into them.
        Properties p = System.getProperties();
        Runtime runtime = Runtime.getRuntime();
        p.setProperty("cmg.runtime.memory.total", Long.toString(runtime.totalMemory()));
        p.setProperty("cmg.runtime.memory.free",  Long.toString(runtime.freeMemory()));
        return p;
    }
    
    public SystemComponent getSystemComponent() {
        return this;
    }

    class NodeTerminator extends SchedulableTask {
        /**
         * Fixed at construction, so the task is due 100 ms after it is created.
         */
        private final long execTime = System.currentTimeMillis() + 100;
        private final int exitCode;
        public static final int CLEANED_UP = 10;
        
        public NodeTerminator(int code) {
        	exitCode = code;
        }        
        /**
         * Stops the scheduler before exiting; System.exit then runs the shutdown hooks, including
         * the cleanup hook.
         */
        public void execute() {
        	Scheduler.stopRunningScheduler();
        	System.exit(exitCode);        
        }
        public long getNextPlannedExecTime() {
            return execTime;
        }
    }
    
    /**
     * Retries registration every period seconds; a period of 30 gives 30000 ms, with the first run
     * 30 s after creation.
     */
    private class ReRegistrationTask extends SchedulableTask {
        private final NodeImpl myNode;
        private long myExecTime;
        private final int myPeriod;
        
        public ReRegistrationTask(NodeImpl node, int period) {
            myNode = node;
            myPeriod = 1000 * period;
            myExecTime = System.currentTimeMillis() + myPeriod;
        }
        public void execute() {
        	try {
        	    myNode.register();
    		} catch (Exception e) {
            	System.err.println("Exception: " + e.getMessage());	
            	System.err.println("The " + myNode.getName() +  " couldn't connect to manager. Will try to reconnect every " + myPeriod/1000 + " seconds.");
            }
            // The next run is timed from the end of this one, whether registration succeeded or
            // failed.
            myExecTime = System.currentTimeMillis() + myPeriod;
        }
        public long getNextPlannedExecTime() {
            return myExecTime;
        }
    }
    
    public String getHostAddress() {
    	return hostAddress;
    }
    
    /**
     * Each entry's key is passed as the first argument to Services.notify, and its value is looked
     * up both as a notification id and for its description; an empty map sends nothing.
     */
    public void generateNotification(Map<String, String> notificationTable){
		for(Map.Entry<String,String> notification : notificationTable.entrySet()){
			Services.notify(notification.getKey(),NotificationId.getNotificationId(notification.getValue()),NotificationId.getNotificationInfo(notification.getValue()).getDescription(),"");
		}
    }
	
    public String getHost() {
    	return host;
    }
    public String getName() {
        return name;
    }
    public String getIdentifier() {
        return identifier;
    }
    private String resolveHostName() throws UnknownHostException {
        String host = System.getProperty("cmg.pkg.name");
        if (host == null || host.length() == 0) {
            host = InetAddress.getLocalHost().getHostAddress();
        }
        return host;
    }
    public int getState(){
    	return state;
    }
    public void setState(int state){
    	this.state = state;
    }
    
	/**
	 * Send broadcast to notify external plugs of an event.
	 */
	private void broadcastMessage(EventBody theEvent) {
		// The event is wrapped in a fresh event message and handed to the CommunicationManager
		// singleton.
		Message theReplyMsg = MessageFactory.createEventMessage();
		
		theReplyMsg.setBody(theEvent);
		
		try {
			CommunicationManager.getInstance().sendMessage(theReplyMsg);
		} catch (MMException e) {
			// Nothing we can really do here 
		}
	}
    
}
