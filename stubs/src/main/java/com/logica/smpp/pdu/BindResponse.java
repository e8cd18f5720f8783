/* Stand-in for the Logica SMPP library, written from its callers; it hands on to org.smpp (opensmpp). */
package com.logica.smpp.pdu;

/** The response to a bind. */
public class BindResponse extends Response {

	BindResponse(org.smpp.pdu.BindResponse response) {
		super(response);
	}

	public void setSystemId(String systemId) throws WrongLengthOfStringException {
		run(() -> ((org.smpp.pdu.BindResponse) pdu).setSystemId(systemId));
	}
}
