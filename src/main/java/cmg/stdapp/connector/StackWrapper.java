/*
 * Wraps one Diameter stack that talks to a single destination peer. The constructor sets up stack
 * logging and a peer connection listener. stackInit writes the own identity, timers, one
 * application and a static route into the stack config, and start launches the stack and attaches
 * the listener. createDiameterRequest, getApplicationId and addRequestListener read the
 * application id and destination that stackInit records, so stackInit must run first or
 * applicationId is still null. stop detaches the listener and stops the stack, logging failures
 * instead of throwing them.
 */
package cmg.stdapp.connector;

import cmg.runtime.engine.activity.ActivitySetupException;
import cmg.stdapp.diameter.common.PeerConnectionHandler;

import com.ericsson.cm.common.faultmanagement.notification.NotificationId;
import com.ericsson.pps.diameter.rfcapi.base.ApplicationAlreadyInUseException;
import com.ericsson.pps.diameter.rfcapi.base.DiameterConfig;
import com.ericsson.pps.diameter.rfcapi.base.DiameterConfigException;
import com.ericsson.pps.diameter.rfcapi.base.DiameterStack;
import com.ericsson.pps.diameter.rfcapi.base.PeerConnectionListener;
import com.ericsson.pps.diameter.rfcapi.base.avp.Avp;
import com.ericsson.pps.diameter.rfcapi.base.avp.AvpDataException;
import com.ericsson.pps.diameter.rfcapi.base.avp.avpdatatypes.ApplicationId;
import com.ericsson.pps.diameter.rfcapi.base.avp.avpdatatypes.DiameterUri;
import com.ericsson.pps.diameter.rfcapi.base.impl.peer.RoutingInfoHolder;
import com.ericsson.pps.diameter.rfcapi.base.message.ApplicationRequestListener;
import com.ericsson.pps.diameter.rfcapi.base.message.BadMessageException;
import com.ericsson.pps.diameter.rfcapi.base.message.DiameterAnswer;
import com.ericsson.pps.diameter.rfcapi.base.message.DiameterAnswerListener;
import com.ericsson.pps.diameter.rfcapi.base.message.DiameterRequest;
import com.ericsson.pps.diameter.rfcapi.base.message.NoRouteException;
import com.ericsson.pps.diameter.rfcapi.util.DiameterLoggerFactory;

import java.io.IOException;
import java.net.URISyntaxException;
import java.net.UnknownServiceException;
import java.util.Collection;
import java.util.logging.Level;
import java.util.logging.Logger;

public class StackWrapper {
	private final DiameterStack myStack;
	private final Logger myLogger;
	private final PeerConnectionListener peerConnectionHandler;
	/**
	 * Set only by stackInit, so all three fields stay null until it has run.
	 */
	private ApplicationId applicationId;

	/**
	 * The host comes from the destination URI, but the realm is the caller's own realm, so
	 * requests go to the peer in the same realm.
	 */
	private String destinationHost;
	private String destinationRealm;

	public StackWrapper(String name, Logger logger, String triggerId) {
		this(name, logger, null, triggerId);
	}

	public StackWrapper(String name, Logger logger, PeerConnectionListener lsnr, String triggerIdentifier) {
		// initialize logger
		try {
			// Any failure here ends construction with an IllegalStateException, before any stack
			// exists.
			DiameterLoggerFactory.instance("cmg.stdapp.diameter.DiameterLogHandler");
		} catch (Exception e) {
			throw new IllegalStateException("Failed to initialize logger.", e);
		}

		myStack = new DiameterStack();
		// A null logger falls back to an anonymous logger, so later log calls need no null check.
		myLogger = logger == null ? Logger.getAnonymousLogger() : logger;
		// With no listener supplied, a PeerConnectionHandler is built on the same stack and
		// logger, with the CONNECTOR_CONN_ERROR and CONNECTOR_CONN_CEASE notification ids.
		peerConnectionHandler = lsnr == null ? new PeerConnectionHandler(name,
				NotificationId.getNotificationId("CONNECTOR_CONN_ERROR"),
				NotificationId.getNotificationId("CONNECTOR_CONN_CEASE"), myLogger, myStack, false, triggerIdentifier)
				: lsnr;
	}

	/**
	 * Configures the stack with the own identity, the timers (in milliseconds), the application and a static route
	 * to the destination peer.
	 * 
	 * @throws ActivitySetupException
	 *             if the peer or the route cannot be added
	 */
	void stackInit(String realm, DiameterUri ownUri, DiameterUri dstUri, int ownVendorId, int ownAcctAppId,
			int ownAuthAppId, String ownProductID, long watchDogTimeoutMS, long reconnectTimeMS, long messageTimeoutMS,
			boolean connectToPeers) throws ActivitySetupException {
		DiameterConfig cfg = myStack.getDiameterConfig();
		// The own Diameter identity and listening TCP port are the host and port of ownUri.
		String ownDiameterIdentity = ownUri.getHost();
		int ownPort = ownUri.getPort();
		cfg.setValue("OwnVendorID", ownVendorId);
		cfg.setValue("OwnRealm", realm);
		cfg.setValue("OwnFQDN", ownDiameterIdentity);
		cfg.setValue("OwnTCPPort", ownPort);
		cfg.setValue("OwnProductName", ownProductID);

		// Peers other than the one added below are refused and get no reply.
		cfg.setValue("AcceptUnknownPeers", false);
		cfg.setValue("SendReplyToUnknownPeers", false);
		cfg.setValue("DuplicateRequestDetectionActive", false);
		// TCTimer takes the reconnect time and TITimer the watchdog timeout, both in milliseconds
		// like the message timeout.
		cfg.setValue("TCTimer", reconnectTimeMS);
		cfg.setValue("TITimer", watchDogTimeoutMS);
		cfg.setValue("DefaultMessageTimeout", messageTimeoutMS);

		applicationId = new ApplicationId(ownVendorId, ownAcctAppId, ownAuthAppId);
		cfg.addApplication(applicationId);

		try {
			destinationHost = dstUri.getHost();
			destinationRealm = realm;
			// The peer must be in the config before the peer table can return its entry by
			// destinationHost on the next line.
			cfg.addPeer(dstUri.toString());
			myStack.peerManager.getPeerTable().getPeerInfo(destinationHost).attemptToConnectAtStartup(connectToPeers);
			// Initialize routing table
			cfg.addStaticRoute(0, realm, (int) applicationId.getApplicationId(), dstUri.toString());
		} catch (Exception ex) {
			// Any failure adding the peer, setting its connect flag or adding the route is wrapped
			// here.
			throw new ActivitySetupException("Failed to initialize Connector Peer", ex);
		}
	}

	public long getApplicationId() {
		return applicationId.getApplicationId();
	}

	public static abstract class AnswerListener implements DiameterAnswerListener {
		public abstract void processAnswer(DiameterAnswer answer, DiameterRequest request);
	}

	public void send(DiameterRequest req, AnswerListener lsnr) throws UnknownServiceException, BadMessageException,
			NoRouteException, URISyntaxException, AvpDataException, IOException {
		req.send(lsnr);
	}

	public void addRequestListener(ApplicationRequestListener lsnr) throws ApplicationAlreadyInUseException {
		// The listener is keyed by the application id and destinationRealm, so stackInit must have
		// run.
		myStack.diameterConfig.addRequestListener(lsnr, new RoutingInfoHolder(getApplicationId(), destinationRealm));
	}

	public void start() throws IOException, DiameterConfigException {
		try {
			// The listener is attached only after a successful start. On an IOException a started
			// stack has its listener removed and is stopped with 0 before the exception is
			// rethrown. A DiameterConfigException passes through without this cleanup.
			myStack.start();
			myStack.addPeerConnectionListener(peerConnectionHandler);
		} catch (IOException e) {
			// in case stack was started it should be cleaned up
			if (myStack.isStarted()) {
				myStack.removePeerConnectionListener(peerConnectionHandler);
				myStack.stop(0);
			}
			throw e;
		}
	}

	public DiameterRequest createDiameterRequest(int commandCode) {
		return createDiameterRequest(commandCode, null);
	}

	public DiameterRequest createDiameterRequest(int commandCode, Collection<Avp> avps) {
		// The long application id is cast to int. With null avps the request carries only the
		// destination host and realm.
		DiameterRequest request = myStack.createDiameterRequest(commandCode, (int) applicationId.getApplicationId());
		request.setDestinationHost(destinationHost);
		request.setDestinationRealm(destinationRealm);
		if (avps != null) {
			request.setAvps(avps);
		}
		return request;
	}

	public void stop() {
		try {
			// Separate try blocks let the stack still be stopped when removing the listener fails.
			myStack.removePeerConnectionListener(peerConnectionHandler);
		} catch (Exception ex) {
			myLogger.log(Level.WARNING, "Error occured stopping stack ", ex);
		}
		try {
			myStack.stop();
		} catch (Exception ex) {
			myLogger.log(Level.WARNING, "Error occured stopping stack ", ex);
		}

	}

	public void updateDiamterConfig(String name, long value) {
		// Writes one numeric setting by name into the live config, for example "TCTimer" with a
		// new millisecond value.
		DiameterConfig cfg = myStack.getDiameterConfig();
		cfg.setValue(name, value);		
	}
}
