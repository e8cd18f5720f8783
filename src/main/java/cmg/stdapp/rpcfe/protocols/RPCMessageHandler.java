package cmg.stdapp.rpcfe.protocols;

import cmg.runtime.engine.processing.ProcessingResults;
import cmg.runtime.engine.processing.Response;
import cmg.stdapp.rpcfe.remotetea.GSAmsgPtr;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.MapEvent;

import java.util.Set;

/**
 * This class represents the interface that all RPC protocols used by RPCFE 
 * must exhibit. This interface's methods must be implemented by every RPCFE
 * RPC protocols needed to go from the (1) incoming request - filling in the
 * GSAmsgPtr objects, providing parameter value for the MapEvent and 
 * parsing it - to (2) creating the response from the MapEvent - filling 
 * in the GSAMsgPtr, and providing parameters for the ProcessingResults, 
 * and to (3) creating the alternative response when going times-out
 * to (4) transfering errors that happen locally detecting during parsing of the
 * request to the GSAmsgPtr fields.
 * 
 * Implementors of this interface must expect multi-threaded access of its
 * methods.
 */
public interface RPCMessageHandler {

    /**
     * Key under which the request parsers and the response builders both look up the operation
     * name in a MapEvent. parseRequest implementations must store the operation under exactly this
     * name, or response creation cannot find it.
     */
    public static final String OPERATION="operation";
    /**
     * Separator between key and value in each message node string, e.g. "amount=10". Only the
     * first occurrence splits, so later "=" characters stay in the value.
     */
    public static final String EQUAL = "=";
    /**
     * MapEvent key for the numeric outcome returned by processing. OCIMessageHandler reads it with
     * Integer.parseInt, so a missing or non-numeric value ends in a CRITICAL result and a
     * service-execution-failed reply.
     */
    public static final String RPC_RESULT_CODE="Result-Code";
    /**
     * MapEvent key for a textual error description that may accompany the result code.
     */
    public static final String RPC_ERROR_DESCRIPTION="Error-Description";
    
    /** 
     * Returns a Set of objects which are Strings representing operations that
     * this RPC protocol (message handler) can support. 
     * The Set returned is expected to be used as an immutable object.
     * 
     * @return a reference to the Set holding all supported operations, 
     * which can not be null. 
     */
    Set<String> getSupportedOperations();
    
    /**
     * Parses the request from the TEA protocol, currently represented with only
     * GSAmsgPtr instance, and fills in the given MapEvent with
     * parameter names (key) and parameter values. Returns boolean
     * value where "true" means that the parsing and filling was successful 
     * and that the MapEvent should be used further on, 
     * and "false" means that the parsing was not successful and the
     * MapEvent should not be used further on.
     * If "false" value is returned, the request GSAmsgptr will have to 
     * be filled-in with the error indication of the parsing.
     * IMPORTANT: the key (String) representing the name of the RPC operation 
     * must be called "operation" as stated in the OPERATION public
     * String attribute of this interface.
     * @param request the incoming request message
     * @param paramsToFill the MapEvent to fill in with the request parameters
     * @return true if parsing succeeded, false otherwise
     */
    boolean parseRequest( GSAmsgPtr request, MapEvent paramsToFill );
    
    /**
     * Creates a response of a RPC operation from the MapEvent that was/should be 
     * the result of doing this operation and the ProcessingResults which 
     * explain the state of the processing. The MapEvent needs to contain 
     * the following parameters:
     * (1) operation name, stored as value of operation key.
     * (2) result-code, stored as value of Result-Code key.
     * The input parameter response is filled-in with GSAmsgPtr object representing 
     * the RPC response. When the operation succeeds, all the necessary paramters
     * of the response are filled in, maybe after further processing of 
     * input map contents.
     * When operation doesn't succeed, it has only the error information 
     * set, (result-code) and/or a textual description, while
     * all other to the RPC response need to be locally computed. 
     * 
     * @param result MapEvent containing the parameters of the RPC operation 
     * whose result will be returned as the response instance
     * when this method returns also.
     * @param response GSAmsgPtr that is filled-in with all of the fields of the RPC
     * response. Must not be null.
     * @return processingResult telling if the conversion was successful, and if not
     * if it should be retried again, and how many times. 
     * Expected to be one of the three following enum values:
     * (1) ProcessingResults.SUCCESS
     * (2) ProcessingResults.CRITICAL
     * (3) ProcessingResults.REPEAT
     */
    ProcessingResults createRPCResponse( MapEvent result, GSAmsgPtr response );
    
    /**
     * Returns the safe, timeout fault response of the implemented RPC method 
     * for the instance of the message processor on which this method 
     * was called upon, wrapped in a Response instance.
     * @param event the MapEvent that processing failed
     * @return the operation's fault response instance wrapped in Response instance
     */            
    Response<GSAmsgPtr> getTimeoutResponse(MapEvent event);
}
