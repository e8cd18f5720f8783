/* Stand-in for the Logica SMPP library, written from its callers; it hands on to org.smpp (opensmpp). */
package com.logica.smpp.pdu;

/** The response to submit_sm. */
public class SubmitSMResp extends Response {

	SubmitSMResp(org.smpp.pdu.SubmitSMResp response) {
		super(response);
	}

	public void setMessageId(String messageId) throws WrongLengthOfStringException {
		run(() -> ((org.smpp.pdu.SubmitSMResp) pdu).setMessageId(messageId));
	}
}
