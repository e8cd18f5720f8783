/*
 * The String constructor puts its text both into the AxisFault message and into the public field,
 * and writeDetails serializes that field as the detail under the given element name.
 */
package org.telvivex.www.wsdl.parlayx.payment.v1_0.service;

/**
 * The fault UnknownReservationException of the Parlay X 1.0 payment services, its detail a text.
 */
public class UnknownReservationException extends org.apache.axis.AxisFault {
	private static final long serialVersionUID = 1L;
	public java.lang.String unknownReservationException;

    public java.lang.String getUnknownReservationException() {
        return unknownReservationException;
    }


    /**
     * Leaves the field null, and writeDetails hands that null on as the detail.
     */
    public UnknownReservationException() {
    }

    public UnknownReservationException(
           java.lang.String unknownReservationException) {
        super(unknownReservationException);
        this.unknownReservationException = unknownReservationException;
    }


    public void writeDetails(javax.xml.namespace.QName qname, org.apache.axis.encoding.SerializationContext context) throws java.io.IOException {
        context.serialize(qname, null, unknownReservationException);
    }
}
