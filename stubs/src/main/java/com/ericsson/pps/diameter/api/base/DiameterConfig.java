/* Stand-in for the Diameter stack's API, written from its callers. */
package com.ericsson.pps.diameter.api.base;

import com.ericsson.pps.diameter.rfcapi.base.DiameterConfigException;
import com.ericsson.pps.diameter.rfcapi.base.DiameterStack;
import com.ericsson.pps.diameter.rfcapi.base.avp.avpdatatypes.DiameterUri;
import com.ericsson.pps.diameter.rfcapi.base.impl.peer.PeerInfo;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The settings of the one stack of the SCAP API, in static form. OwnDiameterURI gives the own
 * FQDN and listening port; ReconnectTimer stands for TCTimer. The work is done by a stack of the RFC API.
 */
public final class DiameterConfig {
	static final DiameterStack stack = new DiameterStack();
	private static final Map<String, com.ericsson.pps.diameter.rfcapi.base.impl.statemachine.StateChangeListener> stateListeners = new ConcurrentHashMap<String, com.ericsson.pps.diameter.rfcapi.base.impl.statemachine.StateChangeListener>();

	private DiameterConfig() {
	}

	/** The stack that does the work. */
	public static DiameterStack getStack() {
		return stack;
	}

	static DiameterUri uri(String uri) throws URISyntaxException, UnknownServiceException {
		try {
			return new DiameterUri(uri);
		} catch (java.net.URISyntaxException e) {
			throw new URISyntaxException(e.getMessage());
		} catch (java.net.UnknownServiceException e) {
			throw new UnknownServiceException(e.getMessage());
		}
	}

	public static void setValue(String name, Object value) {
		if (name.equals("OwnDiameterURI")) {
			try {
				DiameterUri own = new DiameterUri(value.toString());
				stack.diameterConfig.setValue("OwnFQDN", own.getHost());
				stack.diameterConfig.setValue("OwnTCPPort", own.getPort());
			} catch (IOException | java.net.URISyntaxException e) {
				throw new IllegalArgumentException("Bad OwnDiameterURI " + value, e);
			}
		}
		stack.diameterConfig.setValue(name.equals("ReconnectTimer") ? "TCTimer" : name, value);
	}

	public static void setValue(String name, String value) {
		setValue(name, (Object) value);
	}

	public static void setValue(String name, boolean value) {
		setValue(name, (Object) value);
	}

	public static void setValue(String name, int value) {
		setValue(name, (Object) value);
	}

	public static void setValue(String name, long value) {
		setValue(name, (Object) value);
	}

	/** Logs each message sent and received. */
	public static void setSentAndRecivedMsgLog(boolean on) {
		setValue("SentAndReceivedMsgLog", on);
	}

	/** Adds the peer; one added as not static is only accepted when it connects, not connected to. */
	public static void addPeer(String uri, boolean isStatic) throws URISyntaxException, UnknownServiceException {
		stack.peerManager.getPeerTable().addPeer(uri(uri), true).attemptToConnectAtStartup(isStatic);
	}

	public static void removePeer(String uri) {
		try {
			stack.peerManager.getPeerTable().removePeer(uri(uri).getHost());
		} catch (Exception e) {
			stack.log().error("Peer " + uri + " not removed: " + e.getMessage());
		}
	}

	/** Routes the realm's requests (vendor and application -1: any) to the peer, connected to when active. */
	public static void addStaticRoute(String realm, int vendorId, int applicationId, String uri, boolean active,
			int metric) throws URISyntaxException, UnknownServiceException {
		try {
			stack.diameterConfig.addStaticRoute(realm, applicationId, uri);
			stack.peerManager.getPeerTable().getPeerInfo(uri(uri).getHost()).attemptToConnectAtStartup(active);
			if (active) {
				// a running stack connects at once, not only at its next reconnect round
				stack.reinitiateConnection(uri);
			}
		} catch (java.net.URISyntaxException e) {
			throw new URISyntaxException(e.getMessage());
		} catch (java.net.UnknownServiceException e) {
			throw new UnknownServiceException(e.getMessage());
		}
	}

	public static void removeStaticRoute(String realm, int vendorId, int applicationId, String uri) {
		stack.diameterConfig.removeStaticRoute(realm, applicationId);
	}

	public static void addStateChangeListener(final StateChangeListener listener, String uri)
			throws URISyntaxException, UnknownServiceException {
		com.ericsson.pps.diameter.rfcapi.base.impl.statemachine.StateChangeListener l = listener::stateChanged;
		stateListeners.put(System.identityHashCode(listener) + uri, l);
		stack.peerManager.addStateChangeListener(l, uri(uri));
	}

	public static void removeStateChangeListener(StateChangeListener listener, String uri) {
		com.ericsson.pps.diameter.rfcapi.base.impl.statemachine.StateChangeListener l = stateListeners
				.remove(System.identityHashCode(listener) + uri);
		try {
			if (l != null) {
				stack.peerManager.removeStateChangeListener(l, uri(uri));
			}
		} catch (Exception e) {
			stack.log().error("State change listener of " + uri + " not removed: " + e.getMessage());
		}
	}

	/** Sends a DPR with the cause to the peer and closes its connection. */
	public static void disconnect(String uri, int cause) {
		try {
			PeerInfo info = stack.peerManager.getPeerTable().getPeerInfo(uri(uri).getHost());
			if (info != null) {
				info.attemptToConnectAtStartup(false);
			}
			stack.peerManager.disconnect(uri(uri), cause);
		} catch (Exception e) {
			stack.log().error("Peer " + uri + " not disconnected: " + e.getMessage());
		}
	}

	public static void reinitiateConnection(String uri) {
		try {
			stack.reinitiateConnection(uri);
		} catch (Exception e) {
			stack.log().error("Connection to " + uri + " not reinitiated: " + e.getMessage());
		}
	}

	public static boolean isStarted() {
		return stack.isStarted();
	}

	public static void start() throws URISyntaxException, UnknownServiceException, IOException {
		try {
			stack.start();
		} catch (DiameterConfigException e) {
			throw new IOException(e.getMessage(), e);
		}
	}

	public static void stop() {
		stack.stop();
	}
}
