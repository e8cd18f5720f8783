package org.telvivex.www.wsdl.parlayx.payment.v1_0.service;

/**
 * The fault ServiceException of the Parlay X 1.0 payment services, its detail a text; a fault of
 * a session names the session and, when the workflow answered, the status it gave.
 */
public class ServiceException extends org.apache.axis.AxisFault {
	private static final long serialVersionUID = 1L;
	public java.lang.String serviceException;

    public java.lang.String getServiceException() {
        return serviceException;
    }


    public ServiceException() {
    }

    public ServiceException(
           java.lang.String serviceException) {
        super(serviceException);
        this.serviceException = serviceException;
    }

    public ServiceException(java.lang.Integer sessionID, java.lang.String message) {
        this("Session " + sessionID + ". " + message);
    }

    public ServiceException(java.lang.Integer sessionID, java.lang.String message, int status) {
        this("Session " + sessionID + ". " + message + " Response is " + status);
    }


    public void writeDetails(javax.xml.namespace.QName qname, org.apache.axis.encoding.SerializationContext context) throws java.io.IOException {
        context.serialize(qname, null, serviceException);
    }
}
