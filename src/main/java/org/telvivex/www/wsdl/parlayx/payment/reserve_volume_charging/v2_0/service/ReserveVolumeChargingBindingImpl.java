package org.telvivex.www.wsdl.parlayx.payment.reserve_volume_charging.v2_0.service;

import cmg.stdapp.wsfe.WebServiceUtils;
import cmg.stdapp.wsfe.WebServicesConstants;
import cmg.stdapp.wsfe.parlayx.ParlayXConstants;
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

import java.util.logging.Level;
import java.util.logging.Logger;

import org.telvivex.www.schema.parlayx.common.v2_0.ServiceException;
import org.telvivex.www.wsdl.parlayx.payment.reserve_volume_charging.v2_0._interface.ReserveVolumeCharging;

/**
 * This class is the back-end implementation.
 */
public class ReserveVolumeChargingBindingImpl implements ReserveVolumeCharging {

    private static final String LOGGER_NAMESPACE = "module.Communication.ParlayX>";
    private static Logger myLogger = LoggerFactory.createLogger(LOGGER_NAMESPACE);

    /**
     * This method retrieves the charged amount, as a converted value of the potential
     * <code>volume</code> of data if it was to be available, as indicated by this Services
     * Capability feature capability.
     */
    @Override
    public java.math.BigDecimal getAmount(org.apache.axis.types.URI endUserIdentifier,
            long volume,
            org.telvivex.www.schema.parlayx.payment.v2_0.Property[] parameters)
            throws java.rmi.RemoteException,
                org.telvivex.www.schema.parlayx.common.v2_0.PolicyException,
                org.telvivex.www.schema.parlayx.common.v2_0.ServiceException {

        //check required parameters
        if (null == endUserIdentifier) {
            throw new ServiceException("SVC0002", "Invalid input value for message part %1",
                    new String[] {"endUserIdentifier"});
        }
        // Zero is rejected as well as negatives. endUserIdentifier is checked first, so when both
        // are invalid the fault names endUserIdentifier.
        if (volume <= 0) {
            throw new ServiceException("SVC0002", "Invalid input value for message part %1",
                    new String[] {"volume"});
        }
        //check valid parameter
        if (null != parameters) {
            // Every property name must match an entry of ParlayXConstants.RATING_PROPERTY exactly,
            // and the first unknown name fails the whole call. A null array skips the check, and
            // an empty one passes.
            for (int i = 0; i < parameters.length; i++) {
                String propertyName = parameters[i].getName();
                if (!validProperty(propertyName)) {
                    throw new ServiceException("SVC0002", "Invalid input value for message part %1",
                            new String[] {"parameters"});
                }
            }
        }
        //create parlayX session
        ParlayXSession session = new ParlayXSessionImpl((short) 2);
        // Each getAmount call gets a fresh session that is never stored as a reservation.
        session.setOperation(7);
        //add session to pending sessions
        ParlayXSessionHandler.addSessionPendingRequest(session);
        //send request
        ParlayXRequest getAmount = new RV_GetAmount(endUserIdentifier, volume, parameters);
        // The session is registered as pending before the request is sent. It is removed right
        // after the wait, before its state is checked.
        session.invokeRequest(getAmount);
        //wait for response
        WebServiceUtils.waitForResult(session, myLogger, this.getClass().getName());
        //remove session from pending
        ParlayXSessionHandler.removeSessionPendingRequest(session.getSessionID());
        //check result
        if (session.getState() == WebServicesConstants.STATE_FINISHED) {
            if (myLogger.isLoggable(Level.FINER)) {
                myLogger.finer("Session " + session.getSessionID().intValue() + " finished... ");
            }
            // Status 0 is the only success. Any other status is passed back unchanged as the %1
            // error code.
            Integer status = session.getResponse().status;
            if (status == WebServicesConstants.RESPONSE_OK) {
                try {
                    // The amount is read back as text and parsed with BigDecimal, so "12.50"
                    // returns 12.50 with scale 2. Any exception while reading or parsing it
                    // becomes SVC0001 with code 6.
                    String retVal = session.getResponse().response.getParameter(
                            "ParlayX_ConvertedAmount").toString();
                    return new java.math.BigDecimal(retVal);
                } catch (Exception e) {
                    if (myLogger.isLoggable(Level.FINER)) {
                        myLogger.finer("getAmount failed... did not find "
                                + "ParlayX_ConvertedAmount" + " in MapEvent.");
                    }
                    //success but the converted amount was missing or unreadable
                    status = 6;
                    throw new ServiceException(
                            "SVC0001",
                            "A service error occurred. Error code is %1",
                            new String[] { status.toString() });
                }
            } else {
                throw new ServiceException("SVC0001", "A service error occurred. Error code is %1",
                        new String[] { status.toString() });
            }
        } else {
            // A state other than 1 after the wait is always reported as code 5, and the backend
            // status is not read.
            Integer status = 5;
            throw new ServiceException("SVC0001", "A service error occurred. Error code is %1",
                    new String[] { status.toString() });
        }
    }

    /**
     * The service makes a volume based reservation of an amount of a charge corresponding to the
     * indicated <code>volume</code> of a future Chargeable Transaction (generally data volume)
     * planned between the indicated <code>provider</code> and <code>subscriber</code>. The service
     * returns an opaque <code>reservationIdentifier</code> that can later be used to either confirm
     * or release the identified <code>reservation</code>.
     */
    @Override
    public java.lang.String reserveVolume(org.apache.axis.types.URI endUserIdentifier,
            long volume, java.lang.String billingText) throws java.rmi.RemoteException,
            org.telvivex.www.schema.parlayx.common.v2_0.PolicyException,
            org.telvivex.www.schema.parlayx.common.v2_0.ServiceException {

        //check required parameters
        if (null == endUserIdentifier) {
            throw new ServiceException("SVC0002", "Invalid input value for message part %1",
                    new String[] {"endUserIdentifier"});
        }
        if (volume <= 0) {
            throw new ServiceException("SVC0002", "Invalid input value for message part %1",
                    new String[] {"volume"});
        }
        //if invalid billingText, just change it to ""
        if (null == billingText) {
            // A null billingText is sent as an empty string.
            billingText = "";
        }
        //create parlayX session
        ParlayXSession session = new ParlayXSessionImpl((short) 2);
        session.setOperation(8);
        //add session to pending sessions
        ParlayXSessionHandler.addSessionPendingRequest(session);
        //send request
        ParlayXRequest reserveVolumeRequest =
                new RV_ReserveVolume(endUserIdentifier, volume, billingText);
        session.invokeRequest(reserveVolumeRequest);
        //wait for response
        WebServiceUtils.waitForResult(session, myLogger, this.getClass().getName());
        //remove session from pending
        ParlayXSessionHandler.removeSessionPendingRequest(session.getSessionID());
        //check result
        if (session.getState() == WebServicesConstants.STATE_FINISHED) {
            Integer status = session.getResponse().status;
            if (status == WebServicesConstants.RESPONSE_OK) {
                // The volume is recorded and the session becomes an active reservation only after
                // status 0. On any failure nothing is stored, so no identifier exists for the
                // later calls to use.
                session.appendReservation(volume);
                //successful reservation add session to active reservation container
                ParlayXSessionHandler.addParlayXReservationSession(session);
                return session.getReservationID();
            } else {
                throw new ServiceException("SVC0001", "A service error occurred. Error code is %1",
                        new String[] { status.toString() });
            }
        } else {
            Integer status = 5;
            throw new ServiceException("SVC0001", "A service error occurred. Error code is %1",
                    new String[] { status.toString() });
        }
    }

    /**
     * The service adds a volume based reservation of an amount to an existing reservation of an
     * amount of a charge corresponding to the indicated <code>volume</code> of a future Chargeable
     * Transaction (generally data volume). The added reservation remains associated with the
     * identified <code>reservationIdentifier</code> previosuly created in the
     * <code>reserveVolume</code> operation.
     */
    @Override
    public void reserveAdditionalVolume(java.lang.String reservationIdentifier, long volume,
            java.lang.String billingText) throws java.rmi.RemoteException,
            org.telvivex.www.schema.parlayx.common.v2_0.PolicyException,
            org.telvivex.www.schema.parlayx.common.v2_0.ServiceException {

        //check required parameters
        if (null == reservationIdentifier) {
            throw new ServiceException("SVC0002", "Invalid input value for message part %1",
                    new String[] {"reservationIdentifier"});
        }
        if (volume <= 0) {
            throw new ServiceException("SVC0002", "Invalid input value for message part %1",
                    new String[] {"volume"});
        }
        //if invalid billingText, just change it to ""
        if (null == billingText) {
            billingText = "";
        }
        //retrieve session from active reservation
        ParlayXSession session =
                ParlayXSessionHandler.getActiveReservationSession(reservationIdentifier);
        // An unknown or fully charged identifier is reported as SVC0001 code 6, not as an
        // invalid-input fault, and nothing is sent.
        if (null == session) {
            //no active reservation with this identifier
            Integer status = 6;
            throw new ServiceException("SVC0001", "A service error occurred. Error code is %1",
                    new String[] { status.toString() });
        }
        // The stored reservation session is reused. Its operation code is overwritten and its
        // session ID goes back into the pending set for this request.
        session.setOperation(9);
        //add session to pending sessions
        ParlayXSessionHandler.addSessionPendingRequest(session);
        //send request
        ParlayXRequest reservationRequest =
                new RV_ReserveAdditionalVolume(reservationIdentifier, volume, billingText);
        session.invokeRequest(reservationRequest);
        //wait for response
        WebServiceUtils.waitForResult(session, myLogger, this.getClass().getName());
        //remove session from pending
        ParlayXSessionHandler.removeSessionPendingRequest(session.getSessionID());
        //check result
        if (session.getState() == WebServicesConstants.STATE_FINISHED) {
            if (myLogger.isLoggable(Level.FINER)) {
                myLogger.finer("Session " + session.getSessionID().intValue() + " finished... ");
            }
            Integer status = session.getResponse().status;
            if (status == WebServicesConstants.RESPONSE_OK) {
                // The added volume is recorded only after status 0, and the session is stored
                // again under the same identifier. On failure the earlier reserved volume stays as
                // it was.
                session.appendReservation(volume);
                ParlayXSessionHandler.addParlayXReservationSession(session);
                return;
            } else {
                throw new ServiceException("SVC0001", "A service error occurred. Error code is %1",
                        new String[] { status.toString() });
            }
        } else {
            Integer status = 5;
            throw new ServiceException("SVC0001", "A service error occurred. Error code is %1",
                    new String[] { status.toString() });
        }
    }

    /**
     * The service asks for the final reported amount to be charged to the identified subscriber
     * against the previously <code>reserveVolume</code> indicated
     * <code>reservationIdentifier</code> and releasing any remaining volume from the reservation.
     * When the first charge for amount is indicated to the service, this part of the charge is
     * final and cannot be reverted.
     */
    @Override
    public void chargeReservation(java.lang.String reservationIdentifier, long volume,
            java.lang.String billingText, java.lang.String referenceCode)
            throws java.rmi.RemoteException,
                org.telvivex.www.schema.parlayx.common.v2_0.PolicyException,
                org.telvivex.www.schema.parlayx.common.v2_0.ServiceException {

        //check required parameters
        if (null == reservationIdentifier) {
            throw new ServiceException("SVC0002", "Invalid input value for message part %1",
                    new String[] {"reservationIdentifier"});
        }
        if (volume <= 0) {
            throw new ServiceException("SVC0002", "Invalid input value for message part %1",
                    new String[] {"volume"});
        }
        //if invalid billingText or referenceCode, just change it to ""
        if (null == billingText) {
            billingText = "";
        }
        if (null == referenceCode) {
            referenceCode = "";
        }
        //retrieve session from active reservation
        ParlayXSession session =
                ParlayXSessionHandler.getActiveReservationSession(reservationIdentifier);
        if (session == null) {
            //no active reservation, no charge is going to be applied
            Integer status = 6;
            throw new ServiceException("SVC0001", "A service error occurred. Error code is %1",
                    new String[] { status.toString() });
        }
        //check if the volume to be charged is larger than the remaining reservation
        if ((session.getReservedVolume() - volume) < 0) {
            //can't charge more than the reservation
            Integer status = 4;
            // This check runs locally before any request is sent. With 100 reserved, a charge of
            // 120 gives -20 and fails with code 4. A charge of exactly 100 gives 0 and is sent. No
            // container changes on this path.
            throw new ServiceException("SVC0001", "A service error occurred. Error code is %1",
                    new String[] { status.toString() });
        }
        session.setOperation(10);
        //add session to pending sessions
        ParlayXSessionHandler.addSessionPendingRequest(session);
        //send request
        ParlayXRequest reserveVolumeRequest =
                new RV_ChargeReservation(reservationIdentifier, volume, billingText, referenceCode);
        session.invokeRequest(reserveVolumeRequest);
        //wait for response
        WebServiceUtils.waitForResult(session, myLogger, this.getClass().getName());
        //remove session from pending
        ParlayXSessionHandler.removeSessionPendingRequest(session.getSessionID());
        //check result
        if (session.getState() == WebServicesConstants.STATE_FINISHED) {
            Integer status = session.getResponse().status;
            if (status == WebServicesConstants.RESPONSE_OK) {
                // The charged volume is taken off only after status 0. If what remains is 0 or
                // less, the identifier leaves the active set and later calls with it get code 6.
                // Otherwise the session is stored again so the reservation can be charged further
                // or released.
                session.subtractReservation(volume);
                if (session.getReservedVolume() <= 0) {
                    ParlayXSessionHandler.removeActiveReservation(session.getReservationID());
                } else {
                    //successful reservation add session to active reservation container
                    ParlayXSessionHandler.addParlayXReservationSession(session);
                }
                return;
            } else {
                // A backend failure here is reported as SVC0270 with the backend status, unlike
                // the SVC0001 used elsewhere. The reserved volume is not reduced.
                throw new ServiceException("SVC0270",
                    "Charging operation failed, the charge was not applied (resultCode=%1).",
                    new String[] { String.valueOf(session.getResponse().status) });
            }
        } else {
            Integer status = 5;
            throw new ServiceException("SVC0001", "A service error occurred. Error code is %1",
                    new String[] { status.toString() });
        }
    }

    /**
     * The service is asked for confirmation on the release of any remaining volume with the
     * indicated <code>reservationIdentifier</code> from the reservation of future amount of charge
     * previously reported by an invocation of <code>reserveVolume</code> using
     * <code>aReservedEvent</code>. This operation has no impact on the subscriber and is a lost
     * opportunity for the contributor/provider.
     */
    @Override
    public void releaseReservation(java.lang.String reservationIdentifier)
            throws java.rmi.RemoteException,
                org.telvivex.www.schema.parlayx.common.v2_0.PolicyException,
                org.telvivex.www.schema.parlayx.common.v2_0.ServiceException {
        //check required parameters
        if (null == reservationIdentifier) {
            throw new ServiceException("SVC0002", "Invalid input value for message part %1",
                    new String[] {"reservationIdentifier"});
        }

        //retrieve session from active reservation
        ParlayXSession session =
                ParlayXSessionHandler.getActiveReservationSession(reservationIdentifier);
        if (session == null) {
            //no active reservation with this identifier
            Integer status = 6;
            throw new ServiceException("SVC0001", "A service error occurred. Error code is %1",
                    new String[] { status.toString() });
        }

        //Check if the complete reservation has been already used
        if (session.getReservedVolume() <= 0) {
            if (myLogger.isLoggable(Level.FINER)) {
                myLogger.finer("Release reservation is invoked on a fully reservation on session "
                        + session.getSessionID().intValue());
            }
            // Nothing is left to release, so no request is sent. The session is only removed from
            // the containers and the call returns normally.
            cleanContainers(session);
            return;
        }

        session.setOperation(11);
        //add session as pending
        ParlayXSessionHandler.addSessionPendingRequest(session);
        //send request
        ParlayXRequest releaseRequest = new RV_ReleaseReservation(reservationIdentifier);
        // The session is removed from both containers as soon as the wait ends, before the state
        // or status is checked. This happens even when the state is not 1 or the status is
        // non-zero. A second release or a charge with the same identifier then gets code 6.
        session.invokeRequest(releaseRequest);
        //wait for response
        WebServiceUtils.waitForResult(session, myLogger, this.getClass().getName());
        //remove sessions from containers
        cleanContainers(session);
        //check result
        if (session.getState() == WebServicesConstants.STATE_FINISHED) {
            Integer status = session.getResponse().status;
            if (status == WebServicesConstants.RESPONSE_OK) {
                return;
            } else {
                throw new ServiceException("SVC0001", "A service error occurred. Error code is %1",
                        new String[] { status.toString() });
            }
        } else {
            Integer status = 5;
            throw new ServiceException("SVC0001", "A service error occurred. Error code is %1",
                    new String[] { status.toString() });
        }
    }

    /**
     * Removes the session from the pending set and its reservation from the active set. Any
     * exception is logged and swallowed so the caller still reports the backend result. If the
     * first removal throws, the second is skipped.
     */
    private void cleanContainers(ParlayXSession session) {
        try {
            ParlayXSessionHandler.removeSessionPendingRequest(session.getSessionID());
            ParlayXSessionHandler.removeActiveReservation(session.getReservationID());
        } catch (Exception failed) {
            myLogger.warning("Failed to clean session " + session.getSessionID().intValue()
                    + " from containers. " + failed);
        }
    }

    //verify if the property is valid
    private static boolean validProperty(String propertyName) {
        // Case-sensitive exact match. The loop does not stop at the first hit, which leaves the
        // result unchanged.
        boolean result = false;
        for (int i = 0; i < ParlayXConstants.RATING_PROPERTY.length; i++) {
            if (propertyName.equals(ParlayXConstants.RATING_PROPERTY[i])) {
                result = true;
            }
        }
        return result;
    }

}
