/*
 * Handles the PDUs of one SMPP client session on the server side. Each incoming request enters
 * through clientRequest. Until a bind succeeds, only bind PDUs are accepted, and they may be
 * checked against the system-id-to-password table. After binding, submit_sm PDUs go onto a bounded
 * queue that a CacheOfRawMessageListener drains on its own thread, which the constructor starts;
 * unbind and enquire_link are answered directly. Client responses reach the SmsServer only while
 * the session is bound. A failed bind stops the session, unbind tears down both the session and
 * the listener, and exit stops the listener.
 */
package cmg.protocols.smpp;

import cmg.protocols.smpp.longsms.CacheObject;
import cmg.protocols.smpp.longsms.CacheOfRawMessageListener;
import cmg.stdapp.smsserver.SmsServer;

import com.logica.smpp.Data;
import com.logica.smpp.pdu.BindRequest;
import com.logica.smpp.pdu.BindResponse;
import com.logica.smpp.pdu.Request;
import com.logica.smpp.pdu.Response;
import com.logica.smpp.pdu.SubmitSM;

import java.util.HashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DataUnitHandler extends PDUProcessor {

    private SMSCSession session = null;
    private HashMap<String,String> esmeUserPasswordTable = null;
    /**
     * Switches clientRequest between the bind path and the normal path. It is set only after a
     * successful bind and cleared on unbind.
     */
    private boolean bound = false;
    private String systemId = null;
    private Logger myMessageProcessingLogger;
    /**
     * Holds at most sizeOfCache entries, and put blocks the calling thread while the queue is
     * full.
     */
    private LinkedBlockingQueue<CacheObject> cacheOfRawMessages = null;
    private boolean passAsFragments;
    private SmsServer initiator;
    private CacheOfRawMessageListener cacheOfRawMessageListener;
    private Thread rawCache;
    
    
    /**
     * The listener thread is running before the constructor returns, so it is already waiting on
     * the queue when the first submit_sm arrives.
     */
    public DataUnitHandler (SMSCSession session, HashMap<String, String> esmeUserPasswordTable, int sizeOfCache, String encodingType, boolean sevenBitPacking, boolean passAsFragments, SmsServer initiator, Logger messageProcessingLogger) {
        this.myMessageProcessingLogger = messageProcessingLogger;
        this.session = session;
        this.passAsFragments = passAsFragments; 
        this.esmeUserPasswordTable = esmeUserPasswordTable;
        this.cacheOfRawMessages = new LinkedBlockingQueue<CacheObject>(sizeOfCache);
        cacheOfRawMessageListener = new CacheOfRawMessageListener(encodingType, cacheOfRawMessages, sevenBitPacking, initiator, messageProcessingLogger);
        this.initiator = initiator;
        startRawCacheListerner();
    }
    
    public void startRawCacheListerner () {
        this.rawCache = new Thread(cacheOfRawMessageListener);
        this.rawCache.start();
    }
    
    /**
     * Only the bind path's status is returned. For bound requests, any error status is written
     * into the response sent back, and this method still returns ESME_ROK.
     */
    public int clientRequest (Request request) {
        int commandStatus = Data.ESME_ROK;
        int commandId = request.getCommandId();
        myMessageProcessingLogger.log(Level.FINER, "clientRequest type is " + commandId + ". Bound request -"+this.bound);
        if (!bound) {
            commandStatus = handleBindRequest(request, this.initiator, commandId);
        }
        else {
            handleRequestOtherThanBind(request, initiator, commandId);
        }
        
        return commandStatus;
        
    }
    
    /**
     * Responses that arrive before a bind has completed, or after unbind, are dropped without any
     * reply.
     */
    public void clientResponse(Response response, SmsServer initiator) {

        int commandId = response.getCommandId();

        myMessageProcessingLogger.log(Level.FINER, "clientRequest type is " + commandId + ". Bound request -"+this.bound);
        if (this.bound) {
            initiator.handleResponse(response, commandId);
        }
    }
    
    private void handleRequestOtherThanBind(Request request, SmsServer initiator, int commandId) {        
        if (request.canResponse()) {
            Response response = request.getResponse(); 
            switch (commandId) {
                case Data.SUBMIT_SM:
                    // A session that is not permitted to send gets ESME_RINVCMDID at once, and
                    // nothing is queued.
                    if(!session.getSessionInfo().isSendPermitted()) {
                        response.setCommandStatus(Data.ESME_RINVCMDID);
                        serverResponse(response, initiator);
                        return;
                    }
                    try {
                        // On success, no response is sent here. The request is handed to the queue
                        // together with the session, and the last argument is true when the
                        // submit_sm has no message_payload. put waits while the queue is full,
                        // which stalls this session's request handling.
                        this.cacheOfRawMessages.put(new CacheObject(request, this.session, passAsFragments, !((SubmitSM)request).hasMessagePayload()));
                    } catch (InterruptedException ex) {
                        ex.printStackTrace();
                        response.setCommandStatus(Data.ESME_RSUBMITFAIL);
                        serverResponse(response, initiator);
                        return;
                    }
                    break;
                case Data.UNBIND:
                    handleUnbind(initiator, response);
                    break;
                case Data.ENQUIRE_LINK:
                    serverResponse(response, initiator);
                    break;

                // Any other command from a bound client is answered with ESME_RINVCMDID.
                default:
                    myMessageProcessingLogger.log(Level.SEVERE, "Received an unsupported Command-Id. ("+commandId+") Sending back error response with command status " + Data.ESME_RINVCMDID);
                    response.setCommandStatus(Data.ESME_RINVCMDID);
                    serverResponse(response, initiator);
                    break;
            }
        } else {
            if (commandId == Data.DELIVER_SM_RESP) {
                System.out.println("Response received for Deliver_Sm");
            }
            myMessageProcessingLogger.log(Level.WARNING, "Request can not repsond.");
        }
    }
    
    /**
     * The unbind response goes out first, while the session is still running. After that, the
     * session leaves the server's list, the listener stops, queued submissions that were not yet
     * processed are discarded, and the session stops.
     */
    private void handleUnbind(SmsServer initiator, Response response) {
        this.bound = false;
        serverResponse(response, initiator);
        initiator.removeSessionFromSessionList(session);
        this.cacheOfRawMessageListener.stop();
        this.cacheOfRawMessages.clear();
        this.cacheOfRawMessages = null;
        this.session.stop();
    }
    
    private int handleBindRequest(Request request, SmsServer initiator, int commandId) {
        int commandStatus = Data.ESME_ROK;
        if (commandId == Data.BIND_RECEIVER || commandId == Data.BIND_TRANSMITTER || commandId == Data.BIND_TRANSCEIVER) {
            
            BindRequest bindRequest = (BindRequest) request;
            // The log level stays SEVERE unless the bind succeeds, so the messages of failed binds
            // are logged at SEVERE and a success at FINER.
            Level logLevel = Level.SEVERE;
            String message = "Bind Successful.";
            // When authentication is off, any bind is accepted without a password check.
            if (initiator.isAuthenticateEsme())
                commandStatus = checkIdentity(bindRequest);
            
            if (commandStatus == Data.ESME_ROK) {
                try {
                    this.systemId = bindRequest.getSystemId();
                    // If building the session info or registering the session throws, bound stays
                    // false and the client gets ESME_RBINDFAIL along with the exception text in
                    // the log.
                    session.createSessionInfo(bindRequest);
                    initiator.addSessionToSessionList(session);
                    this.bound = true;
                    logLevel = Level.FINER;
                    
                } catch(Exception e) {
                    commandStatus = Data.ESME_RBINDFAIL;
                    message = "SMSC sessionInfo could not be formed." + e.getMessage();
                }
            } else
                message = "Bind failed. Setting commandStatus ="+commandStatus;
            sendBindResponse (bindRequest, initiator, message, commandStatus, logLevel);
            
        } else {
            if(request.canResponse()) {
                myMessageProcessingLogger.log(Level.SEVERE, "Expected Bind Request and this request is not a bind request.");
                Response response = request.getResponse();
                response.setCommandStatus(Data.ESME_RINVBNDSTS);
                serverResponse(response, initiator);
            } else {
                myMessageProcessingLogger.log(Level.SEVERE, "The request can not respond back.");
            }
        }
        // Every failed bind closes the session, and this happens only after its bind response has
        // already been sent.
        if (commandStatus!=Data.ESME_ROK) {
            this.session.stop();
        }
        return commandStatus;
    }
    
    private void sendBindResponse(BindRequest request, SmsServer initiator, String message, int command_status, Level logLevel) {
        myMessageProcessingLogger.log(logLevel, message);
        BindResponse response = (BindResponse) request.getResponse();
        response.setCommandStatus(command_status);
        // A failure to copy the system id is ignored, so the bind response is still sent.
        try { response.setSystemId(request.getSystemId()); } catch(Exception e) {}
        serverResponse(response, initiator);
    }
    
    /* Send a request pdu. */
    public void serverRequest(Request request) {
        session.send(request);
    }

    /* Send a response pdu. */
    public void serverResponse(Response response, SmsServer initiator) {
        session.send(response);
    }
    
    private int checkIdentity(BindRequest request) {
        int commandStatus;
        String password;
        commandStatus = Data.ESME_ROK;
        password = esmeUserPasswordTable.get(request.getSystemId());
        // An unknown system id gives a null password and is rejected with the same ESME_RINVPASWD
        // as a wrong password.
        if(password!=null && request.getPassword().equals(password)) {
            commandStatus = Data.ESME_ROK;
        } else {
            myMessageProcessingLogger.log(Level.SEVERE, "Password of request and system do not match.");
            commandStatus = Data.ESME_RINVPASWD;
        }
        
        myMessageProcessingLogger.log(Level.FINER, "DataUnitHandler.checkIdentity returning commandStatus ="+commandStatus);
        return commandStatus;
    }
    
    public SMSCSession getSession() {
        return session;
    }
    
    public String getSystemId() {
        return systemId;
    }
    
    /**
     * Stops the listener and interrupts its thread, so it is not left blocked in a wait after this
     * handler exits.
     */
    public void exit() {
        super.exit();
        cacheOfRawMessageListener.stop();
        rawCache.interrupt();
    }
}
