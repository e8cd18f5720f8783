/*
 * Turns MapEvent requests into ONC RPC account operations and writes the outcome back into the
 * same event. sendRequest opens the client lazily, reads the integer "action" plus the mandatory
 * CUST_TEL_NO and transaction_id, and dispatches to a builder for that operation. Each builder
 * turns key=value strings into a linked msgnode list, sends it through send_gsa_msg, and parses
 * the answer list, whose first item decides success. Parsed values or error texts travel back as
 * an RPCResult, and putResultInMapEvent maps it to RPC_RESULT_CODE and RPC_ERROR_DESCRIPTION. The
 * connection and the isConnected flag are shared state: clearing the flag makes the next
 * sendRequest reconnect and cease the connection alarms.
 */
package cmg.stdapp.rpc;

import cmg.services.Services;
import cmg.stdapp.rpc.remotetea.GSAmsgPtr;
import cmg.stdapp.rpc.remotetea.msgnode;
import cmg.stdapp.rpc.remotetea.rpcSvcClient;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.MapEvent;
import com.ericsson.cm.common.faultmanagement.notification.NotificationId;

import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.acplt.oncrpc.OncRpcException;

/**
 * One instance owns one RPC client to one host; every request method uses that client, so
 * createConnection, directly or through sendRequest, must run before any send succeeds.
 */
public class RPCRequestExecutor {
	
	// Result strings
	private static final String SUCCESS = "SUCCESS";
    /**
     * FAILURE, PRINTOUTS and FIELDS are structural markers inside an answer list; getErrorResult
     * skips them while it searches for a known error text.
     */
    private static final String FAILURE = "FAILURE";
    private static final String PRINTOUTS = "PRINTOUTS:";
    private static final String FIELDS = "FIELDS:";
    
    // Identifier used for notifications
    private final String myID;

    // Result codes
    private static final Integer OK_RESULT_CODE =  Integer.valueOf(0);
    /**
     * Fallback code for a failed result whose resultCode is still 0. Codes written elsewhere in
     * this class are 1 for insufficient funds, 2 for a missing or wrong-typed parameter, 3 for a
     * blank parameter or a non-integer action, and 5 for connection or send failures.
     */
    private static final Integer ERROR_RESULT_CODE =  Integer.valueOf(4);

    // Parameters response for service class set.
    private final String paramsResponseSetServiceClass[] = new String[]{"currency",
                                                                	  "dedicated_account_id",
                                                                	  "dedicated_balance_cleared",
                                                                	  "new_account_balance"};

    // Parameters response for supervision and service fee expiry date set.
    private final String paramsResponseSetServiceFeeExpiryDate[] = new String[]{"activation_date",
                                                                		   "new_account_balance",
                                                                		   "currency"};
    
    // RPC params connection
    private static final int RPC_PROGRAM_ID = 0x20000200;
    /**
     * RPC_PROGRAM_ID and RPC_VERSION identify the remote program to rpcSvcClient each time a
     * connection is opened.
     */
    private static final int RPC_VERSION = 1;
    /**
     * Resolved with InetAddress on every createConnection call, so a name change takes effect at
     * the next reconnect.
     */
    private final String rpcHost;
    /**
     * Sent as origin_node_id in every request list built below.
     */
    private final String hostName = "ogw-node.example";
    /**
     * The '+01:00' suffix is quoted literal text, so it is written unchanged whatever the JVM's
     * default time zone is; the digits are the current local time.
     */
    private final SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'+01:00'");
    
    // Connection status
    private boolean isConnected = false;
    /**
     * Null until the first createConnection; each reconnect closes and replaces it.
     */
    private rpcSvcClient connection = null;
    private final Logger myLogger;
    /**
     * Passed with every Services.notify call so the raised and ceased notifications are tied to
     * this trigger.
     */
    private String triggerIdentifier;

    /**
     * Only stores settings; no connection is opened here. Because isConnected starts false, the
     * first sendRequest connects.
     */
    public RPCRequestExecutor(String host, String decimals,String identifier,Logger logger,String triggerIdentifier) throws Exception{
    	rpcHost = host;
        this.myID = identifier;
        isConnected = false;
        this.myLogger = logger;
        this.triggerIdentifier = triggerIdentifier;
    }

    /**
     * Discards any previous client and opens a new one, returning true and setting isConnected on
     * success. On any exception it logs the host, clears the flag and returns false, so
     * sendRequest answers with code 5.
     */
    public boolean createConnection(){
    	try {
    		if(myLogger.isLoggable(Level.FINER))myLogger.finer("Trying to connect to RPC server.");
    		if(connection != null){
    			// Close errors are swallowed so a broken old client cannot block opening the new
    			// one.
    			try{ connection.close(); }catch(Exception ignored){}
    			connection = null;
    		}
    		connection = new rpcSvcClient(InetAddress.getByName(rpcHost), RPC_PROGRAM_ID, RPC_VERSION, 6);
    		if(myLogger.isLoggable(Level.FINER))myLogger.finer("Connection to RPC server established.");
    		isConnected = true;
    		return true;
    	}catch(Exception e) {
    		myLogger.severe("Failed to connect to RPC host: " + rpcHost);
    		if(myLogger.isLoggable(Level.FINER))myLogger.finer("Exception was: " + e);
    		isConnected = false;
    		return false;
    	}
    }

    /**
     * Success is decided by the first node alone: only an exact "SUCCESS" counts. Any exception
     * while reading it, such as a null node, is rethrown as a generic Exception, which the calling
     * parsers turn into a failed RPCResult.
     */
    private boolean isSuccessFul(GSAmsgPtr answer)throws Exception{
        try{
	    	String result = answer.value.msg_item.value;
	    	if(!result.equals(SUCCESS)){
	    		return false;
	    	}
	    	return true;
    	}catch(Exception x){
    		throw new Exception("Failed to check if RPC answer was successful or failed. Exception: " + x);
    	}
    }

    /**
     * Walks the answer from the head and returns the first recognised error text, so the order of
     * nodes decides which error wins. For FAILURE -> PRINTOUTS -> "Subscriber not found" the
     * result is (false, "Subscriber not found"). Unknown texts are skipped; reaching the last node
     * gives "Unknown error type", and any exception becomes "Request failed, unknown error" with
     * its message.
     */
    private RPCResult getErrorResult(GSAmsgPtr ptr){
        try{
	    	do{
	    		// Markers fall through to the advance step below without producing a result.
	    		if(ptr.value.msg_item.value.equals(FAILURE) || ptr.value.msg_item.value.equals(PRINTOUTS) || ptr.value.msg_item.value.equals(FIELDS)){
	    		}else if(ptr.value.msg_item.value.equals("Parameter fault")){
	    			return new RPCResult(false,"Parameter fault");
	    		}else if(ptr.value.msg_item.value.equals("Subscriber not found")){
	    			return new RPCResult(false,"Subscriber not found");
	    		}else if(ptr.value.msg_item.value.equals("Gateway Failure")){
	    			return new RPCResult(false,"Gateway Failure");
	    		}else if(ptr.value.msg_item.value.equals("Service execution failed")){
	    			return new RPCResult(false,"Service execution failed");
	    		}else if(ptr.value.msg_item.value.equals("Subscriber not defined")){
	    			return new RPCResult(false,"Subscriber not defined");
	    		}else if(ptr.value.msg_item.value.equals("Account overflow")){
	    			return new RPCResult(false,"Account overflow");
	    		}else if(ptr.value.msg_item.value.equals("Account underflow")){
	    			return new RPCResult(false,"Account underflow");
	    		}else if(ptr.value.msg_item.value.equals("Account below 0")){
	    			return new RPCResult(false,"Account below 0");
	    		}else if(ptr.value.msg_item.value.equals("Temporary Blocking Applied")){
	    			// The returned text differs from the matched one by a trailing period.
	    			return new RPCResult(false,"Temporary Blocking Applied.");
	    		}else if(ptr.value.msg_item.value.equals("Invalid Service Class")){
	    			return new RPCResult(false,"Invalid Service Class");
	    		}else if(ptr.value.msg_item.value.equals("Invalid Old Service Class")){
	    			return new RPCResult(false,"Invalid Old Service Class");
	    		}else if(ptr.value.msg_item.value.equals("Dedicated account underflow")){
	    			return new RPCResult(false,"Dedicated account underflow");
	    		}else if(ptr.value.msg_item.value.equals("Dedicated account overflow")){
	    			return new RPCResult(false,"Dedicated account overflow");
	    		}else if(ptr.value.msg_item.value.equals("Invalid New Service Class")){
	    			return new RPCResult(false,"Invalid New Service Class");
	    		}
	    		// Advances by reusing the node's own next pointer object; the loop ends once that
	    		// pointer holds no node, after the last node has been checked.
	    		ptr = ptr.value.next;
	    	}while(ptr.value != null);
	    	
	    	return new RPCResult(false,"Unknown error type");
        }catch(Exception e){
        	return new RPCResult(false,"Request failed, unknown error : " + e.getMessage());
        }
    }

    /**
     * Builds one node per string in array order and links each node's next.value to the following
     * node, leaving the last node's next untouched. It writes into the msg_item and next objects
     * the msgnode constructor provides. For {"a=1","b=2"} the result is [a, b] with a.next.value
     * == b, and callers send element 0 as the head.
     */
    private msgnode[] getLinkedMsgNodes(String[] values){
    	
    	final int numValues = values.length;
    	msgnode toReturn[] = new msgnode[numValues];
    	msgnode node = null;
    	
    	for(int x = 0; x < numValues; x++){
    		node = new msgnode();
    		node.msg_item.value = values[x];
    		toReturn[x] = node;
    	}
    	
    	for(int y = 0; y < numValues-1; y++){
    		toReturn[y].next.value = toReturn[y+1];
    	}
    	
    	return toReturn;
    }

    /**
     * Stamps the request with the time of the call, in the fixed format of dateFormatter.
     */
    private String getTransactionDateTime(){
    	String toRet = dateFormatter.format(new Date());
    	return toRet;
    }

    /**
     * Used only for FINER logging. It prints every node with its zero-based position, for example
     * "position 0 : version=20". The do-while reads the head before testing, so the pointer must
     * hold a node.
     */
    private String parseRequest(GSAmsgPtr ptr){
    	msgnode nodepointer = ptr.value;
    	int counter = 0;
    	StringBuilder toRet = new StringBuilder("Parameters: \n");

    	// Loop through all linked msg nodes.
    	do{
    		toRet.append("position "+ counter + " : "+ nodepointer.msg_item.value +"\n");
    		nodepointer = nodepointer.next.value;
    		counter++;
    	}while(nodepointer != null);

    	return toRet.toString();
    }
    /**
     * Parse the answer and collect the values of the given keys.
     * For a node account_balance=0.0 the value stored for key
     * account_balance is 0.0.
     *
     * @param ptr
     * @param keys
     * @param failIfNotExists
     * @return RPCResult indicating success or not and the values of the keys.
     */
    @SuppressWarnings("unused")
	private RPCResult getParameters(GSAmsgPtr ptr, String keys[],boolean failIfNotExists) {

    	// Keyed by the requested key; each value is the text after "key=".
    	HashMap<String,Object> soughtValues = new HashMap<String,Object>();
    	int counter = 0;
    	boolean found = false;
    	try{

        	// Match result of answer
        	final boolean successful = isSuccessFul(ptr);

        	// A failed answer returns its error text before any key lookup.
        	if(!successful)
        		return getErrorResult(ptr);

        	// Loop through all the values of keys searching for the valued keys.
        	for(int i = 0 ; i < keys.length ; i++)
        	{
        		// Each key restarts the scan from the head, so the order of keys does not matter
        		// and the cost is keys times nodes.
        		found = false;
        		msgnode nodepointer = ptr.value;
            	String currentValue = "";

            	do{
            		currentValue = nodepointer.msg_item.value;

            		// Return parameters value and check one key after one.
            		if(currentValue.startsWith(keys[i])){
            			// Matching is by prefix, and the substring skips the key plus one
            			// separator character: "new_account_balance=12.5" yields "12.5".
            			soughtValues.put(keys[i], currentValue.substring((keys[i]).length()+1, currentValue.length()));
            			found = true;
            			break;
            		}else{
            			nodepointer = nodepointer.next.value;
            			counter++;
            		}
            	}while(nodepointer != null);

            	// Both callers in this class pass false, so absent keys are simply missing from
            	// the map while the result still carries the found ones.
            	if(failIfNotExists && !found)
            		return new RPCResult(false,"Result did not contain key " + keys[i]);
        	}

        	return new RPCResult(soughtValues);

    	}catch(Exception exc){
    		return new RPCResult(false,exc.getMessage());
    	}
    }

    /**
     * Parse the answer and return the value of the given key.
     * For a node account_balance=0.0 the returned value is 0.0.
     *
     * @param ptr
     * @param key
     * @return RPCResult indicating success or not and the value of the key.
     */
    private RPCResult getParameter(GSAmsgPtr ptr, String key) {
    	// Exceptions from isSuccessFul or the parsing become a failed result carrying the
    	// exception message.
    	try{

        	// Match result of answer
        	final boolean successful = isSuccessFul(ptr);

        	// The first node whose text starts with the key wins, so a key that prefixes an
        	// earlier node's name would match that node instead.
        	if(successful){

            		msgnode nodepointer = ptr.value;
                	String currentValue = "";

                	do{
                		currentValue = nodepointer.msg_item.value;

                		// Return the value of the first node matching the key.
                		if(currentValue.startsWith(key)){
                			return new RPCResult(currentValue.substring((key).length()+1, currentValue.length()));
                		}else{
                			nodepointer = nodepointer.next.value;
                		}
                	}while(nodepointer != null);

            	// Return false as we did not find the key
            	return new RPCResult(false,"Result did not contain key " + key);
        	}else{
        		// On failure the error text comes from getErrorResult, not from the requested key.
        		return getErrorResult(ptr);
        	}
    	}catch(Exception exc){
    		return new RPCResult(false,exc.getMessage());
    	}
    }

    /**
     * For dedicated account ids 1 to 5 it rescans the whole answer for a node exactly equal to
     * "dedicated_account_id=x", then reads the adjacent balance and optional expiry nodes. For
     * "dedicated_account_id=2" followed by "dedicated_balance=10.0" the map gets
     * dedicated_account_id_2_balance = "10.0". Ids above 5 are never collected.
     */
    private RPCResult getParametersDedicatedAccountInfo(GSAmsgPtr ptr){
    	// Pre-built success result; the collected map is attached only after the loop finds at
    	// least one account.
    	RPCResult res = new RPCResult("Success");
    	HashMap<String, Object> hs = new HashMap<String, Object>();
    	try{

        	// Match result of answer
        	if(!isSuccessFul(ptr))
        		return getErrorResult(ptr);

        	String currentValue = "";
        	String currentKey = "";
        	// x runs 1..5; each pass starts again from the head of the answer.
        	for(int x = 1 ; x < 6 ; x++){
	    		msgnode nodepointer = ptr.value;            	
	        	do{
	        		currentValue = nodepointer.msg_item.value;
	        		
	        		currentKey = "dedicated_account_id="+x;
	        		if(currentValue.equals(currentKey)){
	        			currentKey = "dedicated_balance=";
	        			nodepointer = nodepointer.next.value;
	        			// The list ended right after the id node, which ends the scan for this id.
	        			if(nodepointer == null)
	        				break;
	        			currentValue = nodepointer.msg_item.value;
	        			if(currentValue.startsWith(currentKey)){	        				
	        				// indexOf("=") on "dedicated_balance=" is 17, so the substring starts
	        				// at 18, right after the '=', the same as using the key length.
	        				hs.put("dedicated_account_id_"+x+"_balance", currentValue.substring(currentKey.indexOf("=")+1, currentValue.length()));
	        				nodepointer = nodepointer.next.value;
	        				if(nodepointer == null)
	        					break;
	        				currentValue = nodepointer.msg_item.value;
	        				currentKey = "dedicated_expiry_date=";
	        				// In a do-while, continue jumps to the null test without the advance
	        				// below, so the node that was not an expiry date is examined again as
	        				// an ordinary node on the next pass.
	        				if(!currentValue.startsWith(currentKey))
	        					continue;
	        				
	        				hs.put("dedicated_account_id_"+x+"_expiry_date", currentValue.substring((currentKey).length(),currentValue.length()));
	            			
	        			}
	        		}
        			// Advances past a non-matching node, or past the last consumed node after a
        			// match.
        			nodepointer = nodepointer.next.value;
	        	}while(nodepointer != null);
        	}
        	// A SUCCESS answer without any dedicated account ids 1 to 5 is still reported as a
        	// failure.
        	if(hs.size() < 1)
        		return new RPCResult(false,"The subscriber does not have any dedicated accounts.");

    	}catch(Exception exc){
    		// Besides the failed result, the stack trace is printed to standard error.
    		exc.printStackTrace();
    		return new RPCResult(false,exc.getMessage());
    	}
    	res.responseParams = hs;
    	return res;
    }

    /**
     * Requests the full account data (return_data=ALL) and parses the dedicated accounts from it;
     * soughtParameter appears only in the error text.
     */
    private RPCResult getDedicatedAccounts(final String msisdn,final String transactionID,final String soughtParameter){
    	GSAmsgPtr answer = null;
    	GSAmsgPtr ptr = new GSAmsgPtr();
    	String nodeValues[] = {"version=20",
    			               "CUST_TEL_NO=" + msisdn.trim(),
    			               "origin_node_type=OGW",
    			               "origin_node_id=" + hostName,
    			               "transaction_id=" + transactionID,
    			               "transaction_date_time=" + getTransactionDateTime(),
    			               "operation=GETACCOUNTINFO",
    			               "return_data=ALL"};

    	// Only the head is stored; the rest is reachable through the links.
    	ptr.value = getLinkedMsgNodes(nodeValues)[0];

    	if(myLogger.isLoggable(Level.FINER))myLogger.finer("Sending request with " + parseRequest(ptr));

		try{
			answer = send_gsa_msg(ptr);
		}catch (Exception exc) {
			RPCResult res = new RPCResult(false,"RPCRequestExecutor failed to send request for " + soughtParameter + " on msisdn " +msisdn);
			// Unlike the other builders, any send exception clears isConnected here, so the next
			// sendRequest reconnects and ceases the alarms.
			isConnected = false;
			res.resultCode = 5;
			return  res;
		}

		if(myLogger.isLoggable(Level.FINER))myLogger.finer("Got an answer with " + parseRequest(answer));

		return getParametersDedicatedAccountInfo(answer);
    }

    /**
     * Requests ACCOUNT_INFO data and returns the value of a single key, for example
     * "account_balance" or "service_class". A send failure gives resultCode 5; isConnected is
     * cleared only by send_gsa_msg when the exception is an OncRpcException.
     */
    private RPCResult getAccountInfoParameterValue(final String msisdn,final String transactionID,final String soughtParameter){
    	GSAmsgPtr answer = null;
    	GSAmsgPtr ptr = new GSAmsgPtr();
    	String nodeValues[] = {"version=20",
    			               "CUST_TEL_NO=" + msisdn.trim(),
    			               "origin_node_type=OGW",
    			               "origin_node_id=" + hostName,
    			               "transaction_id=" + transactionID,
    			               "transaction_date_time=" + getTransactionDateTime(),
    			               "operation=GETACCOUNTINFO",
    			               "return_data=ACCOUNT_INFO"};

    	ptr.value = getLinkedMsgNodes(nodeValues)[0];

    	if(myLogger.isLoggable(Level.FINER))myLogger.finer("Sending request with " + parseRequest(ptr));

		try{
			answer = send_gsa_msg(ptr);
		}catch (Exception exc) {
			RPCResult res = new RPCResult(false,"RPCRequestExecutor failed to send request for " + soughtParameter + " on msisdn " +msisdn);
			res.resultCode = 5;
			return  res;
		}

		if(myLogger.isLoggable(Level.FINER))myLogger.finer("Got an answer with " + parseRequest(answer));

		return getParameter(answer,soughtParameter);
    }

    /**
     * action is "ADD" or "SUBTRACT" as passed by sendRequest. The amount is written with
     * Double.toString, so 5 becomes "amount=5.0", and the currency is always 0. The result value
     * is the new_account_balance text.
     */
    private RPCResult updateBalance(final String action,final String msisdn,final double amount, final String transactionID){
    	GSAmsgPtr ptr = new GSAmsgPtr();
    	String nodeValues[] = {"version=20",
    			               "CUST_TEL_NO=" + msisdn.trim(),
    			               "origin_node_type=OGW",
    			               "origin_node_id=" + hostName,
    			               "transaction_id=" + transactionID,
    			               "transaction_date_time=" + getTransactionDateTime(),
    			               "operation=UPDATE",
    			               "amount=" + Double.toString(amount),
    			               "action=" + action,
    			               "currency=0"};

    	ptr.value = getLinkedMsgNodes(nodeValues)[0];

    	if(myLogger.isLoggable(Level.FINER))myLogger.finer("Sending request with " + parseRequest(ptr));

		GSAmsgPtr answer;
		try{
			answer = send_gsa_msg(ptr);
		}catch (Exception exc) {
			RPCResult res = new RPCResult(false,"RPCRequestExecutor failed to send request for msisdn " +msisdn);
			res.resultCode = 5;
			return  res;
		}

		if(myLogger.isLoggable(Level.FINER))myLogger.finer("Got an answer with " + parseRequest(answer));

		return getParameter(answer,"new_account_balance");

    }

    /**
     * Sends the old and new class together. The answer fields in paramsResponseSetServiceClass are
     * collected without requiring them, so a SUCCESS answer lacking some of them still succeeds.
     */
    public RPCResult setServiceClass(final String msisdn,final String newServiceClass,final String oldServiceClass, final String transactionID){
    	GSAmsgPtr ptr = new GSAmsgPtr();

    	String nodeValues[] = {"version=20",
    			               "CUST_TEL_NO=" + msisdn.trim(),
    			               "origin_node_type=OGW",
    			               "origin_node_id=" + hostName,
    			               "transaction_id=" + transactionID,
    			               "transaction_date_time=" + getTransactionDateTime(),
    			               "operation=UPDATE",
    			               "service_class_old=" + oldServiceClass,
    			               "service_class_new=" + newServiceClass};

    	ptr.value = getLinkedMsgNodes(nodeValues)[0];

    	if(myLogger.isLoggable(Level.FINER))myLogger.finer("Sending request with " + parseRequest(ptr));

		GSAmsgPtr answer;
		try{
			answer = send_gsa_msg(ptr);
		}catch (Exception exc) {
			RPCResult res = new RPCResult(false,"RPCRequestExecutor failed to send request to set service class " +newServiceClass + " for msisdn " +msisdn);
			res.resultCode = 5;
			return  res;
		}

		if(myLogger.isLoggable(Level.FINER))myLogger.finer("Got an answer with " + parseRequest(answer));

		return getParameters(answer,paramsResponseSetServiceClass,false);
    }

    /**
     * Only an OncRpcException raises RPC_BACK_CONN_LOST and clears isConnected before it is
     * rethrown. Other exceptions propagate without either effect. Every caller catches both and
     * returns resultCode 5.
     */
    private GSAmsgPtr send_gsa_msg(GSAmsgPtr in_arg)throws Exception{
    	try{
    		return connection.send_gsa_msg_1(in_arg);
    	}catch (OncRpcException e) {
    		Services.notify(myID, NotificationId.getNotificationId("RPC_BACK_CONN_LOST"),rpcHost,triggerIdentifier);
			isConnected = false;
			
			throw  e;
    	}
    }
	
    /**
     * currency must be exactly "0" or "1"; anything else, including " 0", returns resultCode 2
     * before anything is sent. operation is SET, ADD or SUBTRACT.
     */
    private RPCResult adjustDedicatedAccountBalance(final String operation,final String msisdn,final double dedicated_amount,final String dedicated_account_id,final String old_service_class,final String currency, final String transactionID){

    	// Validate parameter currency
    	if(!("0".equals(currency) || "1".equals(currency))){
    		myLogger.severe("Parameter currency is either not equal to 0 or 1 or not in proper format.");
    		RPCResult rpcResult = new RPCResult(false,"Parameter currency is either not equal to 0 or 1 or not in proper format.");
    		rpcResult.resultCode = 2;
    		return rpcResult;
    	}

    	GSAmsgPtr ptr = new GSAmsgPtr();

    	// dedicated_amount is a double concatenated into the string, so 3 is sent as "3.0".
    	String nodeValues[] = {"version=20",
			               	   "CUST_TEL_NO=" + msisdn.trim(),
			               	   "origin_node_type=OGW",
			               	   "origin_node_id=" + hostName,
			               	   "transaction_id=" + transactionID,
			               	   "transaction_date_time=" + getTransactionDateTime(),
			               	   "operation=UPDATE",
			               	   "currency=" + currency,
			               	   "action_ded_acc_amount=" + operation,
			               	   "dedicated_account_id="+dedicated_account_id,
			               	   "dedicated_amount="+dedicated_amount,
			               	   "service_class_old=" + old_service_class};

    	ptr.value = getLinkedMsgNodes(nodeValues)[0];

    	if(myLogger.isLoggable(Level.FINER))myLogger.finer("Sending request with " + parseRequest(ptr));

		GSAmsgPtr answer;
		try{
			answer = send_gsa_msg(ptr);
		}catch (Exception exc) {
			RPCResult res = new RPCResult(false,"RPCRequestExecutor failed to send request to adjust dedicated account balance for msisdn  " + msisdn);
			res.resultCode = 5;
			return  res;
		}

		if(myLogger.isLoggable(Level.FINER))myLogger.finer("Got an answer with " + parseRequest(answer));

		// The reported value is the dedicated_balance text from the answer.
		return getParameter(answer,"dedicated_balance");
    }

    /**
     * Blocks or unblocks the subscriber. The value of response_date_time is used as the success
     * value.
     */
    private RPCResult setOrClearTemporaryBlock(final String msisdn,final String setOrClear, final String transactionID){
    	GSAmsgPtr ptr = new GSAmsgPtr();

    	// An argument other than "SET" or "CLEAR" returns resultCode 5 and also clears
    	// isConnected, which forces a reconnect on the next request; sendRequest passes only these
    	// two literals.
    	if(!setOrClear.equals("SET") && !setOrClear.equals("CLEAR")){
			RPCResult res = new RPCResult(false,"RPCRequestHandler setOrClearTemporaryBlock for msisdn " + msisdn  + ", setOrClear MUST be SET or CLEAR");
			isConnected = false;
			res.resultCode = 5;
			return  res;
		}

    	String nodeValues[] = {"version=20",
			               	   "CUST_TEL_NO=" + msisdn.trim(),
			               	   "origin_node_type=OGW",
			               	   "origin_node_id=" + hostName,
			               	   "transaction_id=" + transactionID,
			               	   "transaction_date_time=" + getTransactionDateTime(),
			               	   "operation=TEMPORARYBLOCK",
			               	   "temp_blocked="+setOrClear};

    	ptr.value = getLinkedMsgNodes(nodeValues)[0];

    	if(myLogger.isLoggable(Level.FINER))myLogger.finer("Sending request with " + parseRequest(ptr));

		GSAmsgPtr answer;
		try{
			answer = send_gsa_msg(ptr);
		}catch (Exception exc) {
			RPCResult res = new RPCResult(false,"RPCRequestExecutor failed to send request to " + setOrClear + " temporary block for msisdn " + msisdn);
			res.resultCode = 5;
			return  res;
		}

		if(myLogger.isLoggable(Level.FINER))myLogger.finer("Got an answer with " + parseRequest(answer));

		return getParameter(answer,"response_date_time");
    }

    private RPCResult setSupervisionAndServiceFeeExpiryDate(final String msisdn,final String newSupDate,final String oldSupDate, final String newSfeeDate, final String oldSfeeDate, final String transactionID){
    	GSAmsgPtr ptr = new GSAmsgPtr();

    	// Dates are forwarded exactly as received, and the old dates may be blank strings.
    	String nodeValues[] = {"version=20",
			               	   "CUST_TEL_NO=" + msisdn.trim(),
			               	   "origin_node_type=OGW",
			               	   "origin_node_id=" + hostName,
			               	   "transaction_id=" + transactionID,
			               	   "transaction_date_time=" + getTransactionDateTime(),
			               	   "operation=UPDATE",
			               	   "sup_exp_date_old="+ oldSupDate,
			               	   "sup_exp_date_new="+ newSupDate,
			               	   "sfee_exp_date_old="+ oldSfeeDate,
			               	   "sfee_exp_date_new="+ newSfeeDate};

    	ptr.value = getLinkedMsgNodes(nodeValues)[0];

    	if(myLogger.isLoggable(Level.FINER))myLogger.finer("Sending request with " + parseRequest(ptr));

		GSAmsgPtr answer;
		try{
			answer = send_gsa_msg(ptr);
		}catch (Exception exc) {
			RPCResult res = new RPCResult(false,"RPCRequestExecutor failed to send request to update supervision and service fee dates for msisdn " + msisdn);
			res.resultCode = 5;
			return  res;
		}

		if(myLogger.isLoggable(Level.FINER))myLogger.finer("Got an answer with " + parseRequest(answer));

		// Collects activation_date, new_account_balance and currency when present, without
		// requiring them.
		return getParameters(answer,paramsResponseSetServiceFeeExpiryDate,false);
    }

    /**
     * Returns the String value or null. A null return means RPC_RESULT_CODE and
     * RPC_ERROR_DESCRIPTION may already be set, and callers then just return the event. Any
     * exception from getParameter or the cast gives code 2; a blank value where blanks are not
     * allowed gives code 3.
     */
    private String getMapParameterString(MapEvent ev,String key,boolean blankAllowed){
    	String toReturn;
    	try{
    		toReturn = (String)ev.getParameter(key);
    		// With blanks allowed, the value is returned as is, even null, without any result code
    		// being set.
    		if(blankAllowed)
    			return toReturn;
    		
    		if(toReturn.length() > 0)
    			return toReturn;

    		// Blank but should not be.
    		myLogger.severe("Mandatory parameter " + key + " may not be blank in MapEvent.");
        	ev.addParameter("RPC_RESULT_CODE",3);
        	ev.addParameter("RPC_ERROR_DESCRIPTION","Mandatory parameter " + key + " may not be blank in MapEvent.");
        	return null;
    	}catch(Exception e){
    		myLogger.severe("Mandatory parameter " + key + " is missing in MapEvent or is not of type String.");
        	ev.addParameter("RPC_RESULT_CODE",2);
        	ev.addParameter("RPC_ERROR_DESCRIPTION","Mandatory parameter " + key + " is missing in MapEvent or is not of type String.");
        	return null;
    	}
    }

    /**
     * String.valueOf turns a null value into "null", which is rejected. Any value whose text
     * parses is accepted: an Integer 5 gives 5.0, while "abc" gives code 2 and a null return.
     */
    private Double getMapParameterDouble(MapEvent ev,String key){
    	Double toReturn;
    	try{
    		String par = String.valueOf(ev.getParameter(key));
    		if(par.equalsIgnoreCase("null"))
    			throw new Exception("error..");
    		toReturn = new Double(Double.parseDouble(par));
    		return toReturn;
    	}catch(Exception e){
        	ev.addParameter("RPC_RESULT_CODE",2);
        	ev.addParameter("RPC_ERROR_DESCRIPTION","Mandatory parameter " + key + " is missing or is of wrong type in MapEvent.");
        	return null;
    	}
    }
    
    /**
     * Only an exception from getParameter sets code 2. A null value is returned silently, and
     * sendRequest then returns the event without a result code.
     */
    private Object getMapParameter(MapEvent ev,String key){
    	try{
    		return ev.getParameter(key);
    	}catch(Exception e){
        	ev.addParameter("RPC_RESULT_CODE",2);
        	ev.addParameter("RPC_ERROR_DESCRIPTION","Mandatory parameter " + key + " is missing in MapEvent.");
        	return null;
    	}
    }

    /**
     * On success it writes code 0 and merges any responseParams into the event. On failure it uses
     * the result's own code when non-zero, else 4, with the error text: the insufficient-funds
     * path sets 1, so RPC_RESULT_CODE becomes 1.
     */
    private MapEvent putResultInMapEvent(MapEvent ev,RPCResult res){
    	if(res.successful){
    		ev.addParameter("RPC_RESULT_CODE",OK_RESULT_CODE);
    		if(res.responseParams != null){
    			ev.addParameters(res.responseParams);
    		}
    	}else{
    		if(res.resultCode != 0){
    			ev.addParameter("RPC_RESULT_CODE", res.resultCode);
    		}else{
    			ev.addParameter("RPC_RESULT_CODE",ERROR_RESULT_CODE);
    		}
    		ev.addParameter("RPC_ERROR_DESCRIPTION",res.errorString);
    	}

    	return ev;
    } 
    
    /**
     * Reconnects if needed, validates action, CUST_TEL_NO and transaction_id in that order, then
     * dispatches on action values 1 to 13. Every early return leaves the event carrying whatever
     * codes the failing check wrote.
     */
    public MapEvent sendRequest(MapEvent ev){
    	
    	if(!isConnected){
        	// A failed reconnect answers with code 5 without reading any request parameter.
        	if(!createConnection()){
        		myLogger.severe("Failed to re-establish connection to RPC host at " + rpcHost);
        		ev.addParameter("RPC_RESULT_CODE", 5);
        		ev.addParameter("RPC_ERROR_DESCRIPTION","Failed to re-establish connection to RPC host at " + rpcHost);
        		return ev;
        	}
        	// Both connection alarms are ceased after every successful connect, the first one
        	// included.
        	Services.notify(myID, NotificationId.getNotificationId("RPC_BACK_CONN_ESTAB_ERROR_CEASE"), "Communication established to :" + rpcHost,triggerIdentifier);
        	Services.notify(myID, NotificationId.getNotificationId("RPC_BACK_CONN_LOST_CEASE"), "Communication restored to :" + rpcHost,triggerIdentifier);
        	myLogger.severe("RPC connection to " + hostName + " has been re-established.");
    	}

    	Object operation = getMapParameter(ev,
    			"action");    	

    	if ( null==operation ){
    		return ev;
    	}

		/*
		 * When we are here then obligatory parameter 'action' 
		 * is available.
		 * 
		 * Now we should check that it should be an integer value.
		 */
		
		int int_operation = 0;
        
        try {
            // Both Integer 3 and "3" parse to 3, while "3.0" throws and gives code 3.
            int_operation = Integer.parseInt(operation.toString());
            
         } catch (NumberFormatException ex) {
        	 myLogger.severe("Wrong parameter value action=" + operation.toString());
        	 ev.addParameter("RPC_RESULT_CODE", 3);
        	 ev.addParameter("RPC_ERROR_DESCRIPTION", "Wrong parameter value action=" + operation.toString());
        	 return ev;
        }

        if(myLogger.isLoggable(Level.FINER))myLogger.finer("Incoming operation in the request: " + operation);
		
    	// Variables for all operations
		String msisdn = getMapParameterString(ev,"CUST_TEL_NO",false);
		// getMapParameterString has already written the code and description.
		if(null == msisdn){
			return ev;
		}

    	String transactionID = getMapParameterString(ev,"transaction_id",false);
    	if(null == transactionID){
    		return ev;
    	}

		switch(int_operation){
			
			// Get account balance.
			case 1:
				// Case 1 copies the account_balance text into the event on success.
				RPCResult res = getAccountInfoParameterValue(msisdn,transactionID,"account_balance");
				if(res.successful){
					ev.addParameter("account_balance", res.resultValue);
				}
				return putResultInMapEvent(ev, res);

			// Check account balance.
			case 2:
				// Case 2 succeeds only when the amount is strictly below the balance: amount 10
				// against balance "10.0" fails with code 1 and an insufficient-funds text.
				res = null;
				try{
					Double toCheck = getMapParameterDouble(ev,"amount");
					if(toCheck == null){
						myLogger.warning("Mandatory parameter amount is missing in MapEvent.");
						return ev;
					}
					res = getAccountInfoParameterValue(msisdn,transactionID,"account_balance");
					if(res.successful){
						// Both sides are compared as doubles; an unparseable balance text throws
						// and is handled below.
						if(( toCheck < Double.parseDouble(res.resultValue))){ // ok
							ev.addParameter("account_balance",res.resultValue);
						}else{ // not ok
		    				res.errorString = "Subscriber "+msisdn+" has insufficient funds.";
		    				res.successful = false;
		    				res.resultCode = 1;
						}
					}
				}catch(Exception kk){
					// The exception text is appended to the existing description and the code
					// becomes 4.
					if(null != res){
	    				res.errorString =  res.errorString  + "\nUnexcepted exception in check method: " +kk.getMessage();
	    				res.successful = false;
	    				res.resultCode = 4;
					}
				}

				return putResultInMapEvent(ev, res);

			// Deduct from account balance.
			case 3:
				Double amnt = getMapParameterDouble(ev,"amount");
				if(null == amnt){
					return ev;
				}
				// Case 3 subtracts; case 4 below adds through the same builder.
				res = updateBalance("SUBTRACT",msisdn,amnt,transactionID);
				if(res.successful){
					ev.addParameter("new_account_balance", res.resultValue);
				}
				return putResultInMapEvent(ev,res);

			// Add to account balance.
			case 4:
				amnt = getMapParameterDouble(ev,"amount");
				if(null == amnt){
					return ev;
				}
				res = updateBalance("ADD",msisdn,amnt,transactionID);
				if(res.successful){
					ev.addParameter("new_account_balance", res.resultValue);
				}
				return putResultInMapEvent(ev,res);

			// Get dedicated account.
			case 5:
				// Case 5 merges the per-account balance and expiry keys into the event through
				// responseParams.
				return putResultInMapEvent(ev,getDedicatedAccounts(msisdn,transactionID,"dedicated_accounts"));

			// Set dedicated balance.
			case 6:
				// Cases 6 to 8 check dedicated_account_id, service_class_old, currency and amount
				// in that order, so the first missing one sets the code.
				String dedicatedAccount = getMapParameterString(ev,"dedicated_account_id",false);
				if(null == dedicatedAccount){
					return ev;
				}
				String oldServiceClass = getMapParameterString(ev,"service_class_old",false);
				if(null == oldServiceClass){
					return ev;
				}
				String currency = getMapParameterString(ev,"currency",false);
				if(currency == null){
					return ev;
				}
				amnt = getMapParameterDouble(ev,"amount");
				if(null == amnt){
					return ev;
				}
				// Case 6 sets the dedicated balance; cases 7 and 8 subtract and add.
				res = adjustDedicatedAccountBalance("SET",msisdn,amnt.doubleValue(),dedicatedAccount,oldServiceClass,currency,transactionID);
				if(res.successful){
					ev.addParameter("new_account_balance", res.resultValue);
				}
				return putResultInMapEvent(ev,res);

			// Deduct from dedicated balance.
			case 7:
				dedicatedAccount = getMapParameterString(ev,"dedicated_account_id",false);
				if(null == dedicatedAccount){
					return ev;
				}
				oldServiceClass = getMapParameterString(ev,"service_class_old",false);
				if(null == oldServiceClass){
					return ev;
				}
				currency = getMapParameterString(ev,"currency",false);
				if(null == currency){
					return ev;
				}
				amnt = getMapParameterDouble(ev,"amount");
				if(null == amnt){
					return ev;
				}
				res = adjustDedicatedAccountBalance("SUBTRACT",msisdn,amnt,dedicatedAccount,oldServiceClass,currency,transactionID);
				if(res.successful){
					ev.addParameter("new_account_balance", res.resultValue);
				}
				return putResultInMapEvent(ev,res);

			//Add to dedicated balance.
			case 8:
				dedicatedAccount = getMapParameterString(ev,"dedicated_account_id",false);
				if(null == dedicatedAccount){
					return ev;
				}
				oldServiceClass = getMapParameterString(ev,"service_class_old",false);
				if(null == oldServiceClass){
					return ev;
				}
				currency = getMapParameterString(ev,"currency",false);
				if(null == currency){
					return ev;
				}
				amnt = getMapParameterDouble(ev,"amount");
				if(null == amnt){
					return ev;
				}
				res = adjustDedicatedAccountBalance("ADD",msisdn,amnt,dedicatedAccount,oldServiceClass,currency,transactionID);
				if(res.successful){
					ev.addParameter("new_account_balance", res.resultValue);
				}
				return putResultInMapEvent(ev,res);

			//Get Service Class
			case 9:
				// Case 9 reads the current service class from ACCOUNT_INFO.
				res = getAccountInfoParameterValue(msisdn,transactionID,"service_class");
				if(res.successful){
					ev.addParameter("service_class", res.resultValue);
				}
				return putResultInMapEvent(ev, res);

			//Set Service Class
			case 10:
				// Case 10 takes the new class from "service_class" and the old one from
				// "service_class_old".
				String newClass = getMapParameterString(ev,"service_class",false);
				if(null == newClass){
					return ev;
				}
				String oldClass = getMapParameterString(ev,"service_class_old",false);
				if(null == oldClass){
					return ev;
				}
				res = setServiceClass(msisdn,newClass,oldClass,transactionID);
				if(res.successful){
					ev.addParameter("service_class", res.resultValue);
				}
				return putResultInMapEvent(ev, res);

			//Set temporary block
			case 11:
				// Cases 11 and 12 pass fixed literals, so the argument check in
				// setOrClearTemporaryBlock always passes from here.
				return putResultInMapEvent(ev,setOrClearTemporaryBlock(msisdn,"SET",transactionID));

			//Clear temporary block
			case 12:
				return putResultInMapEvent(ev,setOrClearTemporaryBlock(msisdn,"CLEAR",transactionID));

			//Set supervision and service fee expiry dates
			case 13:
				// Case 13 requires non-blank new dates; the old dates may be blank.
				String newSUdate = getMapParameterString(ev,"sup_exp_date",false);

				if(null == newSUdate){
					return ev;
				}
				
				String newSfeeDate = getMapParameterString(ev,"sfee_exp_date",false);

				if(null == newSfeeDate){
					return ev;
				}

				String oldSUdate = getMapParameterString(ev,"sup_exp_date_old",true);
				if(null == oldSUdate){
					return ev;
				}

				String oldSfeeDate =  getMapParameterString(ev,"sfee_exp_date_old",true);
				if(null == oldSfeeDate){
					return ev;
				}
				// The collected answer fields reach the event through responseParams.
				res = setSupervisionAndServiceFeeExpiryDate(msisdn,newSUdate,oldSUdate,newSfeeDate,oldSfeeDate,transactionID);
				return putResultInMapEvent(ev, res);
		}

		// An action outside 1 to 13, for example 99, returns the event without any result code.
		return ev;
	}
	/**
	 * Without a live connection, the two alarms are ceased and a client left open by a failed
	 * send is closed.
	 */
	public void closeConnection() {
		// Close errors are only logged as a warning.
		try{
			// Ceasing here is tied to the not-connected state; a live connection is closed without
			// ceasing the alarms.
			if(!isConnected){
	    		Services.notify(myID, NotificationId.getNotificationId("RPC_BACK_CONN_LOST_CEASE"), "Cease due stop.",triggerIdentifier);
	    		Services.notify(myID, NotificationId.getNotificationId("RPC_BACK_CONN_ESTAB_ERROR_CEASE"), "Cease due stop.",triggerIdentifier);
	    		if(connection != null) connection.close();
	    		return;
	    	}
			// The flag is cleared before closing, so even if close throws, the next sendRequest
			// reconnects.
			isConnected = false;
			connection.close();
		}catch(Exception i){
			myLogger.warning("Failed to close RPC connection for " + myID + " Exception: " + i);
		}
	}
}
