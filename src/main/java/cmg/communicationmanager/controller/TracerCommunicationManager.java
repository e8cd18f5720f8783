/*
 * Keeps one tracer-side HTTP link to a manager. register() probes the manager URLs until one
 * accepts a connection, then posts a register message until the reply is REGISTER_SUCCESS. On
 * success it starts a polling thread and adds a shutdown hook that calls terminateConnection.
 * Other outgoing messages are put on a queue by sendMessage and posted one at a time by the
 * message thread in run(), whose replies go to ManagerRequestHandler. Several flags are shared by
 * these threads: isOnline gates the message thread, sendMessage, startPolling and unregister;
 * serverSuccessfullyRegistered must be set before sendMessage accepts anything;
 * serverManagerConnected records the last send outcome.
 */
package cmg.communicationmanager.controller;

import cmg.communicationmanager.interfaces.CommunicationManagerInterface;
import cmg.communicationmanager.javabeans.ManagerInfo;
import cmg.services.AlarmManager;
import cmg.services.Services;

import com.ericsson.cm.common.Version;
import com.ericsson.cm.common.audit.DeployedNodeInformation;
import com.ericsson.cm.common.communicationmanager.exception.CommunicationManagerException;
import com.ericsson.cm.common.communicationmanager.util.ContentManager;
import com.ericsson.cm.common.communicationmanager.util.ContentType;
import com.ericsson.cm.common.communicationmanager.util.ContentsContractType;
import com.ericsson.cm.common.constant.MMErrorCode;
import com.ericsson.cm.common.exception.MMException;
import com.ericsson.cm.common.faultmanagement.notification.NotificationId;
import com.ericsson.cm.common.messagingframework.javabeans.Endpoint;
import com.ericsson.cm.common.messagingframework.javabeans.MM_Message;
import com.ericsson.cm.common.messagingframework.javabeans.Message;
import com.ericsson.cm.common.messagingframework.javabeans.MessageContainer;
import com.ericsson.cm.common.messagingframework.javabeans.MessageFactory;
import com.ericsson.cm.common.messagingframework.javabeans.Methods;
import com.ericsson.cm.common.servermanagement.ServerState;
import com.ericsson.cm.common.servermanagement.ServerToManagerData;
import com.ericsson.cm.common.servermanagement.ServerType;
import com.ericsson.cm.common.servermanagement.commands.RegisterResponseCommandBody;
import com.ericsson.cm.common.servermanagement.event.IServerEvent;
import com.ericsson.cm.common.servermanagement.event.ServerStatusEvent;
import com.ericsson.cm.common.servermanagement.event.ServerToManagerEvent;
import com.ericsson.cm.common.sessionmanagement.javabeans.ClientInfo;
import com.ericsson.cm.common.sessionmanagement.javabeans.CommonMessages;
import com.ericsson.cm.common.sessionmanagement.javabeans.FaultEvent;
import com.ericsson.cm.common.sessionmanagement.javabeans.SessionConstants;
import com.ericsson.cm.common.util.DeployedNodesInfoUtil;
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
 * run() is the body of the message thread started by startCommunication, and PollingThread is a
 * second loop that uses the same send path and HttpClient.
 */
public class TracerCommunicationManager implements CommunicationManagerInterface, Runnable
{    
    // Setup logger for this class
    private final Logger myLogger = LoggingUtil.getLogger("module.Communication");    
    
    /**
     * Set once in the static initializer as "/" plus the manager product code plus
     * "/tracerServlet".
     */
    public static final String SERVLET_PATH;
    /**
     * Built on a MultiThreadedHttpConnectionManager because the message thread, the polling thread
     * and unregister can all post through it.
     */
    private HttpClient myHttpClient;
    private Thread myMessageThread;
    private URL myURL;
    /**
     * Becomes true only in checkManagerConnection during a register-time probe, and false in
     * terminateConnection; isManagerConnected returns it, so it decides whether the message thread
     * keeps looping.
     */
    private boolean isOnline = false;
    /**
     * Read by getServerState and sendServerStatusToManager to choose between ONLINE and SHUTDOWN.
     */
    private boolean isTracerStarted = false;
    private Thread pollingThreadExecutor;
    private ContentManager myContentManager;
    /**
     * Filled by sendMessage and drained by run(); with no capacity given it is unbounded, so offer
     * does not fail for lack of space.
     */
    private LinkedBlockingQueue<MM_Message> myOutgoingQueue;
    private String myConnectionInfo;  // IP/Hostname:Port of Manager
    /**
     * Keys are "host:port" strings and values are URLs. updateManagerUrl tries them in the map's
     * iteration order.
     */
    private Map<String, URL> myURLMap;
    private static TracerCommunicationManager communicationManager = null;
    /**
     * Raw string from cmg.manager.responseTimeout; the constructor parses it as an int and uses it
     * for both the connect and the socket timeout.
     */
    private static final String WAIT_TIME_FOR_MANAGER_RESPONSE;
    /*
     * Interval for Tracer to retry connection to manager if last attempt failed 
     */
    private static final int DELAY_FOR_NEXT_RETRY;
    /**
     * Like DELAY_FOR_NEXT_RETRY, a value in milliseconds: it is passed to Thread.sleep and divided
     * by 1000 for the seconds shown in messages.
     */
    private static final int DELAY_FOR_NEXT_RETRY_FOR_INVALID_HOST;
    /**
     * Stamped by send() on the header of every outgoing message as its destination; its unique ID
     * is the chosen "host:port".
     */
    private Endpoint myDestEndPoint;
    private Endpoint mySrcEndPoint;
    private ClientInfo myClientInfo;
    /**
     * Ends the retry loop in register, must be true before sendMessage accepts a message, and is
     * cleared by unregister.
     */
    private boolean serverSuccessfullyRegistered = false;
    private PollingThread myPollingThread;
    /**
     * Written into the header ID of every message by send(), and into the unregister message.
     */
    private String mySessionId;
    /**
     * Taken from the RegisterResponseCommandBody of the successful register reply.
     */
    private int serverId;
    
    /**
     * Flag for communication status between manager and server.
     */
    private boolean serverManagerConnected;

    /**
     * The logging properties are set before HttpClient is used so its wire and header logging
     * stays at ERROR. Both retry properties are required here: a missing or non-numeric value
     * makes Integer.parseInt throw, and class initialization fails.
     */
    static
    {
        // Clean up apache httpclient logging messages
        System.setProperty("org.apache.commons.logging.Log", "org.apache.commons.logging.impl.SimpleLog");
        System.setProperty("org.apache.commons.logging.simplelog.showdatetime", "true");
        System.setProperty("org.apache.commons.logging.simplelog.log.httpclient.wire", "ERROR");
        System.setProperty("org.apache.commons.logging.simplelog.log.org.apache.http", "ERROR");
        System.setProperty("org.apache.commons.logging.simplelog.log.org.apache.http.headers", "ERROR");
        // For example, a product code "mm" gives "/mm/tracerServlet".
        SERVLET_PATH = "/" + Version.getInstance().getManagerProductCode() + "/tracerServlet";
        WAIT_TIME_FOR_MANAGER_RESPONSE = System.getProperty("cmg.manager.responseTimeout");

        DELAY_FOR_NEXT_RETRY = Integer.parseInt(System.getProperty("cmg.manager.retryInterval"));

        DELAY_FOR_NEXT_RETRY_FOR_INVALID_HOST = Integer.parseInt(System
                .getProperty("cmg.manager.invalidhost.retryInterval"));
    }

    /**
     * Set from the license flag of a failed register reply; register's catch block uses it to pick
     * the longer or separate retry delay.
     */
    private boolean isInvalidHost = false;

    /**
     * Creates the shared instance on first call and fills its ClientInfo and source endpoint from
     * system properties and the local host; later calls return the same object.
     */
    public static TracerCommunicationManager getInstance()
    {
        if (communicationManager == null)
        {
            communicationManager = new TracerCommunicationManager();
            communicationManager.mySessionId = SessionConstants.SESSION_ID_NOT_SET.getValue();
            communicationManager.myClientInfo = new ClientInfo();
            communicationManager.myClientInfo.addIDKeyValues(ClientInfo.KeyFields.TRACER_NAME, System
                    .getProperty("cmg.component.name"));
            communicationManager.myClientInfo.addIDKeyValues(ClientInfo.KeyFields.IPADDRESS, System
                    .getProperty("cmg.pkg.name"));
            communicationManager.myClientInfo.addIDKeyValues(ClientInfo.KeyFields.TRACER_TYPE, ServerType.TRACER
                    .name());
            // For example, component name "t1" and package name "p1" give the sender ID "t1@p1".
            String theSenderID = System.getProperty("cmg.component.name") + "@" + System.getProperty("cmg.pkg.name");
            communicationManager.myClientInfo.addIDKeyValues(ClientInfo.KeyFields.SENDER_ID, theSenderID);

            communicationManager.myClientInfo.setType(ClientInfo.ClientType.TRACER);
            communicationManager.mySrcEndPoint = new Endpoint();
            communicationManager.mySrcEndPoint.setType(Endpoint.EndpointType.Tracer);
            // Composed as type@name@package from the ID fields just added, for example
            // "TRACER@t1@p1".
            communicationManager.mySrcEndPoint.setUniqueID((String) communicationManager.myClientInfo.getIdFields()
                    .get(ClientInfo.KeyFields.TRACER_TYPE)
                    + "@"
                    + (String) communicationManager.myClientInfo.getIdFields().get(ClientInfo.KeyFields.TRACER_NAME)
                    + "@"
                    + (String) communicationManager.myClientInfo.getIdFields().get(ClientInfo.KeyFields.IPADDRESS));

            try
            {
                // If the local host cannot be resolved, ACTUAL_IP is stored as an empty string
                // rather than left out.
                communicationManager.myClientInfo.addIDKeyValues(ClientInfo.KeyFields.ACTUAL_IP, InetAddress
                        .getLocalHost().getHostAddress());
            }
            catch (UnknownHostException e)
            {
                communicationManager.myClientInfo.addIDKeyValues(ClientInfo.KeyFields.ACTUAL_IP, "");
            }
            try
            {
                // Same fallback for the host name: an empty string is stored and the stack trace
                // is printed.
                communicationManager.myClientInfo.addIDKeyValues(ClientInfo.KeyFields.CLIENT_HOSTNAME, InetAddress
                        .getLocalHost().getHostName());
            }
            catch (UnknownHostException e)
            {
                communicationManager.myClientInfo.addIDKeyValues(ClientInfo.KeyFields.CLIENT_HOSTNAME, "");
                e.printStackTrace();
            }
        }
        return communicationManager;
    }

    private TracerCommunicationManager()
    {

        // Registers RFC2109Spec under the name "default", so HttpClient's default cookie policy
        // resolves to it.
        CookiePolicy.registerCookieSpec("default", RFC2109Spec.class);

        myOutgoingQueue = new LinkedBlockingQueue<MM_Message>();
        MultiThreadedHttpConnectionManager connectionManager = new MultiThreadedHttpConnectionManager();
        myHttpClient = new HttpClient(connectionManager);

        // For example, a property value of "30000" gives 30-second connect and read timeouts; a
        // missing or non-numeric value makes the constructor throw.
        connectionManager.getParams().setConnectionTimeout(Integer.parseInt(WAIT_TIME_FOR_MANAGER_RESPONSE));
        connectionManager.getParams().setSoTimeout(Integer.parseInt(WAIT_TIME_FOR_MANAGER_RESPONSE));
        // Java content under the ONLINE contract; send() uses the same instance both to marshal
        // requests and to unmarshal replies.
        myContentManager = new ContentManager(ContentType.JAVA, ContentsContractType.ONLINE);
    }

    /**
     * Copies the stream into the named file in 1024-byte chunks until read returns -1, then closes
     * both streams.
     */
    private static void convertInputStreamToFile(InputStream aInputStream, String aFileName) throws IOException
    {

        OutputStream theOutputStream = new FileOutputStream(new File(aFileName));
        int read = 0;
        byte[] bytes = new byte[1024];

        while ((read = aInputStream.read(bytes)) != -1)
        {
            theOutputStream.write(bytes, 0, read);
        }
        aInputStream.close();
        theOutputStream.flush();
        theOutputStream.close();
    }

    /**
     * Each call starts a new thread running run(). That loop exits at once unless isOnline is
     * already true, so it must be called after a successful probe.
     */
    private synchronized void startCommunication()
    {
        myMessageThread = new Thread(this);
        myMessageThread.start();
    }

    /**
     * Attaches this node's deployment information to the register event, then repeats probe and
     * register until sendRegister marks the tracer registered, sleeping between failed attempts.
     */
    @Override
    public void register(MM_Message registerMessage, ManagerInfo managerInfo) throws MMException
    {
        ServerToManagerEvent registerEvent = new ServerToManagerEvent(Methods.REGISTER);

        /*
         * add all the deployment-information of Tracer to Register message
         */ 
        String hostName= DeployedNodesInfoUtil.getHostName();
        ServerToManagerData<DeployedNodeInformation> serverToManagerData =new ServerToManagerData<DeployedNodeInformation>();
        DeployedNodeInformation deployedServerInfo;
        try
        {
            deployedServerInfo = DeployedNodesInfoUtil.getDeployedNodeInformation();
        }catch(Exception e){
            // If deployment details cannot be read, a placeholder with the host name and -1 for
            // both numeric fields is sent instead, so registration still goes ahead.
            deployedServerInfo = new DeployedNodeInformation(hostName, -1, -1);
            myLogger.severe("Could not get deployment information for " + hostName + " : " + e.getMessage());
        }
        serverToManagerData.setData(deployedServerInfo);
        registerEvent.setServerToManagerData(serverToManagerData);
        
        registerMessage.setBody(registerEvent);
        while (!serverSuccessfullyRegistered)
        {
            try
            {
                // The URL list is reloaded and probed only while offline. Once a probe has
                // succeeded, later loop passes just resend the register message to the same
                // manager.
                if (!isManagerConnected())
                {
                    myURLMap = ConnectionHandler.getManagerURLs();
                    // Try to find a url which is accessible.
                    updateManagerUrl(true);
                    if (!isOnline)
                    {
                        System.out.println("Unable to connect to Manager. Please check if it is up or not.");
                        throw new Exception("Connection unsuccessfull");
                    }
                    // Starts the message thread and sets the destination endpoint only once a
                    // manager has answered the probe.
                    startCommunication();
                    myDestEndPoint = new Endpoint();
                    myDestEndPoint.setType(Endpoint.EndpointType.MediationManager);
                    myDestEndPoint.setUniqueID(myConnectionInfo);
                }
                // sendRegister throws unless the reply contains REGISTER_SUCCESS, so the status
                // update and the COMPONENT_RESTARTED notification run only after success.
                sendRegister(registerMessage);
                System.out.println("##### CommunicationManager.register() : setting MANAGER-TRACER connection status to TRUE #####");
                setServerManagerConnectionStatus(true);
                System.out.println("##### sending notification COMPONENT_RESTARTED #####");
                Services.notify(NotificationId.COMPONENT_RESTARTED, (System
                        .getProperty("cmg.component.name") + " started or restarted"));
            }
            catch (Exception e)
            {
                // Any failure, from probing or from registering, clears the connection flag before
                // waiting to retry.
                setServerManagerConnectionStatus(false);
                /*
                 * If the node license is invalid, a separate retry interval is used
                 */
                final int delayForNextRetry = isInvalidHost ? DELAY_FOR_NEXT_RETRY_FOR_INVALID_HOST
                        : DELAY_FOR_NEXT_RETRY;
                if (isInvalidHost)
                {
                    System.err
                            .println("Either the node license is not found or limit of node license is exceeded. Please check the node license.");
                    myLogger
                            .severe("Either the node license is not found or limit of node license is exceeded. Please check the node license.");
                }
                else
                {
                    System.err.println("Error: The manager at " + myConnectionInfo + " cannot be contacted.");
                }
                // A delay of 30000 ms is shown as "every 30 seconds".
                System.err.println("The TRACER will now try to reconnect to manager. It will try every "
                        + (delayForNextRetry / 1000) + " seconds until success.");
                try
                {
                    // An interrupted sleep is only printed; the while loop then tries again at
                    // once.
                    Thread.sleep(delayForNextRetry);
                }
                catch (NumberFormatException e1)
                {
                    e1.printStackTrace();
                }
                catch (InterruptedException e1)
                {                    
                    e1.printStackTrace();
                }
            }
        }
    }

    /**
     * Scans the reply messages in order. The first REGISTER_SUCCESS finishes the setup and
     * returns; any other path ends in the malformed-response exception.
     */
    private void sendRegister(MM_Message aMessage) throws MMException
    {
        MessageContainer theReply = send(aMessage);
        if (theReply != null)
        {
            for (Message theReplyMessage : theReply.getMessages())
            {
                if (theReplyMessage.getBody().getMethod().equals(Methods.REGISTER_SUCCESS))
                {
                    System.out.println(System.getProperty("cmg.component.name")
                            + " is successfully registered at manager");
                    // Polling can start here because reaching this point requires a successful
                    // probe, which already set isOnline.
                    startPolling();
                    serverSuccessfullyRegistered = true;
                    // The hook calls terminateConnection at JVM shutdown, which unregisters while
                    // isOnline is still true.
                    Runtime.getRuntime().addShutdownHook(new Thread()
                    {
                        @Override
                        public void run()
                        {
                            terminateConnection();
                        }
                    });

                    Services.setCommunicationManager(this);
                    AlarmManager theAlarmManager = Services.getAlarmManager();
                    // Assumes a success reply carries a RegisterResponseCommandBody; its
                    // notification definitions are passed to the alarm manager.
                    theAlarmManager.updateNotificationDefinitions(((RegisterResponseCommandBody) theReplyMessage
                            .getBody()).getNotificationDefinitions());
                    serverId=((RegisterResponseCommandBody) theReplyMessage.getBody()).getServerId();                    
                    return;
                }
                else
                { /*
                   * Only one tracer may register to a manager
                   */
                    if (theReplyMessage.getBody().getMethod().equals(Methods.TRACER_ALREADY_REGISTERED))
                    {
                        System.err.println("Tracer registeration failed <only one tracer per MANAGER>");
                        // A TRACER_ALREADY_REGISTERED reply ends the JVM with status 0, which also
                        // runs the shutdown hooks already added.
                        System.exit(0);
                    }
                }
                // For other replies, the body's license flag goes to the shared instance's
                // isInvalidHost, which register's catch block reads to choose the delay.
                boolean isInvalidHost = !((RegisterResponseCommandBody) theReplyMessage.getBody())
                        .isNodeLicenseAvailable();
                TracerCommunicationManager.getInstance().setInvalidHost(isInvalidHost);

                System.out.println("Tracer Registration Failed");
            }
        }
        // Reached when the reply is null, has no messages, or has no REGISTER_SUCCESS; register
        // treats this as a failed attempt.
        throw new CommunicationManagerException(MMErrorCode.COMMUNICATION_MGMNT_REGISTER_RESPONSE_MALFORMED);
    }

    /**
     * Only queues the message; the message thread posts it later, and any reply goes to
     * ManagerRequestHandler, not to the caller.
     */
    @Override
    public synchronized boolean sendMessage(MM_Message message) throws MMException
    {
        if (!serverSuccessfullyRegistered)
        {
            throw new CommunicationManagerException(MMErrorCode.COMMUNICATION_MGMNT_SERVER_NOT_REGISTERED);
        }
        // Checks isOnline rather than serverManagerConnected, so messages are still accepted after
        // a failed poll as long as the probe had succeeded.
        if (!isManagerConnected())
        {
            Object[] formatter =
            { myConnectionInfo };
            throw new CommunicationManagerException(MMErrorCode.COMMUNICATION_MGMNT_MANAGER_NOT_ACCESSIBLE, formatter);
        }
        return myOutgoingQueue.offer(message);
    }

    @Override
    public void run()
    {

        // The loop ends only when isOnline turns false; a failed send clears
        // serverManagerConnected but not isOnline, so the thread moves on to the next queued
        // message.
        while (isManagerConnected())
        {
            MM_Message theMessage = null;
            MessageContainer theReply = null;
            try
            {
                // Blocks until a message is queued. An interrupt lands in the catch below and the
                // loop checks isOnline again.
                theMessage = myOutgoingQueue.take();
                if (theMessage == null)
                {
                    continue;
                }
                theReply = sendWithRetry(theMessage);
                if (theReply != null)
                {
                    ManagerRequestHandler.getInstance().processResponse(theReply);
                }
            }
            catch (InterruptedException e)
            {
                System.out.println("Connection with the manager terminated ...");

            }
            catch (MMException e)
            {
                myLogger.severe("Unable to send message to Manager: " + e.getMessage());
                setServerManagerConnectionStatus(false);
            }
        }
    }

    /**
     * Posts the message and, if any message in the reply is RESEND_EVENT, posts the same message
     * again, with no limit on the count; a null reply returns null at once.
     */
    private MessageContainer sendWithRetry(MM_Message message) throws MMException
    {
        boolean theResend = true;
        MessageContainer theReply = null;
        while (theResend == true)
        {
            theReply = send(message);
            theResend = false;
            if (theReply == null)
            {
                return null;
            }
            for (Message msg : theReply.getMessages())
            {
                if (msg != null && msg.getBody().getMethod().equals(Methods.RESEND_EVENT))
                {
                    theResend = true;
                }
            }
        }
        return theReply;
    }

    /**
     * Stamps the source, destination, session ID and client info onto the message, posts it to the
     * current manager URL, and turns a non-200 status or an I/O failure into
     * MANAGER_NOT_ACCESSIBLE.
     */
    private MessageContainer send(MM_Message message) throws MMException
    {
        MessageContainer theReply = null;
        message.getHeader().setSource(mySrcEndPoint);
        message.getHeader().setDestination(myDestEndPoint);
        message.getHeader().getId().setSessionId(mySessionId);
        ((IServerEvent) message.getBody()).setClientInfo(myClientInfo);
        PostMethod theMethod = null;
        int theResponse = -1;
        Object[] formatter =
        { myConnectionInfo };

        try
        {
            theMethod = new PostMethod(myURL.toExternalForm());
            theMethod
                    .setRequestEntity(new ByteArrayRequestEntity(myContentManager.marshalContent(message)));
            theResponse = myHttpClient.executeMethod(theMethod);

            synchronized (this)
            {
                if (theResponse != HttpStatus.SC_OK)
                {
                    System.out.println("Received NOT_OK Http status");
                    handleNotOkResponses(theMethod);
                }
            }

            // HttpClient reports -1 when the length is unknown, so only a reply declared as empty
            // is skipped and send returns null.
            if (theMethod.getResponseContentLength() != 0)
            {
                String encodingType = "";
                // The Content-Encoding value tells the unmarshaller how the body is encoded; when
                // the header is absent an empty string is passed.
                Header theHeader = theMethod.getResponseHeader("Content-Encoding");
                if (theHeader != null)
                {
                    encodingType = theHeader.getValue();
                }

                theReply = myContentManager.unMarshalContent(theMethod
                        .getResponseBodyAsStream(), encodingType);
            }
        }
        catch (IOException e)
        {
            // The original IOException is kept as the cause of the MANAGER_NOT_ACCESSIBLE
            // exception.
            synchronized (this)
            {

                theMethod.releaseConnection();
                MMException excp = new CommunicationManagerException(
                        MMErrorCode.COMMUNICATION_MGMNT_MANAGER_NOT_ACCESSIBLE, formatter);
                excp.initCause(e);
                throw excp;
            }
        }
        finally
        {
            // Runs on every path, so the pooled connection goes back to the multi-threaded
            // connection manager even after a reply has been read.
            if (theMethod != null)
            {
                theMethod.releaseConnection();
            }
        }
        return theReply;
    }

    /**
     * Releases the connection before throwing.
     */
    private void handleNotOkResponses(PostMethod theMethod) throws MMException
    {
        // Any non-200 status is reported with the same MANAGER_NOT_ACCESSIBLE code and "host:port"
        // as an unreachable manager.
        theMethod.releaseConnection();

        Object[] formatter =
        { myConnectionInfo };
        throw new CommunicationManagerException(MMErrorCode.COMMUNICATION_MGMNT_MANAGER_NOT_ACCESSIBLE, formatter);
    }

    /**
     * Allows one polling thread at a time: a second call throws POLLING_ALREADY_STARTED until
     * terminateConnection clears the thread, and calling while offline throws
     * SERVER_NOT_REGISTERED.
     */
    @Override
    public void startPolling() throws MMException
    {
        if (isManagerConnected())
        {

            if (pollingThreadExecutor == null)
            {
                myPollingThread = new PollingThread();
                pollingThreadExecutor = new Thread(myPollingThread);                
                // The flag is set before start, so the first check in the polling loop already
                // sees it as true.
                myPollingThread.setActivated(true);
                pollingThreadExecutor.start();
            }
            else
                throw new CommunicationManagerException(MMErrorCode.COMMUNICATION_MGMNT_POLLING_ALREADY_STARTED);
        }
        else
            throw new CommunicationManagerException(MMErrorCode.COMMUNICATION_MGMNT_SERVER_NOT_REGISTERED);
    }

    /**
     * Stops polling, sends COMPONENT_TERMINATED, unregisters and only then goes offline;
     * unregister checks isManagerConnected, so reversing the last two steps would skip the
     * unregister request.
     */
    @Override
    public void terminateConnection()
    {
        if (pollingThreadExecutor != null)
        {
            myPollingThread.setActivated(false);
            // The interrupt cuts short a retry sleep in PollingThread; the cleared flag then ends
            // its loop.
            pollingThreadExecutor.interrupt();
            pollingThreadExecutor = null;
            myPollingThread=null;
        }
        
        System.out.println("##### inside shutdownhook:: TracerCommunicationManager.terminateConnection() #####");
        System.out.println("##### sending notification COMPONENT_TERMINATED #####");
        Services.notify(NotificationId.COMPONENT_TERMINATED, (System
                .getProperty("cmg.component.name") + " is stopped or crashed"));
        unregister();
        setOnline(false);
        System.out.println("##### CommunicationManager.terminateConnection() : setting TRACER-SERVER connection status to FALSE #####");
        setServerManagerConnectionStatus(false);
    }

    /**
     * Sends an unregister request to the Manager and logs the outcome of the
     * first non-null reply message.
     */
    private void unregister()
    {
        // When offline, nothing is sent; the exception below is built only so its stack trace can
        // be logged, and it is not thrown.
        if (isManagerConnected())
        {
            if (serverSuccessfullyRegistered)
            {
                try
                {
                    // Posted directly through send() rather than the queue, so it does not wait
                    // behind queued messages.
                    final MessageContainer theUnregMsgCont = send(CommonMessages
                            .createUnregisterTracerMessage(mySessionId, myClientInfo, Endpoint.EndpointType.Tracer));
                    if (theUnregMsgCont != null)
                    for (Message theReplyMsg : theUnregMsgCont.getMessages())
                    {
                        if (theReplyMsg != null)
                        {
                            if (theReplyMsg.getBody().getMethod().equals(Methods.UNREGISTER_SUCCESS))
                            {
                                myLogger.info("Tracer successfully unregistered at Manager");
                                System.out.println("Tracer successfully unregistered at Manager");
                            }
                            else if (theReplyMsg.getBody().getMethod().equals(Methods.FAULT_EVENT))
                            {
                                myLogger
                                        .severe("Unregistration operation failed at Tracer due to following error:"
                                                + Arrays.toString(((FaultEvent) theReplyMsg.getBody())
                                                        .getFaultEventContainer().getException().getStackTrace()));
                                System.out
                                        .println("Unregistration operation failed at Tracer due to following error:"
                                                + Arrays.toString(((FaultEvent) theReplyMsg.getBody())
                                                        .getFaultEventContainer().getException().getStackTrace()));
                            }
                            // Only the first non-null reply message is examined, whatever its
                            // method.
                            break;
                        }
                    }
                }
                catch (MMException e)
                {
                    myLogger.severe("Unable to send Unregister message due to following error:"
                            + Arrays.toString(e.getStackTrace()));
                }
                // Cleared even if the unregister send failed, so later sendMessage calls are
                // refused.
                serverSuccessfullyRegistered = false;
            }
            else
            {
                myLogger.info("Ignored unregister request as Tracer is not registered till now");
            }
        }
        else
        {
            Object[] formatter =
            { myConnectionInfo };
            CommunicationManagerException excp = new CommunicationManagerException(
                    MMErrorCode.COMMUNICATION_MGMNT_MANAGER_NOT_ACCESSIBLE, formatter);
            myLogger.severe("Unregister can't be done due to following exception: "
                    + Arrays.toString(excp.getStackTrace()));
        }
    }

    @Override
    public String getConnectionInfo()
    {
        return myConnectionInfo;
    }

    public int getServerId()
    {
        return serverId;
    }

    /**
     * Each pass posts a POLL event and gives the reply to ManagerRequestHandler; after a send
     * failure it may switch manager URL and sleeps DELAY_FOR_NEXT_RETRY before polling again.
     */
    public class PollingThread implements Runnable
    {
        private boolean activated;
        
        public void setActivated(boolean isActivated)
        {
            activated=isActivated;
        }

        @Override
        public void run()
        {
            while (activated)
            {
                MessageContainer theReply = null;
                try
                {
                    MM_Message theMessage = MessageFactory.createEventMessage();
                    ServerToManagerEvent pollEvent = new ServerToManagerEvent(Methods.POLL);
                    pollEvent.setClientInfo(myClientInfo);
                    theMessage.setBody(pollEvent);
                    // No delay is added between successful polls; the next poll is sent as soon as
                    // this reply has been handled.
                    theReply = send(theMessage);
                    // Sets the flag back to true after a successful poll, for example once the
                    // manager is reachable again after a failure.
                    if (!isServerManagerConnected()) {
                        System.out.println("##### PollingThread.run() : setting MANAGER-TRACER connection status to TRUE #####");
                        setServerManagerConnectionStatus(true);
                    }
                }
                catch (MMException e)
                {
                    // With false, a probe may switch myURL and myConnectionInfo to the first
                    // reachable manager but leaves isOnline unchanged.
                    updateManagerUrl(false);
                    System.out.println("##### PollingThread.run() : setting MANAGER-TRACER connection status to FALSE #####");
                    setServerManagerConnectionStatus(false);
                   
                    System.err.println("Error: Lost Contact with the Manager at  " + myConnectionInfo);
                    System.err.println("The TRACER will now try to reconnect to manager. It will try every "
                            + (DELAY_FOR_NEXT_RETRY / 1000) + " seconds until success.");
                    try
                    {
                        // Each continue skips reply handling, since theReply is still null after a
                        // failed send.
                        Thread.sleep(DELAY_FOR_NEXT_RETRY);
                        continue;
                    }
                    catch (NumberFormatException e1)
                    {
                        e1.printStackTrace();
                        continue;
                    }
                    catch (InterruptedException e1)
                    {
                        e1.printStackTrace();
                        continue;
                    }
                }
                try
                {
                    if (theReply != null)
                    {
                        ManagerRequestHandler.getInstance().processResponse(theReply);
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    System.out.println("Failed to send a message");
                }
            }
        }
    }

    @Override
    public void setServerState(boolean aStarted)
    {
        isTracerStarted = aStarted;
    }

    @Override
    public ServerState getServerState()
    {
        if (isTracerStarted)
        {
            return ServerState.ONLINE;
        }
        else
        {
            return ServerState.SHUTDOWN;
        }

    }

    /**
     * Goes through sendMessage, so it throws unless the tracer is registered and online; the
     * reported state follows isTracerStarted.
     */
    @Override
    public void sendServerStatusToManager() throws MMException
    {
        MM_Message serverStartedMessage = MessageFactory.createEventMessage();
        ServerStatusEvent registerEvent = new ServerStatusEvent();
        if (isTracerStarted)
        {
            registerEvent.setMyServerState(ServerState.ONLINE);
        }
        else
        {
            registerEvent.setMyServerState(ServerState.SHUTDOWN);
        }
        serverStartedMessage.setBody(registerEvent);
        sendMessage(serverStartedMessage);
    }

    @Override
    public void sendProvisionedConfigurationsToManager() throws MMException
    {
    }

    /**
     * Reports isOnline, which is separate from serverManagerConnected: a failed poll clears the
     * latter but leaves this true.
     */
    public boolean isManagerConnected()
    {
        return isOnline;
    }

    private void setOnline(boolean isOnline) {
        this.isOnline = isOnline;
    }

    /**
     * Holds the result of the latest register, poll or queued send, which may change on any of the
     * three threads.
     */
    @Override
    public boolean isServerManagerConnected()
    {
        return serverManagerConnected;
    }

    @Override
    public void setServerManagerConnectionStatus(boolean status)
    {
        this.serverManagerConnected=status;
    }

    public void setInvalidHost(boolean isInvalidHost)
    {
        this.isInvalidHost = isInvalidHost;
    }

    /**
     * Makes the first URL whose probe succeeds the current manager and copies its host into
     * cmg.manager.host, for example "mgr1:8080" gives "mgr1". If every probe fails, the previous
     * URL and connection info stay in place.
     */
    private void updateManagerUrl(boolean isRegisterRequest)
    {
        for (Map.Entry<String, URL> entry : myURLMap.entrySet())
        {
            try
            {
                checkManagerConnection(entry.getValue(), isRegisterRequest);
                myURL = entry.getValue();
                myConnectionInfo = entry.getKey();
                String[] hostAndPort = entry.getKey().split(":");
                System.setProperty("cmg.manager.host", hostAndPort[0]);
                break;
            }
            catch (IOException ex)
            {
                // Not reachable, try the next manager URL
            }
        }
    }

    /**
     * Opens and connects to the URL and throws IOException if that fails; HTTP connections are
     * closed again at once. Only register-time probes set isOnline. It locks the same monitor as
     * sendMessage.
     */
    private synchronized void checkManagerConnection(URL aURL, boolean isRegisterRequest) throws IOException
    {
        URLConnection urlConnection = aURL.openConnection();
        System.out.println("Connecting to ... " + aURL.toString());
        urlConnection.connect();
        System.out.println("Connected to : " + aURL.toString());
        if (urlConnection instanceof HttpURLConnection)
        {
            ((HttpURLConnection) urlConnection).disconnect();
        }
        if (isRegisterRequest)
        {
            setOnline(true);
        }
    }
}
