package cmg.stdapp.generic;

import cmg.runtime.congestion.controller.CongestionException;
import cmg.runtime.engine.activity.AbstractInitialActivity;
import cmg.runtime.engine.activity.ActivitySetupException;
import cmg.runtime.engine.processing.ProcessingResults;
import cmg.runtime.engine.processing.ServiceInitiator;
import cmg.runtime.engine.processing.SignatureMetaData;
import cmg.runtime.engine.transaction.MasterTransaction;
import cmg.runtime.engine.transaction.Transaction;
import cmg.services.config.MapInput;
import cmg.services.config.MapOutput;
import cmg.stdapp.generic.module.DecoderEncoder;
import cmg.stdapp.generic.module.DecoderEncoderException;
import cmg.stdapp.generic.module.RequestBuilder;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.EventFactory;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.MapEvent;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.generic.profiles.GenericProfile;
import com.ericsson.cm.common.logging.SubComponent;

import java.io.IOException;
import java.net.InetAddress;
import java.nio.channels.SocketChannel;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The activity is responsible for accepting connections from an application system. For each incoming request an
 * activity creates and instance of {@link GenericRequest} and initiates a transaction (an instance of
 * {@link cmg.runtime.engine.transaction.MasterTransaction}) for request processing. The activity has one instance of
 * {@link GenericServer} and one instance of {@link GenericServerReader}. Once the response is available, the activity
 * passes it to the GenericServer which sends it back to the appropriate client.
 * <p>
 */
public class Generic extends AbstractInitialActivity implements ServiceInitiator, MapInput, MapOutput
{

    /**
     * The id for the next request.
     */
    private long requestID = Long.MIN_VALUE;

    /**
     * The event factory responsible for creating all MapEvents.
     */
    private EventFactory eventFactory;

    private Logger myLogger;

    /**
     * If an incoming request caused a map event to be created then this structure keeps a link between a MapEvent and a
     * SocketChannel. The event is its own key (its parameters change while it is answered).
     */
    private final Map<MapEvent, SocketChannel> mapEventChannel = new IdentityHashMap<MapEvent, SocketChannel>();

    /**
     * An object responsible for receiving and sending data via a socket.
     */
    private GenericServer genericServer;

    /**
     * An object that receives data from {@link GenericServer}.
     */
    private GenericServerReader genericServerReader;

    /**
     * A Thread object associated with {@link GenericServer}.
     */
    private Thread genericServerThread;

    /**
     * A Thread object associated with {@link GenericServerReader}.
     */
    private Thread genericServerReaderThread;

    private RequestBuilder requestBuilder;

    private DecoderEncoder decoderEncoder;

    /**
     * The Logger to be used for logging messages related to message processing
     */
    private Logger messageProcessingLogger;

    /**
     * getIdentifier method.
     * 
     * @return unique name
     */
    @Override
    public String getIdentifier()
    {
        // Fixed identifier, independent of the configured profile.
        return "Elisa XML F-E";
    }

    /**
     * Setup the connection by reading the host and the port information from the profile.
     * 
     * @throws ActivitySetupException
     *             <ul>
     *             <li>if the RequestBuilder or DecoderEncoder class cannot be found or created
     *             <li>if an IO error occurs while resolving the host. The IOException is chained to the
     *             ActivitySetupException.
     *             </ul>
     */
    @Override
    protected void localInitialize() throws ActivitySetupException
    {
        myLogger = getLogger(SubComponent.InitializationAndCleanup);
        messageProcessingLogger = getLogger(SubComponent.MessageProcessing);
        if (myLogger.isLoggable(Level.FINER))
        {
            myLogger.finer("Initialising Generic Server");
        }

        // Configuration profile for a particular system
        GenericProfile profile = getSystem().getProfile(GenericProfile.class);

        // Host, port and timeout come from the system's profile. A non-numeric port or timeout
        // throws NumberFormatException, not ActivitySetupException.
        String hostName = profile.genericHost.getValueAsString();
        int hostPort = Integer.parseInt(profile.genericPort.getValueAsString());
        // The profile gives the timeout in seconds. For example, 30 becomes 30000 ms.
        long timeout = Long.parseLong(profile.genericTimeout.getValueAsString()) * 1000;

        // Get the path to RequestBuilder
        String className = "com.ericsson.generic.elisa.RequestBuilder";
        try
        {
            // The class needs an accessible no-argument constructor. A class that is not a
            // RequestBuilder fails at the cast with ClassCastException.
            Class myClass = Class.forName(className);
            requestBuilder = (RequestBuilder)myClass.newInstance();
            // Switched only after the builder was created, so errors in the first block name the
            // builder class and errors in the second name this one.
            className = "com.ericsson.generic.elisa.DecoderEncoder";
        }
        catch (ClassNotFoundException e)
        {
            throw new ActivitySetupException("The class \"" + className + "\" could not be found.");
        }
        catch (InstantiationException e)
        {
            throw new ActivitySetupException("The class \"" + className + "\" could not be created.");
        }
        catch (IllegalAccessException e)
        {
            throw new ActivitySetupException("The class \"" + className + "\" could not be created.");
        }

        // Get the path to DecoderEncoder
        try
        {
            Class myClass = Class.forName(className);
            decoderEncoder = (DecoderEncoder)myClass.newInstance();
        }
        catch (ClassNotFoundException e)
        {
            throw new ActivitySetupException("The class \"" + className + "\" could not be found.");
        }
        catch (InstantiationException e)
        {
            throw new ActivitySetupException("The class \"" + className + "\" could not be created.");
        }
        catch (IllegalAccessException e)
        {
            throw new ActivitySetupException("The class \"" + className + "\" could not be created.");
        }

        // An unknown host surfaces as an IOException and is chained into ActivitySetupException.
        try
        {
            InetAddress inetAddress = InetAddress.getByName(hostName);
            // The reader is created first because the server is built around it. Neither thread is
            // started until activate.
            genericServerReader = new GenericServerReader(this);
            genericServerReaderThread = new Thread(genericServerReader);
            genericServer = new GenericServer(inetAddress, hostPort, genericServerReader, timeout, myLogger);
            genericServerThread = new Thread(genericServer);
            if (myLogger.isLoggable(Level.FINER))
            {
                myLogger.finer("Initialisation completed for Generic Server");
            }
        }
        catch (IOException e)
        {
            throw new ActivitySetupException(e);
        }

        // This factory is also the lock that createMapEvent holds while creating events.
        eventFactory = getEventFactory();

    }

    /**
     * Starts the {@link GenericServer}and the {@link GenericServerReader} threads.
     * 
     * @see cmg.runtime.engine.activity.AbstractInitialActivity#activate()
     */
    public void activate() throws ActivitySetupException
    {
        if (myLogger.isLoggable(Level.FINER))
        {
            myLogger.finer("Inside activate() in Generic Server activity");
        }

        // Threads exist only after localInitialize has succeeded.
        genericServerReaderThread.start();
        genericServerThread.start();

    }

    /**
     * This method serialises and sends response to an external system. If no response data is produced or no channel
     * is stored for the event, the method only removes the stored Map Event.
     * 
     * @param transaction
     * @see cmg.runtime.engine.activity.AbstractActivity#localProcess(cmg.runtime.engine.transaction.Transaction)
     */
    @Override
    protected ProcessingResults localProcess(final Transaction transaction)
    {
        if (messageProcessingLogger.isLoggable(Level.FINER))
        {
            messageProcessingLogger.finer("Inside localProcess() in Generic Server activity");
        }

        // The event map is also the key into mapEventChannel. It must match the MapEvent stored in
        // createMapEvent for the reply channel to be found.
        Map<String, Object> mapEvent = transaction.getEvent();

        // A null encoding means no reply. The stored channel entry is still removed below.
        byte[] dataToSendBack = decoderEncoder.encode(mapEvent);
        if (null != dataToSendBack)
        {
            SocketChannel socketChannel;
            synchronized (mapEventChannel)
            {
                socketChannel = mapEventChannel.get(mapEvent);
            }
            if (null != socketChannel)
            { // There is a channel we ned to send back the message
                genericServer.send(socketChannel, dataToSendBack);
            }
            else
            {
                if (messageProcessingLogger.isLoggable(Level.FINER))
                {
                    messageProcessingLogger.finer("Could not find a channel to send back the response.");
                }
            }
        }
        // The entry is always removed, so a later callback for the same event finds no channel and
        // sends nothing.
        synchronized (mapEventChannel)
        {
            mapEventChannel.remove(mapEvent);
        }
        return ProcessingResults.SUCCESS;

    }

    /**
     * Stops the {@link GenericServer} and the {@link GenericServerReader}.
     * 
     * @see cmg.runtime.engine.activity.AbstractInitialActivity#deactivate()
     */
    public void deactivate()
    {
        // myLogger is still null if deactivate runs before localInitialize.
        if (myLogger != null)
        {
            if (myLogger.isLoggable(Level.FINER))
            {
                myLogger.finer("Inside deactivate() in Generic Server");
            }
        }
        // The server is stopped before the reader.
        try
        {
            genericServer.stop();
            genericServerReader.stop();
        }
        catch (Exception e)
        {
            if (myLogger != null)
            {
                myLogger.finer("Failed to deactivate" + e);
            }
        }
        if (myLogger != null)
        {
            if (myLogger.isLoggable(Level.FINER))
            {
                myLogger.finer("GenericServer is de-activated.");
            }
        }

    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void localCleanup()
    {
    }

    /**
     * This method is called when transaction processing failed. In this case an error response is constructed and sent
     * back to the request initiator.
     */
    @Override
    public void transactionFailed(final Transaction transaction)
    {

        if (messageProcessingLogger != null)
        {
            if (messageProcessingLogger.isLoggable(Level.FINER))
            {
                messageProcessingLogger.finer("Inside transactionFailed() in Generic Server.");
            }
        }

        Map<String, Object> mapEvent = transaction.getEvent();

        // The error reply is built from the original event, with only this text differing from the
        // time-out case.
        byte[] dataToSendBack = decoderEncoder.error(mapEvent, "Transaction failed.");
        if (null != dataToSendBack)
        {
            SocketChannel socketChannel;
            synchronized (mapEventChannel)
            {
                socketChannel = mapEventChannel.get(mapEvent);
            }
            if (null != socketChannel)
            { // There is a channel we need to send back the message
                genericServer.send(socketChannel, dataToSendBack);
            }
            else
            {
                if (messageProcessingLogger != null)
                {
                    if (messageProcessingLogger.isLoggable(Level.FINER))
                    {
                        messageProcessingLogger.finer("Could not find a channel to send back the response.");
                    }
                }
            }
        }
        synchronized (mapEventChannel)
        {
            mapEventChannel.remove(mapEvent);
        }

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void transactionFinished(final Transaction transaction)
    {
    }

    /**
     * This method is called when transaction processing timed out. In this case an error response is constructed and
     * sent back to the request initiator.
     */
    @Override
    public void transactionTimeout(final Transaction transaction)
    {

        if (messageProcessingLogger != null)
        {
            if (messageProcessingLogger.isLoggable(Level.FINER))
            {
                messageProcessingLogger.finer("Inside transactionTimeout() in Generic Server.");
            }
        }
        Map<String, Object> mapEvent = transaction.getEvent();

        // Same flow as transactionFailed, but with the time-out text.
        byte[] dataToSendBack = decoderEncoder.error(mapEvent, "Transaction time-out.");
        if (null != dataToSendBack)
        {
            SocketChannel socketChannel;
            synchronized (mapEventChannel)
            {
                socketChannel = mapEventChannel.get(mapEvent);
            }
            if (null != socketChannel)
            { // There is a channel we ned to send back the message
                genericServer.send(socketChannel, dataToSendBack);
            }
            else
            {
                if (messageProcessingLogger != null)
                {
                    if (messageProcessingLogger.isLoggable(Level.FINER))
                    {
                        messageProcessingLogger.finer("Could not find a channel to send back the response.");
                    }
                }
            }
        }
        synchronized (mapEventChannel)
        {
            mapEventChannel.remove(mapEvent);
        }
    }

    /**
     * This method builds and decodes a request from the received data and starts a transaction for it.
     * 
     * @param genericServerDataEvent
     *            the received data and the channel it came from
     */

    public void processData(final GenericServerDataEvent genericServerDataEvent)
    {
        if (messageProcessingLogger != null)
        {
            if (messageProcessingLogger.isLoggable(Level.FINER))
            {
                messageProcessingLogger.finer("Inside processData() in Generic Server.");
            }
        }

        // Null from the builder means the received data yields no request, or no further one.
        // Nothing more is started and no reply is sent.
        byte[] requestData = requestBuilder.createRequest(genericServerDataEvent.getData());

        while (null != requestData)
        { // Means that we found what we wanted.
            try
            {
                // Decode failures are logged and the request is dropped without a reply.
                Map<String, String> decodedData = decoderEncoder.decode(requestData);
                if (null != decodedData)
                { // Means that we found what we wanted.
                    // The channel travels with the event so that the response can be sent back on
                    // the connection the request came in on.
                    createMapEvent(decodedData, genericServerDataEvent.getSocketChannel());
                }
            }
            catch (DecoderEncoderException e)
            {
                if (messageProcessingLogger != null)
                {
                    if (messageProcessingLogger.isLoggable(Level.FINER))
                    {
                        messageProcessingLogger.finer("Error when decoding the data: " + new String(requestData)
                                + ", error message: " + e.getMessage());
                    }
                }
            }
            // The same data may hold further whole requests.
            requestData = requestBuilder.createRequest(new byte[0]);
        }
    }

    /**
     * Creates a request and a Map event holding the decoded parameters and the connection details, and starts the
     * transaction.
     * 
     * @param moduleMap
     *            - the decoded request parameters
     * @param socketChannel
     *            - the channel the request came from
     */
    private void createMapEvent(final Map<String, String> moduleMap, final SocketChannel socketChannel)
    {

        if (messageProcessingLogger != null)
        {
            if (messageProcessingLogger.isLoggable(Level.FINER))
            {
                messageProcessingLogger.finer("Inside createMapEvent() in Generic Server.");
            }
        }

        // It is very unlikely that such situation will ever occur
        // Once the maximum value of request id is reached resetting is done
        if (requestID < Long.MAX_VALUE)
        {
            // Ids start at Long.MIN_VALUE, so the first request gets Long.MIN_VALUE + 1.
            requestID++;
        }
        else
        {
            // After Long.MAX_VALUE the counter wraps back to Long.MIN_VALUE instead of
            // overflowing.
            requestID = Long.MIN_VALUE;
        }

        // The request is created before the transaction, and its data is set only just before the
        // transaction begins.
        GenericRequest request = new GenericRequest(this, getShortName(), GenericRequest.GENERIC_REQUEST, requestID);

        try
        {
            // creating Master Transaction object (model object)
            MasterTransaction transaction = createTransaction(this, request);

            // Create the event to be sent into the state machine
            MapEvent mapEvent;
            synchronized (eventFactory)
            {
                // The EventTimeStamp parameter is added first, before any decoded module
                // parameters.
                mapEvent = eventFactory.createEvent();
                mapEvent.addParameter("EventTimeStamp", new Date());
                if (messageProcessingLogger != null)
                {
                    if (messageProcessingLogger.isLoggable(Level.FINER))
                    {
                        messageProcessingLogger.finer("Adding to MapEvent - (Parameter=EventTimeStamp Value="
                                + new Date() + ")");
                    }
                }
                // Lock order is eventFactory, then mapEventChannel. Other methods take
                // mapEventChannel alone, so the reverse order never occurs.
                synchronized (mapEventChannel)
                {
                    // The channel is stored before transaction.begin, so any callback from the
                    // transaction can find it.
                    mapEventChannel.put(mapEvent, socketChannel);
                }

            }

            // Add all module information
            for (Map.Entry<String, String> mod : moduleMap.entrySet())
            {
                mapEvent.addParameter(mod.getKey(), mod.getValue());
                if (messageProcessingLogger != null)
                {
                    if (messageProcessingLogger.isLoggable(Level.FINER))
                    {
                        messageProcessingLogger.finer("Adding to MapEvent - (Parameter=" + mod.getKey() + " Value="
                                + mod.getValue() + ")");
                    }
                }
            }

            // add client host address
            mapEvent.addParameter("ClientHostAddress", socketChannel.socket().getInetAddress().getHostAddress());
            if (messageProcessingLogger != null)
            {
                if (messageProcessingLogger.isLoggable(Level.FINER))
                {
                    messageProcessingLogger.finer("Adding to MapEvent - (Parameter=ClientHostAddress Value="
                            + socketChannel.socket().getInetAddress().getHostAddress() + ")");
                }
            }

            // add client host name
            mapEvent.addParameter("ClientHostName", socketChannel.socket().getInetAddress().getHostName());
            if (messageProcessingLogger != null)
            {
                if (messageProcessingLogger.isLoggable(Level.FINER))
                {
                    messageProcessingLogger.finer("Adding to MapEvent - (Parameter=ClientHostName Value="
                            + socketChannel.socket().getInetAddress().getHostName() + ")");
                }
            }

            // add server host address
            mapEvent.addParameter("ServerHostAddress", socketChannel.socket().getLocalAddress().getHostAddress());
            if (messageProcessingLogger != null)
            {
                if (messageProcessingLogger.isLoggable(Level.FINER))
                {
                    messageProcessingLogger.finer("Adding to MapEvent - (Parameter=ServerHostAddress Value="
                            + socketChannel.socket().getLocalAddress().getHostAddress() + ")");
                }
            }

            // add server host name
            mapEvent.addParameter("ServerHostName", socketChannel.socket().getLocalAddress().getHostName());
            if (messageProcessingLogger != null)
            {
                if (messageProcessingLogger.isLoggable(Level.FINER))
                {
                    messageProcessingLogger.finer("Adding to MapEvent - (Parameter=ServerHostName Value="
                            + socketChannel.socket().getLocalAddress().getHostName() + ")");
                }
            }

            // add client port
            mapEvent.addParameter("ClientPort", Integer.valueOf(socketChannel.socket().getPort()));
            if (messageProcessingLogger != null)
            {
                if (messageProcessingLogger.isLoggable(Level.FINER))
                {
                    messageProcessingLogger.finer("Adding to MapEvent - (Parameter=ClientPort Value="
                            + socketChannel.socket().getPort() + ")");
                }
            }

            // add server local port
            mapEvent.addParameter("ServerPort", Integer.valueOf(socketChannel.socket().getLocalPort()));
            if (messageProcessingLogger != null)
            {
                if (messageProcessingLogger.isLoggable(Level.FINER))
                {
                    messageProcessingLogger.finer("Adding to MapEvent - (Parameter=ServerPort Value="
                            + socketChannel.socket().getLocalPort() + ")");
                }
            }

            // add protocol
            mapEvent.addParameter("Protocol", "TCP");
            if (messageProcessingLogger != null)
            {
                if (messageProcessingLogger.isLoggable(Level.FINER))
                {
                    messageProcessingLogger.finer("Adding to MapEvent - (Parameter=Protocol Value=TCP)");
                }
            }

            // Set map event to request
            request.setData(mapEvent);

            // starting the transaction
            transaction.begin(mapEvent);

        }
        catch (CongestionException e)
        {
            // The request is dropped due to congestion
            if (messageProcessingLogger != null)
            {
                if (messageProcessingLogger.isLoggable(Level.FINER))
                {
                    // No reply is sent to the client on this path.
                    messageProcessingLogger.finer("Request (id: " + requestID + ") was dropped due congestion.");
                }
            }
        }

    }

    @Override
    public Collection<SignatureMetaData> listSupportedSignatures()
    {
        // This activity supports exactly one signature.
        return Arrays.asList(GenericRequest.GENERIC_REQUEST);
    }

}
