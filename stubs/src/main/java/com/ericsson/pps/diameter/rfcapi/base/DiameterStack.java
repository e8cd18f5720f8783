/* Stand-in for the Diameter stack's API, written from its callers. */
package com.ericsson.pps.diameter.rfcapi.base;

import com.ericsson.pps.diameter.rfcapi.base.avp.Avp;
import com.ericsson.pps.diameter.rfcapi.base.avp.AvpDataException;
import com.ericsson.pps.diameter.rfcapi.base.avp.OriginHostAvp;
import com.ericsson.pps.diameter.rfcapi.base.avp.OriginRealmAvp;
import com.ericsson.pps.diameter.rfcapi.base.avp.RedirectHostAvp;
import com.ericsson.pps.diameter.rfcapi.base.avp.VendorSpecificApplicationIdAvp;
import com.ericsson.pps.diameter.rfcapi.base.avp.avpdatatypes.ApplicationId;
import com.ericsson.pps.diameter.rfcapi.base.avp.avpdatatypes.DiameterUri;
import com.ericsson.pps.diameter.rfcapi.base.impl.peer.Peer;
import com.ericsson.pps.diameter.rfcapi.base.impl.peer.PeerInfo;
import com.ericsson.pps.diameter.rfcapi.base.impl.peer.PeerManager;
import com.ericsson.pps.diameter.rfcapi.base.impl.peer.PeerTable;
import com.ericsson.pps.diameter.rfcapi.base.impl.realmhandling.RealmHandler;
import com.ericsson.pps.diameter.rfcapi.base.message.ApplicationRequestListener;
import com.ericsson.pps.diameter.rfcapi.base.message.BadMessageException;
import com.ericsson.pps.diameter.rfcapi.base.message.DiameterAnswer;
import com.ericsson.pps.diameter.rfcapi.base.message.DiameterAnswerListener;
import com.ericsson.pps.diameter.rfcapi.base.message.DiameterMessage;
import com.ericsson.pps.diameter.rfcapi.base.message.DiameterRequest;
import com.ericsson.pps.diameter.rfcapi.base.message.FailureMessageListener;
import com.ericsson.pps.diameter.rfcapi.base.message.NoRouteException;
import com.ericsson.pps.diameter.rfcapi.base.message.PeerStateException;
import com.ericsson.pps.diameter.rfcapi.base.message.RealmMessageListener;
import com.ericsson.pps.diameter.rfcapi.util.DiameterLoggerFactory;
import com.ericsson.pps.diameter.rfcapi.util.DiameterLoggerInterface;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URISyntaxException;
import java.net.UnknownServiceException;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A Diameter node over TCP: listens on OwnTCPPort (when set), connects to its peers every
 * TCTimer ms until they are open, watches the connections (TITimer), sends requests along the
 * realm routes and matches answers by hop-by-hop id, hands received requests to the request
 * listeners, and relays, proxies or redirects those of routed realms.
 */
public class DiameterStack {
	private static final AtomicInteger HOP_IDS = new AtomicInteger(new Random().nextInt());
	private static final AtomicInteger END_IDS = new AtomicInteger(
			(int) (System.currentTimeMillis() / 1000) << 20 | new Random().nextInt(1 << 20));

	public final DiameterConfig diameterConfig = new DiameterConfig(this);
	public final PeerManager peerManager = new PeerManager();
	public final PeerTable hostHandler = peerManager.getPeerTable();
	/** This node: its values, such as RelayAgentActive. */
	public final PeerInfo ownPeerInfo;

	private final int originStateId = (int) (System.currentTimeMillis() / 1000);
	private final Map<Integer, Pending> pending = new ConcurrentHashMap<Integer, Pending>();
	private final Set<PeerInfo> connecting = ConcurrentHashMap.newKeySet();
	private volatile boolean started;
	private ServerSocket server;
	private ScheduledExecutorService timer;
	private ExecutorService workers;

	/** A sent request waiting for its answer. */
	private static final class Pending {
		final DiameterRequest request;
		final DiameterAnswerListener listener;
		ScheduledFuture<?> timeout;

		Pending(DiameterRequest request, DiameterAnswerListener listener) {
			this.request = request;
			this.listener = listener;
		}
	}

	public DiameterStack() {
		PeerInfo own = null;
		try {
			own = new PeerInfo(new DiameterUri("aaa://localhost"), true);
		} catch (IOException | URISyntaxException e) {
			throw new IllegalStateException(e);
		}
		ownPeerInfo = own;
	}

	public DiameterConfig getDiameterConfig() {
		return diameterConfig;
	}

	public PeerManager getPeerManager() {
		return peerManager;
	}

	public DiameterLoggerInterface log() {
		return DiameterLoggerFactory.getInstance().getLogger("Diameter Stack");
	}

	public boolean isStarted() {
		return started;
	}

	public synchronized void start() throws IOException, DiameterConfigException {
		if (started) {
			return;
		}
		if (diameterConfig.getOwnFQDN() == null || diameterConfig.getOwnRealm() == null) {
			throw new DiameterConfigException("OwnFQDN and OwnRealm must be set");
		}
		int port = (int) diameterConfig.getLong("OwnTCPPort", 0);
		if (port > 0) {
			server = new ServerSocket();
			server.setReuseAddress(true);
			Object address = diameterConfig.getValue("OwnIPAddress");
			boolean bind = diameterConfig.getBoolean("BindToOwnIPAddress") && address != null;
			server.bind(new InetSocketAddress(bind ? InetAddress.getByName(address.toString().split("[,;]")[0].trim())
					: null, port));
		}
		workers = Executors.newCachedThreadPool(r -> daemon(r, "Diameter worker"));
		timer = Executors.newScheduledThreadPool(1, r -> daemon(r, "Diameter timer"));
		started = true;
		if (server != null) {
			daemon(this::acceptConnections, "Diameter listener " + port).start();
		}
		timer.scheduleWithFixedDelay(this::connectPeers, 0, Math.max(1000, diameterConfig.getLong("TCTimer", 30000)),
				TimeUnit.MILLISECONDS);
		timer.scheduleWithFixedDelay(this::watchdog, 1, 1, TimeUnit.SECONDS);
		log().debug("Diameter stack " + diameterConfig.getOwnFQDN() + " started");
	}

	private static Thread daemon(Runnable r, String name) {
		Thread t = new Thread(r, name);
		t.setDaemon(true);
		return t;
	}

	public void stop() {
		stop(0);
	}

	/** Sends a DPR with the cause to every open peer, closes the connections and stops. */
	public synchronized void stop(int cause) {
		if (!started) {
			return;
		}
		started = false;
		try {
			if (server != null) {
				server.close();
			}
		} catch (IOException e) {
			// closed
		}
		server = null;
		for (PeerInfo info : peerManager.getPeerTable().peerList()) {
			Peer peer = info.getPeer();
			if (peer != null) {
				peer.disconnect(cause);
			}
		}
		timer.shutdownNow();
		workers.shutdown();
		pending.clear();
	}

	public void addPeerConnectionListener(PeerConnectionListener listener) {
		peerManager.addConnectionListener(listener);
	}

	public void removePeerConnectionListener(PeerConnectionListener listener) {
		peerManager.removeConnectionListener(listener);
	}

	public DiameterRequest createDiameterRequest(int commandCode, int applicationId) {
		DiameterRequest request = new DiameterRequest(commandCode);
		request.setApplicationId(applicationId);
		request.setEndId(END_IDS.incrementAndGet());
		request.bind(this, null);
		return request;
	}

	/** Connects again to the configured peer of the URI. */
	public void reinitiateConnection(String uri) throws URISyntaxException, UnknownServiceException {
		PeerInfo info = peerManager.getPeerTable().getPeerInfo(new DiameterUri(uri).getHost());
		if (info != null && info.isStatic() && started) {
			info.attemptToConnectAtStartup(true);
			connect(info);
		}
	}

	private void acceptConnections() {
		ServerSocket listener = server;
		while (started && listener != null && !listener.isClosed()) {
			try {
				Socket socket = listener.accept();
				socket.setTcpNoDelay(true);
				new Peer(this, socket, null).start();
			} catch (IOException e) {
				if (started) {
					log().error("Accepting a connection failed: " + e);
				}
			}
		}
	}

	private void connectPeers() {
		for (PeerInfo info : peerManager.getPeerTable().peerList()) {
			if (info.isAttemptToConnectAtStartup() && info.getPeer() == null) {
				connect(info);
			}
		}
	}

	private void connect(final PeerInfo info) {
		if (!connecting.add(info)) {
			return;
		}
		workers.execute(() -> {
			DiameterUri uri = info.getDiameterUri();
			try {
				Socket socket = new Socket();
				socket.connect(new InetSocketAddress(info.getConnectAddress(), uri.getPort()), 5000);
				socket.setTcpNoDelay(true);
				new Peer(this, socket, info).start();
			} catch (IOException e) {
				connecting.remove(info);
				log().error("Failed to connect to " + uri + ": " + e.getMessage());
				peerManager.disconnected(info, 2, -1);
			}
		});
	}

	/** The connection attempt to the peer has ended, open or not. */
	public void connectDone(PeerInfo info) {
		connecting.remove(info);
	}

	private void watchdog() {
		long timeout = diameterConfig.getLong("TITimer", 30000);
		for (PeerInfo info : peerManager.getPeerTable().peerList()) {
			Peer peer = info.getPeer();
			if (peer != null) {
				peer.watchdog(timeout);
			}
		}
	}

	/** A base protocol message with this node's Origin-Host and Origin-Realm. */
	public DiameterMessage createBaseMessage(int commandCode, boolean request) {
		DiameterMessage msg = new DiameterMessage(commandCode);
		msg.setRequestBit(request);
		if (request) {
			msg.setHopId(HOP_IDS.incrementAndGet());
			msg.setEndId(END_IDS.incrementAndGet());
		}
		msg.add(new OriginHostAvp(diameterConfig.getOwnFQDN()));
		msg.add(new OriginRealmAvp(diameterConfig.getOwnRealm()));
		return msg;
	}

	/** The ids of the applications this node serves: configured ones, those of request listeners and routes. */
	private Set<Long> applicationIds() {
		Set<Long> ids = new HashSet<Long>();
		for (ApplicationId id : diameterConfig.applications) {
			ids.add(id.getApplicationId());
		}
		for (com.ericsson.pps.diameter.rfcapi.base.impl.peer.RoutingInfoHolder h : diameterConfig.requestListeners.keySet()) {
			ids.add(h.getApplicationId());
		}
		for (RealmHandler route : peerManager.getRealmRoutes().list()) {
			ids.add(route.getApplicationId());
		}
		if (Boolean.TRUE.equals(ownPeerInfo.getValue("RelayAgentActive"))) {
			ids.add(0xFFFFFFFFL);
		}
		return ids;
	}

	/** The CER/CEA content of RFC 6733 section 5.3 after Origin-Host and Origin-Realm. */
	public void addCapabilities(DiameterMessage msg, InetAddress local) {
		Avp hostIp = new Avp(257);
		byte[] ip = local.getAddress();
		byte[] address = new byte[ip.length + 2];
		address[1] = (byte) (ip.length == 4 ? 1 : 2);
		System.arraycopy(ip, 0, address, 2, ip.length);
		hostIp.setData(address);
		msg.add(hostIp);
		Avp vendor = new Avp(266);
		vendor.setData((int) diameterConfig.getLong("OwnVendorID", 0));
		msg.add(vendor);
		Avp product = new Avp(269);
		product.setMBit(false);
		product.setData(String.valueOf(diameterConfig.getValue("OwnProductName")));
		msg.add(product);
		Avp state = new Avp(278);
		state.setData(originStateId);
		msg.add(state);
		for (Long vendorId : diameterConfig.supportedVendors) {
			Avp supported = new Avp(265);
			supported.setData(vendorId.intValue());
			msg.add(supported);
		}
		Set<Long> listed = new HashSet<Long>();
		for (ApplicationId id : diameterConfig.applications) {
			if (id.getVendorId() != 0) {
				VendorSpecificApplicationIdAvp vsa = new VendorSpecificApplicationIdAvp();
				vsa.setValue(id);
				msg.add(vsa);
				listed.add(id.getApplicationId());
			}
		}
		for (Long id : applicationIds()) {
			if (id >= 0 && !listed.contains(id)) {
				Avp app = new Avp(258);
				app.setData(id.intValue());
				msg.add(app);
			}
		}
		Object firmware = diameterConfig.getValue("OwnFirmwareRevision");
		if (firmware != null) {
			Avp revision = new Avp(267);
			revision.setMBit(false);
			revision.setData(Integer.parseInt(firmware.toString().trim()));
			msg.add(revision);
		}
	}

	/** Whether the CER names an application of this node, or one side relays all or routes any, or either names none. */
	public boolean hasCommonApplication(DiameterMessage cer) {
		Set<Long> theirs = new HashSet<Long>();
		try {
			for (Avp avp : cer.getAvps()) {
				if (avp.getAvpCode() == 258 || avp.getAvpCode() == 259) {
					theirs.add(avp.getAsUint());
				} else if (avp.getAvpCode() == 260) {
					for (Avp sub : avp.getDataAsGroup()) {
						if (sub.getAvpCode() == 258 || sub.getAvpCode() == 259) {
							theirs.add(sub.getAsUint());
						}
					}
				}
			}
		} catch (AvpDataException e) {
			return false;
		}
		Set<Long> ours = applicationIds();
		if (theirs.isEmpty() || ours.isEmpty() || theirs.contains(0xFFFFFFFFL) || ours.contains(0xFFFFFFFFL)
				|| ours.contains(-1L)) {
			return true;
		}
		ours.retainAll(theirs);
		return !ours.isEmpty();
	}

	/**
	 * Sends the request to its Destination-Host when that peer is open, else along the route of its
	 * Destination-Realm and application.
	 */
	public void sendRequest(DiameterRequest request, DiameterAnswerListener listener)
			throws NoRouteException, AvpDataException, PeerStateException {
		if (!started) {
			throw new PeerStateException("Diameter stack not started");
		}
		if (request.getAvp(264) == null) {
			request.add(new OriginHostAvp(diameterConfig.getOwnFQDN()));
		}
		if (request.getAvp(296) == null) {
			request.add(new OriginRealmAvp(diameterConfig.getOwnRealm()));
		}
		Avp host = request.getAvp(293);
		PeerInfo target = host == null ? null : peerManager.getPeerTable().getPeerInfo(host.getAsUTF8String());
		if (target == null || target.getPeer() == null) {
			Avp realm = request.getDestinationRealmAvp();
			RealmHandler route = realm == null ? null
					: peerManager.getRealmRoutes().getRealmHandler(realm.getAsUTF8String(),
							request.getApplicationId() & 0xFFFFFFFFL);
			if (route == null && target == null) {
				throw new NoRouteException("No route to realm " + (realm == null ? "(none)" : realm.getAsUTF8String())
						+ " for application " + request.getApplicationId());
			}
			target = route == null ? null : route.selectPeer();
		}
		Peer peer = target == null ? null : target.getPeer();
		if (peer == null) {
			throw new PeerStateException("No open connection to a peer of the route");
		}
		send(peer, request, listener);
	}

	private void send(Peer peer, DiameterRequest request, DiameterAnswerListener listener) throws PeerStateException {
		final int hopId = HOP_IDS.incrementAndGet();
		request.setHopId(hopId);
		if (request.getEndId() == 0) {
			request.setEndId(END_IDS.incrementAndGet());
		}
		Pending p = new Pending(request, listener);
		pending.put(hopId, p);
		p.timeout = timer.schedule(() -> {
			Pending timedOut = pending.remove(hopId);
			if (timedOut != null) {
				workers.execute(() -> timedOut.listener.processAnswer(null, timedOut.request));
			}
		}, diameterConfig.getLong("DefaultMessageTimeout", 10000), TimeUnit.MILLISECONDS);
		try {
			peer.send(request);
		} catch (IOException e) {
			pending.remove(hopId);
			p.timeout.cancel(false);
			peer.close();
			throw new PeerStateException("Sending failed: " + e.getMessage());
		}
	}

	/** Sends the answer back on the connection that its request came in on. */
	public void sendAnswer(DiameterAnswer answer) {
		sendOn(answer.getPeer(), answer);
	}

	private void sendOn(Peer peer, DiameterMessage msg) {
		if (peer == null || !peer.isOpen()) {
			log().error("Answer " + msg + " not sent: the connection of its request is closed");
			return;
		}
		try {
			peer.send(msg);
		} catch (IOException e) {
			log().error("Answer " + msg + " not sent: " + e.getMessage());
			peer.close();
		}
	}

	/** The answer to a sent request: the waiting listener gets it. */
	public void receiveAnswer(final DiameterAnswer answer) {
		final Pending p = pending.remove(answer.getHopId());
		if (p == null) {
			log().debug("Answer " + answer + " to no pending request dropped");
			return;
		}
		p.timeout.cancel(false);
		workers.execute(() -> {
			RedirectHandler redirect = diameterConfig.redirectHandler;
			Avp result = answer.getResultCodeAvp();
			try {
				if (redirect != null && result != null && result.getAsInt() == 3006
						&& diameterConfig.getBoolean("RedirectHandlingActive")
						&& redirect.handleRedirect(p.request, answer, p.listener)) {
					return;
				}
			} catch (AvpDataException e) {
				// not a redirect
			}
			p.listener.processAnswer(answer, p.request);
		});
	}

	/**
	 * A received request: its request listener handles it; else the route of its realm relays,
	 * proxies or redirects it; else it is answered with 3007 (own realm) or 3003.
	 */
	public void receiveRequest(final Peer from, final DiameterRequest request) {
		workers.execute(() -> {
			String realm = diameterConfig.getOwnRealm();
			try {
				if (request.getDestinationRealmAvp() != null) {
					realm = request.getDestinationRealmAvp().getAsUTF8String();
				}
			} catch (AvpDataException e) {
				request.createAnswer(5004).send();
				return;
			}
			long appId = request.getApplicationId() & 0xFFFFFFFFL;
			ApplicationRequestListener listener = diameterConfig.findRequestListener(appId, realm);
			RealmHandler route = peerManager.getRealmRoutes().getRealmHandler(realm, appId);
			if (listener != null) {
				DiameterAnswer answer = listener.processRequest(request);
				if (answer != null) {
					answer.send();
				}
			} else if (route != null && route.getAction() != RealmHandler.LOCAL) {
				route(from, request, route);
			} else {
				request.createAnswer(realm.equalsIgnoreCase(diameterConfig.getOwnRealm()) || route != null ? 3007 : 3003)
						.send();
			}
		});
	}

	/**
	 * Passes the request through the route's user handler, which may take it over (proxy, null
	 * returned) or turn it into an answer; then redirects it (3006 with the route's peers as
	 * Redirect-Host) or forwards it to a peer of the route and the answer back to the sender. A
	 * request that has passed this node before (own Route-Record) is answered with 3005.
	 */
	private void route(final Peer from, final DiameterRequest request, RealmHandler route) {
		final RealmMessageListener handler = route.getUserHandler();
		DiameterMessage msg = request;
		if (handler != null) {
			DiameterMessage returned = handler.processMessage(request);
			if (returned == null && route.getAction() != RealmHandler.RELAY) {
				return;
			}
			msg = returned != null ? returned : request;
			if (!msg.isRequest()) {
				sendOn(from, msg);
				return;
			}
		}
		if (route.getAction() == RealmHandler.REDIRECT) {
			DiameterAnswer answer = request.createAnswer(3006);
			for (PeerInfo info : route.getPeers()) {
				RedirectHostAvp redirectHost = new RedirectHostAvp();
				redirectHost.setData(info.getDiameterUri().toString());
				answer.add(redirectHost);
			}
			answer.send();
			return;
		}
		Avp[] routeRecords = msg.getAvps(282);
		for (int i = 0; routeRecords != null && i < routeRecords.length; i++) {
			if (new String(routeRecords[i].getData(), java.nio.charset.StandardCharsets.UTF_8)
					.equalsIgnoreCase(diameterConfig.getOwnFQDN())) {
				relayFailed(request, 3005);
				return;
			}
		}
		final int hopId = msg.getHopId();
		PeerInfo target = route.selectPeer();
		try {
			DiameterRequest forward = new DiameterRequest(msg);
			Avp routeRecord = new Avp(282);
			routeRecord.setData(from.getPeerInfo().getHost());
			forward.add(routeRecord);
			if (target == null) {
				throw new PeerStateException("No open connection for realm " + route.getRealm());
			}
			send(target.getPeer(), forward, (answer, sent) -> {
				if (answer == null) {
					relayFailed(request, 3002);
					return;
				}
				answer.setHopId(hopId);
				DiameterMessage back = handler == null ? null : handler.processMessage(answer);
				sendOn(from, back != null ? back : answer);
			});
		} catch (BadMessageException | PeerStateException e) {
			relayFailed(request, 3002);
		}
	}

	private void relayFailed(DiameterRequest request, int resultCode) {
		DiameterAnswer answer = request.createAnswer(resultCode);
		answer.send();
		List<FailureMessageListener> listeners = diameterConfig.failureListeners;
		for (FailureMessageListener l : listeners) {
			l.processFailure(request, answer);
		}
	}
}
