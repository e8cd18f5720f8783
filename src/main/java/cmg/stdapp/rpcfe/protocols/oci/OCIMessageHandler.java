package cmg.stdapp.rpcfe.protocols.oci;

import cmg.runtime.engine.processing.ProcessingResults;
import cmg.runtime.engine.processing.Response;
import cmg.runtime.engine.processing.ResponseHolder;
import cmg.stdapp.rpcfe.protocols.AbstractRPCMessageHandler;
import cmg.stdapp.rpcfe.remotetea.GSAmsgPtr;
import cmg.stdapp.rpcfe.remotetea.msgnode;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.MapEvent;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class implements the Open Charging Interface message handling
 * for the update balance and get balance operations.
 */
public class OCIMessageHandler extends 
    AbstractRPCMessageHandler implements OCIConstants {
    
    /**
     * Accepted values of the "operation" request parameter. Any other value fails validation.
     */
    private static final String UPDATE_BALANCE_OPERATION="UPDATE_BALANCE";
    private static final String GET_BALANCE_OPERATION="GET_BALANCE";
    
    /**
     * Built once in the constructor and handed to every getTimeoutResponse call, so all timeout
     * replies share this node chain and nothing may alter it.
     */
    private GSAmsgPtr timeOutResult = null;    
    
    public OCIMessageHandler(Logger logger) {
        super(logger);
        supportedOperations.add( UPDATE_BALANCE_OPERATION );
        supportedOperations.add( GET_BALANCE_OPERATION );
        
        timeOutResult = new GSAmsgPtr();
        // Same four-node layout as getOCIErrorResult(2): the status, the "PRINTOUTS:" header, the
        // description, and a "FIELDS:" header with no fields after it.
        String[] nodeValues = new String[] {
            "FAILURE",
            "PRINTOUTS:",
            "Service execution failed",   
            "FIELDS:"            
        };
        // Only the head node is kept; the rest of the chain is reached through next.value.
        timeOutResult.value = getLinkedMsgNodes(nodeValues)[0];
    }
    
    /**
     * Parses all the parameters of request, validates these parameters are correct
     * in number and value.If validation failed, then Parametrs Fault Description
     * is used to set the description field of the GSAmessagePointer Object.
     * 
     * @param request
     * The request which needs to be validated.
     * @param mapEvent
     * The MapEvent to fill in with the request parameters.
     * @return 
     * boolean value  true if all parameters are valid, false otherwise.
    */
    public boolean parseRequest(GSAmsgPtr request, MapEvent mapEvent) {         
         // Nodes that are not key=value pairs are dropped and logged here, so validation sees only
         // well-formed pairs. For a repeated key, the last value wins.
         Map<String,String> paramMap = getParameters(request);
         
         if (paramMap == null || !validateOCIParameters( paramMap )) {
             // Replaces the incoming message with the parameter fault reply. The description
             // argument does not appear in the message.
             request.value = getParameterFaultResponse( "Error validating parameters." ).value; 
             return false;
         } 
         
         // parameters are valid, so the map event can be filled in
         String operation = paramMap.get( OPERATION );
         // Fills mapEvent in place. The returned reference is the same object, so it is not
         // needed.
         createMapEvent( paramMap, operation, mapEvent );
         
         return true;
    }
    
    /**
     * Creates map event 
     * @param paramMap containing String representation of parameter keys and values from request
     * @param operation containing the operation parameter value of corresponding request
     * @param myEvent the MapEvent to fill in
     * @return MapEvent to be processed by Message Dispatcher
     * */
    public MapEvent createMapEvent( Map<String,String> paramMap, String operation, MapEvent myEvent ) {    
         if(myLogger.isLoggable(Level.FINER)) {
             myLogger.finer("Going to create Map Event");        
         }    
      
         //getting back the required and optional parameters 
         // which can be different depending on operation
         if(UPDATE_BALANCE_OPERATION.equals(operation)) {
             // remove() rather than get(), so that whatever is left afterwards is exactly the set
             // of parameters this operation does not use, reported below.
             myEvent.addParameter("action" , paramMap.remove("action"));   
             myEvent.addParameter("CUST_TEL_NO" , paramMap.remove("CUST_TEL_NO"));
             myEvent.addParameter(OPERATION , paramMap.remove(OPERATION));     
             myEvent.addParameter("amount" , paramMap.remove("amount"));
         } else {
             // Every operation other than UPDATE_BALANCE gets only telephone number and operation.
             // Any "action" or "amount" sent with it stays in the map and is logged as ignored.
             myEvent.addParameter("CUST_TEL_NO" , paramMap.remove("CUST_TEL_NO"));
             myEvent.addParameter(OPERATION , paramMap.remove(OPERATION));
         }
         //post warning, if other unsupported parameters are still present in the map
         if(!paramMap.isEmpty() && myLogger.isLoggable(Level.WARNING)) {            
             myLogger.warning("Unsupported parameters ignored: "+ 
                     (paramMap.keySet()).toString());
         }
         if(myLogger.isLoggable(Level.FINER)) {
             myLogger.finer("Returning the map event");      
         }
         return myEvent;
    }
    
    
    /**
     * Validates all the parameters of a request
     * 
     * @param requestParams
     * The request parameters which need to be validated.
     
     * @return 
     * boolean value  true if all parameters are valid, false otherwise.
     */
    private boolean validateOCIParameters( Map<String,String> requestParams ) {
        if(myLogger.isLoggable(Level.FINER)) {
            myLogger.finer("Validate parameters function called");      
        }  
        String operValue = null;
        boolean result = false;
        
        // Without an operation no parameter list can be chosen, so the request is rejected before
        // any other check.
        if(!requestParams.containsKey(OPERATION)){          
            myLogger.severe("Request message does not contain operation parameter");                                  
            return false;
        } else {
            operValue = requestParams.get(OPERATION);            
        }
        
        String[] requiredParam=null;
        
        if(operValue.equals(UPDATE_BALANCE_OPERATION)) {  
            requiredParam=UPDATE_BALANCE_PARAMETERS;
        }
        else if(operValue.equals(GET_BALANCE_OPERATION)) {
            requiredParam=GET_BALANCE_PARAMETERS;          
        } else {   
            myLogger.severe( "RPC front end activity does not support "+
                    operValue + " operation" );
            return false;
        }
        
        // The parameter lists come from OCIConstants. Each named key must be present and must pass
        // checkMandatoryParamFormat.
        result = checkMandatoryParams(requestParams, requiredParam);
        
        if(myLogger.isLoggable(Level.FINER)) {
            myLogger.finer("Returning validate parameters result : "+
                            result);
          }
        
        return result;
    }
       
    /**
     * Checks presence and value of mandatory parameters of a request
     * 
     * @param requestParams
     * The request parameters which contain mandatory parameters
     * @param mandatoryParams contains the parameters which are mandatory for a 
     *        corresponding request
      
     * @return 
     * boolean true if all mandatory parameters are present and well formed, false otherwise
     * */
    
    private boolean checkMandatoryParams(Map<String,String> requestParams, 
                                         String[] mandatoryParams) {
        if(myLogger.isLoggable(Level.FINER)) {
            myLogger.finer("Checking mandatory parameters in the incoming request");      
        }   
        boolean result = true;  
        
        int len=0;
        String param=null;
        
        len=mandatoryParams.length;
        for(int i=0;i<len;i++) {
            param=mandatoryParams[i];
            if(!(requestParams.containsKey(param))) {
                myLogger.severe("Mandatory parameter: "+param+
                                " is not present in the request message");                
                result = false;
                // Stops at the first missing or malformed parameter, so only that one is logged.
                break;
            } else {                
                if(!checkMandatoryParamFormat(param,requestParams.get(param))){
                    result = false;
                    break;                    
                }
            } 
        } 
        if(myLogger.isLoggable(Level.FINER)) {
            myLogger.finer("checkMandatoryParams returns "+result);
        }
        return result;
    }

    /**
     * Validates value of mandatory parameters of a request
     * 
     * @param paramName
     * The mandatory parameter name which is to be validated for value
     * 
     * @param value
     * The value of a parameter to be validated  
     
     * @return 
     * boolean value  true if the parameter value is correct, false otherwise.
     * */
    
    private boolean checkMandatoryParamFormat(String paramName, String value) {
        if(myLogger.isLoggable(Level.FINER)) {
            myLogger.finer("Checking mandatory parameters format");      
        }   
      
        // Digits only, 1 to 28 of them. "46701234567" passes, while "+4670", an empty value or 29
        // digits fail.
        if("CUST_TEL_NO".equals(paramName)) {                        
            if(!(value.matches("[0-9]{1,28}"))) {
                myLogger.severe(paramName+" should have digits in " +
                                 "its value and its length should be between 1 and 28, " +
                                 "returning false");                               
               return false;            
            }
        } else if ("action".equals(paramName)){       
            // The match is case-sensitive, so "add" is rejected.
            if(!(value.equals("SUBTRACT") || value.equals("ADD"))) {
                myLogger.severe(paramName+" value can not be "+value+" , returning false");                                  
                return false;                
            }   
        } else {            
            // Every mandatory name other than the two above is checked as an amount between 0 and
            // 1,000,000 inclusive. A new mandatory parameter would fall into this branch unless
            // given its own. Parse failures and out-of-range values both end in the catch.
            try {                
                float val = Float.parseFloat(value);                
                if (Float.isNaN(val) || (val < 0.0F) || (val > 1E06F)) {
                    throw new Exception();
                }
            } catch (Exception e) {                                                
                myLogger.severe("Value ("+value+") of "+"amount"+" is not within "+
                                0.0F+" and "+1E06F+", returning false");
                return false;
            }
        } 
        if(myLogger.isLoggable(Level.FINER)) {
            myLogger.finer("Checking mandatory parameters format returns : true");
        }
        return true;
    }    
   
    /*
     * Creates the relevent responses for update balance and get balance operations
     * with their processing results
     */
    public ProcessingResults createRPCResponse( MapEvent mapEvent, GSAmsgPtr response ) {
         if(myLogger.isLoggable(Level.FINER)) {
            myLogger.finer("Going to create RPC result");
         }    
        // This initial value never reaches a reply: the code is either parsed below or the catch
        // returns first.
        int resultCode=1;
        String operationName=null;
        try {            
            // A missing operation or Result-Code surfaces here as an exception, as does a
            // non-numeric code. The catch then replaces the reply with the
            // service-execution-failed error.
            operationName = mapEvent.getParameter(OPERATION).toString();
            resultCode = Integer.parseInt(
                    (mapEvent.getParameter(RPC_RESULT_CODE)).toString());
            
            if(UPDATE_BALANCE_OPERATION.equals(operationName)) {
                response.value = updateBalResult(resultCode).value;
            } else {
                response.value=getBalanceResult(mapEvent, resultCode).value;
            }
        }
        catch(Exception ex) {
            myLogger.severe( "Error creating a response from MapEvent: "+ex.toString()+"\n"+
                    "Missing Result-Code?");
            // 2: service execution failed
            response.value = getOCIErrorResult(2).value;
            return ProcessingResults.CRITICAL;
        }
       
        if(myLogger.isLoggable(Level.FINER)) {
            myLogger.finer("Returning from createRPCResponse method");
        }
        // The outcome is read back from the first node. Every FAILURE reply, including one built
        // from a non-zero backend code, yields CRITICAL and never REPEAT.
        if(response.value.msg_item.value.equals("SUCCESS")) {
            return ProcessingResults.SUCCESS;
        } else {
            return ProcessingResults.CRITICAL;
        }
    }
    
    /**
     * Creates the response for update balance operation from the result code.
     * @param resultCode is the Result Code contained in the MapEvent sent by processor
     * 
     * @return GSAmsgPtr containing Key-value pairs for success or error response message
     */
    private GSAmsgPtr updateBalResult(int resultCode) {
        if(myLogger.isLoggable(Level.FINER)) {
            myLogger.finer("Going to create open charging interface RPC result " +
                             "for update balance operation");
        }
        GSAmsgPtr ptr=null;
               
        // Result code 0 means success. Any other code goes to getOCIErrorResult, e.g. 4 gives
        // "Account overflow".
        switch (resultCode) {
        case 0 : {
                if(myLogger.isLoggable(Level.FINER)) {
                    myLogger.finer("Result is SUCCESS");
                }
            ptr = new GSAmsgPtr();
            String[] result={"SUCCESS"};
            ptr.value=getLinkedMsgNodes(result)[0];
            }
            break;            
            default :
                ptr=getOCIErrorResult(resultCode);
        }
        if(myLogger.isLoggable(Level.FINER)) {
            myLogger.finer("Returning from updateBalResult method");
        }
        return ptr;
    }
    
    /**
     * Creates the response for get balance operation result from MapEvent with key-value pairs.
     * @param mapEvent is the MapEvent Containing the results of the operation 
     * @param resultCode is the Result Code contained in the MapEvent sent by processor
     * 
     * @return  GSAmsgPtr containing Key-value pairs for success or error response message
     */
    private GSAmsgPtr getBalanceResult(MapEvent mapEvent, int resultCode) { 
        if(myLogger.isLoggable(Level.FINER)) {
            myLogger.finer("Going to create open charging interface RPC result " +
            		"for get balance operation");
        }
        
        GSAmsgPtr ptr=null;
        
        switch (resultCode) {
        case 0 : {
                if(myLogger.isLoggable(Level.FINER)) {
                    myLogger.finer("Result code is SUCCESS");
                }
                Object balance = null;
                Object currency = null;
                String accountBal = null;
                ptr = new GSAmsgPtr();
                
                try {                    
                    balance = mapEvent.getParameter("number_of_units");
                    if ((null==balance) && (myLogger.isLoggable(Level.FINER))) {
                        myLogger.finer("number_of_units"+" is missing in the map event. ");
                        throw new Exception();
                    }                                          
                    float bal = Float.parseFloat(balance.toString());
                    // Non-negative balances up to 9,999,999 are sent as number_of_units. Negative
                    // ones down to -1,000,000 are sent as number_of_debit_units without the sign.
                    if(bal >= 0) {   
                        if(myLogger.isLoggable(Level.FINER)) {
                             myLogger.finer("account balance is positive");
                        } 
                        if(bal > 9.999999E06F) {
                            myLogger.severe("number_of_units"+"="+bal+" is more" +
                            		" than expected value ("+9.999999E06F+")");
                            throw new Exception();
                        } else {
                            // The string as received is sent, not the parsed float, so its
                            // formatting is kept.
                            accountBal="number_of_units="+balance.toString();
                        }
                    } else {
                        if(myLogger.isLoggable(Level.FINER)) {
                            myLogger.finer("account balance is negative");
                        }
                        // The debit field drops the first character of the received string, e.g.
                        // "-250.5" becomes number_of_debit_units=250.5.
                        bal = Math.abs(bal);
                        if(bal > 1E06F) {
                            myLogger.severe("number_of_units"+"= -"+bal+" is more" +
                                    " than expected value ( -"+1E06F+")");
                            throw new Exception();
                        } else {                            
                            //remove negative sign from the value
                            accountBal="number_of_debit_units="+
                                    balance.toString().substring(1);
                        }
                    }
                    // now test for currecny
                    currency = mapEvent.getParameter("currency");
                    // Currency is compared as text and must be exactly "0" or "1". Anything else
                    // gives service execution failed.
                    if ((null==currency) && (myLogger.isLoggable(Level.FINER))) {
                        myLogger.finer("currency is missing in the map event. ");
                        throw new Exception();
                    }  
                    // only currency values 0 and 1 are accepted
                    if(!(currency.toString().equals("0") || 
                            currency.toString().equals("1"))) {
                        myLogger.severe("Required parameter currency not having " +
                        		"correct value in mapEvent");
                        throw new Exception();
                    }                   
                } catch (NumberFormatException e) {
                    // A non-numeric number_of_units is answered as parameter fault (1). Every
                    // other problem in this block is answered as service execution failed (2).
                    myLogger.severe("number_of_units"+" is in wrong format. >> "+
                            balance.toString());                                        
                    // 1: parameter fault
                    return getOCIErrorResult(1);                    
                } catch (Exception e) {
                    // 2: service execution failed
                    return getOCIErrorResult(2);
                }
                // The variable is reused to hold the field text, e.g. "currency=1".
                currency = "currency"+"="+currency;
                // Success layout, e.g. SUCCESS / FIELDS: / number_of_units=120.5 / currency=1.
                String[] result={"SUCCESS","FIELDS:",accountBal,
                        currency.toString()};
                ptr.value=getLinkedMsgNodes(result)[0];
            }
            break;     
     
        default :
            ptr=getOCIErrorResult(resultCode);
        }
        if(myLogger.isLoggable(Level.FINER)) {
            myLogger.finer("Returning from getBalanceResult method");
        }
        return ptr;
    }
    
    //will return safe, timeout, fault response for the GSAmsgPtr response
    public Response<GSAmsgPtr> getTimeoutResponse(MapEvent event) {    
        // Wraps the shared timeout chain itself; no copy is made.
        Response<GSAmsgPtr> response = new ResponseHolder<GSAmsgPtr>( timeOutResult );
        return response;
    }
    
    /**
     * Produces the same nodes as getOCIErrorResult(1).
     */
    private GSAmsgPtr getParameterFaultResponse( String errorDesc ) {
        GSAmsgPtr parameterFaultResult = new GSAmsgPtr();
        String[] nodeValues = new String[] {
            "FAILURE",
            "PRINTOUTS:",
            "Parameter fault",   
            "FIELDS:"            
        };
        parameterFaultResult.value = getLinkedMsgNodes(nodeValues)[0];
        if(myLogger.isLoggable(Level.FINER)) {
            myLogger.finer("Returning FAILURE result with PARAMETER_FAULT description");
        }
        return parameterFaultResult;        
    }
    
    /**
     * Creates the error response for update balance and get balance operations
     * @param resultCode is the error result code of the operation 
     * 
     * @return GSAmsgPtr containing Key-value pairs for the error response message
     */
    private GSAmsgPtr getOCIErrorResult(int resultCode) {
        if(myLogger.isLoggable(Level.FINER)) {
           myLogger.finer("Going to create open charging interface RPC error result");
        }
        GSAmsgPtr ptr = new GSAmsgPtr();
        // Slot 2 receives the description. Codes 1 to 5 have their own text; every other code,
        // including 0, gives "Unknown error type".
        String[] result={"FAILURE","PRINTOUTS:",null,"FIELDS:"};
        switch (resultCode) {
        case 1 : 
            result[2]="Parameter fault";
            break;
        case 2 :
            result[2]="Service execution failed";
            break;
        case 3 :
            result[2]="Subscriber not defined";
            break;
        case 4 :
            result[2]="Account overflow";
            break;
        case 5 :
            result[2]="Account underflow";            
            break; 
        default :
            result[2]="Unknown error type";         
        }
        if(myLogger.isLoggable(Level.FINER)) {
            myLogger.finer("Reason for error is "+result[2]);
        } 
        ptr.value=getLinkedMsgNodes(result)[0];    
        if(myLogger.isLoggable(Level.FINER)) {
            myLogger.finer("Returning from getErrorResult method");
        }
        return ptr;
        
    }
    
    /**
     * Retrieve the values of parameters, put them into a map and return it
     * @param ptr is the message whose key value pairs are to be separated into the map
     * 
     * @return Map containing the value of parameters key values pairs 
     */            
    public Map<String,String> getParameters(GSAmsgPtr ptr) { 
        if(myLogger.isLoggable(Level.FINER)) {
             myLogger.finer("getParameters method called");      
        } 
        // Stays null when ptr or its head node is null, so callers then get no map rather than an
        // empty one.
        Map<String,String> paramMap=null;
        if(ptr != null) {
        		//get the pointer to the node
            msgnode nodepointer = ptr.value;        	
            if (nodepointer != null)  {
            	paramMap=new HashMap<String,String>();            		
                do {  
                    String currentStr=nodepointer.msg_item.value;
                    // Limit 2 keeps any further "=" in the value, so "a=b=c" gives key "a" and
                    // value "b=c".
                    String[] strToken=currentStr.split(EQUAL,2);
                    if(isValidKeyValuePair(currentStr)){
                        String key = strToken[0];
                        String value="";
                        if(strToken.length==2){
                            value = strToken[1];
                        }
                        // A later node with the same key overwrites the earlier value.
                        paramMap.put(key,value);
                    } else {
                        myLogger.severe("Incoming Parameters are not in the form of Key Value pair");
                    }
                    //get next node
                    nodepointer = nodepointer.next.value;                           
                } while (nodepointer != null);
            }
            if(myLogger.isLoggable(Level.FINER)) {
                myLogger.finer("Retrieved the parameters from message and returning hash map");
            }
        } 
        return paramMap;
    }
}
