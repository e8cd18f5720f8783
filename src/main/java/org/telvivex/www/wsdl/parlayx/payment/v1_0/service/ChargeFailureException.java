/*
 * An Axis fault raised when a charge or refund cannot be completed; its text lives in a public
 * string field that writeDetails serializes into the SOAP fault detail.
 */
package org.telvivex.www.wsdl.parlayx.payment.v1_0.service;

public class ChargeFailureException extends org.apache.axis.AxisFault {
	private static final long serialVersionUID = -1069268437691754048L;
	public java.lang.String chargeFailureException;

    public java.lang.String getChargeFailureException() {
        return chargeFailureException;
    }


    public ChargeFailureException() {
    }

    /**
     * The text is stored only in the field; it is not passed to the AxisFault constructor.
     */
    public ChargeFailureException(
           java.lang.String chargeFailureException) {
        this.chargeFailureException = chargeFailureException;
    }


    /**
     * Writes the exception data to the faultDetails
     */
    public void writeDetails(javax.xml.namespace.QName qname, org.apache.axis.encoding.SerializationContext context) throws java.io.IOException {
        // Writes the single string under the given QName, matching the xsd:string fault type the
        // skeleton declares.
        context.serialize(qname, null, chargeFailureException);
    }
}
