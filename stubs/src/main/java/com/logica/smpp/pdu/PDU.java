/* Stand-in for the Logica SMPP library, written from its callers; it hands on to org.smpp (opensmpp). */
package com.logica.smpp.pdu;

import com.logica.smpp.util.ByteBuffer;
import com.logica.smpp.util.NotEnoughDataInByteBufferException;
import com.logica.smpp.util.TerminatingZeroNotFoundException;

/** An SMPP 3.4 PDU: header (length, command id, status, sequence number), body and optional parameters. */
public class PDU extends ByteData {
	final org.smpp.pdu.PDU pdu;

	PDU(org.smpp.pdu.PDU pdu) {
		this.pdu = pdu;
	}

	/** The PDU of org.smpp that this one stands for. */
	public org.smpp.pdu.PDU pdu() {
		return pdu;
	}

	/** The PDU of this library for one of org.smpp, by its type; null for null. */
	public static PDU wrap(org.smpp.pdu.PDU pdu) {
		if (pdu instanceof org.smpp.pdu.SubmitSM) return new SubmitSM((org.smpp.pdu.SubmitSM) pdu);
		if (pdu instanceof org.smpp.pdu.DeliverSM) return new DeliverSM((org.smpp.pdu.DeliverSM) pdu);
		if (pdu instanceof org.smpp.pdu.BindRequest) return new BindRequest((org.smpp.pdu.BindRequest) pdu);
		if (pdu instanceof org.smpp.pdu.BindResponse) return new BindResponse((org.smpp.pdu.BindResponse) pdu);
		if (pdu instanceof org.smpp.pdu.SubmitSMResp) return new SubmitSMResp((org.smpp.pdu.SubmitSMResp) pdu);
		if (pdu instanceof org.smpp.pdu.Request) return new Request((org.smpp.pdu.Request) pdu);
		return pdu == null ? null : new Response((org.smpp.pdu.Response) pdu);
	}

	public boolean isRequest() {
		return pdu.isRequest();
	}

	public boolean isResponse() {
		return pdu.isResponse();
	}

	public boolean canResponse() {
		return pdu.canResponse();
	}

	public int getCommandLength() {
		return pdu.getCommandLength();
	}

	public int getCommandId() {
		return pdu.getCommandId();
	}

	public int getCommandStatus() {
		return pdu.getCommandStatus();
	}

	public void setCommandStatus(int status) {
		pdu.setCommandStatus(status);
	}

	public int getSequenceNumber() {
		return pdu.getSequenceNumber();
	}

	public void setSequenceNumber(int sequenceNumber) {
		pdu.setSequenceNumber(sequenceNumber);
	}

	/** The mandatory parameters, encoded. */
	public ByteBuffer getBody() throws ValueNotSetException {
		return new ByteBuffer(call(pdu::getBody));
	}

	/** Sets the mandatory parameters from their encoding. */
	public void setBody(ByteBuffer body)
			throws NotEnoughDataInByteBufferException, TerminatingZeroNotFoundException, PDUException {
		run(() -> pdu.setBody(body.buffer()));
	}
}
