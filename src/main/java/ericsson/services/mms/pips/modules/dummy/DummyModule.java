package ericsson.services.mms.pips.modules.dummy;

import cmg.stdapp.rmicharging.GenericInterface;

import ericsson.services.mms.common.ler.LERAgent;
import ericsson.services.mms.common.pips.exceptions.PipsException;
import ericsson.services.mms.common.pips.interfaces.PipsResult;
import ericsson.services.mms.common.pips.module.BaseModule;
import ericsson.services.mms.common.pips.module.ModuleException;
import ericsson.services.mms.common.pips.result.PipsResultImpl;
import ericsson.services.mms.common.pips.result.RateResultImpl;
import ericsson.services.mms.common.pips.util.Alarm;
import ericsson.services.mms.common.rate.RateException;
import ericsson.services.mms.common.rate.interfaces.RateResult;

import java.util.ArrayList;
import java.util.Map;
import java.util.logging.Level;

/**
 * This module simulates communications and the configuration is using a map.
 * Subclassing the BaseModule gives logging and alarm handling.
 */
public class DummyModule extends BaseModule implements GenericInterface {


	// header information
	private long CHARGEDELAY = 0;
	/**
	 * Response delays in milliseconds, one per operation. Zero or less skips the sleep.
	 */
	private long CHECKDELAY = 0;
	private long EVENTDELAY = 0;
	private String DESTINATION_IP = "127.0.0.1";
	private static String MODULE_NAME = "Dummy Module";
	private static String MODULE_VERSION = "0.3";
	private long RATEDELAY = 0;
	private long REFUNDDELAY = 0;
	
	// default values for what includes configuration that handles behavior
	private int chargeError = -1;
	/**
	 * Error triggers give the call number at which a simulated error is returned; it then repeats
	 * every that many calls. The default -1 keeps errors off.
	 */
	private int checkError = -1;
	/**
	 * Status codes put on a result when an error is simulated.
	 */
	private int checkErrorCode = 0;
	private int chargeErrorCode= 0;
	private int refundErrorCode= 0;
	private int rateErrorCode= 0;
	private int rateError = -1;
	private int refundError = -1;
	/**
	 * One call counter per operation, shared by the plain and map overloads. They start at 1 so
	 * that the first call counts as call number 1.
	 */
	private int chargeCounter = 1;
	private int checkCounter = 1;
	private int refundCounter = 1;
	private int rateCounter = 1;
	/**
	 * Each flag records whether its value was configured, so an unconfigured price, balance or CDR
	 * text is never set on a result.
	 */
	private boolean cdrFlagCheck = false;
	private String cdrTextCheck = "";
	
	private boolean cdrFlagCheckMap = false;
	private String cdrTextCheckMap = "";	
	
	private boolean cdrFlagCharge = false;
	private String cdrTextCharge = "";	
	
	private boolean cdrFlagChargeMap = false;
	private String cdrTextChargeMap = "";	
	
	private boolean cdrFlagRefund = false;
	private String cdrTextRefund = "";
	
	private boolean cdrFlagRefundMap = false;
	private String cdrTextRefundMap = "";
	
	/**
	 * Filled once by init from the subsequentN keys.
	 */
	private ArrayList<String> dummyList = new ArrayList<String>();
	private boolean useArrayList = false;
	
	private String checkPrice = "";
	private boolean checkPriceFlag = false;

	private String checkMapPrice = "";
	private boolean checkMapPriceFlag = false;
	
	private String chargePrice = "";
	private boolean chargePriceFlag = false;

	private String chargeMapPrice = "";
	private boolean chargeMapPriceFlag = false;
	
	private String refundPrice = "";
	private boolean refundPriceFlag = false;

	private String refundMapPrice = "";
	private boolean refundMapPriceFlag = false;	
	
	private String checkBalance = "";
	private boolean checkBalanceFlag = false;

	private String checkMapBalance = "";
	private boolean checkMapBalanceFlag = false;
	
	private String chargeBalance = "";
	private boolean chargeBalanceFlag = false;

	private String chargeMapBalance = "";
	private boolean chargeMapBalanceFlag = false;
	
	private String refundBalance = "";
	private boolean refundBalanceFlag = false;

	private String refundMapBalance = "";
	private boolean refundMapBalanceFlag = false;	
	
	/**
	 * Both must be configured for event() to add anything.
	 */
	private String eventResponseKey = null;
	private String eventResponseValue = null;
	

	/**
	 * Initialization interface
	 * 
	 * @param configMap -
	 *            Map parameters for initialization
	 * 
	 * @exception ModuleException
	 *                - Module caused exception
	 */
	@Override
	public void init(Map<String, String> configMap) throws ModuleException {
		// create alarm
		myAlarmKeeper.assignAlarmPair(new Alarm((short) 0x110,"DummyModule unable to communicate with exernal systems"), 
									  new Alarm((short) 0x111,"DummyModule restored communication with external system"),
									  "Connection_Alarm");

		// With a null map every default stays: no delays, no simulated errors and nothing extra in
		// responses. The alarm pair above is still registered.
		if (configMap != null) {

			// the eventresponse key and value
			try{
				// A missing key leaves this field null, and event() then adds nothing to the map.
				eventResponseKey = configMap.get("eventkey");

			} catch (Exception e) {
				
				logThisEvent(getName(), "init", "'eventkey' not specified.", LERAgent.LEVEL_WARN);

			}
			// the eventresponse key and value
			try{
				eventResponseValue = configMap.get("eventvalue");
			} catch (Exception e) {
				
				logThisEvent(getName(), "init", "'eventvaluekey' not specified.", LERAgent.LEVEL_WARN);

			}
			
			// the delay for check responses
			try {
				// A missing key makes get return null, and parseLong then throws
				// NumberFormatException, as it does for a non-numeric value. Either way the
				// default 0 stays and only a log line is written.
				CHECKDELAY = Long.parseLong(configMap.get("checkdelay"));

			} catch (Exception e) {
				logThisEvent(getName(), "init", "Using default value for 'checkdelay'.", LERAgent.LEVEL_WARN);

			}
			// the delay for charge responses
			try {
				CHARGEDELAY = Long.parseLong(configMap.get("chargedelay"));

			} catch (Exception e) {
			
				logThisEvent(getName(), "init", "Using default value for 'chargeDelay'.", LERAgent.LEVEL_WARN);

			}
			// the delay for refund responses
			try {
				REFUNDDELAY = Long.parseLong(configMap.get("refunddelay"));

			} catch (Exception e) {
				
				logThisEvent(getName(), "init", "Using default value for 'refunddelay'.", LERAgent.LEVEL_WARN);

			}
			// the delay for rate responses
			try {
				RATEDELAY = Long.parseLong(configMap.get("ratedelay"));

			} catch (Exception e) {
				
				logThisEvent(getName(), "init", "Using default value for 'ratedelay'.", LERAgent.LEVEL_WARN);

			}

			
			// the delay for event responses
			try {
				EVENTDELAY = Long.parseLong(configMap.get("eventdelay"));

			} catch (Exception e) {
				
				logThisEvent(getName(), "init", "Using default value for 'eventdelay'.", LERAgent.LEVEL_WARN);

			}
			// the error flag for when to simulate an charge error to test server
			try {
				// Error triggers follow the same rule: a missing or non-numeric value keeps -1,
				// which leaves simulated errors off for that operation.
				chargeError = Integer.parseInt(configMap.get("chargeerror"));

			} catch (Exception e) {
				
				logThisEvent(getName(), "init", "Using default value for 'charge error'.", LERAgent.LEVEL_WARN);

			}
			
			// the error flag for when to simulate an check error to test server
			try {
				checkError = Integer.parseInt(configMap.get("checkerror"));

			} catch (Exception e) {
				
				logThisEvent(getName(), "init", "Using default value for 'check Error'.", LERAgent.LEVEL_WARN);

			}
			// the error flag for when to simulate an refund error to test server
			try {
				refundError = Integer.parseInt(configMap.get("refunderror"));

			} catch (Exception e) {
				
				logThisEvent(getName(), "init", "Using default value for 'refund error'.", LERAgent.LEVEL_WARN);

			}
			
			// the error flag for when to simulate an rate error to test server
			try {
				rateError = Integer.parseInt(configMap.get("rateerror"));

			} catch (Exception e) {
				
				logThisEvent(getName(), "init", "Using default value for 'rateError'.", LERAgent.LEVEL_WARN);

			}
			// the errorcode used when simulating error during check.
			try {
				// A missing or non-numeric error code keeps 0, the success status.
				checkErrorCode = Integer.parseInt(configMap.get("checkerrorcode"));

			} catch (Exception e) {
			
				logThisEvent(getName(), "init", "Using default value for 'checkerrorcode'.", LERAgent.LEVEL_WARN);

			}
			// the errorcode used when simulating an error during charge.
			try {
				chargeErrorCode = Integer.parseInt(configMap.get("chargeerrorcode"));

			} catch (Exception e) {
				
				logThisEvent(getName(), "init", "Using default value for 'chargeerrorcode'.", LERAgent.LEVEL_WARN);

			}
			// the errorcode used when simulating an error during refund.
			try {
				refundErrorCode = Integer.parseInt(configMap.get("refunderrorcode"));

			} catch (Exception e) {
				
				logThisEvent(getName(), "init", "Using default value for 'refunderrorcode'.", LERAgent.LEVEL_WARN);

			}
			// the errorcode used when simulating an error during rate.
			try {
				rateErrorCode = Integer.parseInt(configMap.get("rateerrorcode"));

			} catch (Exception e) {
				
				logThisEvent(getName(), "init", "Using default value for 'rateerrorcode'.", LERAgent.LEVEL_WARN);

			}
			// the CDRText to be returned in the response on a PipsResult.check() request
			if(configMap.get("cdrtextcheck") != null) {
				// The presence of the key, not its content, turns this on. An empty configured
				// value still sets an empty CDR text on each successful check.
				cdrTextCheck = configMap.get("cdrtextcheck");
				cdrFlagCheck = true;		
			} else {
				logThisEvent(getName(), "init", "No cdrtextcheck specified, not used.", LERAgent.LEVEL_WARN);
			}
			
			// the CDRText to be returned in the response on a PipsResult.check(map) request
			if(configMap.get("cdrtextcheckmap") != null) {
				cdrTextCheckMap = configMap.get("cdrtextcheckmap");
				cdrFlagCheckMap = true;		
			} else {
				logThisEvent(getName(), "init", "No cdrtextcheckmap specified, not used.", LERAgent.LEVEL_WARN);
			}
			
			// the CDRText to be returned in the response on a PipsResult.charge() request
			if(configMap.get("cdrtextcharge") != null) {
				cdrTextCharge = configMap.get("cdrtextcharge");
				cdrFlagCharge = true;		
			} else {
				logThisEvent(getName(), "init", "No cdrtextcharge specified, not used.", LERAgent.LEVEL_WARN);
			}
			
			// the CDRText to be returned in the response on a PipsResult.charge(map) request
			if(configMap.get("cdrtextchargemap") != null) {
				cdrTextChargeMap = configMap.get("cdrtextchargemap");
				cdrFlagChargeMap = true;		
			} else {
				logThisEvent(getName(), "init", "No cdrtextchargemap specified, not used.", LERAgent.LEVEL_WARN);
			}
			
			// the CDRText to be returned in the response on a PipsResult.refund() request
			if(configMap.get("cdrtextrefund") != null) {
				cdrTextRefund = configMap.get("cdrtextrefund");
				cdrFlagRefund = true;		
			} else {
				logThisEvent(getName(), "init", "No cdrtextrefund specified, not used.", LERAgent.LEVEL_WARN);
			}		
			
			// the CDRText to be returned in the response on a PipsResult.refund(map) request
			if(configMap.get("cdrtextrefundmap") != null) {
				cdrTextRefundMap = configMap.get("cdrtextrefundmap");
				cdrFlagRefundMap = true;		
			} else {
				logThisEvent(getName(), "init", "No cdrtextrefundmap specified, not used.", LERAgent.LEVEL_WARN);
			}	
			
			// the Price to be returned in the response on a PipsResult.check() request
			if(configMap.get("checkprice") != null) {
				// Prices and balances are kept as the configured strings and passed through to the
				// result without parsing.
				checkPrice = configMap.get("checkprice");
				checkPriceFlag = true;		
			} else {
				logThisEvent(getName(), "init", "No checkprice specified, not used.", LERAgent.LEVEL_WARN);
			}
			
			// the Price to be returned in the response on a PipsResult.check(map) request
			if(configMap.get("checkmapprice") != null) {
				checkMapPrice = configMap.get("checkmapprice");
				checkMapPriceFlag = true;		
			} else {
				logThisEvent(getName(), "init", "No checkmapprice specified, not used.", LERAgent.LEVEL_WARN);
			}
			
			// the Price to be returned in the response on a PipsResult.charge() request
			if(configMap.get("chargeprice") != null) {
				chargePrice = configMap.get("chargeprice");
				chargePriceFlag = true;		
			} else {
				logThisEvent(getName(), "init", "No chargeprice specified, not used.", LERAgent.LEVEL_WARN);
			}
			
			// the Price to be returned in the response on a PipsResult.charge(map) request
			if(configMap.get("chargemapprice") != null) {
				chargeMapPrice = configMap.get("chargemapprice");
				chargeMapPriceFlag = true;		
			} else {
				logThisEvent(getName(), "init", "No chargemapprice specified, not used.", LERAgent.LEVEL_WARN);
			}
			
			// the Price to be returned in the response on a PipsResult.refund() request
			if(configMap.get("refundprice") != null) {
				refundPrice = configMap.get("refundprice");
				refundPriceFlag = true;		
			} else {
				logThisEvent(getName(), "init", "No refundprice specified, not used.", LERAgent.LEVEL_WARN);
			}		
			
			// the Price to be returned in the response on a PipsResult.refund(map) request
			if(configMap.get("refundmapprice") != null) {
				refundMapPrice = configMap.get("refundmapprice");
				refundMapPriceFlag = true;		
			} else {
				logThisEvent(getName(), "init", "No refundmapprice specified, not used.", LERAgent.LEVEL_WARN);
			}	
			
			// the Balance to be returned in the response on a PipsResult.check() request
			if(configMap.get("checkbalance") != null) {
				checkBalance = configMap.get("checkbalance");
				checkBalanceFlag = true;		
			} else {
				logThisEvent(getName(), "init", "No checkbalance specified, not used.", LERAgent.LEVEL_WARN);
			}
			
			// the Balance to be returned in the response on a PipsResult.check(map) request
			if(configMap.get("checkmapbalance") != null) {
				checkMapBalance = configMap.get("checkmapbalance");
				checkMapBalanceFlag = true;		
			} else {
				logThisEvent(getName(), "init", "No checkmapbalance specified, not used.", LERAgent.LEVEL_WARN);
			}
			
			// the Balance to be returned in the response on a PipsResult.charge() request
			if(configMap.get("chargebalance") != null) {
				chargeBalance = configMap.get("chargebalance");
				chargeBalanceFlag = true;		
			} else {
				logThisEvent(getName(), "init", "No chargebalance specified, not used.", LERAgent.LEVEL_WARN);
			}
			
			// the Balance to be returned in the response on a PipsResult.charge(map) request
			if(configMap.get("chargemapbalance") != null) {
				chargeMapBalance = configMap.get("chargemapbalance");
				chargeMapBalanceFlag = true;		
			} else {
				logThisEvent(getName(), "init", "No chargemapbalance specified, not used.", LERAgent.LEVEL_WARN);
			}
			
			// the Balance to be returned in the response on a PipsResult.refund() request
			if(configMap.get("refundbalance") != null) {
				refundBalance = configMap.get("refundbalance");
				refundBalanceFlag = true;		
			} else {
				logThisEvent(getName(), "init", "No refundbalance specified, not used.", LERAgent.LEVEL_WARN);
			}		
			
			// the Balance to be returned in the response on a PipsResult.refund(map) request
			if(configMap.get("refundmapbalance") != null) {
				refundMapBalance = configMap.get("refundmapbalance");
				refundMapBalanceFlag = true;		
			} else {
				logThisEvent(getName(), "init", "No refundmapbalance specified, not used.", LERAgent.LEVEL_WARN);
			}	
			
			// put any subsequent parameters wanted in the list, stopping at the first missing one
			for(int counter = 1; counter < 50; counter++){
				
				// Reads subsequent1 up to subsequent49 in order. The first missing number ends the
				// scan, so with subsequent1, subsequent2 and subsequent4 only the first two are
				// kept.
				String ssp = configMap.get("subsequent" + counter);
				
				if(ssp != null){
					dummyList.add(ssp);
					// The list is used only when at least one entry was found. The same entries,
					// in this order, are added to every successful check, charge and refund
					// result.
					useArrayList = true;
				} else {
					// Makes the loop condition counter < 50 fail after the increment, ending the
					// scan.
					counter = 50; 
				}
			}
			
			if(!useArrayList){
				logThisEvent(getName(), "init", "'arraylist' set to false, will not be used.", LERAgent.LEVEL_WARN);
			}

		} else {
			logThisEvent(getName(), "init", "Config map = null", LERAgent.LEVEL_WARN);
		}

	}

	/**
	 * Check Balance credit for MSISDN
	 *
	 * @param msisdn
	 *			   - identification of subscriber
	 * @param ppsMachineId
	 *    			   - who sent the check
	 * @param transactionId
	 *    			   - unique transaction id
	 * @param units
	 *			   - parameters used to calculate check
	 * @param remoteAddress
	 *    			   - who sent the check
	 * @return PipsResult
	 *    			   - PipsResult indicating the status of the operation together with any return parameters
	 * 
	 * @exception PipsException
	 *    			   - Generic exception in a operation, exception specific what happended.
	 */
    @Override
    public PipsResult check(String msisdn, String ppsMachineId, String transactionId,
                             String units, String remoteAddress) throws PipsException {


    	// here you can implement the communication towards the new interface
    	
    	// in this dummymodule it is configuration led
    	// the more advanced sestups will encode, generate and parse the correct parameters and 
    	// to the correct destination. 
    	
    	if(CHECKDELAY > 0) {
    		
    		// The sleep comes before the result is built, so the caller waits even when a
    		// simulated error is returned. The delay is in milliseconds, as Thread.sleep takes.
    		delay(CHECKDELAY);
    	}
    	
    	// Every checkError-th call fails. checkCounter starts at 1, is set to 0 on the failing
    	// call and is then incremented back to 1. With checkerror=3, calls 1 and 2 succeed, call 3
    	// fails, and the next failures come at calls 6, 9 and so on. A value of 1 fails every
    	// call. The default -1, and 0, are not reached by a counter that starts at 1 and counts
    	// up, so no errors are simulated.
    	PipsResultImpl returnResult = new PipsResultImpl();
    	
    	// this is to simulate an error when needed
		if (checkCounter == checkError){
			// If checkerrorcode is unset, this stays 0, which is the same status a success
			// returns. Only the description and the raised alarm then mark the call as a simulated
			// error.
			returnResult.setStatus(checkErrorCode);
			returnResult.setDescription("Created error for simulation purpouses");
			// Set to 0 rather than 1 because the increment after the if/else also runs for the
			// failing call.
			checkCounter = 0;
			// Every operation uses the one "Connection_Alarm". A successful call of any operation
			// resets an alarm raised by a failure in another.
			myAlarmKeeper.triggerAlarm("Connection_Alarm");
		} else {
			returnResult.setStatus(0); // if successful status must always be 0.
			returnResult.setDescription("OK response from Dummymodule.");
			myAlarmKeeper.resetAlarm("Connection_Alarm");
			
			// check if configmap indicates that price shall be included in response
			if(checkPriceFlag){
				returnResult.setPrice(checkPrice);
			}
			// check if configmap indicates that balance shall be included in response
			if(checkBalanceFlag){
				returnResult.setBalance(checkBalance);
			}
			// check if configmap indicates that CDRText shall be included in response
			if(cdrFlagCheck){
				returnResult.setCDRText(cdrTextCheck);
			}
			
			// add arraylist content as subsequent parameters in the pipsresult
			if(useArrayList){
				addSubsequentRequestParameter(dummyList, returnResult);
			}
		}
		// This runs on both paths. Both check overloads share this counter, so plain and map calls
		// count together toward the next simulated error.
		checkCounter++;
    	
    	if(logger.getMyLogger().isLoggable(Level.FINER)) {

    		// The message is only built when FINER is loggable.
    		logThisTraffic(getName(), "check", DESTINATION_IP, "MSISDN:" + msisdn +", MachineID:" + ppsMachineId + 
					", TransactionID:" + transactionId + ", Units: " + units + ", returned :" + returnResult.getDescription(), LERAgent.LEVEL_INFO);
    	}
		
    	return returnResult;
	}

	/**
	 * Check Balance credit for MSISDN
	 *
	 * @param msisdn
	 *			   - identification of subscriber
	 * @param ppsMachineId
	 *    			   - who sent the check
	 * @param transactionId
	 *    			   - unique transaction id
	 * @param units
	 *			   - parameters used to calculate check
	 * @param extendedParamList
	 *                 - list of extra parameters, used in similar methods
	 * @param remoteAddress
	 *    			   - who sent the check
	 * @return PipsResult
	 *    			   - PipsResult indicating the status of the operation together with any return parameters
	 * 
	 * @exception PipsException
	 *    			   - Generic exception in a operation, exception specific what happended.
	 */
	@Override
	public PipsResult check(String msisdn, String ppsMachineId, String transactionId,
	    String units, Map extendedParamList, String remoteAddress) throws PipsException {

		if(CHECKDELAY > 0) {
    		
    		delay(CHECKDELAY);
    		
    	}
		
		// The failure cycle and counter are the same as for the plain check. Only the price,
		// balance and CDR text come from the map-specific settings.
		PipsResultImpl returnResult = new PipsResultImpl();
    	
    	// this is to simulate an error when needed
		if (checkCounter == checkError){
			returnResult.setStatus(checkErrorCode);
			returnResult.setDescription("Created error for simulation purpouses");
			checkCounter = 0;
			myAlarmKeeper.triggerAlarm("Connection_Alarm");
		} else {
			returnResult.setStatus(0); // if successful status must always be 0.
			returnResult.setDescription("OK response from Dummymodule.");
			myAlarmKeeper.resetAlarm("Connection_Alarm");
			
			// check if configmap indicates that price shall be included in response
			if(checkMapPriceFlag){
				returnResult.setPrice(checkMapPrice);
			}
			// check if configmap indicates that balance shall be included in response
			if(checkMapBalanceFlag){
				returnResult.setBalance(checkMapBalance);
			}
			// check if configmap indicates that CDRText shall be included in response
			if(cdrFlagCheckMap){
				returnResult.setCDRText(cdrTextCheckMap);
			}
			
			// add arraylist content as subsequent parameters in the pipsresult
			if(useArrayList){
				addSubsequentRequestParameter(dummyList, returnResult);
			}
		}
		checkCounter++;
    	
    	if(logger.getMyLogger().isLoggable(Level.FINER)) {

    		logThisTraffic(getName(), "check", DESTINATION_IP, "MSISDN:" + msisdn +", MachineID:" + ppsMachineId + 
					", TransactionID:" + transactionId + ", Units: " + units + ", extendedParamList: " + extendedParamList + ", returned :" + returnResult.getDescription(), LERAgent.LEVEL_INFO);

    	}
		
    	return returnResult;		
	}

	/**
	 * Charge credit for MSISDN
	 *
	 * @param msisdn
	 *			   - identification of subscriber
	 * @param ppsMachineId
	 *    			   - who sent the charge
	 * @param transactionId
	 *    			   - unique transaction id
	 * @param units
	 *			   - parameters used to calculate charge
	 * @param remoteAddress
	 *    			   - who sent the charge
	 * @return PipsResult
	 *    			   - PipsResult indicating the status of the operation together with any return parameters
	 * 
	 * @exception PipsException
	 *    			   - Generic exception in a operation, exception specific what happended.
	 */
	@Override
	public PipsResult charge(String msisdn, String ppsMachineId, String transactionId,
	     String units, String remoteAddress) throws PipsException {

		if(CHARGEDELAY > 0) {
    		
    		delay(CHARGEDELAY);
    		
    	}
		
		// chargeCounter and chargeError drive the same failure cycle as in check. With
		// chargeerror=2, every second charge across both overloads fails.
		PipsResultImpl returnResult = new PipsResultImpl();
    	
    	// this is to simulate an error when needed
		if (chargeCounter == chargeError){
			returnResult.setStatus(chargeErrorCode);
			returnResult.setDescription("Created error for simulation purpouses");
			chargeCounter = 0;
			myAlarmKeeper.triggerAlarm("Connection_Alarm");
		} else {
			returnResult.setStatus(0); // if successful status must always be 0.
			returnResult.setDescription("OK response from Dummymodule.");
			myAlarmKeeper.resetAlarm("Connection_Alarm");
			
			// check if configmap indicates that price shall be included in response
			if(chargePriceFlag){
				returnResult.setPrice(chargePrice);
			}
			// check if configmap indicates that balance shall be included in response
			if(chargeBalanceFlag){
				returnResult.setBalance(chargeBalance);
			}
			// check if configmap indicates that CDRText shall be included in response
			if(cdrFlagCharge){
				returnResult.setCDRText(cdrTextCharge);
			}
			
			// add arraylist content as subsequent parameters in the pipsresult
			if(useArrayList){
				addSubsequentRequestParameter(dummyList, returnResult);
			}
		}
		chargeCounter++;
    	
    	if(logger.getMyLogger().isLoggable(Level.FINER)) {
    		logThisTraffic(getName(), "charge", DESTINATION_IP, "MSISDN:" + msisdn +", MachineID:" + ppsMachineId + 
					", TransactionID:" + transactionId + ", Units: " + units + ", returned :" + returnResult.getDescription(), LERAgent.LEVEL_INFO);

    	}
		
    	return returnResult;		
	}

	/**
	 * Charge credit for MSISDN
	 *
	 * @param msisdn
	 *			   - identification of subscriber
	 * @param ppsMachineId
	 *    			   - who sent the change
	 * @param transactionId
	 *    			   - unique transaction id
	 * @param units
	 *			   - amounts of units to be charge from an account
	 * @param extendedParamList
	 *                 - list of extra parameters, used in similar methods
	 * @param remoteAddress
	 *    			   - who sent the charge
	 * @return PipsResult
	 *    			   - PipsResult indicating the status of the operation together with any return parameters
	 * 
	 * @exception PipsException
	 *    			   - Generic exception in a operation, exception specific what happended.
	 */
	@Override
	public PipsResult charge(String msisdn, String ppsMachineId, String transactionId,
	      String units, Map extendedParamList, String remoteAddress) throws PipsException {

		if(CHARGEDELAY > 0) {
    		
    		delay(CHARGEDELAY);
    		
    	}
		
		// Shares chargeCounter with the plain charge. Only price, balance and CDR text come from
		// the map-specific settings.
		PipsResultImpl returnResult = new PipsResultImpl();
    	
    	// this is to simulate an error when needed
		if (chargeCounter == chargeError){
			returnResult.setStatus(chargeErrorCode);
			returnResult.setDescription("Created error for simulation purpouses");
			chargeCounter = 0;
			myAlarmKeeper.triggerAlarm("Connection_Alarm");
		} else {
			returnResult.setStatus(0); // if successful status must always be 0.
			returnResult.setDescription("OK response from Dummymodule.");
			myAlarmKeeper.resetAlarm("Connection_Alarm");
			
			// check if configmap indicates that price shall be included in response
			if(chargeMapPriceFlag){
				returnResult.setPrice(chargeMapPrice);
			}
			// check if configmap indicates that balance shall be included in response
			if(chargeMapBalanceFlag){
				returnResult.setBalance(chargeMapBalance);
			}
			// check if configmap indicates that CDRText shall be included in response
			if(cdrFlagChargeMap){
				returnResult.setCDRText(cdrTextChargeMap);
			}
			
			// add arraylist content as subsequent parameters in the pipsresult
			if(useArrayList){
				addSubsequentRequestParameter(dummyList, returnResult);
			}
		}
		chargeCounter++;
    	
    	if(logger.getMyLogger().isLoggable(Level.FINER)) {

    		logThisTraffic(getName(), "charge", DESTINATION_IP, "MSISDN:" + msisdn +", MachineID:" + ppsMachineId + 
					", TransactionID:" + transactionId + ", Units: " + units + ", extendedParamList: " + extendedParamList + ", returned :" + returnResult.getDescription(), LERAgent.LEVEL_INFO);

    	}
		
    	return returnResult;		
	}

	/**
	 * refund credit for MSISDN
	 *
	 * @param msisdn
	 *			   - identification of subscriber
	 * @param ppsMachineId
	 *    			   - who sent the refund
	 * @param transactionId
	 *    			   - unique transaction id
	 * @param units
	 *			   - amounts of units to be refunded from an account
	 * @param remoteAddress
	 *    			   - who sent the refund
	 * @return PipsResult
	 *    			   - PipsResult indicating the status of the operation together with any return parameters
	 * 
	 * @exception PipsException
	 *    			   - Generic exception in a check operation
	 */
	@Override
	public PipsResult refund(String msisdn, String ppsMachineId, 
							  String transactionId, String units, String remoteAddress) throws PipsException {
		if(REFUNDDELAY > 0) {
    		
    		delay(REFUNDDELAY);
    		
    	}
		
		// refundCounter and refundError drive the same failure cycle as in check, shared with the
		// map overload.
		PipsResultImpl returnResult = new PipsResultImpl();
    	
    	// this is to simulate an error when needed
		if (refundCounter == refundError){
			returnResult.setStatus(refundErrorCode);
			returnResult.setDescription("Created error for simulation purpouses");
			refundCounter = 0;
			myAlarmKeeper.triggerAlarm("Connection_Alarm");
		} else {
			returnResult.setStatus(0); // if successful status must always be 0.
			returnResult.setDescription("OK response from Dummymodule.");
			myAlarmKeeper.resetAlarm("Connection_Alarm");
			
			// check if configmap indicates that price shall be included in response
			if(refundPriceFlag){
				returnResult.setPrice(refundPrice);
			}
			// check if configmap indicates that balance shall be included in response
			if(refundBalanceFlag){
				returnResult.setBalance(refundBalance);
			}
			// check if configmap indicates that CDRText shall be included in response
			if(cdrFlagRefund){
				returnResult.setCDRText(cdrTextRefund);
			}
			
			// add arraylist content as subsequent parameters in the pipsresult
			if(useArrayList){
				addSubsequentRequestParameter(dummyList, returnResult);
			}
		}
		refundCounter++;
    	
    	// Unlike the other operations, refund passes its traffic line to logThisTraffic on every
    	// call, without the FINER check, so the message is always built.
    	logThisTraffic(getName(), "refund", DESTINATION_IP, "MSISDN:" + msisdn +", MachineID:" + ppsMachineId + 
													", TransactionID:" + transactionId + ", Units: " + units + ", returned :" + returnResult.getDescription(), LERAgent.LEVEL_INFO);
		
    	return returnResult;
    		
	}


	/**
	 * refund credit for MSISDN
	 *
	 * @param msisdn
	 *			   - identification of subscriber
	 * @param ppsMachineId
	 *    			   - who sent the refund
	 * @param transactionId
	 *    			   - unique transaction id
	 * @param units
	 *			   - amounts of units to be refunded from an account
	 * @param extendedParamList
	 *                 - list of extra parameters, used in similar methods
	 * @param remoteAddress
	 *    			   - who sent the refund
	 * @return PipsResult
	 *    			   - PipsResult indicating the status of the operation together with any return parameters
	 * 
	 * @exception PipsException
	 *    			   - Generic exception in a operation, exception specific what happended.
	 */
	@Override
	public PipsResult refund(String msisdn, String ppsMachineId, 
							  String transactionId, String units, Map extendedParamList, String remoteAddress) throws PipsException {
		if(REFUNDDELAY > 0) {
    		
    		delay(REFUNDDELAY);
    		
    	}
		
		// Shares refundCounter with the plain refund. Only price, balance and CDR text come from
		// the map-specific settings.
		PipsResultImpl returnResult = new PipsResultImpl();
    	
    	// this is to simulate an error when needed
		if (refundCounter == refundError){
			returnResult.setStatus(refundErrorCode);
			returnResult.setDescription("Created error for simulation purpouses");
			refundCounter = 0;
			myAlarmKeeper.triggerAlarm("Connection_Alarm");
		} else {
			returnResult.setStatus(0); // if successful status must always be 0.
			returnResult.setDescription("OK response from Dummymodule.");
			myAlarmKeeper.resetAlarm("Connection_Alarm");
			
			// check if configmap indicates that price shall be included in response
			if(refundMapPriceFlag){
				returnResult.setPrice(refundMapPrice);
			}
			// check if configmap indicates that balance shall be included in response
			if(refundMapBalanceFlag){
				returnResult.setBalance(refundMapBalance);
			}
			// check if configmap indicates that CDRText shall be included in response
			if(cdrFlagRefundMap){
				returnResult.setCDRText(cdrTextRefundMap);
			}
			
			// add arraylist content as subsequent parameters in the pipsresult
			if(useArrayList){
				addSubsequentRequestParameter(dummyList, returnResult);
			}
		}
		refundCounter++;
    	
    	logThisTraffic(getName(), "refund", DESTINATION_IP, "MSISDN:" + msisdn +", MachineID:" + ppsMachineId + 
													", TransactionID:" + transactionId + ", Units: " + units + ", extendedParamList: " + extendedParamList + ", returned :" + returnResult.getDescription(), LERAgent.LEVEL_INFO);
		
    	return returnResult;
				
	}

	/**
	 * Since RateResult parameters are local to the specific implementation
	 * and therefore totally different for different ratingmodules
	 * the rate acts as a bridge between the server and a PluginManager
	 * which in turns implements the business specifics.
	 * The only global parameters (not specific for this implementation) are 
	 * the map (which can contain all variants of rating parameters)
	 * and the return code, which all rating implementations can use and understand 
	 * how to handle in the code.
	 *
	 * @param theMap
	 *			   - map containing arbitrary parameters
	 * @param remoteAddress
	 *    			   - who sent the rateRequest
	 * @return RateResult
	 *    			   - RateResult indicating the status of the operation together with any return parameters
	 * 
	 * @exception RateException
	 *    			   - Generic exception in a rate operation, exception specific what happended
	 */
	@Override
	public RateResult rate(Map theMap, String remoteAddress) throws RateException {

		if(RATEDELAY > 0) {
    		delay(RATEDELAY);
    	}
		
		// Rate results carry only a status and a description. No price, balance, CDR text or
		// subsequent parameters are added. rateCounter cycles the same way as checkCounter.
		RateResultImpl returnResult = new RateResultImpl();
    	
    	// this is to simulate an error when needed
		if (rateCounter == rateError){
			returnResult.setStatus(rateErrorCode);
			returnResult.setDescription("Created error for simulation purpouses");
			// Reset to 0 so that the increment below brings it back to 1.
			rateCounter = 0;
			myAlarmKeeper.triggerAlarm("Connection_Alarm");
		} else {
			returnResult.setStatus(0); // if successful status must always be 0.
			returnResult.setDescription("OK response from Dummymodule.");
			myAlarmKeeper.resetAlarm("Connection_Alarm");
		}
		rateCounter++;
    	
    	if(logger.getMyLogger().isLoggable(Level.FINER)) {
    		logThisTraffic(getName(), "rate", DESTINATION_IP, "returned :" + returnResult.getDescription(), LERAgent.LEVEL_INFO);
    	}
		
    	return returnResult;
	}
	
	/**
	 * Adds the entries one at a time in list order. An empty list adds nothing.
	 */
	private void addSubsequentRequestParameter(ArrayList<String> list, PipsResultImpl result){
		for(int i = 0; i < list.size(); i++){
		
			result.addSubsequentRequestParameter(list.get(i));

		}
	}
	
	/**
	 * get a humanreadable description of the class
	 * 
	 * @return String description
	 */
	@Override
	public String getDescription(){
		// COMPONENT_NAME is inherited from BaseModule. The module part reads "Dummy Module/0.3 :
		// ".
		return "" + COMPONENT_NAME + "/" + MODULE_NAME + "/" + MODULE_VERSION + " : ";
	}
	
	/**
	 * get a humanreadable short description of the class
	 * 
	 * @return String description
	 */
	@Override
	public String getShortDescription(){
		// For example, this gives "Dummy Module/0.3 : ".
		return "" + MODULE_NAME + "/" + MODULE_VERSION + " : ";
	}
	
	/**
	 * get the name of the module
	 * 
	 * @return String Name of the module
	 */
	@Override
	public String getName(){
		return MODULE_NAME;
	}

	/**
	 * get the version of the module
	 * 
	 * @return String Version of the module
	 */
	@Override
	public String getVersion(){
		return MODULE_VERSION;
	}
	
	/**
	 * shutdown the module in a controlled way
	 *
	 * @return boolean success
	 */
	@Override
	public boolean shutdown(){
		// Nothing is held open, so shutdown has nothing to release and always reports success.
		return true;
	}
	
	/**
	 * Handles an event by adding the configured response key and value to the map.
	 * 
	 * @param theMap
	 * 		  - map containing the event parameters
	 * @param remoteAddress
	 * 		  - who sent the event
	 * 
	 * @return Map event status
	 */	
	@Override
	public Map event(Map theMap, String remoteAddress) throws Exception {
		if(EVENTDELAY > 0) {
    		delay(EVENTDELAY);
    	}
		
		
		// The key and the value must both be set. The pair is put into the caller's map, and that
		// same map object is returned. If the map is null while both are set, put throws a
		// NullPointerException.
		if(eventResponseKey != null && eventResponseValue != null){
			theMap.put(eventResponseKey, eventResponseValue);
		} else {
			// An unconfigured event response is logged on every event call, not only once at init.
			logThisEvent(getName(), "event", "'eventkey' or 'eventvalue' not valid. No response added", LERAgent.LEVEL_WARN);
			
		}
		
		return theMap;
	}
    
    /**
	 * a simple delay mechanism to simulate delay upon responses.
	 * 
	 */
    private final static void delay(long delay) {
	          // An interrupt ends the sleep early, and the calling operation then goes on as if
	          // the full delay had passed.
	          try { Thread.sleep(delay); } catch (InterruptedException ignore) {}
    }

}
