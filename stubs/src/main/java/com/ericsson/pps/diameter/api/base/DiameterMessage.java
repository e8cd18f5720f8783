/* Stand-in for the Diameter stack's API, written from its callers. */
package com.ericsson.pps.diameter.api.base;

import com.ericsson.pps.diameter.rfcapi.base.message.DiameterAnswer;
import java.util.ArrayList;
import java.util.List;

/** A message of the SCAP API: a view of the message of the RFC API. */
public class DiameterMessage {
	final com.ericsson.pps.diameter.rfcapi.base.message.DiameterMessage msg;

	/** The SCAP API view of a message of the stack. */
	public DiameterMessage(com.ericsson.pps.diameter.rfcapi.base.message.DiameterMessage msg) {
		this.msg = msg;
	}

	public com.ericsson.pps.diameter.rfcapi.base.message.DiameterMessage getMessage() {
		return msg;
	}

	public int getCommandCode() {
		return msg.getCommandCode();
	}

	public int getEndId() {
		return msg.getEndId();
	}

	public void setEndId(int endId) {
		msg.setEndId(endId);
	}

	public void add(Avp avp) {
		msg.add(avp.avp);
	}

	public void add(int index, Avp avp) {
		msg.add(index, avp.avp);
	}

	public void removeAll(int code, int vendorId) {
		msg.removeAll(code, vendorId);
	}

	public Avp getAvp(int code) {
		return getAvp(code, 0);
	}

	public Avp getAvp(int code, int vendorId) {
		com.ericsson.pps.diameter.rfcapi.base.avp.Avp avp = msg.getAvp(code, vendorId);
		return avp == null ? null : new Avp(avp);
	}

	public List<Avp> getAvps() {
		List<Avp> list = new ArrayList<Avp>();
		for (com.ericsson.pps.diameter.rfcapi.base.avp.Avp avp : msg) {
			list.add(new Avp(avp));
		}
		return list;
	}

	public Avp[] getAvps(int code) {
		return getAvps(code, 0);
	}

	/** The AVPs with this code and vendor id, or null when there are none. */
	public Avp[] getAvps(int code, int vendorId) {
		com.ericsson.pps.diameter.rfcapi.base.avp.Avp[] found = msg.getAvps(code, vendorId);
		if (found == null) {
			return null;
		}
		Avp[] avps = new Avp[found.length];
		for (int i = 0; i < found.length; i++) {
			avps[i] = new Avp(found[i]);
		}
		return avps;
	}

	/** The connection the message came in on. */
	public PeerInfo getPeerInfo() {
		return new PeerInfo(msg.getPeer());
	}

	/** The connection an answer goes back on. */
	public void setPeerInfo(PeerInfo peerInfo) {
		msg.bind(msg.getStack() != null ? msg.getStack() : DiameterConfig.stack, peerInfo.peer);
	}

	/** Sends an answer back on its connection. */
	public void send() {
		if (msg instanceof DiameterAnswer) {
			((DiameterAnswer) msg).send();
		}
	}

	public String toString() {
		return msg.toString();
	}
}
