/*
 * Builds and registers this process's manager services in a registry, then controls shutdown. The
 * protected constructor takes a set of service interfaces and registers a handler for each one
 * listed, or for every one when the set is empty; the trace manager also needs a license. The
 * public constructor passes an empty set, then saves logger settings, writes the pid file, sends a
 * restart notification, installs a shutdown hook and starts the registry. The node configuration
 * built during construction is shared by logging setup, the performance and event services and
 * getSystemSettings. Termination clears scheduled tasks and exits the JVM, which runs the hook
 * that removes the pid file and notifies the registry.
 */
package cmg.services;

import cmg.authorisation.license.LicenseHandlerImpl;
import cmg.services.config.GeneralManagerProfile;
import cmg.services.event.EventManager;
import cmg.services.event.EventManagerImpl;
import cmg.services.performance.Performance;
import cmg.services.performance.PerformanceImpl;
import cmg.services.usermgmt.RemoteLogin;
import cmg.services.usermgmt.RemoteLoginImpl;
import cmg.util.Scheduler;

import com.ericsson.cm.common.authorisation.license.LicenseHandler;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.ConnectionException;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.NodeConfiguration;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.model.Model;
import com.ericsson.cm.common.faultmanagement.notification.NotificationId;
import com.ericsson.cm.common.logging.LoggerFactory;
import com.ericsson.cm.common.logging.profiles.LoggerProfile;
import com.ericsson.cm.common.logging.profiles.ManagerLogFileProfile;
import com.ericsson.cm.common.util.PermissionException;

import java.net.InetAddress;
import java.net.URI;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ManagerImpl implements Manager {
    private Logger myLogger;
    RegistryImpl myRegistry;
    private NodeConfiguration config;
    private Model model;
    
    /**
     * Passing an empty set registers every service, so config is built by the blocks below before
     * notifyUpdate reads it; the registry is started only after the shutdown hook is in place.
     */
    public ManagerImpl() throws Exception {
    	this(new HashSet<Class<?>>());
		notifyUpdate();
    	Services.createPidFile(Services.getComponentName());
    	Services.notify(NotificationId.COMPONENT_RESTARTED, getName());
		setNodeCleanup();
		myRegistry.start();
    }
    
    protected ManagerImpl(Set<Class<?>> components) throws Exception {
    	if (components == null){
    		components = Collections.emptySet();
    	}
        myLogger = LoggerFactory.createLogger("module.Online Module");
        myRegistry = new RegistryImpl(myLogger);
        Services.setRegistry(myRegistry);
    	
    	//read host address; the login is bound in the registry on the manager port
    	String managerPort = String.valueOf(PortHandler.getManager());
    	String managerHost = InetAddress.getLocalHost().getHostAddress();
    	// Host and port are published as system properties before any service is created, and the
    	// login URI below is built from the same two values.
    	System.setProperty("cmg.manager.port", managerPort);
    	System.setProperty("cmg.manager.host", managerHost);
    	System.setProperty("manager.host", managerHost);
    	 
        VM vm = Services.getLocalVM();

        // An empty set means all services; this block also builds config and points logging at its
        // logger and manager-log profiles.
        if (components.contains(LicenseHandler.class) || components.isEmpty()) {
        	LicenseHandler licenseHandler = new LicenseHandlerImpl(myLogger);
            myRegistry.registerManager(LicenseHandler.class, licenseHandler, vm);
        	
            config = initConfiguration();
            LoggerFactory logFactory = LoggerFactory.getLoggerFactory();
        	logFactory.setLoggerProfile(config.<LoggerProfile>getProfile(LoggerProfile.class));
        	logFactory.setupManagerLogs(config.<ManagerLogFileProfile>getProfile(ManagerLogFileProfile.class));
        }
        if (components.contains(Manager.class) || components.isEmpty()) {
	        myRegistry.registerManager(Manager.class, this, vm);
	        
	        // Runs unless LicenseHandler was listed; with an empty set it runs too, replacing the
	        // configuration built above.
	        if (!components.contains(LicenseHandler.class)) {
	            config = initConfiguration();	        	
	        }
        }
        if (components.contains(Performance.class) || components.isEmpty()) {
        	// getSystemSettings returns config, so one of the two blocks above must have run first
        	// or this call fails on null.
        	GeneralManagerProfile profile = getSystemSettings().getProfile(GeneralManagerProfile.class);
            Performance performance = new PerformanceImpl(profile);
	        myRegistry.registerManager(Performance.class, performance, vm);
        }
        
        // Stays null unless the event-manager block runs, in which case UserManagerImpl receives
        // null.
        EventManagerImpl evtMgr = null;
        if (components.contains(EventManager.class) || components.isEmpty()) {
            evtMgr = new EventManagerImpl(config);
            myRegistry.register(evtMgr, vm, config);
        }
        
        if (components.contains(UserManager.class) || components.isEmpty()) {
        	UserManagerImpl usrMgr = new UserManagerImpl(evtMgr);
        	myRegistry.registerManager(UserManager.class, usrMgr, vm);
            String serviceName = "login"; 
            URI uri = new URI("//" + managerHost + ":" + managerPort + "/" + serviceName);
            RemoteLogin login = new RemoteLoginImpl(usrMgr, myLogger, uri);
    		myRegistry.registerManager(RemoteLogin.class, login, vm);     	
        }
        
        // if TraceManager has a valid
        // license register the TraceManager
        if ((components.contains(TraceManager.class) || components.isEmpty()) && TraceManagerImpl.isLicenseAvailable()){
        	TraceManagerImpl trcMgr = new TraceManagerImpl();
        	myRegistry.registerManager(TraceManager.class, trcMgr, Services.getLocalVM());
        }
		
    }

    /**
     * The caller's STOP COMPONENT permission is checked first. An immediate stop exits with code
     * 20 on the calling thread; otherwise a separate thread exits with code 10 so this call can
     * return first. Either exit runs the JVM shutdown hooks, including the one from
     * setNodeCleanup.
     */
    public void terminate(boolean immediatley) throws PermissionException {
        User.permissionForCallingUser("STOP COMPONENT");
        if (myLogger.isLoggable(Level.FINER)) myLogger.finer("Shutting down manager by request");
        Scheduler.removeAll();
    	if (myLogger.isLoggable(Level.FINER)) myLogger.finer("Terminating");
        if (immediatley)
            cleanupAndExit(20);
        new Thread("Terminate") {
            public void run() {
                cleanupAndExit(10);
            }
        }.start();
    }
    
    
    public String getName() {
        return Services.getComponentName();
    }

    
    public String getIdentifier() {
        return Services.getComponentName();
    }

    public NodeConfiguration getSystemSettings() {
        return config;
    }

    public void setSystemSettings(NodeConfiguration config) throws ConnectionException {
        this.config = config;
        try {
            // Failures other than ConnectionException are printed and not rethrown, so config
            // stays replaced even when saving failed.
            config.saveAndNotify();
        } catch (ConnectionException e) {
        	throw e;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    
    
    public Properties getRunTimeProperties() {
        // System.getProperties returns the live JVM properties, so the two memory figures are
        // written into them and stay there for later readers.
        Properties p = System.getProperties();
        Runtime runtime = Runtime.getRuntime();
        p.setProperty("cmg.runtime.memory.total", Long.toString(runtime.totalMemory()));
        p.setProperty("cmg.runtime.memory.free",  Long.toString(runtime.freeMemory()));
        return p;
    }


	public void notifyUpdate() {
		// Reads config, so it must already be set; the public constructor calls this only after
		// construction built it.
		LoggerFactory.saveLoggers(config.<LoggerProfile>getProfile(LoggerProfile.class));
		LoggerFactory.updateTreeString(null);
	}

	@Override
	public void generateNotification(Map<String, String> notificationTable) {
		// notifications are not handled by the manager
	}
	
    /**
     * Loads the model once; after a failed read model stays null and the next call tries again.
     * Synchronized so concurrent first calls do not read it twice.
     */
    synchronized public Model getModel() {
        if (model == null) {
            try {
                model = Model.read();
            } catch (Exception e) {
                myLogger.log(Level.SEVERE, "Could not load model from " + Services.getEtcPath() + " : " + e, e);
            }
        }
        return model;
    }
    
	/**
	 * Always re-reads; on failure the previous model is kept and returned.
	 */
	public Model updateModel() {
		try {
			model = Model.read();                
		} catch (Exception e) {
			myLogger.log(Level.SEVERE, "Could not load model from " + Services.getEtcPath() + " : " + e, e);
		}
		return model;
	}
	   
    
    
    
    /**
     * On failure the stack trace is printed and null is returned, which callers store as config.
     */
    private NodeConfiguration initConfiguration() {
        try {
			return new NodeConfiguration(getModel(),5,this);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

    /**
     * The hook runs cleanup at JVM exit, including exits triggered by terminate.
     */
    private void setNodeCleanup() {
		Runtime.getRuntime().addShutdownHook(
				new Thread("RegistryCleanupShutdownHook") {
					public void run() {
						myLogger.log(Level.SEVERE, "Executing RegistryCleanupShutdownHook.");
						cleanup();
					}
				});    	
    }
    
    /**
     * Drops scheduled tasks, deletes this component's pid file and calls notifyConnection on the
     * registry.
     */
    private void cleanup() {
    	if (myLogger.isLoggable(Level.FINER)) myLogger.finer("Shutting down manager by request");
    	Scheduler.removeAll();
		Services.removePidFile(Services.getComponentName());
		myRegistry.notifyConnection();
    	if (myLogger.isLoggable(Level.FINER)) myLogger.finer("Terminating");
    }
    
    private void cleanupAndExit(int exitCode) {
    	System.exit(exitCode);
    }

    /**
     * state and msg are ignored; the permission check and exit codes are those of
     * terminate(boolean).
     */
    public void terminate(boolean immediately, int state, String msg) throws PermissionException {
    	this.terminate(immediately);
    }

}
