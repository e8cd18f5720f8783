package cmg.stdapp.smpp.smppBackEnd;

import ie.ncl.sms.smpp.Message;
import ie.ncl.sms.smpp.ReplaceResponse;

import java.util.logging.Logger;

/**
 * ReplaceHandler is used to inform you that replace message has been
 * completed!
 */
public class ReplaceHandler implements ReplaceResponse

{
	
	private SmppBackend smpp;
	private Logger myMessageProcessingLogger;
	
	void setSmpp(SmppBackend smpp, Logger messageProcessingLogger) {
		this.smpp = smpp;
		this.myMessageProcessingLogger = messageProcessingLogger;
	}
	

	/**
	 * Both outcomes are queued for the frontend, but only failures are logged.
	 */
	public void replaceResponse(Exception e, Message msg) {
		
        if (e != null) {
        	myMessageProcessingLogger.severe("Replacing message failed "
					+ e.getMessage() + e);
			//send response sent to frontend via response queue.
			Extmsg extMsg = new Extmsg(msg, Extmsg.ExtmsgType.REPLACE_SM_RESP_FAILED);
			// Locks on the backend like the other handlers, so every queue addition shares one
			// lock.
			synchronized (smpp) {
				smpp.addToResponseQueue(extMsg);
			}
        } else { 
        	//send response sent to frontend via response queue.
        	Extmsg extMsg = new Extmsg(msg, Extmsg.ExtmsgType.REPLACE_SM_RESP);
			synchronized (smpp) {
				smpp.addToResponseQueue(extMsg);
			}
        }
    }
}
