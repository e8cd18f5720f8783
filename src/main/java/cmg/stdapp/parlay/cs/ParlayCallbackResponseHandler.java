/*
 * Turns a charging reply carried in a MapEvent into a callback on the client's
 * IpAppChargingSession. replyToClient reads the session object and the standard parameters from
 * the map, and drops the reply if the session has already timed out. It then maps the numeric
 * status to a TpChargingError and switches on the action code. Each branch updates the session's
 * reservation, used amounts or units, or lifetime, then calls the matching result or error
 * callback. Stored reservation expiries are pulled MARGIN ms earlier. A failure while replying
 * releases the session unless it has already timed out.
 */
package cmg.stdapp.parlay.cs;

import cmg.protocols.parlay.cs.ChargingUnit;
import cmg.protocols.parlay.cs.IpChargingSessionImpl;
import cmg.protocols.parlay.cs.IpChargingUtil;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.MapEvent;

import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.telvivex.cs.IpAppChargingSession;
import org.telvivex.cs.TpAmount;
import org.telvivex.cs.TpChargingError;
import org.telvivex.cs.TpChargingPrice;
import org.telvivex.cs.TpPriceVolume;
import org.telvivex.cs.TpVolume;
import org.omg.CORBA.TIMEOUT;

/**
 * Holds only a logger; all per-session state lives in the IpChargingSessionImpl taken from each
 * MapEvent, so the handler keeps nothing between replies.
 */
public class ParlayCallbackResponseHandler {
	
	/**
	 * Milliseconds taken off an absolute reservation expiry before it is stored. For example, an
	 * expiry of 100,000 is stored as 97,000.
	 */
	private static final int MARGIN = 3000;
	/**
	 * Used by every instance method, including checkReservationTimeout and all branches of
	 * replyToClient.
	 */
	Logger myLogger;
	
	public ParlayCallbackResponseHandler(Logger logger) {
		myLogger=logger;
	}
	
	/**
	 * Only the rate reply uses this method; the other replies use IpChargingUtil's converter
	 * directly.
	 */
	public static final TpAmount convertAmountFromDouble(double amount) {
	    return IpChargingUtil.convertAmountFromDouble(amount);
	}
	
	/**
	 * Each branch calls this again when it replies. If the parameter is not an
	 * IpAppChargingSession, the cast throws inside replyToClient's main try, and the Throwable
	 * handler there releases the session.
	 */
	private static IpAppChargingSession getCallBackInterface(MapEvent me) {
		return (IpAppChargingSession)me.getParameter("CallBackInterface");
	}
	
	/**
	 * Used only to build log text. A code outside 0 to 17 gives, for example, "Unknown (code=42)".
	 */
	private static String getActionAsString(int action) {
		switch (action) {
		case 0:
			return("Reserve Amount");
		case 1:
			return("Reserve Unit");
		case 2:
			return("Debit Amount");
		case 3:
			return("Debit Units");
		case 4:
			return("Direct Debit Amount");
		case 5:
			return("Direct Debit Units");
		case 6:
			return("Credit Amount");
		case 7:
			return("Credit Units");
		case 8:
			return("Direct Credit Amount");
		case 9:
			return("Direct Credit Units");
		case 10:
			return("Release");
		case 11:
			return("Rate");
		case 12:
			return("Extend Lifetime");
		case 13:
			return("Lifetime Left");
		case 14:
			return("Amount Left");
		case 15:
			return("Units Left");
		case 16:
			return("create Session");
		case 17:
			return("create Split Session");
		default:
			return("Unknown (code=" + action + ')');
		}
	}
	
	/**
	 * Used only for the "Replying" log line. Status codes 7 to 13, which replyToClient maps to
	 * specific errors, appear here as "Unknown (code=N)".
	 */
	private static String getStatusAsString(int status) {
		switch (status) {
		case 0:
			return("Success");
		case 1:
			return("No Connection");
		case 2:
			return("Unsupported Operation");
		case 3:
			return("Communication Failure");
		case 4:
			return("Denyed (Account Restrictions)");
		case 5:
			return("User Unknown");
		case 6:
			return("Other Error");
		case 96:
			return("System Stopped");
		case 97:
			return("Reservation Timeout");
		case 98:
			return("Session Timeout");
		case 99:
			return("Client Release OK");
		default:
			return("Unknown (code=" + status + ')');
		}
	}
	
	/**
	 * Returns false when the absolute expiry, less MARGIN, already lies before now. The reservation is still
	 * stored, moved MARGIN further into the past, and the caller then sends no reserve result. A
	 * missing lifetime leaves 0, which always counts as past.
	 */
	private boolean checkReservationTimeout(IpChargingSessionImpl sessionObject, long timestampToTimeout, long now, int sessionID, 
			double amount, MapEvent me) {
		// timestampToTimeout is an absolute time in milliseconds
		
		if (timestampToTimeout - MARGIN < now) {
			// The guard keeps the message and the Date from being built when FINER logging is off.
			if ( myLogger.isLoggable(Level.FINER)) {
				myLogger.finer("Warning, reservation timeout of session " + sessionID + " has already occured. It has been set to " + new Date(timestampToTimeout) + 
						" by other activity or is missing in MapEvent. Will terminate session.");
			}
			// still set this reservation to timeout
			timestampToTimeout -= MARGIN;
			// The shifted expiry is stored anyway. With expiry 100,000 and now 98,000, the test
			// 97,000 < 98,000 holds, so 97,000 is stored and false is returned.
			sessionObject.setReservation(amount,timestampToTimeout,me);
			return false;
		}
		
		// A true result does not shift the value; the caller subtracts MARGIN itself before
		// storing.
		return true;
	}
	
	/**
	 * Entry point for one reply. The order matters: session lookup, standard parameters, timed-out
	 * check, status-to-error mapping, debit/credit flag, then the per-action switch. Every
	 * callback in that switch runs inside one try. A CORBA TIMEOUT or any other Throwable there,
	 * including a bad map parameter, ends in the session being released unless it has already
	 * timed out.
	 */
	public void replyToClient(MapEvent me) {

		String currency;
		// These defaults remain if a read below throws: status -1 takes the error paths with
		// P_CHS_ERR_UNDEFINED, and action 0 takes the reserve-amount branch.
		int theStatus  = -1 , theAction = 0, subscriberType = 0, sessionID = 0;
		IpChargingSessionImpl ipChargingSession = null;
		double amount = 0.0, optionalAmount = 0.0;
		int reqNumber = 0;
		long lifetime = 0L;
		// Taken once, before any map reads, and used only for the reservation expiry checks. The
		// remaining-seconds values sent to the client read the clock again.
		long currentTimeIs = System.currentTimeMillis();
		try {
			// If this lookup or cast throws, the method returns without any reply to the client.
			ipChargingSession= (IpChargingSessionImpl)me.getParameter("IpChargingSessionImpl");
		} catch (Exception ex) {
			myLogger.severe("Failed to get callback object from MapEvent. Should not happen.");
			return;
		}
		// The reads run in order inside one try, so a failure on one skips the rest, leaving their
		// defaults. The catch only logs, and processing continues.
		try {
    		// Standard Parameters             
    		subscriberType = MapOperations.getintFromMap(me,"ParlaySubscriberType",true,myLogger);
    		sessionID = MapOperations.getintFromMap(me,"ParlaySessionID",true,myLogger);
		    theStatus = MapOperations.getintFromMap(me,"ParlayStatus",true,myLogger); 			
			theAction = MapOperations.getintFromMap(me,"ParlayAction",true,myLogger); 			
			if (theAction == 16) {
				myLogger.finer("Session created for 'CREATE SESSION' with session ID = " + sessionID);
			} 
			else if (theAction == 17) {
				myLogger.finer("Session created for 'CREATE SPLIT SESSION' with session ID = " + sessionID);
			}

			// Only the rate reply reads its amount here, before the timed-out check; every other
			// action reads ParlayAmount inside its own branch.
			if (theAction == 11)
				amount = MapOperations.getdoubleFromMap(me,"ParlayAmount",false,myLogger);
			
		} catch (Exception ex2) {
			myLogger.severe("Error: Mandatory parameter 'ParlayStatus', 'ParlayAction', 'ParlaySessionID' or 'ParlaySubscriberType' not found in MapEvent. : "+ex2);
		}
		
		// Once the session is marked timed out, no result or error is sent for any action, and no
		// session state is changed.
		if (ipChargingSession.hasTimedOut) {
			if (myLogger.isLoggable(Level.FINER))
				myLogger.finer("Answer to client discarded since reservation/session has timed out. Command=" + getActionAsString(theAction)
						+ " Status=" + theStatus + " Session=" + sessionID);
			return;
		}
		
		try {
			// A missing or non-String currency leaves null here. Only the rate branch checks for
			// null; the others pass it straight into TpChargingPrice.
			currency = (String) me.getParameter("ParlayCurrency");
		} catch (Exception ex3) {
			currency = null;
		}
		
		if (myLogger.isLoggable(Level.FINER)) {
			myLogger.finer("Replying: command=" + getActionAsString(theAction) + " status=" + getStatusAsString(theStatus) + " session=" + sessionID);
		}
		
		// Status 0, -1 and any code not listed below, such as 96 to 99, keep P_CHS_ERR_UNDEFINED.
		// Several branches later override status 4: reserves use RESERVATION_LIMIT, debits
		// NO_DEBIT and extend NO_EXTEND. Credits and rate keep NO_CREDIT.
		TpChargingError error = TpChargingError.P_CHS_ERR_UNDEFINED;
		switch (theStatus) {
		case 1:
			error = TpChargingError.P_CHS_ERR_UNDEFINED;
			break;
		case 2:
			error = TpChargingError.P_CHS_ERR_UNDEFINED;
			break;
		case 3:
			error = TpChargingError.P_CHS_ERR_UNDEFINED;
			break;
		case 4:
			error = TpChargingError.P_CHS_ERR_NO_CREDIT;
			break;
		case 5:
			error = TpChargingError.P_CHS_ERR_USER;
			break;
		case 6:
		    error = TpChargingError.P_CHS_ERR_UNDEFINED;
			break;
		case 7:
			error = TpChargingError.P_CHS_ERR_PARAMETER;
			break;
		case 8:
		    error = TpChargingError.P_CHS_ERR_NO_DEBIT;
			break;
		case 9:
		    error = TpChargingError.P_CHS_ERR_CURRENCY;
			break;
		case 10:
			error = TpChargingError.P_CHS_ERR_RESERVATION_LIMIT;
			break;
		case 11:
			error = TpChargingError.P_CHS_ERR_NO_EXTEND;
			break;
		case 12:
			error = TpChargingError.P_CHS_ERR_VOLUMES;
			break;
		case 13:
			error = TpChargingError.P_CHS_ERR_ACCOUNT;
			break;
		}
		
		// The flag depends only on the status read from the map for debit and credit actions 2 to
		// 9. It is set before each branch runs its own amount check.
		if ((theStatus == 0) && (((theAction == 2) ||
				(theAction == 4) ||
				(theAction == 3) ||
				(theAction == 5) ||
				(theAction == 6) ||
				(theAction == 8) ||
				(theAction == 7) ||
				(theAction == 9)))) 
		{
					// record successfull debit/credit
					ipChargingSession.setDebitOrCreditDone(true);
		}
		
		// ParlayReqNo and the amounts are read with the non-mandatory flag. Any exception thrown
		// in this switch goes to the handlers at the end.
		try	{
			switch (theAction)
			{
				case 0: // reserve amount
					reqNumber = MapOperations.getintFromMap(me,"ParlayReqNo",false,myLogger);
					amount = MapOperations.getdoubleFromMap(me,"ParlayAmount",false,myLogger);
					optionalAmount = MapOperations.getdoubleFromMap(me,"ParlayOptimalAmount",false,myLogger);
					// Any amount below -9990.0 turns the reply into a parameter error; for
					// example, -9991.0 does and -9990.0 does not. Only the amount is checked here;
					// the debit and credit amount branches also check the optional amount.
					if ((amount < -9990.0))
					{
						theStatus = 7;
						error = TpChargingError.P_CHS_ERR_PARAMETER;
					}
					if (theStatus != 0)	{
						if (theStatus == 4) {
							error = TpChargingError.P_CHS_ERR_RESERVATION_LIMIT;
						}
						getCallBackInterface(me).reserveAmountErr(
									sessionID,
									reqNumber,
									error,
									ipChargingSession.getNextRequestID());
					} else {
						try {							
							// If the lifetime cannot be read, it stays 0. checkReservationTimeout
							// then treats it as expired and no reply is sent.
							lifetime = MapOperations.getlongFromMap(me,"ParlayReservationLifeTime",true,myLogger); 			
						} catch (Exception ex) {
							myLogger.severe(ex.getMessage());
						}
						ipChargingSession.setSubscriberType(subscriberType);
						// On an expired lifetime the branch ends without a result or error
						// callback; the reservation has already been stored with its past expiry.
						if (!checkReservationTimeout(ipChargingSession,lifetime,currentTimeIs,sessionID,amount, me))
							break;
						// The check above already allowed for MARGIN, so the stored expiry still
						// lies ahead.
						lifetime -= MARGIN;
						ipChargingSession.setReservation(amount, lifetime, me);
						// The remaining time is the session end time minus the current clock, in
						// whole seconds rounded toward zero. For example, 29,999 ms gives 29.
						getCallBackInterface(me).reserveAmountRes(
								sessionID,
								reqNumber,
								new TpChargingPrice(currency, IpChargingUtil.convertAmountFromDouble(amount)),
								(int) ((ipChargingSession.getSessionEndTime() - System
										.currentTimeMillis()) / 1000),
								ipChargingSession.getNextRequestID());
					}
					break;
					
				case 1: // reserve unit
					reqNumber = MapOperations.getintFromMap(me,"ParlayReqNo",false,myLogger);
					if (theStatus != 0) {
						if (theStatus == 4) {
							error = TpChargingError.P_CHS_ERR_RESERVATION_LIMIT;
						}						
						getCallBackInterface(me).reserveUnitErr(
									sessionID,
									reqNumber,
									error,
									ipChargingSession.getNextRequestID());
					} else {
						try {							
							lifetime = MapOperations.getlongFromMap(me,"ParlayReservationLifeTime",true,myLogger); 			
						} catch (Exception ex) {
							myLogger.severe(ex.getMessage());
						}
						ipChargingSession.setSubscriberType(subscriberType);
						// No amount is read for unit reservations, so 0.0 is passed; it is stored
						// only on the expired path.
						if (!checkReservationTimeout(ipChargingSession,lifetime,currentTimeIs,sessionID,amount, me))
							break;
						lifetime -= MARGIN;
						ChargingUnit chUnitArray[];
						try {
						    // Both rethrows reach the Throwable handler, which releases the
						    // session without a reserveUnit callback. The lifetime has already
						    // been read, but no reservation has been stored yet.
						    chUnitArray = MapOperations.getChargingUnitArrayFromMap(me);
						} catch (ClassCastException ceX) {
							myLogger.severe("MapEvent response to ChargingInterface did not contain a correct ChargingUnitArray object. Must be corrected. ");
							throw ceX;
						} catch (Exception ex) {
							myLogger.severe("MapEvent response to ChargingInterface must containt a ChargingUnitArray object. Must be corrected. ");
							throw ex;
						}
						ipChargingSession.setReservation(chUnitArray,
								lifetime, me);
						getCallBackInterface(me).reserveUnitRes(
								sessionID,
								reqNumber,
								IpChargingUtil.convertUnits(chUnitArray),
								(int) ((ipChargingSession.getSessionEndTime() - System
										.currentTimeMillis()) / 1000),
								ipChargingSession.getNextRequestID());
					}
					break;
					
				case 2: // debit amount
					reqNumber = MapOperations.getintFromMap(me,"ParlayReqNo",false,myLogger);
					amount = MapOperations.getdoubleFromMap(me,"ParlayAmount",false,myLogger);
					optionalAmount = MapOperations.getdoubleFromMap(me,"ParlayOptimalAmount",false,myLogger);
					// The int -9990 is widened to double, so both amounts share the same
					// threshold.
					if ((amount < -9990.0)
							|| (optionalAmount < -9990))
					{
						theStatus = 7;
						error = TpChargingError.P_CHS_ERR_PARAMETER;
					}
					if (theStatus != 0)	{
						if (theStatus == 4) {
							error = TpChargingError.P_CHS_ERR_NO_DEBIT;
						}
						getCallBackInterface(me).debitAmountErr(
								sessionID,
								reqNumber,
								error,
								ipChargingSession.getNextRequestID());						
					} else {
						ipChargingSession.setSubscriberType(subscriberType);
						// Debit branches pass false and credit branches pass true as the second
						// argument of updateUsedAmount and updateUsedUnits.
						ipChargingSession.updateUsedAmount(amount, false);
						// The cast result is unboxed by the if. A missing ParlayCloseReservation
						// gives a NullPointerException, which ends in the Throwable handler and a
						// released session.
						Boolean closeReservation = (Boolean) me.getParameter("ParlayCloseReservation");
						if (closeReservation) {
							// When the reservation is closed, its lifetime is set to 0 and the
							// optional amount is not applied to the reservation. It is still
							// returned to the client.
							ipChargingSession.setReservationLifeTime(0L,me);
						} else {
						    ipChargingSession.updateReservationAmount(optionalAmount, me);
						}
						getCallBackInterface(me).debitAmountRes(
										sessionID,
										reqNumber,
										new TpChargingPrice(currency, IpChargingUtil.convertAmountFromDouble(amount)),
										new TpChargingPrice(currency, IpChargingUtil.convertAmountFromDouble(optionalAmount)),
										ipChargingSession.getNextRequestID());
					}
					break;
					
				case 3: // debit units
					reqNumber = MapOperations.getintFromMap(me,"ParlayReqNo",false,myLogger);
					if (theStatus != 0) {
						if (theStatus == 4) {
							error = TpChargingError.P_CHS_ERR_NO_DEBIT;
						}						
						getCallBackInterface(me).debitUnitErr(
									sessionID,
									reqNumber,
									error,
									ipChargingSession.getNextRequestID());
					} else {
						ChargingUnit chUnitArray[];
						try {
						    chUnitArray = MapOperations.getChargingUnitArrayFromMap(me);
						} catch (Exception ex) {
							myLogger.severe("MapEvent response to ChargingInterface must containt a ChargingUnitArray object. Must be corrected. ");
							throw ex;
						}
						ChargingUnit optChUnitArray[];
						try {
							// Unlike the reserve and direct branches, debit units also needs the
							// optional unit array. Its failure is logged at INFO but still
							// rethrown, so no debit callback is sent.
							optChUnitArray = MapOperations.getOptChargingUnitArrayFromMap(me);
						} catch (Exception ex2) {
							myLogger.info("MapEvent response to ChargingInterface (ACTION_DEBIT_UNITS) must contain an OptChargingUnitArray object. Must be corrected.");
							throw ex2;
						}
						ipChargingSession.setSubscriberType(subscriberType);
						ipChargingSession.updateUsedUnits(chUnitArray, false);
						Boolean closeReservation = (Boolean) me.getParameter("ParlayCloseReservation");
						if (closeReservation) {
							ipChargingSession.setReservationLifeTime(0L,me);
						} else {
						    ipChargingSession.updateReservationUnits(optChUnitArray, me);
						}
						getCallBackInterface(me).debitUnitRes(
										sessionID,
										reqNumber,
										IpChargingUtil.convertUnits(chUnitArray),
										IpChargingUtil.convertUnits(optChUnitArray),
									    ipChargingSession.getNextRequestID());
					}
					break;
					
				case 4: // direct debit amount
					reqNumber = MapOperations.getintFromMap(me,"ParlayReqNo",false,myLogger);	
					amount = MapOperations.getdoubleFromMap(me,"ParlayAmount",false,myLogger);
					// Direct debit has no optional amount, so only the amount is checked.
					if ((amount < -9990.0))
					{
						theStatus = 7;
						error = TpChargingError.P_CHS_ERR_PARAMETER;
					}
					if (theStatus == 0) {
						ipChargingSession.setSubscriberType(subscriberType);
						ipChargingSession.updateUsedAmount(amount, false);
						getCallBackInterface(me).directDebitAmountRes(
										sessionID,
										reqNumber,
										new TpChargingPrice(currency, IpChargingUtil.convertAmountFromDouble(amount)),
										ipChargingSession.getNextRequestID());
					} else {
						if (theStatus == 4) {
							error = TpChargingError.P_CHS_ERR_NO_DEBIT;
						}						
						getCallBackInterface(me).directDebitAmountErr(
								sessionID,
								reqNumber,
								error,
								ipChargingSession.getNextRequestID());						
					}					
					break;
					
				case 5: // direct debit units
					reqNumber = MapOperations.getintFromMap(me,"ParlayReqNo",false,myLogger);
					if (theStatus != 0) {
						if (theStatus == 4) {
							error = TpChargingError.P_CHS_ERR_NO_DEBIT;
						}						
						getCallBackInterface(me).directDebitUnitErr(
									sessionID,
									reqNumber,
									error,
									ipChargingSession.getNextRequestID());
					} else {
						ChargingUnit chUnitArray[];
						try {
						    chUnitArray = MapOperations.getChargingUnitArrayFromMap(me);
						} catch (ClassCastException ceX) {
							myLogger.severe("MapEvent response to ChargingInterface did not contain a correct ChargingUnitArray object. Must be corrected. ");
							throw ceX;
						} catch (Exception ex) {
							myLogger.severe("MapEvent response to ChargingInterface must containt a ChargingUnitArray object. Must be corrected. ");
							throw ex;
						}
						ipChargingSession.setSubscriberType(subscriberType);
						ipChargingSession.updateUsedUnits(chUnitArray, false);
						getCallBackInterface(me).directDebitUnitRes(
										sessionID,
										reqNumber,
										IpChargingUtil.convertUnits(chUnitArray),
										ipChargingSession.getNextRequestID());
					}
					break;
					
				case 6: // credit amount
					reqNumber = MapOperations.getintFromMap(me,"ParlayReqNo",false,myLogger);
					amount = MapOperations.getdoubleFromMap(me,"ParlayAmount",false,myLogger);
					optionalAmount = MapOperations.getdoubleFromMap(me,"ParlayOptimalAmount",false,myLogger);
					if ((amount < -9990.0)
							|| (optionalAmount < -9990))
					{
						theStatus = 7;
						error = TpChargingError.P_CHS_ERR_PARAMETER;
					}
					// Status 4 is not remapped for credits, so the client gets P_CHS_ERR_NO_CREDIT
					// from the shared mapping.
					if (theStatus != 0)	{				
						getCallBackInterface(me).creditAmountErr(
								sessionID,
								reqNumber,
								error,
								ipChargingSession.getNextRequestID());						
					} else {
						ipChargingSession.setSubscriberType(subscriberType);
						ipChargingSession.updateUsedAmount(amount, true);
						Boolean closeReservation = (Boolean) me.getParameter("ParlayCloseReservation");
						if (closeReservation) {
							ipChargingSession.setReservationLifeTime(0L,me);
						} else {
						    ipChargingSession.updateReservationAmount(optionalAmount, me);
						}
						getCallBackInterface(me).creditAmountRes(
										sessionID,
										reqNumber,
										new TpChargingPrice(currency, IpChargingUtil.convertAmountFromDouble(amount)),
										new TpChargingPrice(currency, IpChargingUtil.convertAmountFromDouble(optionalAmount)),
										ipChargingSession.getNextRequestID());
					}
					break;
					
				case 7: // credit units
					reqNumber = MapOperations.getintFromMap(me,"ParlayReqNo",false,myLogger);
					// The same unit-array rules as debit units apply, with the credit flag true. A
					// closed reservation again sets its lifetime to 0.
					if (theStatus != 0) {											
						getCallBackInterface(me).creditUnitErr(
									sessionID,
									reqNumber,
									error,
									ipChargingSession.getNextRequestID());
					} else {
						ChargingUnit chUnitArray[];
						try {
						    chUnitArray = MapOperations.getChargingUnitArrayFromMap(me);
						} catch (ClassCastException ceX) {
							myLogger.severe("MapEvent response to ChargingInterface did not contain a correct ChargingUnitArray object. Must be corrected. ");
							throw ceX;
						} catch (Exception ex) {
							myLogger.severe("MapEvent response to ChargingInterface must containt a ChargingUnitArray object. Must be corrected. ");
							throw ex;
						}
						ChargingUnit optChUnitArray[];
						try {
							optChUnitArray = MapOperations.getOptChargingUnitArrayFromMap(me);
						} catch (Exception ex2) {
							myLogger.info("MapEvent response to ChargingInterface (ACTION_CREDIT_UNITS) must contain an OptChargingUnitArray object. Must be corrected.");
							throw ex2;
						}
						ipChargingSession.setSubscriberType(subscriberType);
						ipChargingSession.updateUsedUnits(chUnitArray, true);
						Boolean closeReservation = (Boolean) me.getParameter("ParlayCloseReservation");
						if (closeReservation) {
							ipChargingSession.setReservationLifeTime(0L,me);
						} else {
						    ipChargingSession.updateReservationUnits(optChUnitArray, me);
						}
						getCallBackInterface(me).creditUnitRes(
										sessionID,
										reqNumber,
										IpChargingUtil.convertUnits(chUnitArray),
										IpChargingUtil.convertUnits(optChUnitArray),
										ipChargingSession.getNextRequestID());
					}
					break;
					
				case 8: // direct credit amount
					reqNumber = MapOperations.getintFromMap(me,"ParlayReqNo",false,myLogger);
					amount = MapOperations.getdoubleFromMap(me,"ParlayAmount",false,myLogger);
					if ((amount < -9990.0))
					{
						theStatus = 7;
						error = TpChargingError.P_CHS_ERR_PARAMETER;
					}
					if (theStatus == 0) {
						ipChargingSession.setSubscriberType(subscriberType);
						ipChargingSession.updateUsedAmount(amount, true);
						getCallBackInterface(me).directCreditAmountRes(
										sessionID,
										reqNumber,
										new TpChargingPrice(currency, IpChargingUtil.convertAmountFromDouble(amount)),
										ipChargingSession.getNextRequestID());
					} else {											
						getCallBackInterface(me).directCreditAmountErr(
								sessionID,
								reqNumber,
								error,
								ipChargingSession.getNextRequestID());						
					}					
					break;
										
				case 9: // direct credit units
					reqNumber = MapOperations.getintFromMap(me,"ParlayReqNo",false,myLogger);
					if (theStatus != 0) {											
						getCallBackInterface(me).directCreditUnitErr(
									sessionID,
									reqNumber,
									error,
									ipChargingSession.getNextRequestID());
					} else {
						ChargingUnit chUnitArray[];
						try {
						    chUnitArray = MapOperations.getChargingUnitArrayFromMap(me);
						} catch (ClassCastException ceX) {
							myLogger.severe("MapEvent response to ChargingInterface did not contain a correct ChargingUnitArray object. Must be corrected. ");
							throw ceX;
						} catch (Exception ex) {
							myLogger.severe("MapEvent response to ChargingInterface must containt a ChargingUnitArray object. Must be corrected. ");
							throw ex;
						}
						ipChargingSession.setSubscriberType(subscriberType);
						ipChargingSession.updateUsedUnits(chUnitArray, true);
						getCallBackInterface(me).directCreditUnitRes(
										sessionID,
										reqNumber,
										IpChargingUtil.convertUnits(chUnitArray),
										ipChargingSession.getNextRequestID());
					}
					break;

				case 10: // release
					reqNumber = MapOperations.getintFromMap(me,"ParlayReqNo",false,myLogger);
					amount = MapOperations.getdoubleFromMap(me,"ParlayAmount",false,myLogger);
					optionalAmount = MapOperations.getdoubleFromMap(me,"ParlayOptimalAmount",false,myLogger);		
					myLogger.finer("Session released for session ID = " + sessionID);
					// No callback goes to the client for a release; the session is only released
					// internally. The call runs only for a failure status other than 97, 98 or 99
					// when the client has not released. For example, status 4 gives
					// release("Undefined", 4, false), while status 98 does nothing.
					// ParlayClientReleased is unboxed only when the earlier tests pass.
					if ((theStatus != 0) &&
							(theStatus != 99) &&
							(theStatus != 97) &&
							(theStatus != 98) &&				
							(!(Boolean)me.getParameter("ParlayClientReleased")))
									ipChargingSession.release("Undefined",theStatus,false);					
					break;

				case 11: // rate
					// amount was read from the map before the action switch.
					if (amount < -9990.0) {
						theStatus = 7;
						error = TpChargingError.P_CHS_ERR_PARAMETER;
					}
					if (theStatus == 0) {
						ipChargingSession.setSubscriberType(subscriberType);
						ChargingUnit chUnitArray[] = null;
						// Unlike the other unit branches, a missing or wrong unit array is only
						// logged here. The reply then falls back to the amount as the volume.
						try {
						    chUnitArray = MapOperations.getChargingUnitArrayFromMap(me);
						} catch (ClassCastException ceX) {
							myLogger.info("MapEvent response to ChargingInterface did not contain a correct ChargingUnitArray object. Must be corrected. ");
						} catch (Exception ex) {
							myLogger.info("MapEvent response to ChargingInterface must containt a ChargingUnitArray object. Must be corrected. ");
						}			           
				        // The rate callbacks take no request ID, so a missing currency goes
				        // straight back as P_CHS_ERR_CURRENCY.
				        if (currency == null) {
				        	myLogger.severe("Parlay rate response error. Currency is not specified. Can not reply to client.");
				        	getCallBackInterface(me).rateErr(
									sessionID, TpChargingError.P_CHS_ERR_CURRENCY);
				        	break;				        	
				        }
				        TpPriceVolume tpArray[] = new TpPriceVolume[1];
				        TpChargingPrice price = new TpChargingPrice(currency, convertAmountFromDouble(amount));
				        TpVolume toReturn;
				        // Only the first charging unit becomes the volume. With no units, the
				        // price amount is reused with type UNIT_TYPE_UNDEFINED.
				        if (chUnitArray != null && chUnitArray.length > 0) {
					        ChargingUnit chUnit = chUnitArray[0];
					        toReturn = new TpVolume(convertAmountFromDouble(chUnit.amount),chUnit.type);
				        } else {
				        	toReturn = new TpVolume(convertAmountFromDouble(amount), ChargingUnit.UNIT_TYPE_UNDEFINED);
				        }
				        tpArray[0] = new TpPriceVolume(price,toReturn);
				        try {
				            // The lifetime is read from the value's string form. A missing
				            // parameter (toString on null) or a non-numeric value falls into the
				            // catch and gives 0.
				            lifetime = Long.parseLong(me.getParameter("ParlayRateLifetime").toString());				            
				        } catch (Exception ex4) {
				        	lifetime = 0; // default applies
				        }
				        // Zero or negative lifetimes become 10. The value is passed to rateRes as
				        // given, not as an absolute time, and is not shifted by MARGIN.
				        if (lifetime < 1) {
				        	myLogger.info("Parlay rate response error, no rate lifetime is set. Setting lifetime to 10 seconds. ");
				        	lifetime = 10;
				        }
				        int rateLifeTime = (int)lifetime;
						getCallBackInterface(me).rateRes(sessionID, tpArray, rateLifeTime);
					} else {
						getCallBackInterface(me).rateErr(
								sessionID,
								error);						
					}					
					break;
					
				case 12: // extend lifetime
					if (theStatus == 0) {
						try {
							lifetime = MapOperations.getlongFromMap(me,"ParlayReservationLifeTime",true,myLogger); 			
						} catch (Exception ex) {
							myLogger.severe(ex.getMessage());
						}					
						ipChargingSession.setSubscriberType(subscriberType);
						// The absolute expiry is read again by a direct Long cast; a missing or
						// non-Long value throws into the Throwable handler. Unlike the reserve
						// replies, it is stored without subtracting MARGIN.
						long lifeTimeNew = ((Long) me
								.getParameter("ParlayReservationLifeTime")).longValue();
						ipChargingSession.setReservationLifeTime(lifeTimeNew,me);
						// Like the reserve replies, this sends the remaining time in whole
						// seconds. For example, an expiry 30,000 ms from now is sent as
						// 30.
						getCallBackInterface(me).extendLifeTimeRes(
										sessionID,
										(int) ((lifeTimeNew - System.currentTimeMillis()) / 1000));
					} else {
						if (theStatus == 4) {
							error = TpChargingError.P_CHS_ERR_NO_EXTEND;
						}												
						// The extend callbacks also take no request ID; status 4 becomes
						// P_CHS_ERR_NO_EXTEND.
						getCallBackInterface(me).extendLifeTimeErr(
								sessionID,
								error);						
					}					
					break;
					
				// Lifetime Left, Amount Left, Units Left, both create-session actions and unknown
				// codes send nothing back.
				default:
					if (myLogger.isLoggable(Level.FINER))
						myLogger.finer("Ignoring reply of command " + getActionAsString(theAction));
					break;
			}
		} catch (TIMEOUT to) {		
			if (ipChargingSession.hasTimedOut) {
				myLogger.severe("Could not deliver answer to client since client did not answer in time. Online Mediation reservation/session"
						+ " has timed out. Command="
								+ theAction + " Status=" + theStatus + " Session="
								+ sessionID);				
			} else {
				myLogger.severe("Could not deliver answer to client. Client did not answer within time. Command="
								+ theAction + " Status=" + theStatus + " Session="
								+ sessionID);
				// This four-argument release is the same one the Throwable handler uses.
				ipChargingSession.release("Removing the session since the client is no longer available",
									1,true,true);
			}						
		} catch (Throwable t) {		
			if (ipChargingSession.hasTimedOut) {
				myLogger.severe("Could not deliver answer to client since Online Mediation reservation/session"
						+ " has timed out. Command="
						+ getActionAsString(theAction) + " Status=" + theStatus + " Session="
						+ sessionID + " : "+t);				
			} else {
				myLogger.severe("Could not deliver answer to client. Command="
								+ getActionAsString(theAction) + " Status=" + theStatus + " Session="
								+ sessionID + " : "+t);
				ipChargingSession.release("Removing the session since the client is no longer available",
									1,true,true);
			}			
			// The Throwable is already in the SEVERE message; this adds it again at FINER.
			if (myLogger.isLoggable(Level.FINER))
				myLogger.log(Level.FINER,"Trace: "+t);
		}

	}

}
