/*
 * Exposes one configured port over HTTP or HTTPS through the shared Tomcat controller and answers
 * each request by passing the transaction's event to a per-port response engine. localInitialize
 * must run before activate, because activate reads config, tomcatPort, useHttps and
 * enableSSLProtocol, and the loggers that localInitialize sets. localInitialize registers the
 * session handler and servlet settings under tomcatPort. activate adds the connector, creates the
 * response engine and registers this activity with HttpFrontendServlet. deactivate removes the
 * connector and the servlet registration and clears tomcat and responseHandler, so localProcess
 * depends on a prior activate.
 */
package cmg.stdapp.http.server;

import cmg.protocols.http.TomcatController;
import cmg.runtime.congestion.controller.CongestionException;
import cmg.runtime.engine.activity.AbstractInitialActivity;
import cmg.runtime.engine.activity.ActivitySetupException;
import cmg.runtime.engine.processing.ProcessingResults;
import cmg.runtime.engine.processing.Request;
import cmg.runtime.engine.processing.SignatureMetaData;
import cmg.runtime.engine.transaction.MasterTransaction;
import cmg.runtime.engine.transaction.Transaction;
import cmg.services.config.MapInput;
import cmg.services.config.MapOutput;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.JobProfile;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.MapEvent;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.http.server.HttpConstants;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.http.server.profiles.HttpServerProfile;
import com.ericsson.cm.common.logging.SubComponent;

import java.util.Arrays;
import java.util.Collection;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * HttpServer
 * 
 */
public class HttpServer extends AbstractInitialActivity implements
        MapInput, MapOutput {
    
    private HttpServerProfile config; // does this really need to be global?

    /**
     * Obtained in localInitialize and fetched again in activate after deactivate has set it to
     * null.
     */
    private TomcatController tomcat;
    /**
     * Created lazily in activate and set back to null by deactivate.
     */
    private HttpResponseEngine responseHandler;

    /**
     * Port number used as the key for every per-port registry: timeout, session handler, servlet
     * settings and the servlet's server.
     */
    private Integer tomcatPort;
    private Logger sessionHandlingLogger, initializationAndCleanupLogger, messageProcessingLogger;
    private boolean useHttps;
    /**
     * Fallback used by activate when the profile leaves connectionTimeout unset.
     */
    private int connectionTimeout = 8;
    /**
     * Stays false unless HTTPS is on and the profile defines enableSSLProtocol.
     */
    private boolean enableSSLProtocol;
    
    public HttpServer() {
	super();
    }

    /**
     * Creates/initializes fields in the activity
     */
    protected void localInitialize() throws ActivitySetupException {
	sessionHandlingLogger = getLogger(SubComponent.SessionHandling);
	initializationAndCleanupLogger = getLogger(SubComponent.InitializationAndCleanup);
	messageProcessingLogger = getLogger(SubComponent.MessageProcessing);
	if(initializationAndCleanupLogger.isLoggable(Level.FINER)){
        initializationAndCleanupLogger.finer("Initialising HttpServer");
	}

    // The activity profile is cast to HttpServerProfile, so any other profile type fails here with
    // a ClassCastException.
    config = (HttpServerProfile) getProfile();
	JobProfile jobProfile = getSystem().getConfig().getProfile();
	
	tomcatPort = config.tomcatPort.getIntValue().intValue();
	// Stores the job's transaction timeout against this port.
	HttpConstants.setTimeOut(tomcatPort, jobProfile.transactionTimeout.getIntValue());

	//registering the session handler and servlet settings for this port
	HttpSessionHandler sHandler = new HttpSessionHandler(sessionHandlingLogger);
	// The container keeps its map in a static field, so this registration reaches every container
	// instance; an existing handler on the same port is replaced.
	HttpSessionHandlerContainer.getInstance().addSessionHandler(tomcatPort, sHandler);
	HttpFrontendServlet.setMyLogger(tomcatPort,messageProcessingLogger);
	HttpFrontendServlet.setSendHeader(tomcatPort, config.sendHttpHeader.getBooleanValue());
	HttpFrontendServlet.setDecoder(tomcatPort, config.myprotocol.getValueAsString());

    useHttps = config.https.getBooleanValue();

    //If SSLv3 protocol should be enabled, only read when https is used and the parameter is configured
    if(useHttps && config.enableSSLProtocol!=null){
        enableSSLProtocol = config.enableSSLProtocol.getBooleanValue();
    }

	//initialize tomcat server
	try {
	    tomcat = TomcatController.getInstance();
	} catch (Exception exception) {
	    initializationAndCleanupLogger.log(Level.SEVERE,"Failed to get instance of tomcat: " + exception, exception);
	    // Wrapping the failure as ActivitySetupException keeps the error inside the method's
	    // declared throws.
	    throw new ActivitySetupException("Failed to get instance of tomcat: " + exception);
	}
	
	if(initializationAndCleanupLogger.isLoggable(Level.FINER)){
      initializationAndCleanupLogger.finer("Initialisation completed for HTTP Server");
	}

    if(useHttps && initializationAndCleanupLogger.isLoggable(Level.INFO)){        
        initializationAndCleanupLogger.info(getName() +" - SSLv3 protocol is "+ (enableSSLProtocol ? "Enabled" : "Disabled"));
    }
	
    } //localInitialize()
    
    /**
     * Handler for cleanning/destroying activity
     */
    protected void localCleanup() {
    	if (initializationAndCleanupLogger.isLoggable(Level.FINER)) {
			initializationAndCleanupLogger.finer("Inside localCleanup() in HTTP Server");
		}
		if (tomcat != null) {
	    try {
			// Connectors are removed by activity name, the same name activate passes to
			// addConnector.
			tomcat.removeConnector(this.getName());
	    } catch (Exception exception) {
	    	initializationAndCleanupLogger.log(Level.SEVERE,"Failed to stop tomcat. Port might be taken." + exception, exception);
	    }
		}
		initializationAndCleanupLogger.finer("HttpServer cleaned up.");
    }
   
    /**
     * local handler of request processing
     */
    protected ProcessingResults localProcess(Transaction transaction) {
    	if(messageProcessingLogger.isLoggable(Level.FINER)){
    	    messageProcessingLogger.finer("Inside localProcess() in HTTP Server activity");
    	}
    	MapEvent currentEvent = transaction.getEvent();
	if (currentEvent != null) {
		// The result is compared by its enum name, so any outcome other than SUCCESS becomes
		// CRITICAL.
		if(responseHandler.processAnswer(currentEvent).name().equals("SUCCESS")){
			if(messageProcessingLogger.isLoggable(Level.FINER)){			
				messageProcessingLogger.finer("HTTP Server request processed successfully");
			}
			return ProcessingResults.SUCCESS;
		} else {
			if(messageProcessingLogger.isLoggable(Level.FINER)){
			    messageProcessingLogger.finer("Unable to process HTTP Server request");
			}
			return ProcessingResults.CRITICAL;		
		}
	} else {
		if(messageProcessingLogger.isLoggable(Level.FINER)){
		    messageProcessingLogger.finer("Map event is null in HTTP Server request");
		}
		// A transaction without an event cannot be answered and is reported as CRITICAL.
		return ProcessingResults.CRITICAL;
	}
    }

    /**
     * transaction failed handler
     */
    public void transactionFailed(Transaction transaction) {
//	Do nothing
    }

    /**
     * transaction finished
     */
    public void transactionFinished(Transaction transaction) {
//	Do nothing
    }

    /**
     * transaction timeout handler
     */
    public void transactionTimeout(Transaction transaction) {
//	Do nothing
    }

    public void activate() throws ActivitySetupException {
    	if(initializationAndCleanupLogger.isLoggable(Level.FINER)){
    	    initializationAndCleanupLogger.finer("Inside activate() in HTTP Server activity");
    	}
	// After deactivate, tomcat is null, so a reactivation gets the controller again here.
	if (tomcat == null) {
	    try {
		tomcat = TomcatController.getInstance();
	    } catch (Exception exception) {
	    	initializationAndCleanupLogger.log(Level.SEVERE,"Failed to get instance of tomcat: " + exception, exception);
	    	throw new ActivitySetupException("Failed to get instance of tomcat: " + exception);
	    }
	}
	try {
	    tomcat.startService(getName());
	    // The profile value, when present, replaces the current timeout; otherwise the value from
	    // a previous activation or the default of 8 is kept.
	    if(config.connectionTimeout != null){
	    	connectionTimeout = config.connectionTimeout.getIntValue();
	    }
	    if (useHttps) {
			if(initializationAndCleanupLogger.isLoggable(Level.FINER)){
			    initializationAndCleanupLogger.finer("Setting https information");
			}
			// HTTPS connectors also take the keystore file and password plus the SSL protocol flag
			// read in localInitialize.
			tomcat.addConnector(tomcatPort, config.httpsKeystoreFile.getAbsolutPath(),
					    config.httpsKeystorePassword.getValueAsString(),
					    this.getName(),
					    config.connectorMaxKeepAliveRequests.getIntValue(),
                    config.connectorMaxThreads.getIntValue(), connectionTimeout, enableSSLProtocol);
	    } else {
			tomcat.addConnector(tomcatPort, this.getName(),
					    config.connectorMaxKeepAliveRequests.getIntValue(),
                    config.connectorMaxThreads.getIntValue(), connectionTimeout);
	    }
	} catch (Exception exception) {
		initializationAndCleanupLogger.log(Level.SEVERE,"Failed to start tomcat http service: " + exception, exception);
		throw new ActivitySetupException("Failed to start tomcat http service: "+ exception);
	}
	
	// An existing engine is kept, so it is only built on the first activation or after deactivate
	// has cleared it.
	if (responseHandler == null) {
	    responseHandler = new HttpResponseEngine(tomcatPort, messageProcessingLogger);
	}
    // Registration comes last, so the servlet only sees this server after its connector and
    // response engine exist.
    HttpFrontendServlet.setServer(tomcatPort, this);
    }
 
    



    public void deactivate() {
    	// The logger is null-checked because deactivate may run on an activity whose
    	// localInitialize never completed.
    	if(initializationAndCleanupLogger!=null && initializationAndCleanupLogger.isLoggable(Level.FINER)){
    	    initializationAndCleanupLogger.finer("Inside deactivate() in HTTP Server");
    	}
    	try {
    	
    		if (tomcat != null) {
    	    
    	    tomcat.removeConnector(this.getName());
        }
        // Because these steps share the try block, an exception from removeConnector skips
        // removeServer and leaves tomcat and responseHandler set.
        HttpFrontendServlet.removeServer(tomcatPort);
    	tomcat = null;
    	responseHandler = null;
    } catch (Exception exception) {
        if(initializationAndCleanupLogger!=null ){
	    initializationAndCleanupLogger.log(Level.SEVERE,"Failed to stop tomcat. Port might be taken." + exception, exception);
        }
    }
    	if(initializationAndCleanupLogger!=null && initializationAndCleanupLogger.isLoggable(Level.FINER)){
    	    initializationAndCleanupLogger.finer("HttpServer is de-activated.");
    	}
    }

    /**
     * Logs and delegates the transaction creation to the parent activity.
     */
    public MasterTransaction createTransaction(Request request) throws CongestionException {
    	if(messageProcessingLogger.isLoggable(Level.FINER)){
    		messageProcessingLogger.finer("Inside createTransaction() in HTTP Server activity");
    	}
    	return super.createTransaction(request);
    }

    @Override
    public Collection<SignatureMetaData> listSupportedSignatures() {
        // Only the HTTP request-state signature is reported as supported.
        return Arrays.asList(HTTPRequestInfo.REQ_SIGNATURE_REQUEST_STATE);
    }

}
