/*
 * Serves the reserve-volume payment operations by turning each call into a ParlayX request on a
 * session and blocking until the request completes. The operations share one path: check the
 * arguments, then create a session or look up an active reservation session by identifier. Next
 * they set an operation code, register the session as pending, invoke the request and wait.
 * Finally they unregister it and check first for a timeout, then for an OK response. The reserved
 * volume on the session is the shared state: the reserve methods add to it, chargeReservation
 * subtracts from it, and the reservation is dropped once it reaches zero or is released.
 */
package org.telvivex.www.wsdl.parlayx.payment.v1_0.service;

import cmg.stdapp.wsfe.WebServiceUtils;
import cmg.stdapp.wsfe.WebServicesConstants;
import cmg.stdapp.wsfe.parlayx.ParlayXSession;
import cmg.stdapp.wsfe.parlayx.ParlayXSessionHandler;
import cmg.stdapp.wsfe.parlayx.ParlayXSessionImpl;
import cmg.stdapp.wsfe.parlayx.requests.ParlayXRequest;
import cmg.stdapp.wsfe.parlayx.requests.RV_ChargeReservation;
import cmg.stdapp.wsfe.parlayx.requests.RV_GetAmount;
import cmg.stdapp.wsfe.parlayx.requests.RV_ReleaseReservation;
import cmg.stdapp.wsfe.parlayx.requests.RV_ReserveAdditionalVolume;
import cmg.stdapp.wsfe.parlayx.requests.RV_ReserveVolume;

import com.ericsson.cm.common.logging.LoggerFactory;

import java.math.BigDecimal;
import java.rmi.RemoteException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.telvivex.www.schema.parlayx.common.v1_0.EndUserIdentifier;

public class ReserveVolumeChargingBindingImpl implements ReserveVolumeChargingPort {
    private static final String LOGGER_NAMESPACE = "module.Communication.ParlayX>";
    private static Logger myLogger;

    static {
        // Logger shared by all instances. Each method guards its FINER messages with isLoggable,
        // so those strings are built only when that level is enabled.
        ReserveVolumeChargingBindingImpl.myLogger = LoggerFactory.createLogger("module.Communication.ParlayX>");
    }

    @Override
    public BigDecimal getAmount(final EndUserIdentifier endUserIdentifier, final long volume) throws RemoteException, InvalidArgumentException, UnknownEndUserException, ServiceException {
        if (null == endUserIdentifier) {
            throw new ServiceException("EndUserIdentifier is missing");
        }
        // Only zero is rejected; a negative volume passes on to the request.
        if (volume == 0L) {
            throw new ServiceException("Volume is 0 or missing");
        }
        final ParlayXSession session = new ParlayXSessionImpl();
        session.setOperation(7);
        // The session is registered as pending before the request is sent and removed right after
        // the wait, so the entry is gone whether the call finished or timed out.
        ParlayXSessionHandler.addSessionPendingRequest(session);
        final ParlayXRequest getAmount = new RV_GetAmount(endUserIdentifier, volume);
        session.invokeRequest(getAmount);
        WebServiceUtils.waitForResult(session, ReserveVolumeChargingBindingImpl.myLogger, this.getClass().getName());
        ParlayXSessionHandler.removeSessionPendingRequest(session.getSessionID());
        // Any state other than STATE_FINISHED after the wait is reported as a timeout at the end
        // of the method.
        if (session.getState() == WebServicesConstants.STATE_FINISHED) {
            if (ReserveVolumeChargingBindingImpl.myLogger.isLoggable(Level.FINER)) {
                ReserveVolumeChargingBindingImpl.myLogger.finer("Session " + session.getSessionID().intValue() + " finished... ");
            }
            if (session.getResponse().status == WebServicesConstants.RESPONSE_OK) {
                try {
                    // Any exception while reading or parsing the parameter, such as a null value
                    // or text that BigDecimal cannot parse, becomes a ServiceException. A value
                    // such as "12.50" yields a BigDecimal of 12.50.
                    final String amount = session.getResponse().response.getParameter("ParlayX_ConvertedAmount").toString();
                    return new BigDecimal(amount);
                } catch (Exception e) {
                    if (ReserveVolumeChargingBindingImpl.myLogger.isLoggable(Level.FINER)) {
                        ReserveVolumeChargingBindingImpl.myLogger.finer("getAmount failed... did not find ParlayX_ConvertedAmount in MapEvent.");
                    }
                    throw new ServiceException(session.getSessionID(), "Response did not contain parameter ParlayX_ConvertedAmount", 7);
                }
            }
            throw new ServiceException(session.getSessionID(), "Failed to execute getAmount...", session.getResponse().status);
        }
        // WS_TIMEOUT / 1000 uses integer division, so a WS_TIMEOUT of 30000 reads as 30 seconds
        // and 1500 reads as 1.
        throw new ServiceException(session.getSessionID(), "Failed to execute request within " + WebServicesConstants.WS_TIMEOUT / 1000 + " seconds. Timeout.");
    }

    @Override
    public String reserveVolume(final EndUserIdentifier endUserIdentifier, final long volume, String billingText) throws RemoteException, InvalidArgumentException, UnknownEndUserException, ServiceException {
        if (null == endUserIdentifier) {
            throw new ServiceException("EndUserIdentifier missing");
        }
        if (volume == 0L) {
            throw new ServiceException("Volume is 0 or missing");
        }
        // A null billing text is sent as an empty string; the other reservation methods apply the
        // same defaulting, and chargeReservation does the same for referenceCode.
        if (null == billingText) {
            billingText = "";
        }
        final ParlayXSession session = new ParlayXSessionImpl();
        session.setOperation(8);
        ParlayXSessionHandler.addSessionPendingRequest(session);
        final ParlayXRequest reserveVolumeRequest = new RV_ReserveVolume(endUserIdentifier, volume, billingText);
        session.invokeRequest(reserveVolumeRequest);
        WebServiceUtils.waitForResult(session, ReserveVolumeChargingBindingImpl.myLogger, this.getClass().getName());
        ParlayXSessionHandler.removeSessionPendingRequest(session.getSessionID());
        if (session.getState() != WebServicesConstants.STATE_FINISHED) {
            throw new ServiceException(session.getSessionID(), "Failed to execute request within " + WebServicesConstants.WS_TIMEOUT / 1000 + " seconds. Timeout.");
        }
        if (session.getResponse().status == WebServicesConstants.RESPONSE_OK) {
            // The session becomes an active reservation only after an OK response, so a failed or
            // timed-out reservation leaves nothing for later lookups.
            session.appendReservation(volume);
            ParlayXSessionHandler.addParlayXReservationSession(session);
            return session.getReservationID();
        }
        throw new ServiceException(session.getSessionID(), "Failed to execute reservevolume...", session.getResponse().status);
    }

    @Override
    public void reserveAdditionalVolume(final String reservationIdentifier, final long volume, String billingText) throws RemoteException, InvalidArgumentException, UnknownReservationException, ServiceException {
        if (null == reservationIdentifier) {
            throw new ServiceException("ReservationIdentifier missing");
        }
        if (volume == 0L) {
            throw new ServiceException("Volume is 0 or missing");
        }
        if (null == billingText) {
            billingText = "";
        }
        final ParlayXSession session = ParlayXSessionHandler.getActiveReservationSession(reservationIdentifier);
        if (null == session) {
            throw new UnknownReservationException("Reservation with id " + reservationIdentifier + " does not exist or has timed out.");
        }
        session.setOperation(9);
        ParlayXSessionHandler.addSessionPendingRequest(session);
        final ParlayXRequest reservationRequest = new RV_ReserveAdditionalVolume(reservationIdentifier, volume, billingText);
        session.invokeRequest(reservationRequest);
        WebServiceUtils.waitForResult(session, ReserveVolumeChargingBindingImpl.myLogger, this.getClass().getName());
        ParlayXSessionHandler.removeSessionPendingRequest(session.getSessionID());
        if (session.getState() == WebServicesConstants.STATE_FINISHED) {
            if (ReserveVolumeChargingBindingImpl.myLogger.isLoggable(Level.FINER)) {
                ReserveVolumeChargingBindingImpl.myLogger.finer("Session " + session.getSessionID().intValue() + " finished... ");
            }
            if (session.getResponse().status == WebServicesConstants.RESPONSE_OK) {
                // The volume is appended to the session and the session is stored again only after
                // an OK response; otherwise the reservation is left as it was.
                session.appendReservation(volume);
                ParlayXSessionHandler.addParlayXReservationSession(session);
            } else {
                throw new ServiceException(session.getSessionID(), "Failed to reserve additional volume...", session.getResponse().status);
            }
        } else {
            throw new ServiceException("Failed to execute request within " + WebServicesConstants.WS_TIMEOUT / 1000 + " seconds. Timeout.");
        }
    }

    @Override
    public void chargeReservation(final String reservationIdentifier, final long volume, String billingText, String referenceCode) throws RemoteException, InvalidArgumentException, ChargeFailureException, UnknownReservationException {
        if (null == reservationIdentifier) {
            throw new ServiceException("ReservationIdentifier missing");
        }
        if (volume == 0L) {
            throw new ServiceException("Volume is 0 or missing");
        }
        if (null == billingText) {
            billingText = "";
        }
        if (null == referenceCode) {
            referenceCode = "";
        }
        final ParlayXSession session = ParlayXSessionHandler.getActiveReservationSession(reservationIdentifier);
        if (session == null) {
            throw new UnknownReservationException("Reservation with id " + reservationIdentifier + " does not exist or has timed out.");
        }
        // The charge may equal the reserved volume but not exceed it. With 100 reserved, a charge
        // of 100 passes, while a charge of 120 gives 100 - 120 = -20 and raises
        // ChargeFailureException.
        if (session.getReservedVolume() - volume < 0L) {
            throw new ChargeFailureException("Charge volume (" + volume + ") exceeds reservation (" + session.getReservedVolume() + ")");
        }
        session.setOperation(10);
        ParlayXSessionHandler.addSessionPendingRequest(session);
        final ParlayXRequest reserveVolumeRequest = new RV_ChargeReservation(reservationIdentifier, volume, billingText, referenceCode);
        session.invokeRequest(reserveVolumeRequest);
        WebServiceUtils.waitForResult(session, ReserveVolumeChargingBindingImpl.myLogger, this.getClass().getName());
        ParlayXSessionHandler.removeSessionPendingRequest(session.getSessionID());
        if (session.getState() != WebServicesConstants.STATE_FINISHED) {
            throw new ServiceException(session.getSessionID(), "Failed to execute request within " + WebServicesConstants.WS_TIMEOUT / 1000 + " seconds. Timeout.");
        }
        if (session.getResponse().status == WebServicesConstants.RESPONSE_OK) {
            // After an OK charge, the remaining reserved volume decides what happens to the
            // session. A remainder of zero or less removes the active reservation; otherwise the
            // session is stored again for further charges.
            session.subtractReservation(volume);
            if (session.getReservedVolume() <= 0L) {
                ParlayXSessionHandler.removeActiveReservation(session.getReservationID());
            } else {
                ParlayXSessionHandler.addParlayXReservationSession(session);
            }
        } else {
            throw new ServiceException(session.getSessionID(), "Failed to charge reservation...", session.getResponse().status);
        }
    }

    @Override
    public void releaseReservation(final String reservationIdentifier) throws RemoteException, UnknownReservationException, ServiceException {
        if (null == reservationIdentifier) {
            throw new ServiceException("ReservationIdentifier missing, cannot release reservation");
        }
        final ParlayXSession session = ParlayXSessionHandler.getActiveReservationSession(reservationIdentifier);
        if (session == null) {
            throw new UnknownReservationException("Reservation with id " + reservationIdentifier + " does not exist or has timed out.");
        }
        // A reservation already at zero or below needs no request. It is only removed from the
        // containers, and the call returns normally.
        if (session.getReservedVolume() <= 0L) {
            if (ReserveVolumeChargingBindingImpl.myLogger.isLoggable(Level.FINER)) {
                ReserveVolumeChargingBindingImpl.myLogger.finer("Release reservation is invoked on a fully reservation on session " + session.getSessionID().intValue());
            }
            this.cleanContainers(session);
            return;
        }
        session.setOperation(11);
        ParlayXSessionHandler.addSessionPendingRequest(session);
        final ParlayXRequest releaseRequest = new RV_ReleaseReservation(reservationIdentifier);
        session.invokeRequest(releaseRequest);
        WebServiceUtils.waitForResult(session, ReserveVolumeChargingBindingImpl.myLogger, this.getClass().getName());
        // Cleanup runs before the state check, so a timed-out or failed release still drops the
        // reservation locally before the exception is thrown.
        this.cleanContainers(session);
        if (session.getState() != WebServicesConstants.STATE_FINISHED) {
            throw new ServiceException(session.getSessionID(), "Failed to execute request within " + WebServicesConstants.WS_TIMEOUT / 1000 + " seconds. Timeout.");
        }
        if (session.getResponse().status == WebServicesConstants.RESPONSE_OK) {
            return;
        }
        throw new ServiceException(session.getSessionID(), "Failed to release reservation.", session.getResponse().status);
    }

    /**
     * Removes the session from the pending requests and its reservation from the active
     * reservations. An exception from either step is logged as a warning and swallowed, so cleanup
     * never makes a release fail; if the first removal throws, the second is skipped.
     */
    private void cleanContainers(final ParlayXSession session) {
        try {
            ParlayXSessionHandler.removeSessionPendingRequest(session.getSessionID());
            ParlayXSessionHandler.removeActiveReservation(session.getReservationID());
        } catch (Exception failed) {
            ReserveVolumeChargingBindingImpl.myLogger.warning("Failed to clean session " + session.getSessionID().intValue() + " from containers. " + failed);
        }
    }
}
