/*
 * Implements the reservation lifecycle of the reserve-amount port: reserve, top up, charge
 * against, and release an amount, each by sending one request through a ParlayX session and
 * waiting for the answer. reserveAmount creates the session and, once a reservation ID is known,
 * registers it with ParlayXSessionHandler as an active reservation. The other three methods find
 * that same session again by the reservation identifier, so they only work after a successful
 * reserveAmount and before the reservation is removed. The session also carries the reserved
 * amount, which is appended to on successful reservations, reduced on successful charges, and used
 * to decide when a reservation is used up.
 */
package org.telvivex.www.wsdl.parlayx.payment.v1_0.service;

import cmg.stdapp.wsfe.WebServiceUtils;
import cmg.stdapp.wsfe.WebServicesConstants;
import cmg.stdapp.wsfe.parlayx.ParlayXSession;
import cmg.stdapp.wsfe.parlayx.ParlayXSessionHandler;
import cmg.stdapp.wsfe.parlayx.ParlayXSessionImpl;
import cmg.stdapp.wsfe.parlayx.requests.ParlayXRequest;
import cmg.stdapp.wsfe.parlayx.requests.RA_ChargeReservedAmount;
import cmg.stdapp.wsfe.parlayx.requests.RA_Release;
import cmg.stdapp.wsfe.parlayx.requests.RA_ReserveAdditionalAmount;
import cmg.stdapp.wsfe.parlayx.requests.RA_ReserveAmount;

import com.ericsson.cm.common.logging.LoggerFactory;

import java.math.BigDecimal;
import java.rmi.RemoteException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.telvivex.www.schema.parlayx.common.v1_0.EndUserIdentifier;

public class ReserveAmountChargingBindingImpl implements ReserveAmountChargingPort {

    /**
     * This is the same namespace as AmountChargingBindingImpl, so both classes write to one
     * logger.
     */
    private static final String LOGGER_NAMESPACE = "module.Communication.ParlayX>";
    private static Logger myLogger = LoggerFactory.createLogger(LOGGER_NAMESPACE);
    
    
    /**
     * A missing user or amount is reported as a ServiceException here, not as
     * UnknownEndUserException. A negative amount is an InvalidArgumentException, while zero still
     * passes.
     */
    @Override
    public String reserveAmount(EndUserIdentifier endUserIdentifier,
            BigDecimal amount, String billingText) throws RemoteException,
            InvalidArgumentException, UnknownEndUserException,
            ServiceException
    {
        if (null == endUserIdentifier) {
            throw new ServiceException("EndUserIdentifier is missing");
        }
        if (null == amount) {
            throw new ServiceException("Amount is missing");
        }
        if (null == billingText) {
            billingText = "";
        }
        
        if (amount.signum() < 0) {
            throw new InvalidArgumentException("Amount must not be negative");
        }
        
        // A new session is created for every reservation. It becomes the stored reservation
        // session only if the request succeeds and yields an ID.
        ParlayXSession session = new ParlayXSessionImpl();
        ParlayXSessionHandler.addSessionPendingRequest(session);
        
        ParlayXRequest reservationRequest = new RA_ReserveAmount(endUserIdentifier, amount, billingText);
        session.invokeRequest(reservationRequest);
        
        // The session is deregistered as pending right after the wait, before the outcome is
        // checked, so every result path below leaves no pending entry.
        WebServiceUtils.waitForResult(session, myLogger, getClass().getName());
        
        ParlayXSessionHandler.removeSessionPendingRequest(session.getSessionID());
        
        String resId;
        
        // state 1 means the request completed
        if(session.getState() != WebServicesConstants.STATE_FINISHED) {
            throw new ServiceException(session.getSessionID(), 
                    "Failed to execute request within " + WebServicesConstants.WS_TIMEOUT/1000
                    + " seconds. Timeout.");    
        } else {
            // The amount is recorded on the session before the ID is checked, so it is recorded
            // even on the no-ID failure path.
            if(session.getResponse().status == WebServicesConstants.RESPONSE_OK) {
                session.appendReservation(amount);
                if ((resId = session.getReservationID()) != null) {
                    // Registering the session is what makes the returned ID usable, because the
                    // other methods look sessions up through getActiveReservationSession and
                    // reject identifiers that are not found.
                    ParlayXSessionHandler.addParlayXReservationSession(session);
                    return resId;
                } else {
                    throw new ServiceException(session.getSessionID(), "No reservation ID found. Reservation failed.");
                }
            } else {
                throw new ServiceException(session.getSessionID(), "Failed to reserve amount.", session.getResponse().status);
            }
        }    
    }
    
    /**
     * Reuses the session stored for the identifier rather than creating one, so the request and
     * the added amount are recorded on the reservation's own session.
     */
    @Override
	public void reserveAdditionalAmount(String reservationIdentifier,
			BigDecimal amount, String billingText) throws RemoteException,
			InvalidArgumentException, UnknownReservationException,
			ServiceException {
        
        if (null == reservationIdentifier) {
            throw new ServiceException("ReservationIdentifier is missing");
        }
        if (null == amount) {
            throw new ServiceException("Amount is missing");
        }
        if (null == billingText) {
            billingText = "";
        }
        if (amount.signum() < 0) {
            throw new InvalidArgumentException("Amount must not be negative");
        }
        
        // A null result covers an identifier that was never registered as well as one whose
        // session was removed, for example by a full charge or a release.
        ParlayXSession session = ParlayXSessionHandler.getActiveReservationSession(reservationIdentifier);
        
        if( session == null) {
            throw new UnknownReservationException("Reservation with id " + reservationIdentifier + " does not exist or has timed out.");
        }
        
        ParlayXSessionHandler.addSessionPendingRequest(session);
        
        ParlayXRequest reservationRequest = new RA_ReserveAdditionalAmount(reservationIdentifier, amount, billingText);
        session.invokeRequest(reservationRequest);
        
        WebServiceUtils.waitForResult(session, myLogger, getClass().getName());
        
        ParlayXSessionHandler.removeSessionPendingRequest(session.getSessionID());
        
        if(session.getState() != WebServicesConstants.STATE_FINISHED) {
            throw new ServiceException(session.getSessionID(), 
                    "Failed to execute request within " + WebServicesConstants.WS_TIMEOUT/1000
                    + " seconds. Timeout.");    
        } else {
            if(session.getResponse().status == WebServicesConstants.RESPONSE_OK) {
                // A successful top-up is recorded on the session, which is then stored again as
                // the active reservation for this identifier.
                session.appendReservation(amount);
                ParlayXSessionHandler.addParlayXReservationSession(session);
            } else {
                throw new ServiceException(session.getSessionID(), "Failed to reserve additional amount...", session.getResponse().status);
            }
        }    
	}

	/**
	 * The checks run in this order: missing identifier or amount, unknown reservation, negative
	 * amount, then a charge larger than the reserved amount. All of them fail before the session
	 * is marked pending.
	 */
	@Override
    public void chargeReservation(String reservationIdentifier,
            BigDecimal amount, String billingText, String referenceCode)
            throws RemoteException, InvalidArgumentException,
            ChargeFailureException, UnknownReservationException
    {
        if (null == reservationIdentifier) {
            throw new ServiceException("ReservationIdentifier is missing");
        }
        if (null == amount) {
            throw new ServiceException("Amount is missing");
        }
        if (null == billingText) {
            billingText = "";
        }
        if (null == referenceCode) {
            referenceCode = "";
        }
        
        ParlayXSession session = ParlayXSessionHandler.getActiveReservationSession(reservationIdentifier);
        
        if( session == null) {
            throw new UnknownReservationException("Reservation with id " + reservationIdentifier + " does not exist or has timed out.");
        }
        
        if (amount.signum() < 0) {
            throw new InvalidArgumentException("Amount must not be negative");
        }
        
        // For example, with 10.00 reserved, a charge of 12.50 gives -2.50, so signum is -1 and the
        // call is refused before any request is sent. A charge of exactly 10.00 gives 0 and is
        // allowed.
        if (session.getReservedAmount().subtract(amount).signum() < 0) {
            throw new ChargeFailureException("Charge amount (" + amount.toString() + ") exceeds reservation (" 
                    + session.getReservedAmount() + ')');
        }
        
        ParlayXSessionHandler.addSessionPendingRequest(session);
        
        ParlayXRequest reservationRequest = new RA_ChargeReservedAmount(reservationIdentifier, amount, billingText, referenceCode);
        session.invokeRequest(reservationRequest);
        
        WebServiceUtils.waitForResult(session, myLogger, getClass().getName());
        
        ParlayXSessionHandler.removeSessionPendingRequest(session.getSessionID());
        
        // A timeout throws and ends the method here, so the status check below only runs for
        // sessions that finished.
        if(session.getState() != WebServicesConstants.STATE_FINISHED) {
            throw new ServiceException(session.getSessionID(), 
                    "Failed to execute request within " + WebServicesConstants.WS_TIMEOUT/1000
                    + " seconds. Timeout.");    
        }
        
        if(session.getResponse().status == WebServicesConstants.RESPONSE_OK) {
            // After a successful charge the reserved amount is reduced. When nothing is left, the
            // reservation is removed and later calls with this identifier get
            // UnknownReservationException; otherwise the session is stored again for further
            // charges or a release.
            session.subtractReservation(amount);
            if(session.getReservedAmount().signum() <= 0) {
                ParlayXSessionHandler.removeActiveReservation(session.getReservationID());
            } else {
                ParlayXSessionHandler.addParlayXReservationSession(session);
            }
        } else {
            throw new ServiceException(session.getSessionID(), "Failed to charge reservation.", session.getResponse().status);
        }
    }

	/**
	 * A reservation with nothing left reserved is cleaned up locally without sending a release
	 * request. Otherwise a release request is sent, and the local entries are cleared whatever its
	 * outcome.
	 */
	@Override
    public void releaseReservation(String reservationIdentifier) 
            throws RemoteException, UnknownReservationException, ServiceException
    {
        if (null == reservationIdentifier) {
            throw new ServiceException("ReservationIdentifier is missing");
        }
        
        ParlayXSession session = ParlayXSessionHandler.getActiveReservationSession(reservationIdentifier);
        
        if( session == null) {
            throw new UnknownReservationException("Reservation with id " + reservationIdentifier + " does not exist or has timed out.");
        }
        
        if (session.getReservedAmount().signum() <= 0) {
            // The isLoggable guard skips building the message string when FINER logging is off.
            if (myLogger.isLoggable(Level.FINER)) {
                myLogger.finer("Release reservation is invoked on a fully used reservation on " +
                        "session " + session.getSessionID().intValue());
            }
            cleanContainers(session);
        } else {
        
            ParlayXSessionHandler.addSessionPendingRequest(session);
            
            ParlayXRequest reservationRequest = new RA_Release(reservationIdentifier);
            session.invokeRequest(reservationRequest);
            
            WebServiceUtils.waitForResult(session, myLogger, getClass().getName());
            
            /** 
             *  always remove pending requests and reservations stored locally
             */
            cleanContainers(session);
            
            // Cleanup has already run at this point, so on a timeout or error status the
            // reservation has still been dropped from the local containers, unless that cleanup
            // logged a failure.
            if(session.getState() != WebServicesConstants.STATE_FINISHED) {
                throw new ServiceException(session.getSessionID(), "Failed to execute request within " + WebServicesConstants.WS_TIMEOUT/1000 + " seconds. Timeout.");    
            }
            
            if(session.getResponse().status == WebServicesConstants.RESPONSE_OK) {
                return;
            } else {
                throw new ServiceException(session.getSessionID(), "Failed to release reservation.",  session.getResponse().status);
            }
            
        } // end else - reservation still outstanding
    }
    
    /**
     * Removes the session from the pending requests and its reservation from the active ones. An
     * exception from either removal is logged as a warning rather than propagated; if the first
     * removal throws, the second is skipped.
     */
    private static void cleanContainers(ParlayXSession session) {
        try {
            ParlayXSessionHandler.removeSessionPendingRequest(session.getSessionID());
            ParlayXSessionHandler.removeActiveReservation(session.getReservationID());
        } catch (Exception failed) {
            myLogger.warning("Failed to clean session " + session.getSessionID().intValue() + " from containers. " + failed);
        }
        
    }


}
