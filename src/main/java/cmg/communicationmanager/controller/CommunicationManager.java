/*
 * Connects this online server to its manager over HTTP. Registration probes the manager URLs,
 * takes the first one that accepts a connection, starts a sender thread that drains an outgoing
 * queue, and posts a REGISTER message until a REGISTER_SUCCESS reply arrives. After success, a
 * polling thread keeps posting POLL events, and replies from both threads go to
 * ManagerRequestHandler. The threads coordinate through shared flags: isOnline gates the sender
 * loop and sendMessage, serverSuccessfullyRegistered gates sendMessage, and serverManagerConnected
 * tracks live health. Every outgoing message passes through send, which stamps identity and
 * session, marshals and posts; terminateConnection stops polling, unregisters and clears the
 * flags.
 */
package cmg.communicationmanager.controller;

import cmg.communicationmanager.interfaces.CommunicationManagerInterface;
import cmg.communicationmanager.javabeans.ManagerInfo;
import cmg.services.AlarmManager;
import cmg.services.ConfigurableNodeImpl;
import cmg.services.JobStopEventHandle;
import cmg.services.Services;
import cmg.services.counter.GranularCounterHandler;
import cmg.services.events.JobStopEvent;

import com.ericsson.cm.common.Version;
import com.ericsson.cm.common.audit.DeployedNodeInformation;
import com.ericsson.cm.common.communicationmanager.exception.CommunicationManagerException;
import com.ericsson.cm.common.communicationmanager.util.ContentManager;
import com.ericsson.cm.common.communicationmanager.util.ContentType;
import com.ericsson.cm.common.communicationmanager.util.ContentsContractType;
import com.ericsson.cm.common.configurationmanagement.javabeans.online.Configuration;
import com.ericsson.cm.common.constant.MMErrorCode;
import com.ericsson.cm.common.exception.MMException;
import com.ericsson.cm.common.faultmanagement.notification.NotificationId;
import com.ericsson.cm.common.messagingframework.javabeans.Endpoint;
import com.ericsson.cm.common.messagingframework.javabeans.MM_Message;
import com.ericsson.cm.common.messagingframework.javabeans.Message;
import com.ericsson.cm.common.messagingframework.javabeans.MessageContainer;
import com.ericsson.cm.common.messagingframework.javabeans.MessageFactory;
import com.ericsson.cm.common.messagingframework.javabeans.Methods;
import com.ericsson.cm.common.reporting.ReportDetails;
import com.ericsson.cm.common.reporting.ReportingNames;
import com.ericsson.cm.common.servermanagement.ServerState;
import com.ericsson.cm.common.servermanagement.ServerToManagerData;
import com.ericsson.cm.common.servermanagement.ServerType;
import com.ericsson.cm.common.servermanagement.commands.RegisterResponseCommandBody;
import com.ericsson.cm.common.servermanagement.event.IServerEvent;
import com.ericsson.cm.common.servermanagement.event.ServerProvisionedConfigEvent;
import com.ericsson.cm.common.servermanagement.event.ServerStatusEvent;
import com.ericsson.cm.common.servermanagement.event.ServerToManagerEvent;
import com.ericsson.cm.common.sessionmanagement.javabeans.ClientInfo;
import com.ericsson.cm.common.sessionmanagement.javabeans.CommonMessages;
import com.ericsson.cm.common.sessionmanagement.javabeans.FaultEvent;
import com.ericsson.cm.common.sessionmanagement.javabeans.SessionConstants;
import com.ericsson.cm.common.util.DeployedNodesInfoUtil;
import com.ericsson.cm.common.util.IniFile;
import com.ericsson.cm.common.util.LoggingUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.MultiThreadedHttpConnectionManager;
import org.apache.commons.httpclient.cookie.CookiePolicy;
import org.apache.commons.httpclient.cookie.RFC2109Spec;
import org.apache.commons.httpclient.methods.ByteArrayRequestEntity;
import org.apache.commons.httpclient.methods.PostMethod;

/**
 * The Class CommunicationManager.
 * 
 */
public class CommunicationManager implements CommunicationManagerInterface,
		Runnable {
	private final Logger myLogger = LoggingUtil.getLogger("module.Communication");
	/** The Constant SERVLET_PATH. */
	public static final String SERVLET_PATH;

	/** The My http client. */
	private HttpClient myHttpClient;

	/** The My message thread. */
	private Thread myMessageThread;

	/** The My url. */
	private URL myURL;

	/** The is online. */
	private boolean isOnline = false;

	/** The is server started. */
	private boolean isServerStarted = false;

	/** The polling thread executor. */
	private Thread pollingThreadExecutor;

	/** The my content manager. */
	private ContentManager myContentManager;

	/** The my outgoing queue. */
	private LinkedBlockingQueue<MM_Message> myOutgoingQueue;

	/** The my connection info. */
	private String myConnectionInfo;

	/** The my url map. */
	private Map<String, URL> myURLMap;

	/** The singleton instance */
	private static CommunicationManager communicationManager;

	/**
	 * Read from cmg.manager.responseTimeout and parsed in the constructor, where it becomes both
	 * the connect and socket timeout of the HTTP connection manager, in milliseconds.
	 */
	private static final String WAIT_TIME_FOR_MANAGER_RESPONSE;

	/**
	 * Milliseconds slept between reconnect attempts in register and in the polling thread; logs
	 * show it divided by 1000, so 30000 is reported as 30 seconds.
	 */
	private static final int DELAY_FOR_NEXT_RETRY;

	/**
	 * Used by register instead of DELAY_FOR_NEXT_RETRY when the last register reply said no node
	 * license is available.
	 */
	private static final int DELAY_FOR_NEXT_RETRY_FOR_INVALID_HOST;

	/**
	 * Destination stamped on every message by send; its unique ID is the host:port key of the
	 * manager URL chosen when register connected.
	 */
	private Endpoint myDestEndPoint;

	/**
	 * Source stamped on every message; built once in getInstance as
	 * SERVER_TYPE@SERVER_NAME@IPADDRESS.
	 */
	private Endpoint mySrcEndPoint;

	private ClientInfo myClientInfo;

	/**
	 * Loop condition of register and gate of sendMessage; set true only in sendRegister on
	 * REGISTER_SUCCESS, cleared by unregister or the setter.
	 */
	private boolean serverSuccessfullyRegistered = false;

	private PollingThread myPollingThread;

	/**
	 * Starts as SESSION_ID_NOT_SET and is copied into every message header by send; no code here
	 * replaces it.
	 */
	private String mySessionId;

	private int serverId;

	/**
	 * Live health flag, separate from isOnline: set true by a successful register or poll, false
	 * by a failed send, poll or register, and it does not stop the sender loop.
	 */
	private boolean serverManagerConnected;
	
	/**
	 * Set from each non-success register reply; selects the longer retry delay and the license
	 * message in register.
	 */
	private boolean isInvalidHost = false;

	// Configure commons-logging before reading the manager settings
	static {
		// Set before the constructor builds an HttpClient, so SimpleLog picks them up when the
		// httpclient loggers are created; wire and header logging is limited to ERROR.
		System.setProperty("org.apache.commons.logging.Log", "org.apache.commons.logging.impl.SimpleLog");
		System.setProperty("org.apache.commons.logging.simplelog.showdatetime", "true");
		System.setProperty("org.apache.commons.logging.simplelog.log.httpclient.wire", "ERROR");
		System.setProperty("org.apache.commons.logging.simplelog.log.org.apache.http", "ERROR");
		System.setProperty("org.apache.commons.logging.simplelog.log.org.apache.http.headers", "ERROR");
		// For example, a product code "abc" gives "/abc/onlineServlet".
		SERVLET_PATH = "/"
				+ Version.getInstance().getManagerProductCode() + "/onlineServlet";
		// Kept as a string here and parsed only in the constructor, so a missing timeout property
		// fails at construction rather than at class load.
		WAIT_TIME_FOR_MANAGER_RESPONSE = System
				.getProperty("cmg.manager.responseTimeout");
		// Integer.parseInt throws if either retry property is missing or not numeric, which fails
		// class initialisation, so both must be set before this class is first used.
		DELAY_FOR_NEXT_RETRY = Integer
				.parseInt(System.getProperty("cmg.manager.retryInterval"));
		DELAY_FOR_NEXT_RETRY_FOR_INVALID_HOST = Integer
				.parseInt(System.getProperty("cmg.manager.invalidhost.retryInterval"));
	}

	/**
	 * Gets the Singleton instance of CommunicationManager
	 * 
	 * @return the instance
	 */
	public static CommunicationManager getInstance() {
		// Created on first call; the constructor builds the queue and HTTP client, then the
		// identity fields below are filled in once.
		if (communicationManager == null) {
			communicationManager = new CommunicationManager();
			communicationManager.mySessionId = SessionConstants.SESSION_ID_NOT_SET
					.getValue();
			communicationManager.myClientInfo = new ClientInfo();
			communicationManager.myClientInfo.addIDKeyValues(
					ClientInfo.KeyFields.SERVER_NAME,
					System.getProperty("cmg.component.name"));
			
			try
			{
				// If the local host cannot be resolved, ACTUAL_IP and CLIENT_HOSTNAME fall back to
				// empty strings so registration can still go ahead.
				communicationManager.myClientInfo.addIDKeyValues(
						ClientInfo.KeyFields.ACTUAL_IP,
						InetAddress.getLocalHost().getHostAddress());
			}
			catch(UnknownHostException uhe)
			{
				communicationManager.myClientInfo.addIDKeyValues(
						ClientInfo.KeyFields.ACTUAL_IP, "");				
			}
			try {
				communicationManager.myClientInfo.addIDKeyValues(
						ClientInfo.KeyFields.CLIENT_HOSTNAME, InetAddress
								.getLocalHost().getHostName());
			} catch (UnknownHostException e) {
				communicationManager.myClientInfo.addIDKeyValues(
						ClientInfo.KeyFields.CLIENT_HOSTNAME, "");
				e.printStackTrace();
			}
			
			communicationManager.myClientInfo.addIDKeyValues(
					ClientInfo.KeyFields.IPADDRESS,
					System.getProperty("cmg.pkg.name"));
			communicationManager.myClientInfo.addIDKeyValues(
					ClientInfo.KeyFields.SERVER_TYPE,
					ServerType.ONLINE_SERVER.name());
			// Sender ID has the form <component>@<pkg>, taken from the same two system properties
			// as SERVER_NAME and IPADDRESS.
			String theSenderID = System.getProperty("cmg.component.name") + "@"
					+ System.getProperty("cmg.pkg.name");
			communicationManager.myClientInfo.addIDKeyValues(
					ClientInfo.KeyFields.SENDER_ID, theSenderID);
			communicationManager.myClientInfo
					.setType(ClientInfo.ClientType.SERVER);

			communicationManager.mySrcEndPoint = new Endpoint();
			communicationManager.mySrcEndPoint
					.setType(Endpoint.EndpointType.Server);
			// With component "comp" and package "pkg", the unique ID is "ONLINE_SERVER@comp@pkg".
			communicationManager.mySrcEndPoint.setUniqueID(communicationManager.myClientInfo.getIdFields().get(
					ClientInfo.KeyFields.SERVER_TYPE)
					+ "@"
					+ communicationManager.myClientInfo.getIdFields().get(
							ClientInfo.KeyFields.SERVER_NAME)
					+ "@"
					+ communicationManager.myClientInfo.getIdFields().get(
							ClientInfo.KeyFields.IPADDRESS));
		}
		return communicationManager;
	}
	
	public String getServerHostName(){
		// myClientInfo is set only in getInstance, so this needs the singleton; it returns an
		// empty string when the host lookup failed.
		return (String) myClientInfo.getIdFields().get(ClientInfo.KeyFields.CLIENT_HOSTNAME);
	}

	/**
	 * Instantiates a new communication manager.
	 */
	public CommunicationManager() {
		// Makes RFC 2109 the default cookie spec, which is a global HttpClient setting.
		CookiePolicy.registerCookieSpec(CookiePolicy.DEFAULT,
				RFC2109Spec.class);
		myOutgoingQueue = new LinkedBlockingQueue<MM_Message>();

		// A multi-threaded connection manager lets the sender thread, the polling thread and
		// direct register or unregister calls post through one client at the same time.
		MultiThreadedHttpConnectionManager connectionManager = new MultiThreadedHttpConnectionManager();
		myHttpClient = new HttpClient(connectionManager);
		connectionManager.getParams().setConnectionTimeout(
				Integer.parseInt(WAIT_TIME_FOR_MANAGER_RESPONSE));
		connectionManager.getParams().setSoTimeout(
				Integer.parseInt(WAIT_TIME_FOR_MANAGER_RESPONSE));
		// Marshals MM_Message objects into POST bodies and unmarshals response streams into
		// MessageContainer replies.
		myContentManager = new ContentManager(ContentType.JAVA,
				ContentsContractType.ONLINE);
	}

	/**
	 * Convert input stream to file.
	 * 
	 * @param aInputStream
	 *            the a input stream
	 * @param aFileName
	 *            the a file name
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	private static void convertInputStreamToFile(InputStream aInputStream,
			String aFileName) throws IOException {

		// FileOutputStream truncates an existing file; data is copied in 1024-byte chunks until
		// read returns -1, then both streams are closed.
		OutputStream theOutputStream = new FileOutputStream(
				new File(aFileName));
		int read = 0;
		byte[] bytes = new byte[1024];

		while ((read = aInputStream.read(bytes)) != -1) {
			theOutputStream.write(bytes, 0, read);
		}
		aInputStream.close();
		theOutputStream.flush();
		theOutputStream.close();
	}

	/**
	 * Each call starts a new sender thread running run(); it is called only when register finds
	 * isOnline false, and run exits once isOnline is false.
	 */
	private synchronized void startCommunication() {
		myMessageThread = new Thread(this);
		myMessageThread.start();
	}

	/**
	 * Register a server to manager, retrying until the registration succeeds.
	 * 
	 * @param registerMessage
	 *            the register message
	 * @param managerInfo
	 *            the manager info
	 * @throws MMException
	 *             the mM exception
	 */
	@Override
	public void register(MM_Message registerMessage, ManagerInfo managerInfo)
			throws MMException {
		// Builds a REGISTER event carrying this node's deployment information; if that lookup
		// throws, a placeholder with -1 in both numeric fields is sent instead.
		ServerToManagerEvent registerEvent = new ServerToManagerEvent(Methods.REGISTER);
		String theHostName = DeployedNodesInfoUtil.getHostName();

		ServerToManagerData<DeployedNodeInformation> serverToManagerData =
				new ServerToManagerData<DeployedNodeInformation>();
		DeployedNodeInformation deployedServerInfo;
		try
		{			
			deployedServerInfo = DeployedNodesInfoUtil.getDeployedNodeInformation();
		}
		catch(Exception e)
		{
			deployedServerInfo = new DeployedNodeInformation(theHostName, -1, -1);
			System.out.println("Could not get deployment information ");
			e.printStackTrace();
			myLogger.severe("Could not get deployment information for "
					+ theHostName + " : " + e.getMessage());
		}

		serverToManagerData.setData(deployedServerInfo);
		registerEvent.setServerToManagerData(serverToManagerData);
		registerMessage.setBody(registerEvent);
		// Repeats until sendRegister sets serverSuccessfullyRegistered; a pass reconnects only
		// while isOnline is false, so later passes reuse the chosen URL and sender thread.
		while (!serverSuccessfullyRegistered) {
			try {
				if (!isManagerConnected()) {
					// Reloads the candidate URLs; updateManagerUrl(true) sets isOnline only when
					// some URL accepts a connection, so if none answers the pass fails here.
					myURLMap = ConnectionHandler.getManagerURLs();
					updateManagerUrl(true);
					if (!isOnline) {
						throw new Exception("Connection unsuccessfull");
					}
					// The sender thread must start after isOnline is true, or run() would leave
					// its loop at once.
					startCommunication();
					myDestEndPoint = new Endpoint();
					myDestEndPoint
							.setType(Endpoint.EndpointType.MediationManager);
					myDestEndPoint.setUniqueID(myConnectionInfo);
				}
				// Posts directly through send rather than the queue; sendRegister throws unless a
				// REGISTER_SUCCESS reply arrives, which sends control to the retry branch.
				sendRegister(registerMessage);
				setServerManagerConnectionStatus(true);
				Services.notify(NotificationId.COMPONENT_RESTARTED, System.getProperty("cmg.component.name") + " started or restarted");
			} catch (Exception e) {
				setServerManagerConnectionStatus(false);
				// With retryInterval 30000 the log reads "every 30 seconds"; after a reply
				// reporting no node license, the invalid-host interval applies instead.
				int delayTimeForNextRetry = isInvalidHost ? DELAY_FOR_NEXT_RETRY_FOR_INVALID_HOST : DELAY_FOR_NEXT_RETRY;
				if (isInvalidHost) {
					myLogger.severe("Either the node license is not found or limit of node license is exceeded. Please check the node license.");
				} else {
					myLogger.severe("Error: The manager at " + myConnectionInfo
						+ " cannot be contacted.");
				}
				myLogger.severe("The SERVER will now try to reconnect to manager. It will try every "
						+ (delayTimeForNextRetry / 1000)
						+ " seconds until success.");
				try {
					// An interrupt during the wait is only printed, so the loop carries on
					// retrying.
					Thread.sleep(delayTimeForNextRetry);
				} catch (NumberFormatException e1) {
					e1.printStackTrace();
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
			}
		}
	}

	/**
	 * Register server to manager without retry.
	 * 
	 * @param registerMessage
	 *            the register message
	 * @param managerInfo
	 *            the manager info
	 * @throws MMException
	 *             the mM exception
	 */
	public void registerWithOutRetry(MM_Message registerMessage,
			ManagerInfo managerInfo) throws MMException {
		// Same message build as register but a single attempt; failures inside the try are not
		// rethrown, and the caller learns the outcome from isServerManagerConnected.
		ServerToManagerEvent registerEvent = new ServerToManagerEvent(Methods.REGISTER);
		String theHostName = DeployedNodesInfoUtil.getHostName();

		ServerToManagerData<DeployedNodeInformation> serverToManagerData =
				new ServerToManagerData<DeployedNodeInformation>();
		DeployedNodeInformation deployedServerInfo;
		try
		{			
			deployedServerInfo = DeployedNodesInfoUtil.getDeployedNodeInformation();
		}
		catch(Exception e)
		{
			deployedServerInfo = new DeployedNodeInformation(theHostName, -1, -1);
			System.out.println("Could not get deployment information without retry");			
			e.printStackTrace();
			myLogger.severe("Could not get deployment information for "
					+ theHostName + " : " + e.getMessage());
		}

		serverToManagerData.setData(deployedServerInfo);
		registerEvent.setServerToManagerData(serverToManagerData);
		registerMessage.setBody(registerEvent);

		try {
			if (!isManagerConnected()) {
				myURLMap = ConnectionHandler.getManagerURLs();
				updateManagerUrl(true);
				if (!isOnline) {
					throw new Exception("Connection unsuccessfull");
				}

				startCommunication();
				myDestEndPoint = new Endpoint();
				myDestEndPoint
						.setType(Endpoint.EndpointType.MediationManager);
				myDestEndPoint.setUniqueID(myConnectionInfo);
			}
			sendRegister(registerMessage);

			setServerManagerConnectionStatus(true);
			myLogger.log(Level.INFO, System.getProperty("cmg.component.name")+ " ##### CommunicationManager.register() : setting MANAGER-SERVER connection status to TRUE #####");
			myLogger.log(Level.INFO, System.getProperty("cmg.component.name")+ "##### sending notification COMPONENT_RESTARTED #####");

		} catch (Exception ex) {
			setServerManagerConnectionStatus(false);
		}
	}

	/**
	 * Send registeration request to manager.
	 * 
	 * @param aMessage
	 *            the mM_ message
	 * @throws MMException
	 *             the mM exception
	 */
	private void sendRegister(MM_Message aMessage) throws MMException {

		// Reply messages are checked in order: the first REGISTER_SUCCESS finishes setup and
		// returns, while any other message records the license status and scanning goes on; with
		// no success, or a null reply, the method throws.
		MessageContainer theReply = send(aMessage);

		if (theReply != null) {
			for (Message theReplyMessage : theReply.getMessages()) {
				if (theReplyMessage.getBody().getMethod()
						.equals(Methods.REGISTER_SUCCESS)) {
					myLogger.log(Level.INFO,System.getProperty("cmg.component.name") + " is successfully registered at manager");
					// Polling starts while isOnline is already true; if a polling thread is still
					// running, startPolling throws and the steps below are skipped.
					startPolling();
					serverSuccessfullyRegistered = true;

					// Each successful registration adds a hook that, at JVM shutdown, writes
					// statistics and reporting data and then calls terminateConnection to
					// unregister.
					Runtime.getRuntime().addShutdownHook(new Thread() {
						public void run() {
							ConfigurableNodeImpl.getInstance()
									.getPerformanceStatisticsDataGenerator()
									.generateStatisticsData();
							ConfigurableNodeImpl.getInstance()
									.getReportingDataGenerator()
									.generateReportingData();
							terminateConnection();
						}
					});

					// Publishes this instance to the other services, then applies the notification
					// definitions, license storage and server ID carried in the success reply.
					Services.setCommunicationManager(this);
					AlarmManager theAlarmManager = Services.getAlarmManager();
					theAlarmManager
							.updateNotificationDefinitions(((RegisterResponseCommandBody) theReplyMessage
									.getBody()).getNotificationDefinitions());
					Services
							.setLicenseStorage(((RegisterResponseCommandBody) theReplyMessage
									.getBody()).getLicenseStorage());
					serverId = ((RegisterResponseCommandBody) theReplyMessage
							.getBody()).getServerId();
					
					// Only a non-empty reporting status is applied: the INI file is loaded without
					// REPORTING_STATE, each report's status is written back, and the file is saved
					// once after the loop.
					if(((RegisterResponseCommandBody) theReplyMessage.getBody()).getReportingStatus()!=null &&
							!((RegisterResponseCommandBody) theReplyMessage.getBody()).getReportingStatus().isEmpty()){
						IniFile iniFile=getConfigurationStateFileandDeleteSubject();
						GranularCounterHandler counterHandler = GranularCounterHandler.getInstance();
						for(ReportDetails details:((RegisterResponseCommandBody) theReplyMessage.getBody()).getReportingStatus()){
							myLogger.log(Level.INFO, " ##### Received "+details.toString()+" on Server #####");							
							counterHandler.updateReportingStatus(iniFile, details);
							// For example, an NPR report with status false resets every granular
							// counter after its status is recorded.
							if(details.getReportName().equalsIgnoreCase(ReportingNames.NPR_TR_NAMESTR.getValue())){
								/*** reset the counters when the NPR report status is off ***/
								if(!details.getReportStatus()){
									counterHandler.resetAllCounter();
								}
							}
						}
						
						try {
							iniFile.saveFile();
						} catch (IOException e) {
							myLogger.log(Level.WARNING,
									"Could not save IniFile: " + e.getMessage(), e);
						}
					}
					return;
				} else {
					// Any non-success reply body is read as a RegisterResponseCommandBody; when no
					// node license is available, all jobs are stopped through a JobStopEvent for
					// feature ALL.
					boolean licenseNotAvaialble = !((RegisterResponseCommandBody) theReplyMessage.getBody()).isNodeLicenseAvailable();
					getInstance().setInvalidHost(licenseNotAvaialble);
					if (licenseNotAvaialble) {
						JobStopEvent jobStopEvent = new JobStopEvent();
						jobStopEvent.setFeatureName("ALL");//ALL Feature
						JobStopEventHandle.getInstance().processEvent(jobStopEvent);
					}
					myLogger.log(Level.INFO,"Server Registration Failed");
				}
			}
		}
		// no successful registration reply was received
		throw new CommunicationManagerException(
				MMErrorCode.COMMUNICATION_MGMNT_REGISTER_RESPONSE_MALFORMED);
	}

	/**
	 * Send a message to the manager.
	 * 
	 * @param aMessage
	 *            the a message
	 * @return true, if successful
	 * @throws MMException
	 *             the mM exception
	 */
	@Override
	synchronized public boolean sendMessage(MM_Message aMessage)
			throws MMException {

		// Queues the message for the sender thread rather than sending it; delivery errors happen
		// later on that thread and are not reported to this caller.
		if (serverSuccessfullyRegistered == false) {
			throw new CommunicationManagerException(
					MMErrorCode.COMMUNICATION_MGMNT_SERVER_NOT_REGISTERED);
		}
		if (!isManagerConnected()) {
			Object[] theFormatter = { myConnectionInfo };
			throw new CommunicationManagerException(
					MMErrorCode.COMMUNICATION_MGMNT_MANAGER_NOT_ACCESSIBLE,
					theFormatter);
		}
		// The queue is created without a bound, so offer returns false only once it holds
		// Integer.MAX_VALUE messages.
		return myOutgoingQueue.offer(aMessage);
	}

	/**
	 * 
	 * Method which underlying thread executes to process all outgoing messages into myOutgoingQueue.
	 * If a reply for the current message signals so, then the current message is resent and
	 * all remaining messages pending in the queue are unprocessed until the current message
	 * is sent successfully.
	 */
	@Override
	public void run() {
		// while we have a valid connection with the manager, send messages out
		while (isManagerConnected()) {
			MM_Message theMessage = null;
			MessageContainer theReply = null;
			try {
				// take() blocks until a message arrives. An interrupt ends the wait, and the loop
				// then rechecks the connection. A message whose send throws MMException is
				// dropped, logged, and clears the connection flag until the next good poll.
				theMessage = myOutgoingQueue.take();
				if (theMessage == null) {
					continue;
				}
				// Replies to queued messages go to the same handler as poll replies.
				theReply = sendWithRetry(theMessage);
				if (theReply != null) {
					ManagerRequestHandler.getInstance().processResponse(theReply);
				}
			} catch (InterruptedException e) {
				myLogger.log(Level.INFO,"Connection with the manager terminated ...");
			} catch (MMException exp) {
				myLogger.severe("Unable to send message to Manager: " + exp.getMessage());
				setServerManagerConnectionStatus(false);
			}
		}
	}

	/**
	 * Sends a message out to the Manager. If the delivery is required to be
	 * re-attempted on the basis of the RESEND_EVENT method received each time a
	 * MessageContainer is received as a response, a retry for each message delivery
	 * is attempted.
	 * 
	 * @param aMessage
	 * @return
	 * @throws MMException
	 */
	private MessageContainer sendWithRetry(MM_Message aMessage)
			throws MMException {
		
		// re-sends the message to the manager in case we are
		// required to do so on the basis of the response received
		// from the Manager
		boolean theResend = true;
		MessageContainer theReply = null;

		// The number of resends has no limit; the loop ends only on a null reply or a reply with
		// no RESEND_EVENT.
		while (theResend) {
			theReply = send(aMessage);
			theResend = false;
			if (theReply == null) {
				return null;
			}
			// For example, a reply holding [some event, RESEND_EVENT] makes the whole message go
			// out again, while a reply without RESEND_EVENT is returned.
			for (Message msg : theReply.getMessages()) {
				if (msg != null && msg.getBody().getMethod().equals(Methods.RESEND_EVENT)) {
					theResend = true;
				}
			}
		}
		return theReply;
	}

	private MessageContainer send(MM_Message aMessage) throws MMException {
		MessageContainer theReply = null;
		// Overwrites source, destination, session and client info on every send, so registrations,
		// polls and queued messages all carry the same identity; the body must implement
		// IServerEvent.
		aMessage.getHeader().setSource(mySrcEndPoint);
		aMessage.getHeader().setDestination(myDestEndPoint);
		aMessage.getHeader().getId().setSessionId(mySessionId);
		((IServerEvent) aMessage.getBody()).setClientInfo(myClientInfo);
		PostMethod theMethod = null;
		int theResponse = -1;
		Object[] theFormatter = { myConnectionInfo };
		try {

			// POSTs the marshalled message to the manager URL chosen by updateManagerUrl.
			theMethod = new PostMethod(myURL.toExternalForm());
			theMethod.setRequestEntity(new ByteArrayRequestEntity(myContentManager
					.marshalContent(aMessage)));
			theResponse = myHttpClient.executeMethod(theMethod);
			synchronized (this) {
				// Any status other than 200 becomes a MANAGER_NOT_ACCESSIBLE exception through
				// handleNotOkResponses.
				if (theResponse != HttpStatus.SC_OK) {
					myLogger.log(Level.INFO,"Received NOT_OK Http status");
					handleNotOkResponses(theMethod);
				}
			}
			// HttpClient reports -1 for an unknown length, so only an explicit zero skips
			// unmarshalling and returns a null reply.
			if (theMethod.getResponseContentLength() != 0) {
				String theEncodeType = "";
				// The Content-Encoding value, or an empty string when the header is absent, tells
				// unMarshalContent how to decode the body.
				Header theHeader = theMethod
						.getResponseHeader("Content-Encoding");
				if (theHeader != null) {
					theEncodeType = theHeader.getValue();
				}
				theReply = myContentManager.unMarshalContent(theMethod
						.getResponseBodyAsStream(), theEncodeType);
			}
		} catch (IOException e) {
			// A network failure is wrapped as MANAGER_NOT_ACCESSIBLE with the IOException kept as
			// its cause; the finally block returns the connection to the pool in every case.
			synchronized (this) {
				theMethod.releaseConnection();
				MMException excp = new CommunicationManagerException(
						MMErrorCode.COMMUNICATION_MGMNT_MANAGER_NOT_ACCESSIBLE,
						theFormatter);
				excp.initCause(e);
				throw excp;
			}
		} finally {
			if (theMethod != null) {
				theMethod.releaseConnection();
			}
		}
		return theReply;
	}

	/**
	 * Always throws; the connection is released first so the pooled connection is freed before the
	 * exception leaves send.
	 */
	private void handleNotOkResponses(PostMethod aMethod) throws MMException {
		aMethod.releaseConnection();
		Object[] theFormatter = { myConnectionInfo };
		throw new CommunicationManagerException(
				MMErrorCode.COMMUNICATION_MGMNT_MANAGER_NOT_ACCESSIBLE,
				theFormatter);
	}

	/**
	 * Periodically polls the manager while activated.
	 */
	public class PollingThread implements Runnable {

		/** Whether polling is active. */
		private boolean activated;

		/**
		 * Clearing this ends the loop after the current pass; terminateConnection also interrupts
		 * the thread to cut short a retry wait.
		 */
		public void setActivated(boolean isActivated) {
			activated = isActivated;
		}

		@Override
		public void run() {
			// No delay follows a successful poll, so the next POLL is sent as soon as the reply is
			// handled and the pace is set by how long the manager takes to answer.
			while (activated) {
				MessageContainer theReply = null;
				try {
					MM_Message theMessage = MessageFactory.createEventMessage();
					ServerToManagerEvent pollEvent = new ServerToManagerEvent(Methods.POLL);
					pollEvent.setClientInfo(myClientInfo);
					theMessage.setBody(pollEvent);
					// Each poll builds a fresh POLL event and posts it directly through send,
					// bypassing the outgoing queue.
					theReply = send(theMessage);
					// A successful poll restores the health flag after the sender thread or an
					// earlier poll cleared it.
					if (!isServerManagerConnected()) {
						setServerManagerConnectionStatus(true);
					}
				} catch (MMException exp) {
					// Probes the URLs again and may switch myURL and myConnectionInfo to another
					// manager that accepts a connection; with false, isOnline is left unchanged.
					updateManagerUrl(false);
					setServerManagerConnectionStatus(false);
					myLogger.severe("Error: Lost Contact with the Manager at  "
							+ myConnectionInfo);
					myLogger.severe("The SERVER will now try to reconnect to manager. It will try every "
					+ (DELAY_FOR_NEXT_RETRY / 1000)
							+ " seconds until success.");
					try {
						// An interrupt here is printed; because terminateConnection clears
						// activated before interrupting, the loop then ends.
						Thread.sleep(DELAY_FOR_NEXT_RETRY);
					} catch (NumberFormatException e1) {
						e1.printStackTrace();
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
					continue;
				}
				// Errors while handling a reply are logged and polling continues with the next
				// POLL.
				try {
					if (theReply != null) {
						ManagerRequestHandler.getInstance().processResponse(
								theReply);
					}
				}

				catch (Exception e) {
					e.printStackTrace();
					myLogger.log(Level.INFO, "Failed to send a message");
					continue;
				}

			}

		}

	}

	@Override
	public void setServerState(boolean aStarted) {
		isServerStarted = aStarted;

	}

	@Override
	public ServerState getServerState() {
		// Only two states are reported: ONLINE after setServerState(true), SHUTDOWN otherwise.
		if (isServerStarted) {
			return ServerState.ONLINE;
		} else {
			return ServerState.SHUTDOWN;
		}

	}

	@Override
	public void terminateConnection() {

		// Polling stops first so no POLL runs during unregister; unregister runs while isOnline is
		// still true, because it sends only when connected; setOnline(false) then lets the sender
		// thread leave its loop on its next check.
		if (pollingThreadExecutor != null) {
			myPollingThread.setActivated(false);
			pollingThreadExecutor.interrupt();
			pollingThreadExecutor = null;
			myPollingThread = null;
		}
		Services.notify(NotificationId.COMPONENT_TERMINATED, System.getProperty("cmg.component.name") + " is stopped or crashed");
		unregister();
		setOnline(false);
		setServerManagerConnectionStatus(false);

	}

	/**
	 * Sends the unregister message directly through send and looks only at the first non-null
	 * reply message, logging UNREGISTER_SUCCESS or the fault's stack trace.
	 */
	private void unregister() {
		if (isManagerConnected()) {
			if (serverSuccessfullyRegistered) {
				try {

					// Send unregister request to manager
					MessageContainer theUnregMsgCont = send(CommonMessages
							.createUnregisterMessage(mySessionId, myClientInfo,
									Endpoint.EndpointType.Server));

					// Retrieve the first unregister response from MessageContainer
					if (theUnregMsgCont != null) {
						for (Message theReplyMsg : theUnregMsgCont.getMessages()) {
							if (theReplyMsg != null) {

								if (theReplyMsg.getBody().getMethod().equals(
										Methods.UNREGISTER_SUCCESS)) {
									myLogger.info("Server successfully unregistered at Manager");
									myLogger.log(Level.INFO, "Server successfully unregistered at Manager");
									System.out.println("Server successfully unregistered at Manager");
								} else if (theReplyMsg.getBody().getMethod()
										.equals(Methods.FAULT_EVENT)) {
									myLogger
											.severe("Unregistration operation failed at Manager due to following error:"
													+ Arrays
															.toString(((FaultEvent)theReplyMsg.getBody()).getFaultEventContainer().getException().getStackTrace()));
									myLogger.log(Level.INFO, "Unregistration operation failed at Manager due to following error:"
													+ Arrays
															.toString(((FaultEvent)theReplyMsg.getBody()).getFaultEventContainer().getException().getStackTrace()));
								}
								break;
							}
						}
					}
				} catch (MMException mme) {
					myLogger
							.severe("Unable to send Unregister message due to following error:"
									+ Arrays.toString(mme.getStackTrace()));

				}

				// Cleared whether or not the manager confirmed, so sendMessage rejects messages
				// from now on and a later register call runs its loop again.
				serverSuccessfullyRegistered = false;

			} else {
				myLogger.info("Ignored unregister request as Server is not registered till now");
			}
		} else {

			// The exception is built only so its stack trace can be logged; it is not thrown.
			Object[] theFormatter = { myConnectionInfo };
			CommunicationManagerException excp = new CommunicationManagerException(
					MMErrorCode.COMMUNICATION_MGMNT_MANAGER_NOT_ACCESSIBLE,
					theFormatter);
			myLogger.severe("Unregister can't be done due to following exception: "
					+ Arrays.toString(excp.getStackTrace()));
		}
	}

	@Override
	public String getConnectionInfo() {
		return myConnectionInfo;
	}

	/**
	 * Starts the server periodic polling with manager.
	 * 
	 * @throws MMException
	 *             the mM exception
	 */
	@Override
	public void startPolling() throws MMException {
		// Needs isOnline true; only one polling thread may exist, so a second call throws
		// POLLING_ALREADY_STARTED until terminateConnection clears pollingThreadExecutor.
		if (isManagerConnected() == false) {
			throw new CommunicationManagerException(MMErrorCode.COMMUNICATION_MGMNT_SERVER_NOT_REGISTERED);
		}
		if (pollingThreadExecutor == null) {
			myPollingThread = new PollingThread();
			pollingThreadExecutor = new Thread(myPollingThread);
			myPollingThread.setActivated(true);
			pollingThreadExecutor.start();
		} else {
			throw new CommunicationManagerException(
					MMErrorCode.COMMUNICATION_MGMNT_POLLING_ALREADY_STARTED);
		}

	}

	/**
	 * Returns isOnline, which is set by a successful register probe and cleared by
	 * terminateConnection, not the live health in serverManagerConnected.
	 */
	public boolean isManagerConnected() {
		return isOnline;
	}

	public void setOnline(boolean isOnline) {
		this.isOnline = isOnline;
	}

	public int getServerId() {
		return serverId;
	}

	/**
	 * this method sends information to manager regarding the current server
	 * status
	 * 
	 * @throws MMException
	 */
	@Override
	public void sendServerStatusToManager() throws MMException {
		// Goes through sendMessage, so it needs a registered, online server; the reported state is
		// ONLINE or SHUTDOWN, depending on setServerState.
		MM_Message theServerStartedMessage = MessageFactory
				.createEventMessage();
		ServerStatusEvent registerEvent = new ServerStatusEvent();
		if (isServerStarted) {
			registerEvent.setMyServerState(ServerState.ONLINE);
		} else {
			registerEvent.setMyServerState(ServerState.SHUTDOWN);
		}
		theServerStartedMessage.setBody(registerEvent);
		this.sendMessage(theServerStartedMessage);
	}

	@Override
	public boolean isServerManagerConnected() {
		return this.serverManagerConnected;
	}

	@Override
	public void setServerManagerConnectionStatus(boolean status) {
		this.serverManagerConnected = status;

	}

	public void setServerSuccessfullyRegistered(boolean status) {
		this.serverSuccessfullyRegistered = status;
	}
	
	public void setInvalidHost(boolean status) {
		this.isInvalidHost = status;
	}
	
	public boolean isInvalidHost() {
		return this.isInvalidHost;
	}

	/**
	 * Tries the URLs in the map's iteration order, and the first connect that succeeds wins; if
	 * none succeeds, myURL and myConnectionInfo keep their previous values.
	 */
	private void updateManagerUrl(boolean isRegisterRequest) {
		for (Map.Entry<String, URL> entry : myURLMap.entrySet()) {
			try {
				checkManagerConnection(entry.getValue(), isRegisterRequest);
				myURL = entry.getValue();
				myConnectionInfo = entry.getKey();
				// The part of the key before the first colon is published as cmg.manager.host, so
				// "mgr1:8080" gives "mgr1".
				String[] hostAndPort = entry.getKey().split(":");
				System.setProperty("cmg.manager.host", hostAndPort[0]);
				break;
			} catch (IOException ex) {
				continue;
			}
		}
	}

	/**
	 * Opens a connection and then closes it, only to prove the URL is reachable; connect throws
	 * IOException when it is not, so updateManagerUrl moves on to the next entry.
	 */
	private synchronized void checkManagerConnection(URL aURL, boolean isRegisterRequest)
			throws IOException {
		URLConnection uc = aURL.openConnection();
		myLogger.log(Level.INFO,"Connecting to ... "+aURL.toString());
		uc.connect();
		myLogger.log(Level.INFO,"Connected to : "+aURL.toString());
		if (uc instanceof HttpURLConnection) {
			((HttpURLConnection) uc).disconnect();
		}
		// Only a register request marks the manager online; re-probes from the polling thread
		// leave isOnline as it was.
		if (isRegisterRequest) {
			setOnline(true);
		}
	}
	
	/**
	 * This method sends the provisioned configurations to the manager
	 * 
	 * @throws MMException
	 */
	@Override
	public void sendProvisionedConfigurationsToManager() throws MMException {
		// Sends the configurations currently held by ConfigurableNodeImpl, queued through
		// sendMessage with the same registration and connection preconditions.
		MM_Message provisionedConfigMessage = MessageFactory.createEventMessage();
		ServerProvisionedConfigEvent configEvent = new ServerProvisionedConfigEvent();
		Configuration[] configurations = ConfigurableNodeImpl.getInstance().getConfigurations();
		configEvent.setConfigurations(configurations);
		provisionedConfigMessage.setBody(configEvent);
		this.sendMessage(provisionedConfigMessage);
	}
	
	/** 
	 * Removes the subject "REPORTING_STATE" from the component's server INI file.
	 *   
	 * @return IniFile the &lt;component&gt;.server.ini file.
	 */
	public IniFile getConfigurationStateFileandDeleteSubject(){
		// Opens <etc path>/<component>.server.ini and removes the REPORTING_STATE subject in
		// memory; the removal reaches disk only when the caller saves the file, as sendRegister
		// does after writing the fresh statuses.
		IniFile theInputFile = new IniFile(Services.getEtcPath() + File.separator + Services.getComponentName()
				+ "." + "server.ini");
		
		GranularCounterHandler.getInstance();
		// Delete the REPORTING_STATE subject
		theInputFile.deleteSubject("REPORTING_STATE");
		return theInputFile;
	}	

}
