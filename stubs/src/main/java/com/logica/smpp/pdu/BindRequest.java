/* Stand-in for the Logica SMPP library, written from its callers; it hands on to org.smpp (opensmpp). */
package com.logica.smpp.pdu;

/** bind_transmitter, bind_receiver or bind_transceiver. */
public class BindRequest extends Request {

	BindRequest(org.smpp.pdu.BindRequest request) {
		super(request);
	}

	private org.smpp.pdu.BindRequest bind() {
		return (org.smpp.pdu.BindRequest) pdu;
	}

	public String getSystemId() {
		return bind().getSystemId();
	}

	public String getPassword() {
		return bind().getPassword();
	}

	public AddressRange getAddressRange() {
		return new AddressRange(bind().getAddressRange());
	}
}
