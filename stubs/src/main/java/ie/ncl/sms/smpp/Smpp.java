/* Stand-in for the ie.ncl SMS and messaging library, written from its callers; SMPP goes over org.smpp (opensmpp). */
package ie.ncl.sms.smpp;

import ie.ncl.net.socks.SocksException;
import ie.ncl.sms.smpp.tlv.AdditionalBytes;
import ie.ncl.sms.smpp.tlv.TLVParameter;
import java.io.IOException;
import java.net.SocketException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.smpp.Receiver;
import org.smpp.SmppException;
import org.smpp.TCPIPConnection;
import org.smpp.Transmitter;
import org.smpp.pdu.BindReceiver;
import org.smpp.pdu.BindTransciever;
import org.smpp.pdu.BindTransmitter;
import org.smpp.pdu.CancelSM;
import org.smpp.pdu.DeliverSM;
import org.smpp.pdu.EnquireLink;
import org.smpp.pdu.PDU;
import org.smpp.pdu.ReplaceSM;
import org.smpp.pdu.Request;
import org.smpp.pdu.Response;
import org.smpp.pdu.SubmitSM;
import org.smpp.pdu.SubmitSMResp;
import org.smpp.pdu.Unbind;
import org.smpp.util.ByteBuffer;

/**
 * The ESME side of an SMPP 3.4 link to an SMSC over TCP. Requests are sent at once and their
 * responses go to the handler given with them; an unanswered request is sent again, then failed.
 * The link is checked with enquire_link, and made again when it is lost, if asked to.
 */
public class Smpp {
	/** Milliseconds between attempts to make a lost link again. */
	public int RECONNECT_TIMER = 30000;
	/** How many times a lost link is tried again. */
	public int RECONNECT_RETRY_ATTEMPTS = 3;

	private static final int ESME_RX_T_APPN = 0x64;

	private final String host;
	private final int port;
	private final Timer timer;
	private final Map<Integer, Pending> pending = new ConcurrentHashMap<Integer, Pending>();
	private TCPIPConnection connection;
	private Transmitter transmitter;
	private Receiver receiver;
	private Binding binding;
	private BindResponse bindHandler;
	private ConnectionError errorTarget;
	private boolean linkAliveIfAnyDataReceived;
	private boolean reconnectOnDisconnect;
	private boolean messageIdReturned;
	private int responseTimeout = 30000;
	private int linkCheck;
	private int maximumNumberOfRetries;
	private int unackedQueueSize;
	private TimerTask linkCheckTask;
	private volatile boolean bound;
	private volatile boolean shutdown;
	private volatile long lastReceived;

	/** Opens the TCP connection to the SMSC. */
	public Smpp(String host, int port) throws IOException, SocksException {
		this.host = host;
		this.port = port;
		timer = new Timer("SMPP " + host + ":" + port, true);
		open();
	}

	private void open() throws IOException, SocksException {
		TCPIPConnection opened = new TCPIPConnection(host, port);
		try {
			opened.open();
		} catch (SocketException e) {
			if (e.getMessage() != null && e.getMessage().contains("SOCKS")) {
				throw new SocksException(e.getMessage());
			}
			throw e;
		}
		connection = opened;
		transmitter = new Transmitter(connection);
		receiver = new Receiver(transmitter, connection);
		receiver.start();
	}

	public void setConnectionErrorTarget(ConnectionError errorTarget) {
		this.errorTarget = errorTarget;
	}

	/** Takes any PDU received, not only enquire_link_resp, as a sign that the link is alive. */
	public void setLinkAliveIfAnyDataReceived(boolean linkAliveIfAnyDataReceived) {
		this.linkAliveIfAnyDataReceived = linkAliveIfAnyDataReceived;
	}

	/** Milliseconds to wait for a response. */
	public void setSmscResponseTimeout(int responseTimeout) {
		this.responseTimeout = responseTimeout;
	}

	/** Milliseconds between enquire_links; 0 for none. */
	public void setAutomaticLinkCheck(int linkCheck) {
		this.linkCheck = linkCheck;
		if (bound) {
			startLinkCheck();
		}
	}

	public void setReconnectOnDisconnect(boolean reconnectOnDisconnect) {
		this.reconnectOnDisconnect = reconnectOnDisconnect;
	}

	/** How many times an unanswered request is sent again. */
	public void setMaximumNumberOfRetries(int maximumNumberOfRetries) {
		this.maximumNumberOfRetries = maximumNumberOfRetries;
	}

	/** How many requests may wait for a response; more are refused with "Too many messages in queue". 0 for no limit. */
	public void setUnackedQueueSize(int unackedQueueSize) {
		this.unackedQueueSize = unackedQueueSize;
	}

	/** Whether send waits for the SMSC's message id (the response) before it returns. */
	public void setMessageIdReturned(boolean messageIdReturned) {
		this.messageIdReturned = messageIdReturned;
	}

	/**
	 * Binds as the binding asks and tells the handler the outcome. If the bind fails and reconnection
	 * is on, it is tried again in the background.
	 */
	public void bind(BindResponse handler, Binding binding) throws SMSException, IOException {
		this.bindHandler = handler;
		this.binding = binding;
		try {
			doBind();
		} catch (SMSException | IOException e) {
			handler.bindResponse(e, binding);
			if (reconnectOnDisconnect) {
				scheduleReconnect(1);
			}
			throw e;
		}
		handler.bindResponse(null, binding);
	}

	private synchronized void doBind() throws SMSException, IOException {
		String smsc = host + ":" + port;
		try {
			if (connection == null) {
				open();
			}
			org.smpp.pdu.BindRequest request = binding.bindMode == Binding.TRANSMITTER ? new BindTransmitter()
					: binding.bindMode == Binding.RECEIVER ? new BindReceiver() : new BindTransciever();
			request.setSystemId(binding.systemId);
			request.setPassword(binding.password);
			request.setSystemType(binding.systemType == null ? "" : binding.systemType);
			request.setInterfaceVersion((byte) 0x34);
			if (binding.range != null) {
				request.setAddressRange((byte) binding.range.getTON(), (byte) binding.range.getNPI(),
						binding.range.getMsisdn());
			}
			request.assignSequenceNumber();
			transmitter.send(request);
			List<PDU> early = new ArrayList<PDU>();
			PDU response = null;
			for (long end = System.currentTimeMillis() + responseTimeout, left = responseTimeout; response == null
					&& left > 0; left = end - System.currentTimeMillis()) {
				PDU pdu = receiver.receive(left);
				if (pdu != null && pdu.isResponse() && pdu.getSequenceNumber() == request.getSequenceNumber()) {
					response = pdu;
				} else if (pdu != null) {
					early.add(pdu);
				}
			}
			if (response == null) {
				throw new SMSException("No response to the bind from " + smsc);
			}
			if (response.getCommandStatus() != 0) {
				throw new SMSException("Bind refused by " + smsc + " with command status " + response.getCommandStatus());
			}
			Receiver bound = receiver;
			Thread reader = new Thread(() -> read(bound, early), "SMPP reader " + smsc);
			reader.setDaemon(true);
			reader.start();
		} catch (SmppException | SocksException e) {
			closeSession();
			throw new SMSException("Bind to " + smsc + " failed: " + e);
		} catch (SMSException | IOException e) {
			closeSession();
			throw e;
		}
		binding.smsc = smsc;
		lastReceived = System.currentTimeMillis();
		bound = true;
		startLinkCheck();
	}

	/** Submits the message (submit_sm) with the optional parameters of the settings. */
	public void send(SendResponse handler, Message message, MessageSettings settings) throws SMSException, IOException {
		SubmitSM request = new SubmitSM();
		try {
			request.setServiceType(message.getService() == null ? "" : message.getService());
			request.setSourceAddr(address(message.getFrom()));
			request.setDestAddr(address(message.getTo()));
			request.setEsmClass((byte) message.getEsm());
			request.setProtocolId((byte) message.getPid());
			request.setDataCoding((byte) message.getDcs());
			request.setRegisteredDelivery((byte) message.getRegisteredService());
			request.setValidityPeriod(time(message.getExpiry()));
			request.setShortMessageData(new ByteBuffer(message.getData()));
			for (int i = 0; settings != null && i < settings.getTLVCount(); i++) {
				setOptional(request, settings.getTLV(i));
			}
		} catch (SmppException e) {
			throw new SMSException("The message cannot be encoded: " + e);
		}
		request(request, message, (response, e) -> {
			if (response != null) {
				message.setId(((SubmitSMResp) response).getMessageId());
			}
			handler.sendResponse(e, message);
		});
	}

	private static void setOptional(SubmitSM request, TLVParameter tlv) throws SmppException, SMSException {
		int tag = tlv.getType().getValue();
		Object value = tlv.getValue();
		short number = value instanceof Integer ? ((Integer) value).shortValue() : 0;
		switch (tag) {
		case 0x020A:
			request.setSourcePort(number);
			break;
		case 0x020B:
			request.setDestinationPort(number);
			break;
		case 0x020C:
			request.setSarMsgRefNum(number);
			break;
		case 0x020E:
			request.setSarTotalSegments(number);
			break;
		case 0x020F:
			request.setSarSegmentSeqnum(number);
			break;
		case 0x0424:
			request.setMessagePayload(new ByteBuffer(((AdditionalBytes) value).getBytes()));
			break;
		default:
			if (!(value instanceof AdditionalBytes)) {
				throw new SMSException("No encoding known for the number value of TLV " + tag);
			}
			request.setExtraOptional((short) tag, new ByteBuffer(((AdditionalBytes) value).getBytes()));
		}
	}

	/** Replaces the text and validity of the message with the SMSC's id (replace_sm). */
	public void replace(ReplaceResponse handler, Message message) throws SMSException, IOException {
		ReplaceSM request = new ReplaceSM();
		try {
			request.setMessageId(message.getId());
			request.setSourceAddr(address(message.getFrom()));
			request.setValidityPeriod(time(message.getExpiry()));
			request.setRegisteredDelivery((byte) message.getRegisteredService());
			request.setShortMessage(message.getText(), "ISO-8859-1");
		} catch (SmppException e) {
			throw new SMSException("The replace cannot be encoded: " + e);
		}
		request(request, message, (response, e) -> handler.replaceResponse(e, message));
	}

	/** Cancels the message with the SMSC's id (cancel_sm). */
	public void cancel(CancelResponse handler, Message message) throws SMSException, IOException {
		CancelSM request = new CancelSM();
		try {
			request.setServiceType(message.getService() == null ? "" : message.getService());
			request.setMessageId(message.getId());
			request.setSourceAddr(address(message.getFrom()));
			request.setDestAddr(address(message.getTo()));
		} catch (SmppException e) {
			throw new SMSException("The cancel cannot be encoded: " + e);
		}
		request(request, message, (response, e) -> handler.cancelResponse(e, message));
	}

	/** Unbinds from the SMSC; the link is not made again. */
	public void close() {
		reconnectOnDisconnect = false;
		stopLinkCheck();
		if (bound) {
			bound = false;
			try {
				Unbind unbind = new Unbind();
				unbind.assignSequenceNumber();
				transmitter.send(unbind);
			} catch (Exception e) {
				// the link is closed anyway
			}
		}
		failPending("The link to the SMSC was closed");
	}

	/** Stops the link's threads and closes the connection. */
	public void shutdown() {
		shutdown = true;
		close();
		timer.cancel();
		closeSession();
	}

	private static org.smpp.pdu.Address address(Address address) throws SmppException {
		return address == null ? new org.smpp.pdu.Address()
				: new org.smpp.pdu.Address((byte) address.getTON(), (byte) address.getNPI(), address.getMsisdn());
	}

	/** The absolute SMPP time (YYMMDDhhmmsstnnp) of the date, in UTC; empty for none. */
	private static String time(Date date) {
		if (date == null) {
			return "";
		}
		SimpleDateFormat format = new SimpleDateFormat("yyMMddHHmmss");
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(date) + "000+";
	}

	/** What is done with the response to a request, or with the failure. */
	private interface Done {
		void done(Response response, Exception failure);
	}

	/** A request that waits for its response. */
	private final class Pending {
		final Request request;
		final Message message;
		final Done done;
		final CountDownLatch answered = new CountDownLatch(1);
		int retries;
		TimerTask timeout;

		Pending(Request request, Message message, Done done) {
			this.request = request;
			this.message = message;
			this.done = done;
		}

		void finish(Response response, Exception failure) {
			timeout.cancel();
			if (response != null && response.getCommandStatus() != 0) {
				failure = new SMSException("The SMSC answered with command status " + response.getCommandStatus());
				if (message != null) {
					message.setStatus(response.getCommandStatus());
				}
				response = null;
			}
			done.done(response, failure);
			answered.countDown();
		}
	}

	private void request(Request request, Message message, Done done) throws SMSException, IOException {
		if (!bound) {
			throw new SMSException("Not bound to the SMSC");
		}
		if (unackedQueueSize > 0 && pending.size() >= unackedQueueSize) {
			done.done(null, new SMSException("Too many messages in queue"));
			return;
		}
		request.assignSequenceNumber();
		Pending p = new Pending(request, message, done);
		transmit(p);
		if (messageIdReturned && message != null) {
			try {
				p.answered.await((long) responseTimeout * (maximumNumberOfRetries + 1), TimeUnit.MILLISECONDS);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	private void transmit(Pending p) throws IOException {
		pending.put(p.request.getSequenceNumber(), p);
		p.timeout = new TimerTask() {
			@Override
			public void run() {
				timedOut(p);
			}
		};
		timer.schedule(p.timeout, responseTimeout);
		try {
			transmitter.send(p.request);
		} catch (Exception e) {
			pending.remove(p.request.getSequenceNumber());
			p.timeout.cancel();
			linkLost(e);
			throw e instanceof IOException ? (IOException) e : new IOException(e.toString(), e);
		}
	}

	private void timedOut(Pending p) {
		if (!pending.remove(p.request.getSequenceNumber(), p)) {
			return;
		}
		if (p.retries++ < maximumNumberOfRetries && bound) {
			try {
				transmit(p);
				return;
			} catch (IOException e) {
				// failed below
			}
		}
		p.finish(null, new SMSException("No response from the SMSC"));
	}

	private void failPending(String reason) {
		for (Pending p : pending.values()) {
			if (pending.remove(p.request.getSequenceNumber(), p)) {
				p.finish(null, new SMSException(reason));
			}
		}
	}

	/** Takes the PDUs that the SMSC sends after the bind, until the link is closed or lost. */
	private void read(Receiver from, List<PDU> early) {
		early.forEach(this::handle);
		while (receiver == from) {
			try {
				PDU pdu = from.receive(500);
				if (pdu != null) {
					handle(pdu);
				} else if (from.getTermException() != null) {
					linkLost(from.getTermException());
					return;
				}
			} catch (IOException e) {
				linkLost(e);
				return;
			} catch (SmppException e) {
				// a PDU that cannot be read; the receiver has answered it with generic_nack
			}
		}
	}

	private void handle(PDU pdu) {
		lastReceived = System.currentTimeMillis();
		if (pdu.isResponse()) {
			Pending p = pending.remove(pdu.getSequenceNumber());
			if (p != null) {
				p.finish((Response) pdu, null);
			}
			return;
		}
		Response response = ((Request) pdu).getResponse();
		if (pdu instanceof DeliverSM) {
			MessageSettings settings = new MessageSettings();
			Message message = toMessage((DeliverSM) pdu, settings);
			ExtendedReceiver receiver = binding.receiver;
			if (receiver == null || !receiver.receive(null, message, settings)) {
				response.setCommandStatus(ESME_RX_T_APPN);
			}
		}
		try {
			transmitter.send(response);
		} catch (Exception e) {
			linkLost(e);
		}
		if (pdu instanceof Unbind) {
			linkLost(new SMSException("The SMSC unbound"));
		}
	}

	private static Message toMessage(DeliverSM pdu, MessageSettings settings) {
		Message message = new Message();
		message.setCommandId(pdu.getCommandId());
		message.sequenceNumber = pdu.getSequenceNumber();
		message.setService(pdu.getServiceType());
		message.setFrom(new Address(pdu.getSourceAddr().getTon(), pdu.getSourceAddr().getNpi(), pdu.getSourceAddr().getAddress()));
		message.setTo(new Address(pdu.getDestAddr().getTon(), pdu.getDestAddr().getNpi(), pdu.getDestAddr().getAddress()));
		message.setEsm(pdu.getEsmClass() & 0xFF);
		message.setPid(pdu.getProtocolId() & 0xFF);
		message.setPriority(pdu.getPriorityFlag() & 0xFF);
		message.setRegisteredService(pdu.getRegisteredDelivery() & 0xFF);
		message.setDcs(pdu.getDataCoding() & 0xFF);
		try {
			message.setData(pdu.hasMessagePayload() ? pdu.getMessagePayload().getBuffer() : pdu.getShortMessageData().getBuffer());
			if (pdu.hasReceiptedMessageId()) {
				message.setId(pdu.getReceiptedMessageId());
			}
			if (pdu.hasSarMsgRefNum() && pdu.hasSarTotalSegments() && pdu.hasSarSegmentSeqnum()) {
				settings.add(0x020C, pdu.getSarMsgRefNum() & 0xFFFF);
				settings.add(0x020E, pdu.getSarTotalSegments());
				settings.add(0x020F, pdu.getSarSegmentSeqnum());
			}
		} catch (SmppException e) {
			// tested with has... before
		}
		return message;
	}

	private void startLinkCheck() {
		stopLinkCheck();
		if (linkCheck <= 0) {
			return;
		}
		linkCheckTask = new TimerTask() {
			@Override
			public void run() {
				if (linkAliveIfAnyDataReceived && System.currentTimeMillis() - lastReceived < linkCheck) {
					return;
				}
				try {
					request(new EnquireLink(), null, (response, e) -> {
						if (e != null) {
							linkLost(e);
						}
					});
				} catch (Exception e) {
					linkLost(e);
				}
			}
		};
		timer.schedule(linkCheckTask, linkCheck, linkCheck);
	}

	private void stopLinkCheck() {
		if (linkCheckTask != null) {
			linkCheckTask.cancel();
		}
	}

	private void linkLost(Exception cause) {
		synchronized (this) {
			if (!bound) {
				return;
			}
			bound = false;
		}
		stopLinkCheck();
		try {
			// off the reader's thread, which closing the link ends
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					closeSession();
					failPending("The link to the SMSC was lost");
					if (errorTarget != null) {
						errorTarget.connectionError(new SMSException("Link to " + host + ":" + port + " lost: " + cause.getMessage()));
					}
					if (reconnectOnDisconnect && !shutdown) {
						scheduleReconnect(1);
					}
				}
			}, 0);
		} catch (IllegalStateException e) {
			// shut down meanwhile
		}
	}

	private void scheduleReconnect(int attempt) {
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				if (shutdown || bound) {
					return;
				}
				try {
					doBind();
				} catch (Exception e) {
					if (attempt < RECONNECT_RETRY_ATTEMPTS) {
						scheduleReconnect(attempt + 1);
					}
					return;
				}
				if (errorTarget != null) {
					errorTarget.connectionError(new SMSException("Reconnected successfully to " + host + ":" + port));
				}
				bindHandler.bindResponse(null, binding);
			}
		}, RECONNECT_TIMER);
	}

	private synchronized void closeSession() {
		if (connection != null) {
			receiver.stop();
			try {
				connection.close();
			} catch (IOException e) {
				// closed anyway
			}
			connection = null;
			receiver = null;
		}
	}
}
