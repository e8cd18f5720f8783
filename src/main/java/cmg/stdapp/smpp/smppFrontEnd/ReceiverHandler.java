/*
 * Hands each received message to SmppFrontend.createTrans, which starts a transaction for it.
 * Returns false when the receive reported an exception or the frontend threw CongestionException,
 * and true once createTrans returns.
 */
package cmg.stdapp.smpp.smppFrontEnd;

import cmg.runtime.congestion.controller.CongestionException;

import ie.ncl.msg.Message;
import ie.ncl.msg.Receiver;
import ie.ncl.msg.ReceiverListener;

import java.util.logging.Logger;

public class ReceiverHandler implements ReceiverListener
{
	private Logger myMessageProcessingLogger;
	private SmppFrontend smppFrontend;

	public ReceiverHandler(Logger myLogger, SmppFrontend smppFrontend)
	{
		myMessageProcessingLogger = myLogger;
		this.smppFrontend = smppFrontend;
	}

	public boolean received(Receiver receiver, Exception exception, Message message)
	{
		if (exception != null)
		{
			myMessageProcessingLogger.severe("Problem recieving message. " + exception.getMessage());
			return false;
		}
		else
		{
			try
			{
				smppFrontend.createTrans(message);
			}
			catch (CongestionException e)
			{
				// Congestion is not logged here; the message is refused only through the false
				// return.
				return false;
			}
		}

		return true;
	}
}
