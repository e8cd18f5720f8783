/*
 * Wraps one TCP socket with a reader thread and a sender thread. run() starts the
 * SpbpMessageSender, which drains sendQueue onto the socket, and then reads one BER-framed message
 * at a time. The tag and length bytes are collected as they are read, the payload follows, and
 * header plus payload go to the handler's notifyReceiver. createConnection must run before start,
 * isConnected or closeConnection, since they all use the connection field.
 */
package cmg.stdapp.spbp.frontend.transport;

import cmg.stdapp.spbp.RequestHandler;
import cmg.util.socket.TcpConnection;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SpbpConnectionWrapper extends Thread {

	private static final int PAYLOAD_CHUNK_SIZE = 8192;

	private TcpConnection connection;
	private InetAddress byName;
	private String hostUrl;
	private int hostPort;
	private Logger communicationLogger;
	private SpbpMessageSender messageSender;
	private BlockingQueue<byte[]> sendQueue;
	private Long sessionId;
	private boolean isRunning;
	private int fRead;
	/**
	 * Holds the tag and length bytes of the message being read; run starts a new list per message
	 * and read() appends every byte it takes.
	 */
	private ArrayList<Byte> messageHeader;
	private RequestHandler handler;

	public BlockingQueue<byte[]> getSendQueue() {
		return sendQueue;
	}

	public SpbpConnectionWrapper(String hostUrl, int hostPort, Logger communicationLogger, int retryAttempts, long retryInterval) throws UnknownHostException, SecurityException {
		this.byName = InetAddress.getByName(hostUrl);
		this.hostUrl = hostUrl;
		this.hostPort = hostPort;
		this.communicationLogger = communicationLogger;
		messageSender = new SpbpMessageSender(this, communicationLogger);
		sendQueue = new LinkedBlockingQueue();
		isRunning = true;
	}

	public void sendMessage(byte[] msg) {
		if (msg != null) {
			sendQueue.add(msg);
		}
	}

	public boolean isConnected() {
		return connection.isConnected();
	}

	public void closeConnection() {
		isRunning = false;
		stopMessageSender();
		connection.close();
	}

	public TcpConnection getConnectionObject() {
		return connection;
	}

	public void run() {
		startMessageSender();
		while (isRunning) {
			try {
				messageHeader = new ArrayList<Byte>();
				readAndNotify();
			} catch (IOException e) {
				communicationLogger.log(Level.FINE, "Problem Occurred while reading message from SMSC with IP Address = " + hostUrl + " and port = " + hostPort);
				isRunning = false;
				// Without a session id the handler is not told, so a wrapper never given an id
				// just stops.
				if (sessionId != null) {
					handler.addTerminateSessionRequest(sessionId);
					handler.addResetSession(sessionId, hostUrl, hostPort);
				}
			} catch (Exception e) {
				communicationLogger.log(Level.FINE, "Problem occurred while reading message from SMSC with IP Address = " + hostUrl + " and port = " + hostPort);
				isRunning = false;
			}
		}
	}

	private void readAndNotify() throws IOException {
		// The tag's value is unused; its bytes matter only as part of the header.
		readTag();
		int totalLength = readBerLength();

		fRead = messageHeader.size();

		byte[] messagePayLoad = readPayload(totalLength);

		byte[] message = new byte[messagePayLoad.length + fRead];
		int index = 0;
		for (Byte b : messageHeader) {
			message[index] = b.byteValue();
			index++;
		}

		System.arraycopy(messagePayLoad, 0, message, fRead, messagePayLoad.length);

		if (message != null) {
			notifyMessage(message);
		}
	}

	/**
	 * Reads in pieces of at most 8192 bytes, so a large declared length is not allocated up front.
	 * Example: 20000 reads as 8192, 8192 and 3616. A negative length, from the indefinite form or
	 * from a four-byte length with its top bit set, throws, and run treats that as a lost
	 * connection.
	 */
	private byte[] readPayload(int length) throws IOException {
		if (length < 0) {
			throw new IOException("Unsupported BER length " + length);
		}
		int chunkSize = Math.min(length, PAYLOAD_CHUNK_SIZE);
		ByteArrayOutputStream payload = new ByteArrayOutputStream(chunkSize);
		byte[] chunk = new byte[chunkSize];
		int remaining = length;
		while (remaining > 0) {
			int count = Math.min(remaining, chunk.length);
			connection.readMessage(chunk, 0, count);
			payload.write(chunk, 0, count);
			remaining -= count;
		}
		return payload.toByteArray();
	}

	private int readTag() throws IOException {
		byte aTag = readByte();
		int tmpTagNumber;
		// All five low bits set means the tag number follows in base-128 bytes, with the high bit
		// marking continuation. Example: 0x1F 0x81 0x05 gives 1, which is shifted to 128 and then
		// becomes 133.
		if ((aTag & 31) == 31) {
			tmpTagNumber = 0;
			for (aTag = readByte(); (aTag & 128) != 0;) {
				tmpTagNumber |= aTag & 127;
				tmpTagNumber *= 128;
				aTag = readByte();
			}
			tmpTagNumber |= aTag & 127;
			return tmpTagNumber;
		}
		return (aTag & 31);
	}

	/**
	 * The short form returns 0 to 127 directly. In the long form, the low seven bits give how many
	 * big-endian length bytes follow. Example: 0x82 0x01 0x2C gives 0x012C, which is 300.
	 */
	private int readBerLength() throws IOException {
		int length;
		byte lengthOctet = readByte();
		if (0 == (0x80 & lengthOctet)) {
			// short form
			return lengthOctet;
		} else {
			// long form
			lengthOctet &= 0x7F;
			if (lengthOctet == 0) {
				// this is indefinite encoding. We don't support it for now;
				return -1;
			}
			length = 0;
			for (; lengthOctet-- > 0;) {
				byte octet = readByte();
				length = length << 8 | ((int) octet & 0xFF);
			}
			return length;
		}
	}

	private byte readByte() throws IOException {
		int value = this.read();
		if (value == -1) {
			throw new EOFException();
		}
		return (byte) value;
	}

	/**
	 * Reads straight from the socket. Only tag and length bytes pass through here, so only they
	 * are recorded.
	 */
	private int read() throws IOException {
		int value = connection.read();
		if (value != -1) {
			messageHeader.add(Byte.valueOf((byte) value));
		}
		return value;
	}

	private void notifyMessage(byte[] msgByte) {
		this.handler.notifyReceiver(msgByte);
	}

	public synchronized void createConnection() throws IOException {
		connection = new TcpConnection(byName, hostPort, communicationLogger);
	}

	public synchronized void setSessionId(Long sessionId) {
		this.sessionId = sessionId;
	}

	/**
	 * A finished thread cannot be started again, so a new sender replaces the old one. Messages
	 * still queued after the old sender stopped are dropped by the clear.
	 */
	synchronized void resetSessionId(Long sessionId) {
		this.stopMessageSender();
		this.sessionId = sessionId;
		messageSender = new SpbpMessageSender(this, communicationLogger);
		sendQueue.clear();
		this.startMessageSender();
	}

	/**
	 * Messages queued before the first start, such as the session's open, are kept and sent.
	 */
	private void startMessageSender() {
		messageSender.setName("SPBPMessage Sender " + this.toString());
		messageSender.start();
	}

	public Long getSessionId() {
		return sessionId;
	}

	public String getHostUrl() {
		return hostUrl;
	}

	public Integer getHostPort() {
		return hostPort;
	}

	private void stopMessageSender() {
		// Spins until the queue is empty or the socket reports disconnected, which gives queued
		// messages a chance to go out before the sender is closed, interrupted and joined.
		while (sendQueue.size() > 0 && connection.isConnected()) {
		}
		try {
			messageSender.close();
			messageSender.interrupt();
			messageSender.join();
		} catch (InterruptedException e) {
			communicationLogger.fine("Interrupted while stopping message sender for SMSC with IP Address =" + hostUrl + " and port = " + hostPort);
		}
	}

	public void setHandler(RequestHandler handler) {
		this.handler = handler;
	}

	public RequestHandler getHandler() {
		return this.handler;
	}
}
