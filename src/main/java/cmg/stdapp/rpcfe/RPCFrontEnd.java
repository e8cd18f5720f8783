package cmg.stdapp.rpcfe;

import cmg.runtime.congestion.controller.CongestionException;
import cmg.runtime.engine.activity.AbstractInitialActivity;
import cmg.runtime.engine.activity.ActivitySetupException;
import cmg.runtime.engine.processing.ProcessingResults;
import cmg.runtime.engine.processing.Request;
import cmg.runtime.engine.processing.Response;
import cmg.runtime.engine.processing.ResponseHolder;
import cmg.runtime.engine.processing.ServiceInitiator;
import cmg.runtime.engine.processing.SignatureMetaData;
import cmg.runtime.engine.transaction.MasterTransaction;
import cmg.runtime.engine.transaction.Transaction;
import cmg.services.Services;
import cmg.services.config.MapInput;
import cmg.services.config.MapOutput;
import cmg.stdapp.rpcfe.protocols.RPCMessageHandler;
import cmg.stdapp.rpcfe.protocols.UnknownMessageHandler;
import cmg.stdapp.rpcfe.protocols.oci.OCIMessageHandler;
import cmg.stdapp.rpcfe.protocols.sdp.SDPMessageHandler;
import cmg.stdapp.rpcfe.remotetea.GSAmsgPtr;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.MapEvent;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.rpcfe.RPCFrontendProfile;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.acplt.oncrpc.OncRpcException;
import org.acplt.oncrpc.apps.jportmap.OncRpcEmbeddedPortmap;
import org.acplt.oncrpc.apps.jportmap.jportmap;

/**
 * RPC Front End Activity to receive RPC response or request
 */
public class RPCFrontEnd extends AbstractInitialActivity implements ServiceInitiator, MapInput, MapOutput {

    private static final String OPERATION = "operation";
    private static final String EQUAL = "=";
    private static final String CUST_TEL_NO = "CUST_TEL_NO";
    private RPCServer server;
    private RequestListener requestListener;
    /**
     * Keys of requests handed to the transaction engine; localProcess rejects events whose
     * requestID is not here, and the finish, timeout and fail callbacks remove them.
     */
    private final Set<String> pendingTransactions = Collections.synchronizedSet(new HashSet<String>());
    /**
     * Static, so request ids are unique across all instances in the JVM; the first id is 1.
     */
    private static final AtomicLong requestIdCounter = new AtomicLong(0);
    /**
     * Static and shared by all instances; set before the port mapper is known to stay up and
     * cleared when its thread exits.
     */
    public static boolean portMapperStarted = false;
    private PortMapperRunner portMapper;
    private Logger myLogger;
    private final Map<String, RPCMessageHandler> messageHandlers = new HashMap<String, RPCMessageHandler>();

    /* (non-Javadoc)
     * @see cmg.runtime.engine.activity.Activity#localInitialize()
     */
    @Override
    public final synchronized void localInitialize() throws ActivitySetupException {
        // Set first because the handlers and both worker threads log through it.
        myLogger = getLogger();
        if(myLogger.isLoggable(Level.FINER)) {
            myLogger.finer("Initializing RPC Front End Activity");
        }
        /*
         * getting online configuration profile
         */
        RPCFrontendProfile config = (RPCFrontendProfile) getProfile();
        
        // initializing the messageHandlers map
        putMessageHandlers(new OCIMessageHandler(myLogger));
        // A later handler replaces an earlier one for the same operation name, so registration
        // order decides duplicates.
        putMessageHandlers(new SDPMessageHandler(myLogger));
        putMessageHandlers(new UnknownMessageHandler(myLogger));
        
        
 //building up distributed RPC framework 

        /*
         * Getting port number from configuration
         */
        int port = Integer.parseInt(config.port.getValueAsString());
        
        /*
         * Instantiating portmapper daemon if it is not already started,
         * then starting RPC daemon to accept the RPC requests
         */
		try { 
			// An already running port mapper is reused, and no embedded one is started.
			if (OncRpcEmbeddedPortmap.isPortmapRunning()) {
				if (myLogger.isLoggable(Level.INFO)) {
					myLogger.info("PortMapper Running");
				}
			} else {
				if (myLogger.isLoggable(Level.INFO)) {
					myLogger.info("PortMapper Running");
				}
				// The static flag allows only one embedded port mapper per JVM.
				if (!portMapperStarted) {
					portMapper = new PortMapperRunner();
					portMapper.start();	// port mapper is started in
										// another thread as it blocks
										// while running

					// Code to get the promise that port mapper is up before
					// entering into registration phase
					portMapperStarted = true;
					// sleep is static, so this pauses the initializing thread for 1.5 s; the port
					// mapper thread must still be alive afterwards, since jportmap.main blocks
					// while it runs.
					portMapper.sleep(1500);
					if (!portMapper.isAlive()) {
						throw new ActivitySetupException("Not able to run portMapper due to insufficient priveleges, Run it as super user.");
					}
				}
			}
			// The listener builds and runs the RPC server on its own thread because server.run
			// blocks.
			requestListener = new RequestListener(this, port);
			requestListener.start();

			/* Give the listener time to fail if the port mapper is missing or the port is taken. */ 
			Thread.sleep(4500); 
			// run() catches its own exceptions, so a failed bind or registration only shows up as
			// the thread having ended within the 4.5 s wait.
			if (!requestListener.isAlive()) {
				myLogger.severe("Either port mapper/rpcbind is not running or " + port + " port is not free, Choose another free port number above 1024");
				throw new ActivitySetupException("Either port mapper/rpcbind is not running or " + port + " port is not free, Choose another free port number above 1024");
			}
			if (myLogger.isLoggable(Level.FINER)) {
				myLogger.finer("Initialization of RPC front end activity completed");
			}
		} catch (Exception e) {
			// Every failure, including the setup exceptions thrown above and an interrupted sleep,
			// is rethrown with only its message kept.
			throw new ActivitySetupException(e.getMessage());
		}
    }
    private void putMessageHandlers(RPCMessageHandler handler) {
        for (String operation : handler.getSupportedOperations()) {
            messageHandlers.put(operation, handler);
        }
        
    }
    
    
 //Activity Handling 

    /**
     * This method stops the RPC demon on its cleanup.
     */
    @Override
    protected void localCleanup() {
         // Removing the created service object
         requestListener.stopThread();
    }
    
    /**
     * incrementAndGet is atomic, so concurrent RPC calls never get the same id.
     */
    private long getRequestId() {
        return requestIdCounter.incrementAndGet();
    }

    
    /**
     * Implementation of the send_gsa_msg stub invoked by RPC client.
     *
     * @param request GSAmsgPtr object sent by the RPC client
     * @return GSAmsgPtr object to be sent back to the RPC client 
     */
    public GSAmsgPtr processRequest(GSAmsgPtr request) {
        if (myLogger.isLoggable(Level.FINER)) {
            myLogger.finer("Processing RPC request message");
        }

        //getting operation type provided by RPC client and get corresponding message handler
        String operation = getOperation(request);
        // getOperation returns a registered name or the fallback name, so the handler is non-null
        // only if UnknownMessageHandler registers that fallback name.
        RPCMessageHandler handler = messageHandlers.get(operation);

        //using the message handler to parse the request
        MapEvent myEvent = getEventFactory().createEvent(); 
        // If parsing fails, the original request is sent back unchanged as the reply.
        if(handler.parseRequest(request, myEvent)) {
            //if parsing successful, creating transaction and getting response from that transaction
            return createTransaction(myEvent, new RPCRequest(this, getShortName(), myEvent));
        } else {
            return request;
        }
    }

    /**
     * Creates a transaction based on received request forwards the request to PSM
     * 
     * @param requestEvent MapEvent containing request data.
     * @param request RPCRequest holding the request event.
     * @return GSAmsgPtr GSA Message object containing response data, or null if the request was rejected.
     * 
     */
    private GSAmsgPtr createTransaction(MapEvent requestEvent, Request request) {
        if (myLogger.isLoggable(Level.FINER)) {
            myLogger.finer("Going to create transaction and assign an unique transaction id to the request");
        }
        GSAmsgPtr response = null;
        MasterTransaction transaction;
        try {
            // The key is added to the event and the pending set before beginAndHold, so
            // localProcess can match the response when it arrives.
            transaction = createTransaction(request);
            final String transactionKey = String.valueOf(getRequestId());
            requestEvent.addParameter("requestID", transactionKey);
            pendingTransactions.add(transactionKey);
            requestEvent.addParameter("requestID", transactionKey);
            // The response is read straight after beginAndHold; it is supplied through
            // resumeAfterProcessing in localProcess or transactionTimeout.
            transaction.beginAndHold(requestEvent);
            response = (GSAmsgPtr) transaction.getResponse().getResponseObject();
        } catch (CongestionException e) {
            if (myLogger.isLoggable(Level.FINER)) {
                myLogger.finer("RPC Front End is facing a congestion problem and is rejecting the request.");
            }
        }
        return response; 
    }

    /**
     * This method is called by PSM framework when the request and response correlate with transaction holding request
     * Event arrived here has response data
     * @param transaction Transaction holding the request
     */
    @Override
    protected ProcessingResults localProcess(Transaction transaction) {
        MapEvent event = transaction.getEvent();
                
        // Events whose key is no longer pending, because they have already finished, timed out or
        // failed, are rejected without resuming the master.
        if (!pendingTransactions.contains(event.getParameter("requestID"))) {
            return ProcessingResults.CRITICAL;
        }

        //getting operation type provided by RPC client and get corresponding message handler
        String operation = getOperation(event);
        GSAmsgPtr response = new GSAmsgPtr();
        
        ProcessingResults result = messageHandlers.get(operation).createRPCResponse(event, response);
        
        Response<GSAmsgPtr> responseHolder = new ResponseHolder<GSAmsgPtr>(response);
        // Resuming the master hands this response back to createTransaction.
        transaction.getMaster().resumeAfterProcessing(responseHolder);
        return result;
    }

    @Override
    public void transactionFinished(Transaction transaction) {
        removePendingTransaction(transaction);
    }

    @Override
    public void transactionTimeout(Transaction transaction) {
        MapEvent event = transaction.getEvent();
        final String operation = (String)event.get(OPERATION);
        
        RPCMessageHandler handler;
        Response<GSAmsgPtr> response = null;
        // With no operation or no matching handler, the response stays null and the master is
        // still resumed with null.
        if(operation != null) {
           handler = messageHandlers.get(operation);
           if(handler != null) {
               response = handler.getTimeoutResponse(event);
           }        
        }
        
        if (myLogger.isLoggable(Level.FINER)) {
            myLogger.finer("Transaction with cust telephone number " + event.getParameter(CUST_TEL_NO) +" is timed out.");
        }
        // Removed before resuming, so a late localProcess for the same request is rejected.
        removePendingTransaction(transaction);
        transaction.getMaster().resumeAfterProcessing(response);
    }

    @Override
    public void transactionFailed(Transaction transaction) {
        removePendingTransaction(transaction);
    }

    /**
     * Activities that are registered with transaction manager for retrieval of transaction are activated using this method.
     */
    public void activate() throws ActivitySetupException {
    }

    /**
     * Activities that are registered with transaction manager for retrieval of transaction are deactivated using this method.
     */
    public void deactivate() {
    }

    @Override
    public String getIdentifier() {
        return "RPC F-E";
    }
    private boolean removePendingTransaction(Transaction transaction) {
        MapEvent event = transaction.getEvent();
        Object key = event.getParameter("requestID");
        if(key != null) {
            // Returns true only if the key was still pending; repeated finish, timeout or fail
            // calls return false.
            return pendingTransactions.remove(event.getParameter("requestID"));
        } else {
            myLogger.severe("Could not get requestID from mapevent. Check your configuration.");
            return false;
        }
    }	

    private String getOperation(GSAmsgPtr request){
    // Walks the linked items until a next link holds no node; the first "operation=" entry
    // decides, and an unknown value returns the fallback without scanning further.
    for(GSAmsgPtr requestItem = request;requestItem != null && requestItem.value != null;requestItem = requestItem.value.next){
            // Limit 2 splits at the first '=' only: "operation=a=b" gives ["operation", "a=b"].
            // The key must match exactly, but the value is trimmed.
            String[] splitLine = requestItem.value.msg_item.value.split(EQUAL, 2);
            if (splitLine[0].equals(OPERATION) && splitLine.length == 2) {        
                final String op = splitLine[1].trim();
                if(messageHandlers.keySet().contains(op)) {
                    return op;
                }else{
                    return "this_is_an_unknown_operation_name";
                }
            }
        }

    return "this_is_an_unknown_operation_name";
    }

    private String getOperation(MapEvent event) {
        final String op = (String)event.getParameter(OPERATION);
        if(op != null && messageHandlers.keySet().contains(op)) {
            return op;
        }else{
            return "this_is_an_unknown_operation_name";
        }
    }
    
    @Override
    public Collection<SignatureMetaData> listSupportedSignatures() {
        return Arrays.asList(RPCRequest.REQ_SIGNATURE_RPC_FE);
    }
    
    /**
     * This inner class is used for initializing and running RPC daemon.
     */
    class RequestListener extends Thread {

        private final RPCFrontEnd theActivity;
        private final int port;

        public RequestListener(RPCFrontEnd activity, int port) {
            super("RPCFERequestListener");
            this.theActivity = activity;
            this.port = port;
        }

        @Override
        public void run() {

            try {
                if (myLogger.isLoggable(Level.FINER)) {
                    myLogger.finer("RPC server running");
                }
              
                // Kept in a field so stopThread can reach it; it stays null if construction fails.
                server = new RPCServer(theActivity, port, myLogger);
                server.run();

              
                if (myLogger.isLoggable(Level.FINER)) {
                    myLogger.finer("RPC server has shut down successfully");
                }
            } catch (OncRpcException e) {
                // Errors end the thread after notifying, and localInitialize detects that through
                // isAlive.
                Services.notify(30007);
                myLogger.severe("RPC server got ONC RPC exception and has stopped running.");
            } catch (IOException e) {
                Services.notify(30007);
                myLogger.severe("RPC server got I/O exception and has stopped running.");
            }
        }

      
        public void stopThread() {
            try {
                // Null when the listener never got as far as constructing the server, and then
                // there is nothing to stop.
                if (server != null) {
                    server.stopRpcProcessing();

                    if (myLogger.isLoggable(Level.FINER)) {
                        myLogger.finer(theActivity.getName() + " is stopped.");
                    }
                } 
                
            } catch (Exception e) {
                myLogger.severe("Exception raised while stopping the RPC interface daemon");
                e.printStackTrace();
            }
        }
    }

    class PortMapperRunner extends Thread {

        public PortMapperRunner() {
            super("RPCFrontEnd.PortMapperRunner");
        }

        @Override
        public void run() {
            try {

                if (myLogger.isLoggable(Level.FINER)) {
                    myLogger.finer("PortMapper is starting");
                }
                // Blocks for as long as the port mapper runs.
                jportmap.main(new String[]{"",""});
                if (myLogger.isLoggable(Level.FINER)) {
                    myLogger.finer("RPC portMapper has shut down smoothly");
                }
            } catch (Exception e) {
                Services.notify(30006);
                myLogger.severe("PortMapper is down. Please make it up by restarting the activity again");
            }
            // Cleared on any exit, so a later initialization may start a new port mapper.
            portMapperStarted = false;
            }
        }
    }
