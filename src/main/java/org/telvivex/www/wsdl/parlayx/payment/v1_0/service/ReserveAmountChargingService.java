/*
 * JAX-RPC service interface that gives the port's address and a ReserveAmountChargingPort either
 * at that address or at a given URL.
 */
package org.telvivex.www.wsdl.parlayx.payment.v1_0.service;

import java.net.URL;

import javax.xml.rpc.Service;

public interface ReserveAmountChargingService extends Service {
    String getReserveAmountChargingPortAddress();

    ReserveAmountChargingPort getReserveAmountChargingPort() throws javax.xml.rpc.ServiceException;

    ReserveAmountChargingPort getReserveAmountChargingPort(URL portAddress) throws javax.xml.rpc.ServiceException;
}
