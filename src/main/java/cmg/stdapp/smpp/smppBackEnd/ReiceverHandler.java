package cmg.stdapp.smpp.smppBackEnd;

import ie.ncl.msg.MessageException;
import ie.ncl.net.pdu.DecoderException;
import ie.ncl.sms.smpp.ExtendedReceiver;
import ie.ncl.sms.smpp.Message;
import ie.ncl.sms.smpp.MessageSettings;
import ie.ncl.sms.smpp.SmppConnection;

/**
 * Receiving handler that converts received messages by means of the
 * SmppConnection class and passes them to the response queue.
 */
public class ReiceverHandler implements ExtendedReceiver {

	/**
	 * Used until setSmppConnection replaces it.
	 */
	private SmppConnection smppConnection = new SmppConnection();
	private SmppBackend smpp;

	void setSmppConnection(SmppConnection smConnection) {
		this.smppConnection = smConnection;
	}

	void setSmpp(SmppBackend smpp) {
		this.smpp = smpp;
	}

	/**
	 * Returns false to reject the message and true only after it has been queued.
	 */
	public boolean receive(Exception exception, Message message, MessageSettings messageSettings) {
		if (null != exception) {
			// there is an exception, the message is not accepted
			return false;
		}

		try {

			// reasemble long messages

			ie.ncl.msg.Message convertedMessage = smppConnection
					.convert(message, messageSettings);
			
			// The text is overwritten with the converted body, so the frontend receives the
			// reassembled text.
			message.setText(convertedMessage.getBody().toString());

			//send received Deliver_SM to frontend via response queue.
			Extmsg extMsg = new Extmsg(message, Extmsg.ExtmsgType.DELIVER_SM_RESP);
			// Same backend lock as the other handlers.
			synchronized (smpp) {
				smpp.addToResponseQueue(extMsg);
			}
		} catch (MessageException e) {
			// Conversion failures reject the message without logging.
			return false;
		} catch (DecoderException e) {
			return false;
		}

		return true;
	}
}
