/*
 * An Axis fault for rejected arguments, such as a missing or negative amount; its text is kept in
 * a public string field that writeDetails serializes into the SOAP fault detail.
 */
package org.telvivex.www.wsdl.parlayx.payment.v1_0.service;

public class InvalidArgumentException extends org.apache.axis.AxisFault {
	private static final long serialVersionUID = -2678165538097975010L;
	public java.lang.String invalidArgumentException;

    public java.lang.String getInvalidArgumentException() {
        return invalidArgumentException;
    }


    public InvalidArgumentException() {
    }

    /**
     * The text is stored only in the field; the implicit super call leaves the AxisFault's own
     * message unset.
     */
    public InvalidArgumentException(
           java.lang.String invalidArgumentException) {
        this.invalidArgumentException = invalidArgumentException;
    }


    /**
     * Writes the exception data to the faultDetails
     */
    public void writeDetails(javax.xml.namespace.QName qname, org.apache.axis.encoding.SerializationContext context) throws java.io.IOException {
        // Serializes just the string under the given QName, matching the xsd:string fault type.
        context.serialize(qname, null, invalidArgumentException);
    }
}
