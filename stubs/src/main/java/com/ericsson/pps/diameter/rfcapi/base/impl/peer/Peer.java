/* Stand-in for the Diameter stack's API, written from its callers. */
package com.ericsson.pps.diameter.rfcapi.base.impl.peer;

import com.ericsson.pps.diameter.rfcapi.base.DiameterStack;
import com.ericsson.pps.diameter.rfcapi.base.avp.Avp;
import com.ericsson.pps.diameter.rfcapi.base.avp.AvpDataException;
import com.ericsson.pps.diameter.rfcapi.base.avp.ResultCodeAvp;
import com.ericsson.pps.diameter.rfcapi.base.avp.avpdatatypes.DiameterUri;
import com.ericsson.pps.diameter.rfcapi.base.impl.statemachine.StateChangeListener;
import com.ericsson.pps.diameter.rfcapi.base.message.DiameterAnswer;
import com.ericsson.pps.diameter.rfcapi.base.message.DiameterMessage;
import com.ericsson.pps.diameter.rfcapi.base.message.DiameterRequest;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;

/**
 * One TCP connection to a peer. The side that connected sends the CER; the connection is open
 * once the CEA says 2001. Then it answers DWR and DPR, sends DWR when the line is idle (watchdog),
 * and hands the other messages to the stack.
 */
public class Peer implements Runnable {
	private static final int CER = 257, DWR = 280, DPR = 282;
	private final DiameterStack stack;
	private final Socket socket;
	private final OutputStream out;
	private final boolean initiator;
	private volatile PeerInfo info;
	private volatile boolean open;
	private volatile boolean closed;
	private volatile long lastReceived = System.currentTimeMillis();
	private volatile long dwrSent;
	private int reason = -1;
	private int dprCause = -1;

	/** A connection that this node made to the peer (info given) or accepted (info null). */
	public Peer(DiameterStack stack, Socket socket, PeerInfo info) throws IOException {
		this.stack = stack;
		this.socket = socket;
		this.info = info;
		this.initiator = info != null;
		out = new BufferedOutputStream(socket.getOutputStream());
	}

	public void start() throws IOException {
		Thread t = new Thread(this, "Diameter peer " + socket.getRemoteSocketAddress());
		t.setDaemon(true);
		t.start();
		if (initiator) {
			stack.getPeerManager().setState(info, StateChangeListener.SETUP);
			DiameterMessage cer = stack.createBaseMessage(CER, true);
			stack.addCapabilities(cer, socket.getLocalAddress());
			send(cer);
		}
	}

	public PeerInfo getPeerInfo() {
		return info;
	}

	public boolean isOpen() {
		return open && !closed;
	}

	public void send(DiameterMessage msg) throws IOException {
		trace("Sent", msg);
		byte[] bytes = msg.encode();
		synchronized (out) {
			out.write(bytes);
			out.flush();
		}
	}

	public void run() {
		try {
			DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
			while (!closed) {
				int first = in.readInt();
				int length = first & 0xFFFFFF;
				if (length < DiameterMessage.HEADER_LENGTH) {
					throw new IOException("Bad message length " + length);
				}
				byte[] bytes = new byte[length];
				bytes[0] = (byte) (first >>> 24);
				bytes[1] = (byte) (first >>> 16);
				bytes[2] = (byte) (first >>> 8);
				bytes[3] = (byte) first;
				in.readFully(bytes, 4, length - 4);
				lastReceived = System.currentTimeMillis();
				DiameterMessage msg = DiameterMessage.decode(bytes);
				trace("Received", msg);
				handle(msg);
			}
		} catch (IOException e) {
			if (!closed) {
				stack.log().debug("Connection to " + socket.getRemoteSocketAddress() + " ended: " + e);
			}
		} finally {
			close();
		}
	}

	/** Logs the message when SentAndReceivedMsgLog is on. */
	private void trace(String what, DiameterMessage msg) {
		if (stack.getDiameterConfig().getBoolean("SentAndReceivedMsgLog")) {
			stack.log().partial(what + " " + msg + " " + msg.getAvps() + " (" + socket.getRemoteSocketAddress() + ")");
		}
	}

	private void handle(DiameterMessage msg) throws IOException {
		switch (msg.getCommandCode()) {
		case CER:
			if (msg.isRequest()) {
				capabilitiesExchange(msg);
			} else if (resultCode(msg) == 2001) {
				opened(info);
			} else {
				stack.log().error("Failed to connect to " + info.getDiameterUri() + ": CEA Result-Code " + resultCode(msg));
				reason = 2;
				close();
			}
			return;
		case DWR:
			if (msg.isRequest()) {
				answer(msg, 2001);
			} else {
				dwrSent = 0;
			}
			return;
		case DPR:
			if (msg.isRequest()) {
				reason = 1;
				Avp cause = msg.getAvp(273);
				try {
					dprCause = cause == null ? -1 : cause.getAsInt();
				} catch (AvpDataException e) {
					dprCause = -1;
				}
				answer(msg, 2001);
			}
			close();
			return;
		default:
			if (!isOpen()) {
				stack.log().error("Message from " + socket.getRemoteSocketAddress() + " before capabilities exchange dropped");
			} else if (msg.isRequest()) {
				msg.bind(stack, this);
				stack.receiveRequest(this, (DiameterRequest) msg);
			} else {
				msg.bind(stack, this);
				stack.receiveAnswer((DiameterAnswer) msg);
			}
		}
	}

	private static int resultCode(DiameterMessage msg) {
		try {
			return msg.getResultCodeAvp() == null ? -1 : msg.getResultCodeAvp().getAsInt();
		} catch (AvpDataException e) {
			return -1;
		}
	}

	private DiameterMessage answer(DiameterMessage request, int resultCode) throws IOException {
		DiameterMessage answer = stack.createBaseMessage(request.getCommandCode(), false);
		answer.setHopId(request.getHopId());
		answer.setEndId(request.getEndId());
		answer.add(0, new ResultCodeAvp(resultCode));
		if (request.getCommandCode() == CER) {
			stack.addCapabilities(answer, socket.getLocalAddress());
		}
		send(answer);
		return answer;
	}

	/** The CER of a connecting peer: known peers and, if allowed, unknown ones are accepted. */
	private void capabilitiesExchange(DiameterMessage cer) throws IOException {
		String host;
		try {
			host = cer.getAvp(264) == null ? null : cer.getAvp(264).getAsUTF8String();
		} catch (AvpDataException e) {
			host = null;
		}
		PeerTable table = stack.getPeerManager().getPeerTable();
		PeerInfo known = table.getPeerInfo(host);
		// a configured peer that waits to be connected to may be named by its address
		for (PeerInfo p : table.peerList()) {
			if (known == null && p.isStatic() && !p.isAttemptToConnectAtStartup() && p.getPeer() == null
					&& resolves(p.getConnectAddress(), socket.getInetAddress())) {
				known = p;
			}
		}
		int result = 2001;
		if (host == null) {
			result = 5005;
		} else if (known == null && stack.getDiameterConfig().getBoolean("AcceptUnknownPeers")) {
			try {
				known = table.addPeer(new DiameterUri("aaa://" + host + ":" + socket.getPort() + ";transport=tcp"), false);
			} catch (Exception e) {
				result = 3010;
			}
		} else if (known == null) {
			result = 3010;
		} else if (known.getPeer() != null && known.getPeer() != this) {
			result = 4003;
		}
		if (result == 2001 && !stack.hasCommonApplication(cer)) {
			result = 5010;
		}
		answer(cer, result);
		if (result == 2001) {
			opened(known);
		} else {
			stack.log().error("Peer " + host + " at " + socket.getRemoteSocketAddress() + " refused with Result-Code " + result);
			close();
		}
	}

	private static boolean resolves(String name, InetAddress address) {
		try {
			for (InetAddress a : InetAddress.getAllByName(name)) {
				if (a.equals(address)) {
					return true;
				}
			}
		} catch (IOException e) {
			// not this one
		}
		return false;
	}

	private void opened(PeerInfo peerInfo) {
		info = peerInfo;
		peerInfo.setPeer(this);
		peerInfo.setIpAddresses(new InetAddress[] { socket.getInetAddress() });
		open = true;
		stack.connectDone(peerInfo);
		stack.getPeerManager().setState(peerInfo, StateChangeListener.OPEN);
		stack.getPeerManager().connected(peerInfo);
	}

	/** Called each second: sends a DWR after TITimer ms of silence, and closes when its DWA stays away as long (0: off). */
	public void watchdog(long timeout) {
		long now = System.currentTimeMillis();
		if (!isOpen() || timeout <= 0) {
			return;
		}
		if (dwrSent != 0 && now - dwrSent > timeout) {
			stack.log().error("No DWA from " + info.getDiameterUri() + ", closing the connection");
			reason = -1;
			close();
		} else if (dwrSent == 0 && now - lastReceived > timeout) {
			dwrSent = now;
			try {
				send(stack.createBaseMessage(DWR, true));
			} catch (IOException e) {
				close();
			}
		}
	}

	/** Sends a DPR with the Disconnect-Cause (0 rebooting, 1 busy, 2 do not want to talk) and closes. */
	public void disconnect(int cause) {
		if (isOpen()) {
			reason = 0;
			dprCause = cause;
			DiameterMessage dpr = stack.createBaseMessage(DPR, true);
			Avp disconnectCause = new Avp(273);
			disconnectCause.setData(cause);
			dpr.add(disconnectCause);
			try {
				send(dpr);
			} catch (IOException e) {
				// closing anyway
			}
		}
		close();
	}

	/** Closes the connection and tells the listeners if it was open. */
	public void close() {
		synchronized (this) {
			if (closed) {
				return;
			}
			closed = true;
		}
		try {
			socket.close();
		} catch (IOException e) {
			// closed
		}
		PeerInfo peerInfo = info;
		if (peerInfo == null) {
			return;
		}
		stack.connectDone(peerInfo);
		if (open && peerInfo.getPeer() == this) {
			peerInfo.setPeer(null);
			stack.getPeerManager().setState(peerInfo, StateChangeListener.CLOSED);
			stack.getPeerManager().disconnected(peerInfo, reason, dprCause);
		} else if (!open && initiator) {
			stack.getPeerManager().setState(peerInfo, StateChangeListener.CLOSED);
			stack.getPeerManager().disconnected(peerInfo, 2, -1);
		}
	}
}
