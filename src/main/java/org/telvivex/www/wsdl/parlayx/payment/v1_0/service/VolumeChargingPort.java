/*
 * Declares the volume charging port: charge a volume to an end user, get the amount for a volume,
 * and refund a volume. It extends Remote, so every method declares RemoteException alongside its
 * service faults.
 */
package org.telvivex.www.wsdl.parlayx.payment.v1_0.service;

import java.rmi.Remote;

/**
 * Volume charging Web Service
 *  @see org.telvivex.www.schema.parlayx.common.v1_0.EndUserIdentifier
 *  @see org.telvivex.www.wsdl.parlayx.payment.v1_0.service.ChargeFailureException
 *  @see org.telvivex.www.wsdl.parlayx.payment.v1_0.service.InvalidArgumentException
 *  @see org.telvivex.www.wsdl.parlayx.payment.v1_0.service.ServiceException
 *  @see org.telvivex.www.wsdl.parlayx.payment.v1_0.service.UnknownEndUserException
 */
public interface VolumeChargingPort extends Remote {

    /**
     * Charges the given volume to the end user, with billingText and referenceCode passed along.
     * It returns nothing, so a failure shows only as one of the declared exceptions.
     */
    public void chargeVolume(org.telvivex.www.schema.parlayx.common.v1_0.EndUserIdentifier endUserIdentifier, long volume, java.lang.String billingText, java.lang.String referenceCode) throws java.rmi.RemoteException, org.telvivex.www.wsdl.parlayx.payment.v1_0.service.InvalidArgumentException, org.telvivex.www.wsdl.parlayx.payment.v1_0.service.ChargeFailureException, org.telvivex.www.wsdl.parlayx.payment.v1_0.service.UnknownEndUserException;
    /**
     * Returns the amount for that end user and volume as a BigDecimal. Its fault set has
     * ServiceException in place of ChargeFailureException.
     */
    public java.math.BigDecimal getAmount(org.telvivex.www.schema.parlayx.common.v1_0.EndUserIdentifier endUserIdentifier, long volume) throws java.rmi.RemoteException, org.telvivex.www.wsdl.parlayx.payment.v1_0.service.InvalidArgumentException, org.telvivex.www.wsdl.parlayx.payment.v1_0.service.UnknownEndUserException, org.telvivex.www.wsdl.parlayx.payment.v1_0.service.ServiceException;
    /**
     * Refunds the volume to the end user, taking the same arguments and faults as chargeVolume.
     */
    public void refundVolume(org.telvivex.www.schema.parlayx.common.v1_0.EndUserIdentifier endUserIdentifier, long volume, java.lang.String billingText, java.lang.String referenceCode) throws java.rmi.RemoteException, org.telvivex.www.wsdl.parlayx.payment.v1_0.service.InvalidArgumentException, org.telvivex.www.wsdl.parlayx.payment.v1_0.service.ChargeFailureException, org.telvivex.www.wsdl.parlayx.payment.v1_0.service.UnknownEndUserException;
}
