/*
 * Parses one fixed-width charging request into a map event and either starts a transaction for it
 * or returns reply bytes. decode reads header fields and then body fields in the order and widths
 * given by the proxy's attribute lists, and checks each one with validateFields. A keep-alive
 * command returns an echoed header at once. The first failed check discards a transaction and
 * returns an error carrying a result-petition code. Once all fields pass, a refund or most debits
 * must find and remove a stored transaction number, and a reservation stores its own number in the
 * container.
 */
package cmg.stdapp.chargingproxy;

import cmg.runtime.engine.transaction.MasterTransaction;
import cmg.stdapp.container.ContainerManager;
import cmg.stdapp.container.Entity;
import cmg.stdapp.container.EntityException;
import cmg.util.tcpconnection.DestinationKey;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.EventFactory;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.MapEvent;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.chargingproxy.ChargingProxyAttribute;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ChargingProxyData {
	
	private Logger myLogger;
	/**
	 * Set by decode before any field is checked; the tariff, carrier and policy checks read their
	 * allowed values from this proxy's profile, so they depend on decode having run first.
	 */
	private ChargingProxy chProxy;

	/**
	 * Raw request bytes, kept so that their leading bytes can be copied into transaction headers
	 * and replies.
	 */
	private byte [] incomingMessage;
	
	public ChargingProxyData(final byte [] message, final Logger logger) {
		incomingMessage = message;
		myLogger = logger;
	}
	
	/**
	 * Returns bytes to write back (keep-alive or error), or null once the request has gone to a
	 * new transaction; a null or empty message creates no event and also returns null.
	 */
	public byte[] decode(final ChargingProxy chargingProxy, final EventFactory eventFactory, final DestinationKey remoteAddress, final ContainerManager container) throws IOException {
		    chProxy = chargingProxy;
		    
		    List <MapEvent> eventList = new LinkedList<MapEvent>();
		    MapEvent event = null;
		    if (incomingMessage != null && incomingMessage.length > 0) {
		         // Fields are read back to back, header list first and then body list, and each
		         // takes exactly attr.getLength() bytes, so the order and lengths in these lists
		         // define the wire layout.
		         LinkedList <ChargingProxyAttribute> headerList = chargingProxy.getHeaderMap();
		    	 LinkedList <ChargingProxyAttribute> bodyList = chargingProxy.getBodyMap();
		    	 event = eventFactory.createEvent();
		    	 String fieldValue = null;
		    	 String fieldName = null;
		    	 int fieldLength;
		    	 String result = "01";
		    	 DataInputStream dataStream = new DataInputStream(new ByteArrayInputStream(incomingMessage));    	
		    	 for (ChargingProxyAttribute attr : headerList) {
		    		 fieldName = attr.getName();
		    		 fieldLength =attr.getLength();
		    		 byte buf[] = new byte[fieldLength];
		    		 dataStream.read(buf);
		    		 // Decoded with the platform default charset.
		    		 fieldValue = new String(buf);
		    		 // null means the field passed or has no check; any other value is either the
		    		 // keep-alive marker or a result-petition code.
		    		 result = validateFields(fieldName, fieldValue);
		    		 if (result == null){
		    	    	 if (myLogger.isLoggable(Level.FINER)) myLogger.finer("Adding field '" + fieldName + "' to map event");
			    		 event.put(fieldName, fieldValue);
		    		 }
		    		 else{
		    			 if (result.equalsIgnoreCase(ChargingProxyConstants.KEEP_ALIVE)) {
		    				 if (myLogger.isLoggable(Level.FINER)) myLogger.finer("Sending Keep Alive Response");
		    				 // Stops at the keep-alive field, so later fields are never read and
		    				 // no event or transaction is created.
		    				 return sendKeepAliveResponse();
		    			 }
		    			 else{
				    		 myLogger.log(Level.SEVERE, "Validation for field " + fieldName + " failed");
					    	 myLogger.log(Level.SEVERE, "Sending Error Response with Result-Petition " + result);
				    		 // Decoding ends at the first failing field, so only its code is
				    		 // reported: a bad Msisdn returns 24 even if Tariff would also fail.
				    		 return sendErrorResponse(result, chargingProxy, remoteAddress);
		    			 }
		    		 }
		    	 }
		    	 
		    	 for (ChargingProxyAttribute attr : bodyList) {
		    		 fieldName = attr.getName();
		    		 fieldLength =attr.getLength();
		    		 byte buf[] = new byte[fieldLength];
		    		 dataStream.read(buf);
		    		 fieldValue = new String(buf);
		    		 result = validateFields(fieldName, fieldValue);
		    		 if (result == null ){
		    			 if (myLogger.isLoggable(Level.FINER) ) myLogger.finer("Adding field '" + fieldName + "' to map event");
			    		 event.put(fieldName, fieldValue);
		    		 }
		    		 else {
		    			 if(result.equalsIgnoreCase(ChargingProxyConstants.KEEP_ALIVE)){
		    				 myLogger.finer("Sending Keep Alive Response");
		    				 dataStream.close();
		    				 return sendKeepAliveResponse();
		    			 }
		    			 else {
			    			 myLogger.log(Level.SEVERE, "Sending Error Response with Result-Petition " + result);
		    				 dataStream.close();
		    				 return sendErrorResponse(result, chargingProxy, remoteAddress);
		    			 }
		    		 }
		    	 }
		     eventList.add(event);
		     
		     // Runs only after every field is in the event, because it reads Transaction-Type,
		     // Carrier, Policy and Transaction-Number from it.
		     if(!validateDebitTimeout(container, event)){
		    	 myLogger.log(Level.SEVERE, "Sending Error Response with Result-Petition 23");
			    dataStream.close();
		    	 return sendErrorResponse(ChargingProxyConstants.RESULT_PETITION_23, chargingProxy, remoteAddress);
		     }
		     
		     // Comes after the timeout check, so a rejected request stores nothing in the
		     // container.
		     storeTransactionNumber(container, event);
		     
		     dataStream.close();
		    }
    
		    // The list holds at most one event, and each event gets its own transaction carrying
		    // the request's first HEADER_LENGTH bytes.
		    Enumeration<MapEvent> mapEvents = Collections.enumeration(eventList);
		    while (mapEvents != null && mapEvents.hasMoreElements()) {
			    event = mapEvents.nextElement();
			    MasterTransaction transaction = chargingProxy.createTransaction(remoteAddress, getHeader(ChargingProxyConstants.HEADER_LENGTH));
			    transaction.begin(event);
			
			} 
		return null;
	}

 
	/**
	 * RFD is always checked, and DEB is checked unless the carrier is WAP and the policy is CP. A
	 * checked request passes only if its transaction number exists in the container, and that
	 * entry is then deleted, so a second debit or refund with the same number fails. For example,
	 * DEB with carrier SMS needs a stored number, while DEB with WAP and CP skips the lookup.
	 * Every other transaction type passes.
	 */
	private synchronized boolean validateDebitTimeout(final ContainerManager container, final MapEvent event) {
		Entity entity = null;
		
		final String command = (String)event.get(ChargingProxyConstants.TRANSACTION_TYPE);
		final String carrier = (String)event.get(ChargingProxyConstants.CARRIER);
		final String policy = (String)event.get(ChargingProxyConstants.POLICY);
    	final String transNumber = (String) event.get(ChargingProxyConstants.TRANSACTION_NUMBER);
    	
    	 if (command.equals(ChargingProxyConstants.RFD) || (command.equals(ChargingProxyConstants.DEB) && !(carrier.equals(ChargingProxyConstants.WAP) && policy.equals(ChargingProxyConstants.CP)))){
    		 try {
 				entity = container.getEntity(transNumber);
 				if (entity != null) {
				    container.delete(transNumber);
				    return true;
				}
				myLogger.log(Level.SEVERE, "Transaction-Number not found in the container." );
				return false;
			} catch (EntityException e) {
				myLogger.log(Level.SEVERE, "Transaction-Number could not be checked in the container.", e);
				return false; 
			}
    	 }
			return true;
	}

	
	

	/**
	 * For RSV only, creates a container entity keyed by the transaction number, with the number
	 * also put in its data; a later DEB or RFD looks it up and deletes it. A store failure is only
	 * logged and the request still proceeds.
	 */
	private synchronized void storeTransactionNumber(final ContainerManager container, final MapEvent event){
		  
		   final String transType = (String) event.get(ChargingProxyConstants.TRANSACTION_TYPE);
		   	
		   if(transType.equals(ChargingProxyConstants.RSV)){
			   final String val = (String) event.get(ChargingProxyConstants.TRANSACTION_NUMBER);
 			   Entity entity = null;
			   try { 
 				   entity = container.createEntity(val);
 				   final MapEvent containerEvent = entity.getData();
	               containerEvent.put(ChargingProxyConstants.TRANSACTION_NUMBER, val);
            	   container.putEntity(entity);
            	   myLogger.log(Level.FINER, "Transaction-Number " + val +" stored in the container" );
 			   } catch (EntityException ee) {
 				   myLogger.log(Level.SEVERE, "Transaction-Number " + val + " could not be stored in the container.", ee);
 			   }
		    }
		 
	}
	
	
	/**
	 * Creates a transaction for this request and discards it immediately, then asks the proxy to
	 * build the reply from the request's first HEADER_LENGTH bytes plus the result code.
	 */
	private byte[] sendErrorResponse(final String result, final ChargingProxy proxy, final DestinationKey key ){
		MasterTransaction transaction = proxy.createTransaction(key, getHeader(ChargingProxyConstants.HEADER_LENGTH));
		transaction.discard();
		final byte[] header = getHeader(ChargingProxyConstants.HEADER_LENGTH);
		return proxy.createResponse(header, result); 
	}
	 
	
	
	/**
	 * The message must hold at least length bytes, otherwise System.arraycopy throws
	 * IndexOutOfBoundsException.
	 */
	private byte[] getHeader(int length) {
    	byte[] header = new byte[length];
    	System.arraycopy(incomingMessage, 0, header, 0, length);
    	return header; 
	}
	
	/**
	 * Reads up to eight elements as one big-endian number, one byte per element, and returns its
	 * decimal text. For example, {0x01, 0x02} gives 1<<8 | 2 = 258. Null, empty or longer input
	 * gives an empty string.
	 */
	public static String getStringFromBytes(short[] b) {
		if ((b == null) || (b.length == 0) || (b.length > 8))
			return "";
		// Java not supporting unsigned, so only 7 bytes can be checked for overflow during shift operation
		long longVal = 0;
		int len = b.length-1;
		for (int i=len; i>=0; i--) {
			longVal |= (long) b[len-i] << (i*8);
		}
		return String.valueOf(longVal);
	}
	
	/**
	 * Masking widens each byte to 0 to 255, so (byte)0xFF becomes 255 rather than -1, which is the
	 * element form getStringFromBytes expects.
	 */
	private short[] getIntArrayFromByteArray(byte[] buf){
		
	     short [] sh = new short[buf.length];
	     for(int i = 0;i < buf.length;i++)
	      sh[i] = (short) (buf[i] & 0xFF); 
	 
	     return sh;
	 }
	 
	
	/**
	 * Picks one check by field name, ignoring case, and maps a failure to that field's
	 * result-petition code; a name with no check passes with null. A Command/Response of KPA, in
	 * any case, returns KEEP_ALIVE before the command check runs.
	 */
	private String validateFields(final String fieldName, final String fieldValue) {
		
		myLogger.log(Level.FINER, "Validating field: " + fieldName + ". Value: " + fieldValue);
		boolean isValidate = true;
		String resultPetition = null;
				
		if (fieldName.equalsIgnoreCase(ChargingProxyConstants.COMMAND_RESPONSE)) {
			if (fieldValue.equalsIgnoreCase(ChargingProxyConstants.KPA)) {
				return ChargingProxyConstants.KEEP_ALIVE;
			}
			else {	
			    isValidate = validateCommandField(fieldValue);
				if (!isValidate) {
					resultPetition = ChargingProxyConstants.RESULT_PETITION_21;
				}
			}
		
		}
		
		else if (fieldName.equalsIgnoreCase(ChargingProxyConstants.TRANSACTION_TYPE)){
		    isValidate  = validateTransactionType(fieldValue);
		    if(!isValidate){
		    	resultPetition = ChargingProxyConstants.RESULT_PETITION_22;
		    }
		}
		
		else if (fieldName.equalsIgnoreCase(ChargingProxyConstants.TRANSACTION_NUMBER)){
		    isValidate  = validateTransactionNumber(fieldValue);
		    if(!isValidate){
		    	resultPetition = ChargingProxyConstants.RESULT_PETITION_23;
		    }
		}
		
		else if (fieldName.equalsIgnoreCase(ChargingProxyConstants.MSISDN)){
		   isValidate  = validateMsisdn(fieldValue);
		   if(!isValidate){
			   resultPetition = ChargingProxyConstants.RESULT_PETITION_24;
		   }
		}
		
		else if (fieldName.equalsIgnoreCase(ChargingProxyConstants.TARIFF)){
		   isValidate  = validateTariff(fieldValue);
		   if(!isValidate){
			   resultPetition = ChargingProxyConstants.RESULT_PETITION_25;
		   }
		   
		}
		
		else  if (fieldName.equalsIgnoreCase(ChargingProxyConstants.CARRIER)){
		   isValidate  = validateCarrier(fieldValue);
		   if(!isValidate){
			   resultPetition = ChargingProxyConstants.RESULT_PETITION_26;
		   }
		}
		
		else if (fieldName.equalsIgnoreCase(ChargingProxyConstants.POLICY)){
		   isValidate  = validatePolicy(fieldValue);
		   if(!isValidate){
			   resultPetition = ChargingProxyConstants.RESULT_PETITION_27;
		   }
		}
		return resultPetition;
	    
	}
		

	/**
	 * Returns the request's first KPA_HEADER_LENGTH bytes with the three bytes from offset 4
	 * replaced by the fixed command field, so the earlier bytes of the reply match the request.
	 */
	private byte[] sendKeepAliveResponse() {
		int length = ChargingProxyConstants.KPA_HEADER_LENGTH;
		final byte[] header = getHeader(length);
		final byte [] commandField = { 0x4B, 0x52, 0x50};
		System.arraycopy(commandField, 0, header, 4, commandField.length);
		return header;
	}

  
	private boolean validateTransactionType(final String fieldValue) {
		// Exact, case-sensitive match against the four accepted values.
		if ((fieldValue.equals(ChargingProxyConstants.RSV)) || (fieldValue.equals(ChargingProxyConstants.DEB)) || (fieldValue.equals(ChargingProxyConstants.KPR))|| (fieldValue.equals(ChargingProxyConstants.RFD))){
			return true;
		}
		return false;
	}
	
	private boolean validateCommandField(final String fieldValue) {
		// Exact, case-sensitive match: only CMD or RSP.
		if((fieldValue.equals(ChargingProxyConstants.CMD)) || (fieldValue.equals(ChargingProxyConstants.RSP))){
			return true;
		}
		return false;
	}


	private boolean validateTransactionNumber(final String fieldValue) {
		 try {
	         // Anything Float.parseFloat accepts passes, so "12.5" and "1e3" are accepted as well
	         // as plain digits, while "12a" fails.
	         Float.parseFloat(fieldValue);
	      } catch (NumberFormatException nfe) {
	    	 myLogger.severe("Value of Transaction-Number invalid: " + fieldValue );
	         return false;
	      } 
	       return true;		
	}
	
	private boolean validateMsisdn(final String fieldValue){
		// Needs a leading '+' followed by text that parses as a long after trimming:
		// "+34600111222" passes, while "34600111222" fails with no log entry.
		if(fieldValue.startsWith("+")) {
			try {
		         Long.parseLong(fieldValue.substring(1).trim());
		         
		      } catch (NumberFormatException nfe) {
		    	  myLogger.severe("Value of MSISDN invalid: " + fieldValue );
		         return false;
		         
		      } 
			return true;
			    
		}
		return false;
	}

	private boolean validateTariff(String fieldValue){
		// The profile's tariffMin value holds the whole range as "min-max", and both bounds are
		// inclusive: with "10-50", a tariff of 50 passes and 51 fails.
		String tariffRange = chProxy.getChargingProxyProfile().tariffMin.getValueAsString();
	    String [] values = tariffRange.split("-");
	    int tariffMin = Integer.parseInt(values[0]);
	    int tariffMax = Integer.parseInt(values[1]);

		try {
			// fieldValue is not trimmed, so a space-padded tariff fails parsing and is logged as
			// invalid.
			int fieldValueasInt = Integer.parseInt(fieldValue);
		     if(tariffMin <= fieldValueasInt && tariffMax >= fieldValueasInt){
		    	 return true;
		     }
		} catch (NumberFormatException nfe) {
			myLogger.severe("Value of Tariff invalid: " + fieldValue );
			return false;
		}
			
		return false;
	}
	
	
	private boolean validateCarrier(final String fieldValue){
		// The value must equal one entry of the profile's comma-separated list, case-sensitively.
		// Entries are not trimmed, so with "SMS, MMS" only "SMS" and " MMS" match.
		String carrierValues = chProxy.getChargingProxyProfile().carrier.getValueAsString();
		String[] values = carrierValues.split(",");
		for(String val : values){
			if(val.equals(fieldValue))
				return true;
		}
		myLogger.severe("Value of Carrier invalid: " + fieldValue );
		return false;
	}


	private boolean validatePolicy(final String fieldValue){
		// Same matching rule as the carrier check, using the profile's policy list.
		String policyValues = chProxy.getChargingProxyProfile().policy.getValueAsString();
		String[] values = policyValues.split(",");
		for(String val : values){
			if(val.equals(fieldValue))
				return true;
		}
		myLogger.severe("Value of Policy invalid: " + fieldValue );
		return false;
	}
	
}
