/*
 * Implements the charge and refund operations of the amount-charging port by handing each call to
 * a ParlayX session and blocking until it reports back. Both methods follow the same path: check
 * and normalise the arguments, create a new session, register it as pending with
 * ParlayXSessionHandler, send one request object, wait through WebServiceUtils.waitForResult,
 * deregister, and then turn the session's state and response status into a normal return or a
 * ChargeFailureException. Each call creates its own session.
 */
package org.telvivex.www.wsdl.parlayx.payment.v1_0.service;

import cmg.stdapp.wsfe.WebServiceUtils;
import cmg.stdapp.wsfe.WebServicesConstants;
import cmg.stdapp.wsfe.parlayx.ParlayXSession;
import cmg.stdapp.wsfe.parlayx.ParlayXSessionHandler;
import cmg.stdapp.wsfe.parlayx.ParlayXSessionImpl;
import cmg.stdapp.wsfe.parlayx.requests.AC_ChargeAmount;
import cmg.stdapp.wsfe.parlayx.requests.AC_RefundAmount;
import cmg.stdapp.wsfe.parlayx.requests.ParlayXRequest;

import com.ericsson.cm.common.logging.LoggerFactory;

import java.math.BigDecimal;
import java.rmi.RemoteException;
import java.util.logging.Logger;

import org.telvivex.www.schema.parlayx.common.v1_0.EndUserIdentifier;

public class AmountChargingBindingImpl implements AmountChargingPort {
    
    /**
     * ReserveAmountChargingBindingImpl uses the same namespace string, so both classes log through
     * one logger name; the logger is also handed to waitForResult on every call.
     */
    private static final String LOGGER_NAMESPACE = "module.Communication.ParlayX>";
    private static Logger myLogger = LoggerFactory.createLogger(LOGGER_NAMESPACE);
    
    /**
     * A missing user or amount is rejected before any session exists, so those faults never
     * register a pending entry. Missing billing text or reference code is accepted and replaced
     * with an empty string, so the request object always receives non-null strings.
     */
    @Override
    public void chargeAmount(EndUserIdentifier endUserIdentifier, BigDecimal amount, String billingText, 
            String referenceCode) throws RemoteException,
            UnknownEndUserException, InvalidArgumentException,
            ChargeFailureException 
    {
    	if (null == endUserIdentifier) {
    	    throw new UnknownEndUserException("EndUserIdentifier is missing");
    	}
        if (null == amount) {
    	    throw new InvalidArgumentException("Amount is missing");
    	}
        if (null == billingText) {
            billingText = "";
        }
        if (null == referenceCode) {
            referenceCode = "";
        }
        
        // Only strictly negative amounts are refused. For example, signum is -1 for -0.01 but 0
        // for 0.00, so a zero charge is still sent on.
        if (amount.signum() < 0) {
            throw new InvalidArgumentException("Amount must not be negative");
        }
        
    	ParlayXSession session = new ParlayXSessionImpl();
        session.setOperation(12);
        // The session is registered as pending before the request is sent and deregistered right
        // after the wait, ahead of any outcome check, so the timeout and error-status paths below
        // also leave it deregistered.
        ParlayXSessionHandler.addSessionPendingRequest(session);
        
        ParlayXRequest chargeAmount = new AC_ChargeAmount(endUserIdentifier, amount, billingText, referenceCode);
        session.invokeRequest(chargeAmount);

        WebServiceUtils.waitForResult(session, myLogger, getClass().getName());
        
        ParlayXSessionHandler.removeSessionPendingRequest(session.getSessionID());

        // state 1 means the request completed
        if(session.getState() != WebServicesConstants.STATE_FINISHED) {
        	// Any state other than finished after the wait is reported as a timeout. The message
        	// divides WS_TIMEOUT by 1000 with integer division, so a value of 30500 would be shown
        	// as 30 seconds.
        	throw new ChargeFailureException("Session " +
        			session.getSessionID() + ". " +
        			"Failed to execute request within " + WebServicesConstants.WS_TIMEOUT/1000
        			+ " seconds. Timeout.");    		
        } else {
        	// A finished session still fails unless its response status equals RESPONSE_OK; the
        	// raw status goes into the exception text.
        	if(session.getResponse().status == WebServicesConstants.RESPONSE_OK) {
        		return;
        	} else {
        		throw new ChargeFailureException(session.getSessionID() + ". " +
        				"Failed to charge amount. " +
            			"Response is " + session.getResponse().status);
        	}
        }    	
    }

    /**
     * Uses the same argument rules, session handling and outcome mapping as chargeAmount, but
     * sends an AC_RefundAmount request and words its failure messages differently.
     */
    @Override
	public void refundAmount(EndUserIdentifier endUserIdentifier,
			BigDecimal amount, String billingText, String referenceCode)
			throws RemoteException, InvalidArgumentException,
			ChargeFailureException, UnknownEndUserException {

    	if (null == endUserIdentifier) {
    	    throw new UnknownEndUserException("EndUserIdentifier is missing");
    	}
        if (null == amount) {
    	    throw new InvalidArgumentException("Amount is missing");
    	}
        if (null == billingText) {
            billingText = "";
        }
        if (null == referenceCode) {
            referenceCode = "";
        }
        
        if (amount.signum() < 0) {
            throw new InvalidArgumentException("Amount must not be negative");
        }
        
    	ParlayXSession session = new ParlayXSessionImpl();
        ParlayXSessionHandler.addSessionPendingRequest(session);
        
        ParlayXRequest chargeAmount = new AC_RefundAmount(endUserIdentifier, amount, billingText, referenceCode);
        session.invokeRequest(chargeAmount);

        WebServiceUtils.waitForResult(session, myLogger, getClass().getName());
        
        ParlayXSessionHandler.removeSessionPendingRequest(session.getSessionID());

        if(session.getState() != WebServicesConstants.STATE_FINISHED) {
        	throw new ChargeFailureException("Session is - " +
        			session.getSessionID() + ". " +
        			"Failed to execute request within " + WebServicesConstants.WS_TIMEOUT/1000
        			+ " seconds. Timeout.");    		
        } else {
        	if(session.getResponse().status == WebServicesConstants.RESPONSE_OK) {
        		return;
        	} else {
        		throw new ChargeFailureException("Session - " + session.getSessionID() + ". " +
        				"Failed to refund amount... " +
        				"session status - " +session.getResponse().status);
        	}
        }
	}
}
