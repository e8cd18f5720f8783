/*
 * Client-side JAX-RPC service that yields the volume charging port, either at its configured
 * address or at a URL the caller supplies; both port getters may throw ServiceException.
 */
package org.telvivex.www.wsdl.parlayx.payment.v1_0.service;

/**
 * Volume charging Web Service
 */
public interface VolumeChargingService extends javax.xml.rpc.Service {
    public java.lang.String getVolumeChargingPortAddress();

    public org.telvivex.www.wsdl.parlayx.payment.v1_0.service.VolumeChargingPort getVolumeChargingPort() throws javax.xml.rpc.ServiceException;

    public org.telvivex.www.wsdl.parlayx.payment.v1_0.service.VolumeChargingPort getVolumeChargingPort(java.net.URL portAddress) throws javax.xml.rpc.ServiceException;
}
