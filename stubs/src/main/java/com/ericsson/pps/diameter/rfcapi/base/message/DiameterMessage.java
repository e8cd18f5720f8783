/* Stand-in for the Diameter stack's API, written from its callers. */
package com.ericsson.pps.diameter.rfcapi.base.message;

import com.ericsson.pps.diameter.rfcapi.base.DiameterStack;
import com.ericsson.pps.diameter.rfcapi.base.avp.Avp;
import com.ericsson.pps.diameter.rfcapi.base.avp.AvpDataException;
import com.ericsson.pps.diameter.rfcapi.base.impl.peer.Peer;
import com.ericsson.pps.diameter.rfcapi.base.impl.peer.PeerInfo;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * A Diameter message as RFC 6733 section 3 lays it out: version 1, 24 bit length, flags (R, P, E,
 * T), 24 bit command code, application id, hop-by-hop and end-to-end ids, then the AVPs. The
 * message is the list of its AVPs.
 */
public class DiameterMessage extends ArrayList<Avp> {
	private static final long serialVersionUID = 1L;
	public static final int FLAG_R = 0x80, FLAG_P = 0x40, FLAG_E = 0x20, FLAG_T = 0x10;
	public static final int HEADER_LENGTH = 20;

	private int flags;
	private int commandCode;
	private int applicationId;
	private int hopId;
	private int endId;
	private int messageLength = HEADER_LENGTH;
	private final long creationTimeStamp = System.currentTimeMillis();
	/** The stack that received or created the message, and the connection it came in on. */
	transient DiameterStack stack;
	transient Peer peer;
	private transient PeerInfo peerInfo;

	public DiameterMessage(int commandCode) {
		this.commandCode = commandCode;
	}

	/** A copy of the header and the AVP list of the other message. */
	public DiameterMessage(DiameterMessage other) {
		flags = other.flags;
		commandCode = other.commandCode;
		applicationId = other.applicationId;
		hopId = other.hopId;
		endId = other.endId;
		addAll(other);
		stack = other.stack;
		peer = other.peer;
		peerInfo = other.peerInfo;
		recomputeMessageLength();
	}

	/** A message with the same header and no AVPs. */
	public DiameterMessage copyHeader() {
		DiameterMessage msg = new DiameterMessage(commandCode);
		msg.flags = flags;
		msg.applicationId = applicationId;
		msg.hopId = hopId;
		msg.endId = endId;
		msg.stack = stack;
		msg.peer = peer;
		msg.peerInfo = peerInfo;
		return msg;
	}

	/** Lets the stack stamp the message it received or created. */
	public void bind(DiameterStack stack, Peer peer) {
		this.stack = stack;
		this.peer = peer;
		if (peer != null) {
			peerInfo = peer.getPeerInfo();
		}
	}

	public DiameterStack getStack() {
		return stack;
	}

	public Peer getPeer() {
		return peer;
	}

	/** When the message was created or received, in milliseconds. */
	public long getCreationTimeStamp() {
		return creationTimeStamp;
	}

	public DiameterMessage getDiameterMessage() {
		return this;
	}

	public int getCommandCode() {
		return commandCode;
	}

	public void setCommandCode(int commandCode) {
		this.commandCode = commandCode;
	}

	public int getApplicationId() {
		return applicationId;
	}

	public void setApplicationId(int applicationId) {
		this.applicationId = applicationId;
	}

	public int getHopId() {
		return hopId;
	}

	public void setHopId(int hopId) {
		this.hopId = hopId;
	}

	public int getEndId() {
		return endId;
	}

	public void setEndId(int endId) {
		this.endId = endId;
	}

	private void flag(int bit, boolean on) {
		flags = on ? flags | bit : flags & ~bit;
	}

	public boolean isRequest() {
		return (flags & FLAG_R) != 0;
	}

	public void setRequestBit(boolean on) {
		flag(FLAG_R, on);
	}

	public boolean isProxiable() {
		return (flags & FLAG_P) != 0;
	}

	public void setProxiableBit(boolean on) {
		flag(FLAG_P, on);
	}

	public boolean hasError() {
		return (flags & FLAG_E) != 0;
	}

	public void setErrorBit(boolean on) {
		flag(FLAG_E, on);
	}

	public boolean isRetransmitted() {
		return (flags & FLAG_T) != 0;
	}

	public void setRetransmitBit(boolean on) {
		flag(FLAG_T, on);
	}

	public PeerInfo getPeerInfo() {
		return peerInfo;
	}

	public void setPeerInfo(PeerInfo peerInfo) {
		this.peerInfo = peerInfo;
	}

	public void setAvps(Collection<Avp> list) {
		clear();
		addAll(list);
		recomputeMessageLength();
	}

	public Avp getAvp(int code) {
		return getAvp(code, 0);
	}

	public Avp getAvp(int code, int vendorId) {
		for (Avp avp : this) {
			if (avp.getAvpCode() == code && avp.getVendorId() == vendorId) {
				return avp;
			}
		}
		return null;
	}

	/** Finds the AVP with the code and vendor id of the given one and copies its flags and data into it. */
	public Avp getAvp(Avp template) {
		Avp found = getAvp(template.getAvpCode(), template.getVendorId());
		if (found == null) {
			return null;
		}
		template.setFlags(found.getFlags());
		template.setData(found.getData());
		return template;
	}

	public List<Avp> getAvps() {
		return this;
	}

	public Avp[] getAvps(int code) {
		return getAvps(code, 0);
	}

	/** The AVPs with this code and vendor id, or null when there are none. */
	public Avp[] getAvps(int code, int vendorId) {
		List<Avp> found = new ArrayList<Avp>();
		for (Avp avp : this) {
			if (avp.getAvpCode() == code && avp.getVendorId() == vendorId) {
				found.add(avp);
			}
		}
		return found.isEmpty() ? null : found.toArray(new Avp[found.size()]);
	}

	/** Removes the AVPs with the code and vendor id. */
	public void removeAll(int code, int vendorId) {
		for (Iterator<Avp> it = iterator(); it.hasNext();) {
			Avp avp = it.next();
			if (avp.getAvpCode() == code && avp.getVendorId() == vendorId) {
				it.remove();
			}
		}
		recomputeMessageLength();
	}

	/** The Proxy-Info AVPs, in order. */
	public List<Avp> getProxyInfoList() {
		List<Avp> list = new ArrayList<Avp>();
		for (Avp avp : this) {
			if (avp.getAvpCode() == 284 && avp.getVendorId() == 0) {
				list.add(avp);
			}
		}
		return list;
	}

	/** Replaces the Proxy-Info AVPs with the given ones, added at the end. */
	public void setProxyInfoList(List<Avp> list) {
		removeAll(284, 0);
		if (list != null) {
			addAll(list);
		}
		recomputeMessageLength();
	}

	public Avp getDestinationRealmAvp() {
		return getAvp(283);
	}

	public Avp getResultCodeAvp() {
		return getAvp(268);
	}

	public int getMessageLength() {
		return messageLength;
	}

	public void recomputeMessageLength() {
		int length = HEADER_LENGTH;
		for (Avp avp : this) {
			length += avp.getTotalSize();
		}
		messageLength = length;
	}

	public byte[] encode() {
		recomputeMessageLength();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream(messageLength);
		DataOutputStream out = new DataOutputStream(bytes);
		try {
			out.writeInt((1 << 24) | messageLength);
			out.writeInt((flags << 24) | (commandCode & 0xFFFFFF));
			out.writeInt(applicationId);
			out.writeInt(hopId);
			out.writeInt(endId);
			for (Avp avp : this) {
				avp.writeAvp(out);
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return bytes.toByteArray();
	}

	/** Decodes a whole message; a request comes back as a DiameterRequest, an answer as a DiameterAnswer. */
	public static DiameterMessage decode(byte[] bytes) throws IOException {
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes));
		int word = in.readInt();
		if ((word >>> 24) != 1) {
			throw new IOException("Unsupported Diameter version " + (word >>> 24));
		}
		int length = word & 0xFFFFFF;
		if (length != bytes.length || length < HEADER_LENGTH) {
			throw new IOException("Bad message length " + length);
		}
		word = in.readInt();
		int flags = word >>> 24;
		DiameterMessage msg = (flags & FLAG_R) != 0 ? new DiameterRequest(word & 0xFFFFFF)
				: new DiameterAnswer(word & 0xFFFFFF);
		msg.flags = flags;
		msg.applicationId = in.readInt();
		msg.hopId = in.readInt();
		msg.endId = in.readInt();
		try {
			while (in.available() > 0) {
				Avp avp = Avp.readAvp(in);
				if (avp == null) {
					throw new IOException("Truncated AVP");
				}
				msg.add(avp);
			}
		} catch (AvpDataException e) {
			throw new IOException(e.getMessage());
		}
		msg.messageLength = length;
		return msg;
	}

	public boolean equals(Object o) {
		return this == o;
	}

	public int hashCode() {
		return System.identityHashCode(this);
	}

	public String toString() {
		return (isRequest() ? "Request" : "Answer") + "(cmd=" + commandCode + ",app=" + applicationId + ",hbh="
				+ hopId + ",e2e=" + endId + ",avps=" + size() + ")";
	}
}
