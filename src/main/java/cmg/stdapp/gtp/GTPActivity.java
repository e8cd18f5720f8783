/*
 * Runs the GTP front end: it reads its port, IP address, buffer size and payload handler class
 * from the GTP profile. It receives UDP requests through GTPRequestReceiver and answers through a
 * GTPRequestResponder built on that receiver's socket. Each packet reaches processRequest, which
 * answers signalling messages at once, turns data transfer requests into a MasterTransaction
 * carrying a GTPTransRequest, and maps decode failures to error packets. When the engine hands a
 * transaction back, localProcess encodes the container's event into the reply, while
 * transactionFailed and transactionTimeout send a cause 255 error instead. localInitialize must
 * run before activate, and deactivate followed by activate restarts the socket while keeping the
 * payload handler.
 */
package cmg.stdapp.gtp;

import cmg.protocols.gtp.GTPElementRepository;
import cmg.protocols.gtp.GTPPayLoadHandler;
import cmg.protocols.gtp.GTPRequestRepository;
import cmg.protocols.gtp.GTPValidationException;
import cmg.protocols.gtp.requests.AbstractGTPSignallingRequest;
import cmg.protocols.gtp.requests.GTPDataTransferRequest;
import cmg.protocols.gtp.requests.GTPRequest;
import cmg.protocols.gtp.requests.GTPSignallingRequest;
import cmg.runtime.congestion.controller.CongestionException;
import cmg.runtime.engine.activity.AbstractInitialActivity;
import cmg.runtime.engine.activity.ActivitySetupException;
import cmg.runtime.engine.processing.ProcessingResults;
import cmg.runtime.engine.processing.ServiceInitiator;
import cmg.runtime.engine.processing.SignatureMetaData;
import cmg.runtime.engine.transaction.MasterTransaction;
import cmg.runtime.engine.transaction.Transaction;
import cmg.services.Services;
import cmg.services.config.MapInput;
import cmg.services.config.MapOutput;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.MapEvent;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.gtp.profiles.GTPProfile;
import com.ericsson.cm.common.faultmanagement.notification.NotificationId;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * 
 * GTP Front-End Activity as part of standard application.
 */

public class GTPActivity extends AbstractInitialActivity implements MapInput,
        MapOutput, GTPRequestHandler, ServiceInitiator {

    private Logger myLogger;

    private GTPRequestReceiver myReceiver = null;

    private GTPRequestResponder mySender = null;

    /**
     * Name of the system property that localInitialize sets to the configured own IP address,
     * before the receiver socket is created.
     */
    private final static String singleIpBind = "online.vip";

    private GTPPayLoadHandler gtpMessageExtractor = null;

    /**
     * Passed to every signalling response under the key RestartCounter; it is static, so every
     * GTPActivity instance sends the same value.
     */
    private static int restartCounter = 0;

    /**
     * Starts at 50000 and is replaced by the profile's stackBuffer in localInitialize; activate
     * reuses it when it rebuilds the receiver.
     */
    private int udpBufferSize = 50000;

    /**
     * Requests whose transaction timed out, shared by all instances. The backing WeakHashMap drops
     * an entry once nothing else holds the request, and synchronizedSet serializes the add in
     * transactionTimeout against the contains check in localProcess.
     */
    private static final Set<GTPTransRequest> timedOutRequests = Collections.synchronizedSet(
            Collections.newSetFromMap(new WeakHashMap<GTPTransRequest, Boolean>()));

    /**
     * Handles a transaction the engine returns after the container has processed it. The reply
     * always goes to the address and port stored in the original GTPRequestMessage.
     */
    @Override
    protected ProcessingResults localProcess(Transaction transaction) {

        // Process the incoming transaction.

        MasterTransaction master = transaction.getMaster();
        GTPTransRequest transactionRequest = (GTPTransRequest) master
                .getRequest();

        GTPRequestMessage requestMessage = transactionRequest.getData();

        GTPRequest gtpRequest = requestMessage.getRequest();

        
        // A timeout has already sent a cause 255 error for this request, so a second reply is not
        // sent; null is returned instead of a ProcessingResults value.
        if(timedOutRequests.contains(transactionRequest)) {
            myLogger.severe("Received following transaction : " + transactionRequest.getIdentifier() + " which has already timed out. Ignoring this transaction.");
            if(myLogger.isLoggable(Level.FINER)) {
                myLogger.finer("GTP PAcket Details : Header Info -" + transactionRequest.getData().getRequest().getHeaderPacket().toString() + 
                        " Packet Info - " + Arrays.toString(transactionRequest.getData().getRequest().getInputPacket()));
            }
            return null;
        }
        
        // Only data transfer requests ever become transactions in processRequest, so any other
        // type here ends as CRITICAL without any reply.
        if (gtpRequest instanceof GTPDataTransferRequest) {

             GTPDataTransferRequest dataTransfer = (GTPDataTransferRequest) gtpRequest;
            byte[] response = null;
            try {
                // Encode the response received from container and send the response back to Router as Response.

                response = dataTransfer.encode(transaction.getEvent());

            } catch (GTPValidationException e1) {

                myLogger.severe("Exception received while encoding the response : " + e1);
                myLogger.severe("Sending an error response back. Cause Code set to 255: Request Not Fulfilled");
                // Encoding failed, so the reply is built from the original input packet with cause
                // 255 rather than from the container's event; the result is CRITICAL whether or
                // not this send succeeds.
                response = GTPDataTransferRequest.getErroredOutputPacket(gtpRequest.getInputPacket(), 255);
                GTPResponseMessage errorResponseMessage = new GTPResponseMessage(response,
                        requestMessage.getPacketAddress(), requestMessage.getPacketPort());
                try {
                    mySender.send(errorResponseMessage);
                } catch (IOException e) {
                    // A failed send is treated as a lost connection, so a QMP_FRONT_CONN_ERROR
                    // notification is raised in addition to the CRITICAL result.
                    Services.notify(getName(), NotificationId.getNotificationId("QMP_FRONT_CONN_ERROR"),
                            "Stopped due to Connection lost. !", "");
                    myLogger.severe("Exception received while sending response :   " + e);
                    return ProcessingResults.CRITICAL;
                }

                return ProcessingResults.CRITICAL;

            }
            GTPResponseMessage dataTransferResponse = new GTPResponseMessage(response, requestMessage.getPacketAddress(),
                    requestMessage.getPacketPort());

            try {

                // Reached only when encode succeeded; a send failure raises the same connection
                // notification as above.
                mySender.send(dataTransferResponse);

            } catch (Exception e) {

                Services.notify(getName(), NotificationId.getNotificationId("QMP_FRONT_CONN_ERROR"),
                        "Stopped due to Connection lost. !", "");
                myLogger.warning("Failed to send the GTP response for MasterTranscation" + master.getId());
                return ProcessingResults.CRITICAL;

            }

            return ProcessingResults.SUCCESS;

        }

        // Something wrong. GTP Message received for any other request types

        else {

            myLogger.warning("Should not receive this GTP Signal message from Back-End for MasterTranscation" + master.getId());

            return ProcessingResults.CRITICAL;
        }

    }

    /**
     * Full teardown: it stops the receiver and sender like deactivate, but also releases the
     * payload handler, so localInitialize must run again before the activity can be used.
     */
    @Override
    protected void localCleanup() {

        if (myReceiver != null) {

            // Stops the receiver thread and its UDP listener

            myReceiver.terminate();
            myReceiver = null;
        }

        if (mySender != null) {

            mySender.terminate();
            mySender = null;
        }

        // Runs after the sockets are stopped, so no new packet can reach the repository while it
        // is being cleaned up.
        GTPElementRepository.cleanup();

        if (gtpMessageExtractor != null) {
            gtpMessageExtractor.cleanup();
            gtpMessageExtractor = null;
        }
    }

    /**
     * Reads the profile, loads the payload handler, then starts the receiver and sender, in that
     * order, because each step depends on the one before it.
     */
    @Override
    protected void localInitialize() throws ActivitySetupException {

        int accesPort;
        String ipAddress;
        String className;

        myLogger = getLogger();

        myLogger.info("GTPFrontEnd Activity initialization started." );

        GTPProfile config = getSystem().getProfile(GTPProfile.class);

        accesPort = config.ownPort.getIntValue();

        ipAddress = config.ownIPAddress.getValueAsString();

        className = config.className.getAsciiAsString();

        udpBufferSize = config.stackBuffer.getIntValue();

        // The property is set only when the profile gives an address; with none, any value left
        // from an earlier run is kept.
        if(ipAddress != null) {
            System.setProperty(singleIpBind,ipAddress);
        }

        GTPElementRepository.instance();

        try {

            // Instantiate the PayLoadHandler class from the configured class Name

            @SuppressWarnings("unchecked")
            Class<GTPPayLoadHandler> c = (Class<GTPPayLoadHandler>) Class.forName(className);

            // The class named in the profile must be a GTPPayLoadHandler with an accessible
            // no-argument constructor; a wrong name, wrong type or failing constructor surfaces as
            // an ActivitySetupException.
            gtpMessageExtractor = c.newInstance();

            gtpMessageExtractor.setLogger(myLogger);

        } catch (InstantiationException e) {

            throw new ActivitySetupException(e.toString());

        } catch (IllegalAccessException e) {

            throw new ActivitySetupException(e.toString());

        } catch (ClassNotFoundException e) {

            throw new ActivitySetupException(e.toString());

        } catch (Exception ex) {

            myLogger.severe("Unknown Exception Received, while  starting PayLoad Handler");

            throw new ActivitySetupException(ex.toString());

        }

        // Needs the handler created above; processRequest relies on this repository to build
        // requests from packet headers.
        GTPRequestRepository.instance(gtpMessageExtractor, myLogger);

        // Starting the receiver begins delivering packets to processRequest through this activity
        // as the GTPRequestHandler.
        myReceiver = new GTPRequestReceiver(this, myLogger, accesPort,
                udpBufferSize);

        try {

            myReceiver.initialize();

        } catch (Exception ex) {

            throw new ActivitySetupException(ex.getMessage());
        }

        // Built from the receiver's socket, so it has to come after myReceiver.initialize has
        // succeeded.
        mySender = new GTPRequestResponder(myReceiver.getReceiverSocket());

    }

    /**
     * The engine reports a failed transaction, and the sender receives a cause 255 error packet
     * built from its original input. A send failure is only logged, without the connection
     * notification that localProcess raises.
     */
    @Override
    public void transactionFailed(Transaction transaction) {

        // send an errored packet back to router with error code as Request
        // Cannot be fulfilled

        MasterTransaction master = transaction.getMaster();
        GTPTransRequest transactionRequest = (GTPTransRequest) master
                .getRequest();
        GTPRequestMessage requestMessage = transactionRequest.getData();
        GTPRequest gtpRequest = requestMessage.getRequest();
        myLogger.severe("Sending an error response back. Cause Code set to 255: Request Not Fulfilled");
        byte[] response = GTPDataTransferRequest.getErroredOutputPacket(
                gtpRequest.getInputPacket(), 255);
        GTPResponseMessage errorResponseMessage = new GTPResponseMessage(
                response, requestMessage.getPacketAddress(),
                requestMessage.getPacketPort());
        try {
            mySender.send(errorResponseMessage);

        } catch (IOException e) {
            myLogger.severe("Exception received while sending response :   "
                    + e);
        }

    }

    @Override
    public void transactionFinished(Transaction transaction) {

    }

    /**
     * The order matters: the request is added to timedOutRequests before the error is sent, so a
     * result that arrives afterwards is dropped by localProcess.
     */
    @Override
    public void transactionTimeout(Transaction transaction) {

        // Transaction timed out. The request is remembered so that a late
        // response for it is ignored in localProcess.

        // also send an errored packet back to router with error code as Request
        // Cannot be fulfilled

        MasterTransaction master = transaction.getMaster();
        GTPTransRequest transactionRequest = (GTPTransRequest) master.getRequest();
        
        timedOutRequests.add(transactionRequest);
        GTPRequestMessage requestMessage = transactionRequest.getData();
        GTPRequest gtpRequest = requestMessage.getRequest();
        
        myLogger.severe("Sending an error response back. Cause Code set to 255: Request Not Fulfilled");
        if (myLogger.isLoggable(Level.FINER)) {
            myLogger.finer("TimedOut Request Packet - " + Arrays.toString(transactionRequest.getData().getRequest().getHeaderBytes()) 
                    + Arrays.toString(transactionRequest.getData().getRequest().getInputPacket()));
        }
        
        // Cause 255 is placed into a packet derived from the original input packet, as in
        // transactionFailed.
        byte[] response = GTPDataTransferRequest.getErroredOutputPacket(gtpRequest.getInputPacket(), 255);
        
        GTPResponseMessage errorResponseMessage = new GTPResponseMessage(response, requestMessage.getPacketAddress(), 
                requestMessage.getPacketPort());
        try {
            mySender.send(errorResponseMessage);

        } catch (IOException e) {
            myLogger.severe("Exception received while sending response :   " + e);
        }


    }

    /**
     * Rebuilds the receiver and sender only when they are null, for example after deactivate, so
     * calling it twice is harmless. It relies on myLogger and udpBufferSize from localInitialize,
     * and it reads the port again from the profile.
     */
    public void activate() throws ActivitySetupException {

        int accesPort;

        GTPProfile config = getSystem().getProfile(GTPProfile.class);

        accesPort = config.ownPort.getIntValue();

        if (myReceiver == null) {

            myReceiver = new GTPRequestReceiver(this, myLogger, accesPort,
                    udpBufferSize);

            try {

                myReceiver.initialize();

            } catch (Exception ex) {

                // Cleared so that a later activate tries again instead of treating a receiver that
                // failed to start as running.
                myReceiver = null;
                throw new ActivitySetupException(ex.getMessage());
            }
        }

        if (mySender == null) {

            mySender = new GTPRequestResponder(myReceiver.getReceiverSocket());

        }

        GTPElementRepository.instance();

    }

    /**
     * Stops the sockets but keeps gtpMessageExtractor and the request repository, so activate can
     * resume without loading the handler again.
     */
    public void deactivate() {

        if (myReceiver != null) {

            // Stops the receiver thread and its UDP listener

            myReceiver.terminate();
            myReceiver = null;
        }

        if (mySender != null) {

            mySender.terminate();
            mySender = null;
        }

        GTPElementRepository.cleanup();
    }

    @Override
    public String getIdentifier() {
        return "QMP F-E";
    }

    /**
     * Called for each received packet, on a pool thread. An IOException from any send raises a
     * connection notification; any other exception is only logged. A packet whose request is
     * neither signalling nor data transfer gets no reply.
     */
    @Override
    public void processRequest(GTPRequestMessage message) {

        try {

            byte[] data = message.getData();

            GTPRequest currentRequest = null;

            try {

                currentRequest = GTPRequestRepository.getInstancefromHeader(data);

                if (currentRequest instanceof GTPSignallingRequest) {

                    // The GTP Header is a signalling message type, create a
                    // response GTPPacket and send it.

                    Map<String, Object> input = new HashMap<String, Object>();

                    // Signalling messages are answered here at once, without creating a
                    // transaction.
                    input.put("RestartCounter", restartCounter);

                    byte[] response = ((AbstractGTPSignallingRequest) currentRequest)
                            .encodeResponse(input);

                    GTPResponseMessage responseMessage = new GTPResponseMessage(
                            response, message.getPacketAddress(),
                            message.getPacketPort());
                    mySender.send(responseMessage);

                } else if (currentRequest instanceof GTPDataTransferRequest) {

                    // This should be GTP Data transfer request. Convert it
                    // properly and send to the configured container

                    MapEvent reqEvent = ((GTPDataTransferRequest) currentRequest).decode();
                    // A new event from this activity's factory carries the decoded parameters. The
                    // decoded request is stored on the message so that localProcess and
                    // GTPTransRequest.getSignatureMetaData can read it back.
                    MapEvent dataEvent = getEventFactory().createEvent();
                    dataEvent.setParameterContainer(reqEvent.getParameterContainer());
                    message.setRequest(currentRequest);

                    try {

                        MasterTransaction transaction = createTransaction(new GTPTransRequest(
                                message, this, getShortName()));

                        if (myLogger.isLoggable(Level.FINER)) {

                            myLogger.finer("Transaction created for Sequence Number :"+ message.getRequest().getHeaderPacket().getIncomingElementbyName("GTPHeaderSequenceNumber").getIntValue() );
                        }
                        // Under congestion no transaction starts and the sender gets no reply; the
                        // failure is only logged.
                        transaction.begin(dataEvent);
                    } catch (CongestionException e) {

                        myLogger.severe("Could not start the transaction for GTP request , System Overloaded " + e.getMessage());
                    }

                }
            } catch (GTPValidationException e) {

                myLogger.severe("Could not decode the GTP request properly :"+ e.getMessage());

                // Generate a proper error response. The cause code is chosen
                // from the error attribute of the exception; without one,
                // Invalid Message Format is assumed.

                if (e.getErrorAttribute() == null) {

                    e.setErrorAttribute("Invalid Message Format");

                }
                
                // Not a data record transfer message: only a version error is answered

                if (data[1] != (byte)0xf0) {

                    if (e.getErrorAttribute().equals("Version Not Supported")) {

                        byte[] response = null;

                        response = AbstractGTPSignallingRequest.getSignallingVersionError(data);
                        GTPResponseMessage errorResponseMessage = new GTPResponseMessage(
                                response, message.getPacketAddress(),
                                message.getPacketPort());
                        mySender.send(errorResponseMessage);

                    }
                } else {
                    myLogger.severe("Following Cause Code is set in the response: "
                            + e.getErrorAttribute());

                    byte[] response = null;

                    // Each error attribute selects a cause code for the errored packet: Mandatory
                    // IE Incorrect gives 201, Mandatory IE Missing gives 202, the data format
                    // version error gives 198, Service Not Supported gives 200, and anything else
                    // gives 193.
                    if (e.getErrorAttribute().equals("Mandatory IE Incorrect")) {

                        response = GTPDataTransferRequest.getErroredOutputPacket(data, 201);

                        GTPResponseMessage errorResponseMessage = new GTPResponseMessage(
                                response, message.getPacketAddress(),
                                message.getPacketPort());
                        mySender.send(errorResponseMessage);

                    } else if (e.getErrorAttribute().equals("Mandatory IE Missing")) {

                        response = GTPDataTransferRequest.getErroredOutputPacket(data, 202);

                        GTPResponseMessage errorResponseMessage = new GTPResponseMessage(
                                response, message.getPacketAddress(),
                                message.getPacketPort());
                        mySender.send(errorResponseMessage);

                    } else if (e.getErrorAttribute().equals(
                            "Version Not Supported")) {

                        response = AbstractGTPSignallingRequest.getSignallingVersionError(data);

                        GTPResponseMessage errorResponseMessage = new GTPResponseMessage(
                                response, message.getPacketAddress(),
                                message.getPacketPort());
                        mySender.send(errorResponseMessage);

                    } else if (e.getErrorAttribute().equals(
                            " Data Format Version Not Supported")) {

                        response = GTPDataTransferRequest.getErroredOutputPacket(data, 198);

                        GTPResponseMessage errorResponseMessage = new GTPResponseMessage(
                                response, message.getPacketAddress(),
                                message.getPacketPort());
                        mySender.send(errorResponseMessage);

                    } else if (e.getErrorAttribute().equals(
                            "Service Not Supported")) {

                        response = GTPDataTransferRequest.getErroredOutputPacket(data, 200);

                        GTPResponseMessage errorResponseMessage = new GTPResponseMessage(
                                response, message.getPacketAddress(),
                                message.getPacketPort());
                        mySender.send(errorResponseMessage);

                    } else {

                        response = GTPDataTransferRequest.getErroredOutputPacket(data, 193);

                        GTPResponseMessage errorResponseMessage = new GTPResponseMessage(
                                response, message.getPacketAddress(),
                                message.getPacketPort());
                        mySender.send(errorResponseMessage);

                    }

                }

            }

        } catch (IOException e) {

            Services.notify(getName(),
                    NotificationId.getNotificationId("QMP_FRONT_CONN_ERROR"),
                    "Stopped due to Connection lost. !", "");

        } catch (Exception e) {

            myLogger.severe("Encountered an unknown error :" + e.getMessage());
        }

    }

    /**
     * These are the five signatures that GTPTransRequest.getSignatureMetaData can return.
     */
    @Override
    public Collection<SignatureMetaData> listSupportedSignatures() {

        return Arrays.asList(
                GTPTransRequest.REQ_SIGNATURE_GTP_INTERIM,
                GTPTransRequest.REQ_SIGNATURE_GTP_QuotaReturn,
                GTPTransRequest.REQ_SIGNATURE_GTP_START,
                GTPTransRequest.REQ_SIGNATURE_GTP_STOP,
                GTPTransRequest.REQ_SIGNATURE_GTP_UserProfile);
    }

}
