package cmg.protocols.smpp.longsms;

import cmg.protocols.smpp.SMSCSession;

import com.logica.smpp.pdu.Request;

/**
 * A submit_sm waiting in a session's cache with the session that it came in on, and the decoded
 * text once it is known. A submit_sm_resp is sent for it from the workflow unless the long
 * message reassembly has answered it already.
 */
public class CacheObject {

	private final Request request;
	private final SMSCSession session;
	private final boolean passAsFragments;
	private final boolean shortMessage;
	private String message;
	private boolean sendSubmitSmResponse = true;

	/**
	 * @param shortMessage true when the text is in short_message, false when in message_payload
	 */
	public CacheObject(Request request, SMSCSession session, boolean passAsFragments, boolean shortMessage) {
		this.request = request;
		this.session = session;
		this.passAsFragments = passAsFragments;
		this.shortMessage = shortMessage;
	}

	public Request getRequest() {
		return request;
	}

	public SMSCSession getSession() {
		return session;
	}

	public boolean isPassAsFragments() {
		return passAsFragments;
	}

	public boolean isShortMessage() {
		return shortMessage;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public boolean isSendSubmitSmResponse() {
		return sendSubmitSmResponse;
	}

	public void setSendSubmitSmResponse(boolean sendSubmitSmResponse) {
		this.sendSubmitSmResponse = sendSubmitSmResponse;
	}
}
