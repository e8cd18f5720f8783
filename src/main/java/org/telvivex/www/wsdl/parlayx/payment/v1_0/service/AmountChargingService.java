/*
 * Declares the JAX-RPC client-side service for the amount-charging port. It reports the configured
 * endpoint address and returns a port either for that address or for a URL the caller supplies.
 */
package org.telvivex.www.wsdl.parlayx.payment.v1_0.service;

public interface AmountChargingService extends javax.xml.rpc.Service {
    public java.lang.String getAmountChargingPortAddress();

    public org.telvivex.www.wsdl.parlayx.payment.v1_0.service.AmountChargingPort getAmountChargingPort() throws javax.xml.rpc.ServiceException;

    public org.telvivex.www.wsdl.parlayx.payment.v1_0.service.AmountChargingPort getAmountChargingPort(java.net.URL portAddress) throws javax.xml.rpc.ServiceException;
}
