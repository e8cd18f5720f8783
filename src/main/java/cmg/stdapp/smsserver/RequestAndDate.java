package cmg.stdapp.smsserver;

import com.logica.smpp.pdu.Request;

/**
 * A request that started a transaction, the date it was submitted (for the delivery receipt) and
 * whether the workflow's answer is sent back as its submit_sm_resp.
 */
public class RequestAndDate {

	private final Request request;
	private final boolean sendSubmitSmResp;
	private final DeliveryReceiptDate submitDate = new DeliveryReceiptDate();

	public RequestAndDate(Request request, boolean sendSubmitSmResp) {
		this.request = request;
		this.sendSubmitSmResp = sendSubmitSmResp;
	}

	public Request getRequest() {
		return request;
	}

	public boolean isSendSubmitSmResp() {
		return sendSubmitSmResp;
	}

	public DeliveryReceiptDate getSubmitDate() {
		return submitDate;
	}
}
