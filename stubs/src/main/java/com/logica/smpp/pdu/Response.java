/* Stand-in for the Logica SMPP library, written from its callers; it hands on to org.smpp (opensmpp). */
package com.logica.smpp.pdu;

/** A PDU that answers a request. */
public class Response extends PDU {

	Response(org.smpp.pdu.Response response) {
		super(response);
	}
}
