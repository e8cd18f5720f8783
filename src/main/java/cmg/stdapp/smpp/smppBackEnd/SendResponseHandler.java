/*
 * Turns each asynchronous submit result into an Extmsg and queues it on the SmppBackend's response
 * queue. It queues SUBMIT_SM_RESP_FAILED when an exception is passed and SUBMIT_SM_RESP otherwise.
 * setSmpp must be called before the first callback, because both fields are null until then.
 */
package cmg.stdapp.smpp.smppBackEnd;

import ie.ncl.sms.smpp.Message;
import ie.ncl.sms.smpp.SendResponse;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The SendResponseHandler is called for any asynch tx done.
 * 
 * 
 */

public class SendResponseHandler implements SendResponse
{
	private SmppBackend smpp;
	private Logger myMessageProcessingLogger;

	public SendResponseHandler()
	{
	}

	public void sendResponse(Exception e, Message msg)
	{
		if (e != null)
		{
			Extmsg extMsg = new Extmsg(msg, Extmsg.ExtmsgType.SUBMIT_SM_RESP_FAILED);

			myMessageProcessingLogger.severe("Sending message failed " + e);

			// Queueing holds the backend's monitor, so it is serialized with other code that
			// synchronizes on the same SmppBackend.
			synchronized (smpp)
			{
				// Were there too many messages in the queue?
				if (e.toString().indexOf("Too many messages in queue") != -1)
				{
					// The queue-full case is matched by text in the exception's string form, not
					// by exception type.
					extMsg.getMessage().setStatus(20);
				}

				smpp.addToResponseQueue(extMsg);
			}
		}
		else
		{

			if (myMessageProcessingLogger.isLoggable(Level.FINER))
			{
				myMessageProcessingLogger.finer("The message was sent successfully");
			}

			Extmsg extMsg = new Extmsg(msg, Extmsg.ExtmsgType.SUBMIT_SM_RESP);

			synchronized (smpp)
			{

				smpp.addToResponseQueue(extMsg);
			}
		}
	}

	public void setSmpp(SmppBackend smppBE, Logger messageProcessingLogger)
	{
		smpp = smppBE;
		myMessageProcessingLogger = messageProcessingLogger;
	}
}
