/* Stand-in for the ie.ncl SMS and messaging library, written from its callers; SMPP goes over org.smpp (opensmpp). */
package ie.ncl.sms.lm;

import ie.ncl.msg.ConnectionException;
import ie.ncl.msg.Message;
import ie.ncl.msg.Receiver;
import ie.ncl.msg.ReceiverListener;
import ie.ncl.msg.TextMessage;
import ie.ncl.sms.smpp.SmppConnection;
import java.util.HashMap;
import java.util.Map;

/**
 * Receives over an SMPP connection and joins the parts of concatenated text messages (UDH or SAR)
 * before its listener gets them: the first part, with the text of all parts in order.
 */
public class LongMessageReceiver implements Receiver, ReceiverListener {
	private final SmppConnection connection;
	private final Map<String, TextMessage[]> partial = new HashMap<String, TextMessage[]>();
	private ReceiverListener listener;

	public LongMessageReceiver(SmppConnection connection) {
		this.connection = connection;
	}

	@Override
	public void setReceiverListener(ReceiverListener listener) {
		this.listener = listener;
	}

	@Override
	public void connect() throws ConnectionException {
		connection.setReceiverListener(this);
		connection.connect();
	}

	@Override
	public synchronized boolean received(Receiver receiver, Exception exception, Message message) {
		Integer total = message == null ? null : (Integer) message.getAttribute("sms.ConcatTotal");
		if (exception != null || total == null || total < 2 || !(message instanceof TextMessage)) {
			return listener.received(this, exception, message);
		}
		int sequence = (Integer) message.getAttribute("sms.ConcatSequence");
		if (sequence < 1 || sequence > total) {
			return listener.received(this, new IllegalArgumentException("Part " + sequence + " of " + total), null);
		}
		String key = message.getSource() + "/" + message.getAttribute("sms.ConcatReference") + "/" + total;
		TextMessage[] parts = partial.computeIfAbsent(key, k -> new TextMessage[total]);
		parts[sequence - 1] = (TextMessage) message;
		StringBuilder text = new StringBuilder();
		for (TextMessage part : parts) {
			if (part == null) {
				return true;
			}
			text.append(part.getText());
		}
		partial.remove(key);
		parts[0].setText(text.toString());
		return listener.received(this, null, parts[0]);
	}
}
