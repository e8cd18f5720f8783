/* Stand-in for the Diameter stack's API, written from its callers. */
package com.ericsson.pps.diameter.rfcapi.base;

import com.ericsson.pps.diameter.rfcapi.base.avp.avpdatatypes.ApplicationId;
import com.ericsson.pps.diameter.rfcapi.base.avp.avpdatatypes.DiameterUri;
import com.ericsson.pps.diameter.rfcapi.base.impl.peer.PeerInfo;
import com.ericsson.pps.diameter.rfcapi.base.impl.peer.RoutingInfoHolder;
import com.ericsson.pps.diameter.rfcapi.base.impl.realmhandling.RealmHandler;
import com.ericsson.pps.diameter.rfcapi.base.impl.realmhandling.RoutingStrategy;
import com.ericsson.pps.diameter.rfcapi.base.message.ApplicationRequestListener;
import com.ericsson.pps.diameter.rfcapi.base.message.FailureMessageListener;
import com.ericsson.pps.diameter.rfcapi.base.message.RealmMessageListener;
import java.net.URISyntaxException;
import java.net.UnknownServiceException;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The settings of one stack (own identity, ports, timers in milliseconds), its applications,
 * request listeners, peers and realm routes.
 */
public class DiameterConfig {
	private final DiameterStack stack;
	private final Map<String, Object> values = new TreeMap<String, Object>();
	final List<ApplicationId> applications = new CopyOnWriteArrayList<ApplicationId>();
	final Set<Long> supportedVendors = new CopyOnWriteArraySet<Long>();
	final Map<RoutingInfoHolder, ApplicationRequestListener> requestListeners = new ConcurrentHashMap<RoutingInfoHolder, ApplicationRequestListener>();
	final List<FailureMessageListener> failureListeners = new CopyOnWriteArrayList<FailureMessageListener>();
	volatile RedirectHandler redirectHandler;

	DiameterConfig(DiameterStack stack) {
		this.stack = stack;
		values.put("TCTimer", 30000L);
		values.put("TITimer", 30000L);
		values.put("DefaultMessageTimeout", 10000L);
		values.put("AcceptUnknownPeers", true);
		values.put("OwnProductName", "Diameter");
	}

	/** Sets a value; "DiameterConfig.TC_TIMER" style names stand for the setting they spell. */
	public synchronized boolean setValue(String name, Object value) {
		if (name.startsWith("DiameterConfig.")) {
			name = name.equals("DiameterConfig.TC_TIMER") ? "TCTimer"
					: name.equals("DiameterConfig.DEFAULT_MESSAGE_TIMEOUT") ? "DefaultMessageTimeout" : name.substring(15);
		}
		values.put(name, value);
		return true;
	}

	public boolean setValue(String name, String value) {
		return setValue(name, (Object) value);
	}

	public boolean setValue(String name, boolean value) {
		return setValue(name, (Object) value);
	}

	public boolean setValue(String name, int value) {
		return setValue(name, (Object) value);
	}

	public boolean setValue(String name, long value) {
		return setValue(name, (Object) value);
	}

	public synchronized Object getValue(String name) {
		return values.get(name);
	}

	public long getLong(String name, long dflt) {
		Object v = getValue(name);
		return v == null ? dflt : Long.parseLong(v.toString().trim());
	}

	public boolean getBoolean(String name) {
		Object v = getValue(name);
		return v != null && Boolean.parseBoolean(v.toString().trim());
	}

	public String getOwnFQDN() {
		Object v = getValue("OwnFQDN");
		return v == null ? null : v.toString();
	}

	public String getOwnRealm() {
		Object v = getValue("OwnRealm");
		return v == null ? null : v.toString();
	}

	public void addApplication(ApplicationId id) {
		if (!applications.contains(id)) {
			applications.add(id);
		}
	}

	public void removeApplication(ApplicationId id) {
		applications.remove(id);
	}

	public void addSupportedVendor(long vendorId) {
		supportedVendors.add(vendorId);
	}

	public void addPeer(String uri) throws URISyntaxException, UnknownServiceException {
		stack.peerManager.getPeerTable().addPeer(new DiameterUri(uri), true);
	}

	/** Adds the peer, to be connected at the given address rather than at the host of its URI. */
	public void addPeer(String uri, String connectAddress) throws URISyntaxException, UnknownServiceException {
		stack.peerManager.getPeerTable().addPeer(new DiameterUri(uri), true).setConnectAddress(connectAddress);
	}

	public PeerInformation[] getPeerInformation() {
		return stack.peerManager.getPeerTable().peerList().toArray(new PeerInformation[0]);
	}

	/** Routes the requests for the realm and application to the peer, to be relayed. */
	public void addStaticRoute(String realm, int applicationId, String uri) throws URISyntaxException, UnknownServiceException {
		addStaticRoute(RealmHandler.RELAY, realm, applicationId, uri);
	}

	/**
	 * Adds the peer of the URI to the route of the realm and application (action 0 local, 1 relay,
	 * 2 proxy, 3 redirect), and the peer to the peer table, to be connected to unless the route is local.
	 */
	public void addStaticRoute(int action, String realm, int applicationId, String uri)
			throws URISyntaxException, UnknownServiceException {
		addRoute(action, realm, applicationId, uri, true);
	}

	/** As addStaticRoute, for a peer that is not configured, with the user handler of the route. */
	public void addDynamicRoute(String realm, int action, int applicationId, String uri, RealmMessageListener handler)
			throws URISyntaxException, UnknownServiceException {
		addRoute(action, realm, applicationId, uri, false).setUserHandler(handler);
	}

	private RealmHandler addRoute(int action, String realm, long applicationId, String uri, boolean isStatic)
			throws URISyntaxException, UnknownServiceException {
		DiameterUri diameterUri = new DiameterUri(uri);
		RealmHandler route = stack.peerManager.getRealmRoutes().getOrCreate(realm, applicationId, action);
		route.setAction(action);
		PeerInfo info = stack.peerManager.getPeerTable().getPeerInfo(diameterUri.getHost());
		if (info == null) {
			info = stack.peerManager.getPeerTable().addPeer(diameterUri, isStatic);
			// requests of a local route are handled here: its peer is only waited for
			info.attemptToConnectAtStartup(action != RealmHandler.LOCAL);
		}
		if (info != null && !route.getPeers().contains(info)) {
			route.getPeers().add(info);
		}
		return route;
	}

	/** Takes the peer of the URI out of the route of the realm and application. */
	public void removeStaticRoute(String realm, int applicationId, String uri)
			throws URISyntaxException, UnknownServiceException {
		RealmHandler route = stack.peerManager.getRealmRoutes().getRealmHandler(realm, applicationId);
		PeerInfo info = stack.peerManager.getPeerTable().getPeerInfo(new DiameterUri(uri).getHost());
		if (route != null && info != null) {
			route.getPeers().remove(info);
		}
	}

	/** Removes the route of the realm and application. */
	public void removeStaticRoute(String realm, int applicationId) {
		RealmHandler route = stack.peerManager.getRealmRoutes().getRealmHandler(realm, applicationId);
		if (route != null && route.getApplicationId() == applicationId) {
			stack.peerManager.getRealmRoutes().remove(route);
		}
	}

	public void setPeerSelectorForRoute(RoutingStrategy strategy, String realm, int applicationId) {
		RealmHandler route = stack.peerManager.getRealmRoutes().getRealmHandler(realm, applicationId);
		if (route != null) {
			route.setStrategy(strategy);
		}
	}

	public void setUserHandlerForRoute(String realm, int applicationId, RealmMessageListener handler) {
		RealmHandler route = stack.peerManager.getRealmRoutes().getRealmHandler(realm, applicationId);
		if (route != null) {
			route.setUserHandler(handler);
		}
	}

	public void addFailureListener(FailureMessageListener listener) {
		if (!failureListeners.contains(listener)) {
			failureListeners.add(listener);
		}
	}

	public void setRedirectHandler(RedirectHandler handler) {
		redirectHandler = handler;
	}

	public void addRequestListener(ApplicationRequestListener listener, RoutingInfoHolder info)
			throws ApplicationAlreadyInUseException {
		ApplicationRequestListener old = requestListeners.putIfAbsent(info, listener);
		if (old != null && old != listener) {
			throw new ApplicationAlreadyInUseException("A request listener already serves " + info);
		}
	}

	public void removeRequestListener(ApplicationRequestListener listener, RoutingInfoHolder info) {
		requestListeners.remove(info, listener);
	}

	/** The listener for the application and realm, else the one for the application in any realm. */
	ApplicationRequestListener findRequestListener(long applicationId, String realm) {
		ApplicationRequestListener l = requestListeners.get(new RoutingInfoHolder(applicationId, realm));
		return l != null ? l : requestListeners.get(new RoutingInfoHolder(applicationId));
	}

	public synchronized String settingsToString() {
		return "Diameter stack settings " + values + ", applications " + applications + ", peers "
				+ stack.peerManager.getPeerTable().peerList() + ", routes " + stack.peerManager.getRealmRoutes().list();
	}
}
