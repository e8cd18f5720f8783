package org.telvivex.www.wsdl.parlayx.payment.v1_0.service;

/**
 * Remote interface for charging and refunding an end user an amount. Both operations take the same
 * four arguments and declare the same faults; as a java.rmi.Remote interface, every method must
 * declare RemoteException.
 */
public interface AmountChargingPort extends java.rmi.Remote {

	/**
	 * Charges the end user the given amount.
	 * 
	 * @param endUserIdentifier
	 * @param amount
	 * @param billingText
	 * @param referenceCode
	 * @throws RemoteException
	 * @throws InvalidArgumentException
	 * @throws ChargeFailureException
	 * @throws UnknownEndUserException
	 */
    public void chargeAmount(org.telvivex.www.schema.parlayx.common.v1_0.EndUserIdentifier endUserIdentifier, java.math.BigDecimal amount, java.lang.String billingText, java.lang.String referenceCode) throws java.rmi.RemoteException, org.telvivex.www.wsdl.parlayx.payment.v1_0.service.InvalidArgumentException, org.telvivex.www.wsdl.parlayx.payment.v1_0.service.ChargeFailureException, org.telvivex.www.wsdl.parlayx.payment.v1_0.service.UnknownEndUserException;
    
    
    
    /** Issue a payment refund to the end user.
     * This method has the same parameters as the charge amount
     * 
     * @param endUserIdentifier
     * @param amount
     * @param billingText
     * @param referenceCode
     * @throws RemoteException
     * @throws InvalidArgumentException
     * @throws ChargeFailureException
     * @throws UnknownEndUserException
     */
    public void refundAmount(org.telvivex.www.schema.parlayx.common.v1_0.EndUserIdentifier endUserIdentifier, java.math.BigDecimal amount, java.lang.String billingText, java.lang.String referenceCode) throws java.rmi.RemoteException, org.telvivex.www.wsdl.parlayx.payment.v1_0.service.InvalidArgumentException, org.telvivex.www.wsdl.parlayx.payment.v1_0.service.ChargeFailureException, org.telvivex.www.wsdl.parlayx.payment.v1_0.service.UnknownEndUserException;
}
