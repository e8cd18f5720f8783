package cmg.stdapp.smpp.smppBackEnd;

import ie.ncl.sms.smpp.CancelResponse;
import ie.ncl.sms.smpp.Message;

import java.util.logging.Logger;

public class CancelHandler implements CancelResponse {
	private SmppBackend smpp;
	private Logger myMessageProcessingLogger;

	/**
	 * Must be called before any response arrives; otherwise synchronizing on a null smpp throws
	 * NullPointerException.
	 */
	void setSmpp(SmppBackend smpp, Logger messageProcessingLogger) {
		this.smpp = smpp;
		this.myMessageProcessingLogger = messageProcessingLogger;
	}

	public void cancelResponse(Exception e, Message msg) {
		//called by the SMPP.as part of the ie.ncl.sms.smpp package
		//when a response is made for a cancel request

		if(e == null){
			//send response sent to frontend via response queue.
			Extmsg extMsg = new Extmsg(msg, Extmsg.ExtmsgType.CANCEL_SM_RESP);
			// Queue additions lock on the backend, the same lock the other response handlers use.
			synchronized (smpp) {
				smpp.addToResponseQueue(extMsg);
			}
		}
		else{
			// Failures are still queued, tagged as failed, so the frontend hears about them as
			// well.
			myMessageProcessingLogger.severe("failed cancel response");
			//send response sent to frontend via response queue.
			Extmsg extMsg = new Extmsg(msg, Extmsg.ExtmsgType.CANCEL_SM_RESP_FAILED);
			synchronized (smpp) {
				smpp.addToResponseQueue(extMsg);
			}
		}
	}
}
