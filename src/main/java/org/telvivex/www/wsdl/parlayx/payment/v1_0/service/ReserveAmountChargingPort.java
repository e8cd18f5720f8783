/*
 * Declares the reserve-amount payment operations as an RMI-style remote interface. reserveAmount
 * opens a reservation and returns its identifier as a String, which the other three methods take
 * to add to, charge or release that reservation. Each method lists the checked faults it may raise
 * besides RemoteException.
 */
package org.telvivex.www.wsdl.parlayx.payment.v1_0.service;

import java.math.BigDecimal;
import java.rmi.Remote;
import java.rmi.RemoteException;

import org.telvivex.www.schema.parlayx.common.v1_0.EndUserIdentifier;

public abstract interface ReserveAmountChargingPort extends Remote
{
  public abstract String reserveAmount(EndUserIdentifier endUserIdentifier, BigDecimal amount, String billingText)
    throws RemoteException, InvalidArgumentException, UnknownEndUserException, ServiceException;

  public abstract void reserveAdditionalAmount(String reservationIdentifier, BigDecimal amount, String billingText)
    throws RemoteException, InvalidArgumentException, UnknownReservationException, ServiceException;

  public abstract void chargeReservation(String reservationIdentifier, BigDecimal amount, String billingText, String referenceCode)
    throws RemoteException, InvalidArgumentException, ChargeFailureException, UnknownReservationException;

  public abstract void releaseReservation(String reservationIdentifier)
    throws RemoteException, UnknownReservationException, ServiceException;
}
