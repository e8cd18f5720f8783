/*
 * The String constructor stores its text both as the AxisFault message and in the public field,
 * and writeDetails serializes that same field under the element name it is given.
 */
package org.telvivex.www.wsdl.parlayx.payment.v1_0.service;

/**
 * The fault UnknownEndUserException of the Parlay X 1.0 payment services, its detail a text.
 */
public class UnknownEndUserException extends org.apache.axis.AxisFault {
	private static final long serialVersionUID = 1L;
	public java.lang.String unknownEndUserException;

    public java.lang.String getUnknownEndUserException() {
        return unknownEndUserException;
    }


    /**
     * Leaves the field null, and writeDetails passes that null on as the detail.
     */
    public UnknownEndUserException() {
    }

    public UnknownEndUserException(
           java.lang.String unknownEndUserException) {
        super(unknownEndUserException);
        this.unknownEndUserException = unknownEndUserException;
    }


    public void writeDetails(javax.xml.namespace.QName qname, org.apache.axis.encoding.SerializationContext context) throws java.io.IOException {
        context.serialize(qname, null, unknownEndUserException);
    }
}
