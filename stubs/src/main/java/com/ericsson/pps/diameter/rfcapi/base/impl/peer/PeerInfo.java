/* Stand-in for the Diameter stack's API, written from its callers. */
package com.ericsson.pps.diameter.rfcapi.base.impl.peer;

import com.ericsson.pps.diameter.rfcapi.base.PeerInformation;
import com.ericsson.pps.diameter.rfcapi.base.avp.avpdatatypes.DiameterUri;
import java.net.InetAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A peer of the peer table: its URI, whether it is configured (static), whether the stack connects
 * to it (by default the static ones), and its connection if it has one open.
 */
public class PeerInfo extends PeerInformation {
	private final boolean isStatic;
	private volatile boolean connectAtStartup;
	private volatile String connectAddress;
	private volatile Peer peer;
	private volatile int state;
	private volatile InetAddress[] ipAddresses = new InetAddress[0];
	private final Map<String, Object> values = new ConcurrentHashMap<String, Object>();

	public PeerInfo(DiameterUri uri, boolean isStatic) {
		super(uri);
		this.isStatic = isStatic;
		connectAtStartup = isStatic;
	}

	public String getHost() {
		return getDiameterUri().getHost();
	}

	public String getHostName() {
		return getHost();
	}

	public boolean isStatic() {
		return isStatic;
	}

	/** Whether the stack connects to the peer itself (true) or waits for the peer to connect. */
	public void attemptToConnectAtStartup(boolean connect) {
		connectAtStartup = connect;
	}

	public boolean isAttemptToConnectAtStartup() {
		return connectAtStartup;
	}

	/** The address to connect to when it is not the host of the URI. */
	public String getConnectAddress() {
		return connectAddress != null && !connectAddress.isEmpty() ? connectAddress : getHost();
	}

	public void setConnectAddress(String address) {
		connectAddress = address;
	}

	/** The open connection, or null. */
	public Peer getPeer() {
		return peer;
	}

	void setPeer(Peer peer) {
		this.peer = peer;
	}

	public int getState() {
		return state;
	}

	void setState(int state) {
		this.state = state;
	}

	public InetAddress[] getIpAddresses() {
		return ipAddresses;
	}

	void setIpAddresses(InetAddress[] addresses) {
		ipAddresses = addresses;
	}

	public void setValue(String name, Object value) {
		values.put(name, value);
	}

	public Object getValue(String name) {
		return values.get(name);
	}

	public String toString() {
		return getDiameterUri() + (isStatic ? " static" : " dynamic") + (peer != null ? " open" : " closed");
	}
}
