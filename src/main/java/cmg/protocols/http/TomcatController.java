package cmg.protocols.http;

import com.ericsson.cm.common.logging.LoggerFactory;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/*************************************************************************************
 *
 * TomcatController singleton class. Controls the embedded Tomcat server:
 * starting it, adding and removing connectors, and deploying WARs.
 *
 ************************************************************************************/
public class TomcatController {

    /*********************************************************************************
     *
     * Enum that represents the result of a WAR deployment attempt.
     * 
     ********************************************************************************/
    public enum DeploymentResult {
        SUCCESS, FAILURE_DUPLICATE_CONTEXT, FAILURE_OTHER
    };

    private static EmbeddedTomcat theTomcat = null;
    private static Logger myLogger;
    private static final String namespace = "module.Communication.HTTP";
    private static TomcatController theController = null;  
 
    private static final Map<String, String> myDeployedContexts = new HashMap<String, String>();

    /*************************************************************************
     *
     * Constructor
     * Instantiates the embedded Tomcat server.
     * 
     * @throws TomcatControllerException If the EmbeddedTomcat server could not be instantiated. 
     * 
     ************************************************************************/
    private TomcatController() throws TomcatControllerException {
        try {
        	theTomcat = EmbeddedTomcat.getInstance();
        	myLogger = LoggerFactory.createLogger(namespace);
        } catch (Exception e) {
            throw new TomcatControllerException("Unble to instantiate the embedded Tomcat server", e);
        }
    }

    /*************************************************************************
     * 
     * Gets the singleton TomcatController instance.
     * 
     * @return An instance of the TomcatController.
     * @throws TomcatControllerException If the EmbeddedTomcat server could not be instantiated. 
     * 
     ************************************************************************/
    public static synchronized TomcatController getInstance() throws TomcatControllerException {
        if (theController == null) theController = new TomcatController();
        return theController;
    }

    /*************************************************************************
     * 
     * Attempts so start the EmbeddedTomcat server. If the tomcat server has already been started,
     * calls are ignored and success is returned.
     * 
     * @return True if the EmbeddedTomcat server was successfully started or was already started.
     * 
     ************************************************************************/
    public synchronized boolean startTomcat() {
        if (!theTomcat.isRunning()) {
        	try {
        		theTomcat.startTomcat();
        	} catch (Exception e) {
        		myLogger.log(Level.SEVERE, "Exception while starting EmbeddedTomcat", e);
        		return(false);
        	}
        }
        return(true);
    }

    /*************************************************************************
     * 
     * Adds an HTTP connector to the embedded Tomcat server.
     * 
     * @param port The port to use for the connector.
     * @param activityName The activity that starts the HTTP connector.
     * @throws TomcatControllerException If the HTTP connector could not be added.
     * 
     ************************************************************************/
    public void addConnector(int port, String activityName, int connectorMaxKeepAliveRequests, int connectorMaxThreads, 
    							int connectionTimeout) throws TomcatControllerException {
        try {
        	if (!theTomcat.isRunning()) {
        		throw(new TomcatControllerException("Failed to add connector, EmbeddedTomcat not started, port = " + port + " : activityName = " + activityName));
        	} else {
        		theTomcat.addConnector(activityName, port, connectorMaxKeepAliveRequests, connectorMaxThreads, connectionTimeout);
        	}
        } catch (Exception startFailed) {
            throw new TomcatControllerException("Failed to add connector, port = " + port + " : activityName = " + activityName, startFailed);
        }
    }

    /*************************************************************************
     * 
     * Adds an HTTPS connector to the embedded Tomcat server.
     * 
     * @param port The port to use for the connector.
     * @param keyStoreFile The path to the keystore file that holds the certificate.
     * @param keyStorePassword The password to the certificate in the keystore file.
     * @param activityName The activity that starts the HTTPS connector.
     * @throws TomcatControllerException If the HTTPS connector could not be added.
     * 
     ************************************************************************/
    public void addConnector(int port, String keyStoreFile, String keyStorePassword, String activityName, int connectorMaxKeepAliveRequests, 
    							int connectorMaxThreads, int connectionTimeout, boolean enableSSLv3Protocol) throws TomcatControllerException {
        if (keyStoreFile.length() < 1) {
            throw(new TomcatControllerException("Web Services: No certificate specified. Create certificate and add path to configuration. Start aborted."));
        } else if (!doesFileExist(keyStoreFile)) {
        	throw(new TomcatControllerException("HTTPS certificate file does not exist in path " + keyStoreFile + ". Start aborted."));
        } else if (keyStorePassword.length() < 1) {
            throw(new TomcatControllerException("Web Services: No password specified for HTTPS certificate. Start aborted."));
        }
        
        try {
        	if (!theTomcat.isRunning()) {
        		throw(new TomcatControllerException("Failed to add secure connector, EmbeddedTomcat not started, port = " + port + " : activityName = " + activityName));
        	} else {
        		theTomcat.addConnector(activityName, port, keyStoreFile, keyStorePassword, connectorMaxKeepAliveRequests, connectorMaxThreads,
        				connectionTimeout, enableSSLv3Protocol);
        	}
        } catch (Exception startFailed) {
            throw new TomcatControllerException("Failed to start tomcat server", startFailed);
        }
    }

    /*************************************************************************
     * 
     * Removes a connector that was started by the given activity. If a connector 
     * with the given name exists, it is removed and success is returned. If no such
     * connector exists, no action is undertaken and success is returned.
     * 
     * @param activity The activity whose connector is removed.
     * @return True if no error occurred.
     * 
     ************************************************************************/
    public boolean removeConnector(String activity) {
    	boolean success = true;
        try {
			theTomcat.stopService(activity);
		} catch (Exception e) {
			myLogger.log(Level.WARNING, "Exception while removing connector for " + activity, e);
			success = false;
		}
        return(success);
    }

    /*****************************************************************************
     *
     * Deploys WAR. If deployment is attempted for a previously deployed WAR or with a duplicate 
     * context path, the attempt fails. Otherwise success is returned. The activity name should
     * match the name used to start the activity that starts the deployed WAR.
     * 
     * @return The result of the deployment.
     * 
     ****************************************************************************/
    public DeploymentResult deployWar(String contextPath, String absolutePath, String activityName) {
        DeploymentResult result = DeploymentResult.SUCCESS;
        if (myDeployedContexts.containsKey(contextPath)) {
        	myLogger.log(Level.WARNING, "Unable to deploy WAR, duplicate context \"" + contextPath +"\" not permitted.");
            result = DeploymentResult.FAILURE_DUPLICATE_CONTEXT;
        } else {
        	myDeployedContexts.put(contextPath, activityName);
        	try {
        		if (!theTomcat.isRunning()) {
        			throw(new TomcatControllerException("Failed to deploy WAR, EmbeddedTomcat not started, contextPath = " + contextPath + " : absolutePath = " + absolutePath));
        		} else {
        			theTomcat.registerWAR(contextPath, absolutePath);
        		}
        	} catch (Exception e) {
        		myLogger.log(Level.WARNING, "Exception while deploying WAR, contextPath = " + contextPath + " : absolutePath = " + absolutePath, e);
        		myDeployedContexts.remove(contextPath);
        		result = DeploymentResult.FAILURE_OTHER;
        	}
        }
        return(result);
    }

    /*****************************************************************************
     *
     * Undeploys WAR. If undeployment is attempted for a WAR with a context that was
     * deployed by another activity it is ignored and success is returned. Likewise if 
     * attempted for a WAR with a context that is not deployed, it is ignored and success
     * is returned. The activity name should match the name used to start the activity 
     * that initially deployed the WAR.
     * 
     * @return Success or failure.
     * 
     ****************************************************************************/
    public boolean undeployWar(String contextPath, String activityName) {
        boolean success = true;
        if (!myDeployedContexts.containsKey(contextPath) || !myDeployedContexts.get(contextPath).equals(activityName)) {
        	// Throw out duplicates or removal of unused context
        	myLogger.log(Level.FINEST, "Successfully undeployed duplicate WAR with context \"" + contextPath +"\".");
        } else {
        	myDeployedContexts.remove(contextPath);
        	try {
        		if (theTomcat.isRunning()) {
        			theTomcat.unregisterWAR(contextPath);
        		} else {
        			myLogger.log(Level.WARNING, "Failed to undeploy WAR, EmbeddedTomcat not started, contextPath = " + contextPath);
        		}
        	} catch (Exception e) {
        		myLogger.log(Level.WARNING, "Exception while undeploying WAR, contextPath = " + contextPath, e);
        		success = false;
        	}
        }
        return(success);
    }
    
    /****************************************************************************
     * 
     * Checks if a file with a supplied path exists
     * 
     * @param fullPath The path of the file
     * @return True if the file exists
     * 
     ***************************************************************************/
    private boolean doesFileExist(String fullPath) {
    	File temp = new File(fullPath);
    	if (!temp.exists()) {
    		return false;
    	} else {
    		return true;
    	}
    }

	public void startService(String activityName) throws Exception {
		theTomcat.startService(activityName);
	}
}
