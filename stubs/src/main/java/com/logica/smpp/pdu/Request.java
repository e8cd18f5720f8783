/* Stand-in for the Logica SMPP library, written from its callers; it hands on to org.smpp (opensmpp). */
package com.logica.smpp.pdu;

/** A PDU that asks; most have a response. */
public class Request extends PDU {

	Request(org.smpp.pdu.Request request) {
		super(request);
	}

	/** A new response to this request, with its sequence number. */
	public Response getResponse() {
		return (Response) wrap(((org.smpp.pdu.Request) pdu).getResponse());
	}
}
