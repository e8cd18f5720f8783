/*
 * Declares the remote operations of Parlay X 1.0 reserved volume charging. getAmount prices a
 * volume for an end user and reserveVolume returns a String. The other three take a String
 * reservationIdentifier to extend, charge or release a reservation. Every operation declares
 * RemoteException, as a Remote interface requires, alongside its own faults.
 */
package org.telvivex.www.wsdl.parlayx.payment.v1_0.service;

import java.math.BigDecimal;
import java.rmi.Remote;
import java.rmi.RemoteException;

import org.telvivex.www.schema.parlayx.common.v1_0.EndUserIdentifier;

public interface ReserveVolumeChargingPort extends Remote {

    public BigDecimal getAmount(EndUserIdentifier endUserIdentifier, long volume)
        throws RemoteException, InvalidArgumentException, UnknownEndUserException, ServiceException;

    public String reserveVolume(EndUserIdentifier endUserIdentifier, long volume, String billingText)
        throws RemoteException, InvalidArgumentException, UnknownEndUserException, ServiceException;

    public void reserveAdditionalVolume(String reservationIdentifier, long volume, String billingText)
        throws RemoteException, InvalidArgumentException, UnknownReservationException, ServiceException;

    /**
     * Declares ChargeFailureException where the other reservation calls declare ServiceException.
     */
    public void chargeReservation(String reservationIdentifier, long volume, String billingText, String referenceCode)
        throws RemoteException, InvalidArgumentException, ChargeFailureException, UnknownReservationException;

    public void releaseReservation(String reservationIdentifier)
        throws RemoteException, UnknownReservationException, ServiceException;
}
