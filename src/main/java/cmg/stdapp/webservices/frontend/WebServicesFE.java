/*
 * Runs a web service front end as an initial activity. At initialization it reads its profiles and
 * compares hashes stored in the packaged war with fresh ones to decide whether to rebuild the war,
 * regenerates it if needed, and starts the embedded Tomcat from TomcatController.getInstance.
 * Activation registers the front end under its service id, adds a Tomcat connector and deploys the
 * war, and deactivation undoes these steps. Each call to processWebServiceRequest becomes a held
 * master transaction whose event carries WS_requestID. The pending request is later taken back by
 * that id in localProcess, transactionFailed or transactionTimeout, given a state, and used to
 * resume the master transaction.
 */
package cmg.stdapp.webservices.frontend;

import cmg.protocols.http.TomcatController;
import cmg.protocols.http.TomcatControllerException;
import cmg.runtime.congestion.controller.CongestionException;
import cmg.runtime.engine.activity.AbstractInitialActivity;
import cmg.runtime.engine.activity.ActivitySetupException;
import cmg.runtime.engine.processing.ProcessingResults;
import cmg.runtime.engine.processing.Response;
import cmg.runtime.engine.processing.ResponseHolder;
import cmg.runtime.engine.processing.ServiceInitiator;
import cmg.runtime.engine.processing.SignatureMetaData;
import cmg.runtime.engine.transaction.MasterTransaction;
import cmg.runtime.engine.transaction.Transaction;
import cmg.services.Services;
import cmg.services.config.MapInput;
import cmg.services.config.MapOutput;
import cmg.services.events.WSConsoleOutput;
import cmg.stdapp.webservices.common.generate.WSAntWrapper;
import cmg.stdapp.webservices.common.generate.WSFileStructureHelper;
import cmg.stdapp.webservices.common.generate.WSGeneratorListener;
import cmg.stdapp.webservices.common.generate.WSJavaCodeValidator;
import cmg.stdapp.webservices.frontend.external.WebServiceExecutor;
import cmg.stdapp.webservices.frontend.mapper.WebServiceFEMapper;
import cmg.stdapp.webservices.frontend.request.WebServiceRequest;
import cmg.stdapp.webservices.frontend.request.WebServiceRequestHandler;
import cmg.stdapp.webservices.frontend.util.WebserviceVerifier;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.MapEvent;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.webservices.common.exceptions.FileCreationException;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.webservices.common.exceptions.WSGeneratorException;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.webservices.common.exceptions.WebserviceValidationException;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.webservices.frontend.profile.WebServicesFEGeneralProfile;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.webservices.frontend.profile.WebServicesFETreeProfile;
import com.ericsson.cm.common.logging.SubComponent;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.bind.JAXBException;

import org.xml.sax.SAXException;

/**
 * Webservice front end. Handles incoming requests, dispatches them as transactions
 * and returns the response to the caller of the webservice.
 */
public class WebServicesFE extends AbstractInitialActivity implements WebServiceExecutor,
				MapInput, MapOutput, ServiceInitiator {

	/**
	 * Keeps requests between processWebServiceRequest and the callback that completes them, looked
	 * up by the WS_requestID value; created in localInitialize, so no request can be handled
	 * before it.
	 */
	private WebServiceRequestHandler myRequestHandler;
	/**
	 * Obtained in localInitialize and used by activate and deactivate for the connector and the
	 * war, each keyed by getName().
	 */
	private TomcatController tomcatController;
	private int port;
	/**
	 * Built from the cmg.path.compiled system property, the file separator and the application
	 * name plus ".war". With /opt/c and Orders on Unix this gives /opt/c/Orders.war. The rebuild
	 * check, generation and deployment all use this path.
	 */
	private String warLocation;
	private String deployContext;
	/**
	 * The application name; it is also the key under which activate registers this front end in
	 * WebServiceFEMapper and the name used when generating the war.
	 */
	private String serviceId;
	private int connectorMaxKeepAliveRequests;
	private int connectorMaxThreads;
	/**
	 * Default of 8, kept when the profile has no connectionTimeout entry.
	 */
	private int connectionTimeout = 8;
	/**
	 * When false, the keystore, password and SSL flag are never read, and activate adds the plain
	 * connector.
	 */
	private boolean https;
	/**
	 * Stays false unless https is on and the profile carries the enableSSLProtocol entry.
	 */
	private boolean enableSSLProtocol;
	private String httpsCertLocation;
	private String httpsPassword;
	private Logger messageProcessingLogger;
	private Logger initializationAndCleanupLogger;

	/**
	 * Indicates that a web service should be rebuilt
	 */
	private enum RebuildReason {
		/**
		 * Both stored hashes matched the current ones, so the existing war is reused.
		 */
		NONE,
		/**
		 * The war exists, but verifyVerificationFilesInWar reported that its validation files are
		 * not there.
		 */
		VALIDATION_FILES_MISSING,
		/**
		 * The hash of the current tree text differs from the one stored with the codevalidation
		 * file in the war.
		 */
		CODE_UPDATED,
		/**
		 * The code hash matches, but a freshly computed hash of the war differs from the stored
		 * warvalidation value.
		 */
		WAR_MODIFIED,
		/**
		 * Checked first, so the other checks never open a file that does not exist.
		 */
		WAR_MISSING
	}

	/**
	 * When a response has been received the pending request is marked as finished and the held
	 * transaction is resumed with it.
	 */
	protected ProcessingResults localProcess(Transaction transaction) {

		// processWebServiceRequest put this id on the event; removing the request here takes it
		// out of the pending set before it is completed.
		Long requestID = (Long) transaction.getEvent().getParameter("WS_requestID");
		WebServiceRequest request = myRequestHandler.removePendingRequest(requestID);
		// the event holds a copy of the request's parameters: the workflow's answer goes back
		request.getMyParameters().putAll(transaction.getEvent());
		request.setState(WebServiceRequest.RequestState.FINISHED);
		Response<WebServiceRequest> response = new ResponseHolder<WebServiceRequest>(request);
		MasterTransaction masterTransaction = transaction.getMaster();
		// Resumes the master transaction that beginAndHold held, handing it the finished request.
		masterTransaction.resumeAfterProcessing(response);
		return ProcessingResults.SUCCESS;
	}

	/**
	 * Clean up
	 */
	protected void localCleanup() {
	}

	/**
	 * Initialize the application
	 */
	protected void localInitialize() throws ActivitySetupException {

		messageProcessingLogger = getLogger(SubComponent.MessageProcessing);
		initializationAndCleanupLogger = getLogger(SubComponent.InitializationAndCleanup);

		WebServicesFEGeneralProfile theGeneralProfile = (WebServicesFEGeneralProfile) getProfile();
		WebServicesFETreeProfile theTreePanelProfile = getSystem().getProfile(WebServicesFETreeProfile.class);
		WebserviceVerifier verifier = new WebserviceVerifier();

		// The next lines copy profile values into fields so that activate can use them after
		// initialization.
		port = theGeneralProfile.listenPort.getIntValue();

		deployContext = theGeneralProfile.deployContext.getValueAsString();
		warLocation = System.getProperty("cmg.path.compiled") + File.separator
						+ theGeneralProfile.applicationName.getValueAsString() + ".war";
		serviceId = theGeneralProfile.applicationName.getValueAsString();
		connectorMaxKeepAliveRequests = theGeneralProfile.connectorMaxKeepAliveRequests.getIntValue();
		connectorMaxThreads = theGeneralProfile.connectorMaxThreads.getIntValue();
		if(theGeneralProfile.connectionTimeout != null){
			connectionTimeout = theGeneralProfile.connectionTimeout.getIntValue();
		}

		https = theGeneralProfile.https.getBooleanValue();

		// The keystore file and password are only read for HTTPS connectors.
		if (https) {
			if (theGeneralProfile.enableSSLProtocol != null) {
				enableSSLProtocol = theGeneralProfile.enableSSLProtocol.getBooleanValue();
			}
			httpsCertLocation = theGeneralProfile.httpsKeystoreFile.getAbsolutPath();
			httpsPassword = theGeneralProfile.httpsKeystorePassword.getValueAsString();
			if(initializationAndCleanupLogger.isLoggable(Level.INFO)){
				initializationAndCleanupLogger.info(getName() + " - SSLv3 protocol is " +(enableSSLProtocol?"Enabled" : "Disabled"));
			}
		}

		// This fingerprint of the service's code is compared with the value stored in the war.
		// When the war is rebuilt, it is stored in the new war as codevalidation.
		String codeValidationHash = verifier.calculateHashAsHexForString(theTreePanelProfile.tree.getValueAsText());

		/*
		 * Established if we have to regenerate the War file, either code was modified or the verification files are missing
		 */
		RebuildReason rebuildReason = RebuildReason.NONE;

		// The first failing check decides the reason, in this order: missing war, missing
		// validation files, changed code, modified war. A war whose code changed and whose
		// contents were also altered is therefore reported as CODE_UPDATED.
		if (!(new File(warLocation).exists())) {
			rebuildReason = RebuildReason.WAR_MISSING;
		} else {
			File warFile = new File(warLocation);
			try {
				if (!verifier.verifyVerificationFilesInWar(warFile)) {
					rebuildReason = RebuildReason.VALIDATION_FILES_MISSING;
				} else {

					if (!codeValidationHash.equals(verifier.getCommentForFileInWar(warFile, "codevalidation"))) {

						rebuildReason = RebuildReason.CODE_UPDATED;

					} else if (!verifier.calculateValidationHashForWar(warFile).equals(
									verifier.getCommentForFileInWar(warFile, "warvalidation"))) {

						rebuildReason = RebuildReason.WAR_MODIFIED;
					}
				}

			} catch (IOException e) {
				// A war that cannot be read aborts setup rather than triggering a rebuild.
				throw new ActivitySetupException("Unable to read war file");
			} catch (WebserviceValidationException e) {
				throw new ActivitySetupException("Exception validating Web service", e);
			}
			warFile = null;
		}

		// Every reason other than NONE leads to the same regeneration; the reasons only differ in
		// what is logged, and WAR_MODIFIED is logged at warning level.
		if (rebuildReason != RebuildReason.NONE) {

			if (rebuildReason == RebuildReason.WAR_MISSING) {
				if(initializationAndCleanupLogger.isLoggable(Level.FINER)){
					initializationAndCleanupLogger.finer("War files was missing and will compiled");
				}
			} else if (rebuildReason == RebuildReason.CODE_UPDATED) {
				if(initializationAndCleanupLogger.isLoggable(Level.FINER)){
					initializationAndCleanupLogger.finer("Code was updated, Web service will be recompiled");
				}
			} else if (rebuildReason == RebuildReason.VALIDATION_FILES_MISSING) {
				if(initializationAndCleanupLogger.isLoggable(Level.FINER)){
					initializationAndCleanupLogger.finer("Validation files were missing, Web service will be recompiled");
				}
			} else if (rebuildReason == RebuildReason.WAR_MODIFIED) {
				if(initializationAndCleanupLogger.isLoggable(Level.WARNING)){
					initializationAndCleanupLogger.warning("The war file had been modified, Web service will be recompiled");
				}
			} 
			
			generateWebService(theGeneralProfile, theTreePanelProfile, verifier, codeValidationHash);

		}

		// Created only after any regeneration has succeeded, since a failed generation throws out
		// of this method first.
		myRequestHandler = new WebServiceRequestHandler(messageProcessingLogger);

		try {
			tomcatController = TomcatController.getInstance();
			// A false return from startTomcat is treated as a setup failure, just like the
			// controller exception.
			if (!tomcatController.startTomcat()) {
				throw new ActivitySetupException("Failed to start embedded Tomcat server");
			}
		} catch (TomcatControllerException e) {
			throw new ActivitySetupException("Failed to initiate TomcatController", e);
		}

	}

	/**
	 * Generates a Web service. The equivalent of the Java class original format is validated, compiled, zipped up in a war and the war is
	 * verified as valid.
	 * 
	 * @param theGeneralProfile
	 * @param theTreePanelProfile
	 * @param verifier
	 * @param codeValidationHash
	 * @throws ActivitySetupException
	 */
	private void generateWebService(WebServicesFEGeneralProfile theGeneralProfile, WebServicesFETreeProfile theTreePanelProfile,
					WebserviceVerifier verifier, String codeValidationHash) throws ActivitySetupException {

		// This directory is also where the two validation files are written and what the cleanup
		// step is given.
		String workingDirectory = WSFileStructureHelper.getGeneratedFolderName();

		try {

			/*
			 * Final validation of the code prior to compilation.
			 */

			String validationResult;
			try {
				// A non-null result is treated as a list of unsupported operations, and null lets
				// generation go on.
				validationResult = WSJavaCodeValidator.validate(theTreePanelProfile.tree.getValueAsText());
			} catch (UnsupportedEncodingException e) {
				throw new ActivitySetupException("Exception generating Web Service during activity startup", e);
			} catch (JAXBException e) {
				throw new ActivitySetupException("Exception generating Web Service during activity startup", e);
			} catch (SAXException e) {
				throw new ActivitySetupException("Exception generating Web Service during activity startup", e);
			}

			if (validationResult != null) {
				// The problem is reported to the console of the tree profile's system at level 2,
				// then "Operation failed" is sent, and setup is aborted so the front end does not
				// start.
				Services.raise(new WSConsoleOutput(
								"One or more classes uses unsupported java operations or classes. This frontend will not start until this has been corrected.\n"
												+ validationResult, 2, theTreePanelProfile.getSystem().getUniqueId()));
				Services.raise(new WSConsoleOutput("Operation failed", theTreePanelProfile.getSystem().getUniqueId()));
				throw new ActivitySetupException("One or more classes used unsupported java operations or classes.\n" + validationResult);
			}

			// Writes the service from the tree text and returns the directory that the compile,
			// war and cleanup steps work on.
			String directoryGenerated = WSFileStructureHelper.createFileStructureFromXml(theTreePanelProfile.tree.getValueAsText(), serviceId,
							workingDirectory);
			/*
			 * Compile the generated code
			 */
			WSAntWrapper.compileWebService(theTreePanelProfile.getSystem().getUniqueId(), directoryGenerated, new WSGeneratorListener(
							theTreePanelProfile.getSystem().getUniqueId(), directoryGenerated));

			/*
			 * Package the compiled code into a war file
			 */
			WSAntWrapper.createWarFile(serviceId, theTreePanelProfile.getSystem().getUniqueId(), directoryGenerated, new WSGeneratorListener(
							theTreePanelProfile.getSystem().getUniqueId(), directoryGenerated));
			/*
			 * Add the validation files to the war file
			 */
			File theFile = new File(warLocation);
			// Computed after packaging and before the validation files are added. At the next
			// start, localInitialize compares this stored value with a freshly computed hash of
			// the war.
			String warValidationHash = verifier.calculateValidationHashForWar(theFile);
			File warValidationFile = verifier.createValidationFile(workingDirectory + File.separator + "warvalidation",
							warValidationHash);
			File codeValidationFile = verifier.createValidationFile(workingDirectory + File.separator + "codevalidation",
							codeValidationHash);
			// The second array gives, in the same order, the text stored with each file;
			// getCommentForFileInWar reads it back during the rebuild check.
			verifier.addFilesToExistingJarFile(theFile, new File[] { warValidationFile, codeValidationFile }, new String[] { warValidationHash,
							codeValidationHash });
			
			// By this point the war is complete, so a failed cleanup is only logged as a warning.
			try {
				WSAntWrapper.cleanTemporaryFiles(theTreePanelProfile.getSystem().getUniqueId(), directoryGenerated, workingDirectory, new WSGeneratorListener(
						theTreePanelProfile.getSystem().getUniqueId(), directoryGenerated));
			} catch (Throwable t) {
				//Ignore if this fails
				initializationAndCleanupLogger.log(Level.WARNING, t.getMessage());
			}

		} catch (UnsupportedEncodingException e) {
			// Each checked failure is wrapped, so localInitialize only ever propagates
			// ActivitySetupException.
			throw new ActivitySetupException(e);
		} catch (JAXBException e) {
			throw new ActivitySetupException(e);
		} catch (SAXException e) {
			throw new ActivitySetupException(e);
		} catch (IOException e) {
			throw new ActivitySetupException(e);
		} catch (FileCreationException e) {
			throw new ActivitySetupException(e);
		} catch (WebserviceValidationException e) {
			throw new ActivitySetupException(e);
		} catch (WSGeneratorException e) {
			throw new ActivitySetupException(e);
		}
	}

	/**
	 * Called when transaction has failed.
	 */
	public void transactionFailed(Transaction transaction) {
		// Same lookup as localProcess, but the request gets no answer parameters and is marked
		// FAILED before the held transaction is resumed.
		Long requestID = (Long) transaction.getEvent().getParameter("WS_requestID");
		WebServiceRequest request = myRequestHandler.removePendingRequest(requestID);
		request.setState(WebServiceRequest.RequestState.FAILED);
		transaction.getMaster().resumeAfterProcessing(new ResponseHolder<WebServiceRequest>(request));
	}

	/**
	 * Called when transaction has finished.
	 */
	public void transactionFinished(Transaction transaction) {
		// Should already have been handled when the response was received from
		// the other Activity in resumeAfterProcessing.
	}

	/**
	 * Called when transaction times out.
	 */

	public void transactionTimeout(Transaction transaction) {
		// As with a failure, but the request is marked TIMEDOUT so the caller can tell the two
		// apart.
		Long requestID = (Long) transaction.getEvent().getParameter("WS_requestID");
		WebServiceRequest request = myRequestHandler.removePendingRequest(requestID);
		request.setState(WebServiceRequest.RequestState.TIMEDOUT);
		transaction.getMaster().resumeAfterProcessing(new ResponseHolder<WebServiceRequest>(request));
	}

	@Override
	public void activate() throws ActivitySetupException {

		// A second front end with the same application name is rejected before any connector is
		// added or war deployed.
		if (null != WebServiceFEMapper.getFrontEnd(serviceId)) {
			throw new ActivitySetupException("A Web service was already registered with the name " + serviceId);
		}
		WebServiceFEMapper.addFrontEnd(serviceId, this);

		try {

			// The HTTPS variant also takes the keystore and the SSL flag. Both variants register
			// the connector under getName(), which deactivate uses to remove it.
			if (https) {
				tomcatController.addConnector(port, httpsCertLocation, httpsPassword, getName(), connectorMaxKeepAliveRequests, connectorMaxThreads,
								connectionTimeout, enableSSLProtocol);
			} else {
				tomcatController.addConnector(port, getName(), connectorMaxKeepAliveRequests, connectorMaxThreads, connectionTimeout);
			}
		} catch (TomcatControllerException e) {
			throw new ActivitySetupException("Failed to add connector to Tomcat server", e);
		}

		// Only the two listed failure results throw; any other result falls to the default branch
		// and activation succeeds.
		switch (tomcatController.deployWar(deployContext, warLocation, getName())) {

			case FAILURE_DUPLICATE_CONTEXT:
				throw new ActivitySetupException("Failed to deploy web service on Tomcat server, another web service with the same context name is already deployed.");

			case FAILURE_OTHER:
				throw new ActivitySetupException("Failed to deploy web service on Tomcat server");

			default:
		}
	}

	@Override
	public void deactivate() {

		// Reverses activate: unregisters the service id, undeploys the war and removes the
		// connector.
		WebServiceFEMapper.removeFrontEnd(serviceId);
		tomcatController.undeployWar(deployContext, getName());
		tomcatController.removeConnector(getName());
	}

	public WebServiceRequest processWebServiceRequest(HashMap<String, Object> requestParameters) {

		MapEvent receivedEvent;
		// The request wraps the caller's parameters and this front end; its state tells the caller
		// how processing ended.
		WebServiceRequest request = new WebServiceRequest(requestParameters, this, getShortName());

		try {
			MasterTransaction masTransaction = super.createTransaction(request);

			// The master transaction's id becomes the request id, which the callbacks use to find
			// the pending request.
			request.setMyRequestID(masTransaction.getId());

			receivedEvent = getEventFactory().createEvent();
			// The event shares the request's parameter container, and localProcess later copies
			// the event's parameters back into it.
			receivedEvent.setParameterContainer(request.getMyParameters());
			receivedEvent.addParameter("WS_requestID", request.getRequestID());

			// Registered before beginAndHold so the request is already pending if a callback for
			// its transaction runs.
			myRequestHandler.addPendingRequest(request);
			masTransaction.beginAndHold(receivedEvent);

		} catch (CongestionException e) {
			// A congested request is not started as a transaction; it is returned in the
			// CONGESTION state.
			messageProcessingLogger.log(Level.SEVERE, "Message discarded due to congestion." + "Reason:" + e.getMessage(), e);
			receivedEvent = getEventFactory().createEvent();
			receivedEvent.setParameterContainer(request.getMyParameters());
			receivedEvent.addParameter("WS_requestID", request.getRequestID());
			request.setState(WebServiceRequest.RequestState.CONGESTION);

		} catch (Exception e) {
			// Any other failure during setup returns the request in the FAILED state instead of
			// throwing to the caller.
			messageProcessingLogger.log(Level.SEVERE, "Message discarded due to exception in processing:" + e.getMessage(), e);
			receivedEvent = getEventFactory().createEvent();
			receivedEvent.setParameterContainer(request.getMyParameters());
			receivedEvent.addParameter("WS_requestID", request.getRequestID());
			request.setState(WebServiceRequest.RequestState.FAILED);
		}
		// Returned at once in every path; its state tells the caller whether processing was
		// started, refused for congestion or failed.
		return request;

	}

	public String getIdentifier() {
		return "Web Services F-E";
	}

	/**
	 * Log a message
	 * 
	 * @param level
	 * @param message
	 */
	public void logMessage(final Level level, final String message) {
		// Messages go to the message processing logger and are dropped when its level excludes
		// them.
		if (messageProcessingLogger.isLoggable(level)) {
			messageProcessingLogger.log(level, message);
		}
	}

	@Override
	public Collection<SignatureMetaData> listSupportedSignatures() {

		// This front end advertises exactly one signature, the web services request signature.
		return Arrays.asList(new SignatureMetaData[] { WebServiceRequest.REQ_SIGNATURE_WEBSERVICES });
	}

}
