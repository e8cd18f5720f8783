package cmg.stdapp.rpcfe.protocols;

import cmg.runtime.engine.processing.ProcessingResults;
import cmg.runtime.engine.processing.Response;
import cmg.runtime.engine.processing.ResponseHolder;
import cmg.stdapp.rpcfe.protocols.oci.OCIConstants;
import cmg.stdapp.rpcfe.remotetea.GSAmsgPtr;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.MapEvent;

import java.util.logging.Logger;

/**
 * Fallback handler. Every method logs the operation value, which may be null, and reports failure
 * without producing a message body.
 */
public class UnknownMessageHandler extends AbstractRPCMessageHandler implements OCIConstants {

    /**
     * Placeholder name that this handler registers as its only supported operation.
     */
    public static final String UNKNOWN_OPERATION = "this_is_an_unknown_operation_name";

    public UnknownMessageHandler(Logger logger) {
        super(logger);
        supportedOperations.add( UNKNOWN_OPERATION );
    } 
    
    /**
     * Creates the response for unknown operation from result MapEvent with key-value pairs and request message.
     * @param result is the MapEvent Containing the results of the operation 
     * @param response is the GSAmsgPtr  class structure which contains Key-value pairs for response message
     * @return always CRITICAL
     */
    public ProcessingResults createRPCResponse( MapEvent result, GSAmsgPtr response ) {
        String op = (String)result.getParameter(RPCMessageHandler.OPERATION);        
        myLogger.severe("Failing to create a response. Operation is missing or not supported. Operation value was "+op );
        // Clearing the message leaves nothing to send back. CRITICAL rather than REPEAT means the
        // conversion is not attempted again.
        response.value = null;
        return ProcessingResults.CRITICAL;
    }
    
    /**
     * Creates the time-out Response for unknown operation.
     * @param event is the MapEvent whose processing timed out
     * @return a Response holding no message
     */
    public Response<GSAmsgPtr> getTimeoutResponse(MapEvent event) {
        String op = (String)event.getParameter(RPCMessageHandler.OPERATION);        
        myLogger.severe("Failing to create a proper time-out response. Operation is missing or not supported. Operation value was "+op );
        return new ResponseHolder<GSAmsgPtr>(null);
    }

    public boolean parseRequest( GSAmsgPtr request, MapEvent event ) {
        String op = (String)event.getParameter(RPCMessageHandler.OPERATION);
        // The telephone number is read only for the log line and may be null.
        String telNo = (String)event.getParameter("CUST_TEL_NO");
        myLogger.severe("Failing to serve the request with CUST_TEL_NO="+telNo+". Operation is missing or not supported. Operation value was "+op );
        request.value = null;
        return false;        
    }
}
