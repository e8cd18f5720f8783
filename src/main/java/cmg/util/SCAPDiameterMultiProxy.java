package cmg.util;

import cmg.runtime.engine.activity.ActivitySetupException;
import cmg.stdapp.ccn.DiameterListObject;
import cmg.stdapp.ccn.DiameterProxy;

import com.ericsson.pps.diameter.api.base.DiameterConfig;
import com.ericsson.pps.diameter.api.base.URISyntaxException;
import com.ericsson.pps.diameter.api.base.UnknownServiceException;
import com.ericsson.pps.diameter.api.scap.SCAPStack;
import com.ericsson.pps.diameter.util.DiameterLoggerFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * DiameterProxy for a single Diameter Stack Instance
 * shared by several Diameter proxies with their own destination hosts.
 */
public final class SCAPDiameterMultiProxy {

	/**
	 * Each entry binds one proxy, compared by name, to one server realm and URI.
	 */
	private List<DiameterListObject> diameterProxyList;

	// Guards access to diameterProxyList
	private static final Object proxyListLocker = new Object(); 

	// Timeout for response messages
	private long timeOut = -1; 
	
	/**
	 * Singleton instance of this proxy
	 */
	private static SCAPDiameterMultiProxy thisInstance;
	/**
	 * Set only after a successful start and cleared when the activity count returns to zero; while
	 * set, initialize() only logs.
	 */
	private boolean hasBeenInitialized = false;
	/**
	 * Number of startDiameterConfig calls not yet balanced by stopDiameterConfig.
	 */
	private int activityCount = 0;
	private final Object activityCountLocker = new Object();
	/**
	 * Creates a new instance of this proxy
	 */
	public SCAPDiameterMultiProxy() {
		synchronized(proxyListLocker){
			this.diameterProxyList = new ArrayList<DiameterListObject>();
		}
	}

	/**
	 * Synchronized (thread safe) method for getting an instance of this object 
	 * @return SCAPDiameterMultiProxy	Instance of this proxy
	 */
	public static synchronized SCAPDiameterMultiProxy getInstance(){
		// The class lock makes lazy creation happen once, but the public constructor can still
		// create other instances.
		if (SCAPDiameterMultiProxy.thisInstance==null) {
			SCAPDiameterMultiProxy.thisInstance = new SCAPDiameterMultiProxy();
		}
		return SCAPDiameterMultiProxy.thisInstance;
	}

	/**
	 * Initialize the Diameter Stack with the parameters given in the arguments.
	 * @param clientURI String that specifies the URI of the SCS in the Diameter protocol,
	 * MUST be on the following format "aaa://host:port;transport=TRANSPORT" when static routes are used
	 * where the host can either be an IP address (n.n.n.n) or a canonical domain name. 
	 * Examples: "aaa://host.example.com:3868;transport=TCP" or "aaa://203.0.113.10:3868;transport=TCP"
	 * @param clientRealm String that specifies the Realm of the SCS in the Diameter protocol
	 * @param productName String that specifies the product name of the SCS in the Diameter protocol
	 * @param reconnectTimer The timer for reconnection in milli seconds
	 * @param watchdogTimer The timer for the watchdog messages in milli seconds
	 * @param requestTimeout The timer for the sent messages in milli seconds
	 * @param acceptUnknownPeer True for accepting messages from unknown Diameter peers (i.e. not configured as static peers)
	 * @param sendReplyToUnknownPeer True for sending reply to unknown Diameter peers, 
	 * otherwise just a CEA Error Response is send back leaving out the actual answer to the received request.
	 * @param duplicateRequestDetection True for detecting duplicates of requests that have already been replied,
	 * in this case the last saved reply will be sent back to the Diameter peer that send the request again
	 * @param cleanupInterval Interval in milli seconds for checking if requests that has got replies earlier needs to be cleaned up
	 * @param maxRequestAge Maximum age in milli seconds for stored request messages before they are cleared out by the duplicate detection
	 * @param logger Logger
	 */
	public synchronized void initialize(String clientURI, String clientRealm, String productName, int reconnectTimer, 
			int watchdogTimer, int requestTimeout, boolean acceptUnknownPeer, boolean sendReplyToUnknownPeer, 
			boolean duplicateRequestDetection, long cleanupInterval, long maxRequestAge, Logger logger) {	
		// Stack settings are written only until the first successful start, so later values are
		// ignored until every activity has stopped.
		if (this.hasBeenInitialized==false) {
			try {
				// A logger setup failure is only logged; configuration continues.
				DiameterLoggerFactory.instance("cmg.stdapp.ccn.CMGLogger");
			} catch (Exception e) {
				if (logger.isLoggable(Level.FINER)) logger.finer("Failed to setup CMGLogger.");
			}
			if (logger.isLoggable(Level.FINER)) logger.finer("Initializing the DiameterMultiProxy.");
			DiameterConfig.setValue("DuplicateRequestDetectionActive", duplicateRequestDetection);
			// Cleanup interval and maximum age are set only when duplicate detection is on.
			if (duplicateRequestDetection==true) {				
				DiameterConfig.setValue("TimeBetweenWalksInDuplicationQueue", cleanupInterval);
				DiameterConfig.setValue("MaxTimeInDuplicationQueue", maxRequestAge);
			}
			DiameterConfig.setValue("SendReplyToUnknownPeers", sendReplyToUnknownPeer);
			DiameterConfig.setValue("AcceptUnknownPeers", acceptUnknownPeer);
			DiameterConfig.setValue("ReconnectTimer", reconnectTimer);
			DiameterConfig.setValue("TITimer", watchdogTimer);
			DiameterConfig.setValue("DefaultMessageTimeout", requestTimeout);
			DiameterConfig.setValue("OwnDiameterURI", clientURI);
			DiameterConfig.setValue("OwnRealm", clientRealm);
			DiameterConfig.setValue("OwnProductName", productName);
			DiameterConfig.setValue("OnlySendIfConnectionWorking", true);
			// parseBoolean gives false for any value other than "true", ignoring case.
			if (System.getProperty("cmg.log.chsdk.sentreceived")!=null) DiameterConfig.setSentAndRecivedMsgLog(Boolean.parseBoolean(System.getProperty("cmg.log.chsdk.sentreceived")));
			if (logger.isLoggable(Level.FINER)) logger.finer("Using these values to configure the Diameter Stack: Reconnection Time = "+reconnectTimer+
					" Message Timeout = "+this.timeOut+" Watchdog Timer = "+watchdogTimer+" Client URI = "+clientURI+" Client Realm = "+clientRealm+
					" Product Name = "+productName+" OnlySendIfConnectionWorking = true");
		} else {
			if (logger.isLoggable(Level.FINER)) logger.finer("The Diameter Stack is already configured."+
					"Using the values: Reconnection Time = "+reconnectTimer+
					" Message Timeout = "+this.timeOut+" Watchdog Timer = "+watchdogTimer+" Client URI = "+clientURI+" Client Realm = "+clientRealm+
					" Product Name = "+productName);				
		}
	}
	
	/**
	 * Method to add a Destination Host with static route for answer messages of the Diameter Stack
	 * and state change listener (SCAPDiameterProxy) for a Diameter Instance
	 * @param theProxy The SCAPDiameterProxy instance
	 * @param serverRealm The realm of the Server
	 * @param serverURI The URI of the Server
	 * @param logger Logger
	 * @throws ActivitySetupException If the server realm already exists in the Diameter Multi Proxy
	 * @throws Exception if the static routes or state change listeners could not be added
	 */
	public void addDestinationHost(DiameterProxy theProxy, String serverRealm, String serverURI, Logger logger) throws ActivitySetupException, Exception {
		boolean alreadyInList = false;
		synchronized (proxyListLocker) {
			for (int i=0;i<this.diameterProxyList.size();i++) {
				DiameterListObject diameterSettings = this.diameterProxyList.get(i);
				// A realm may belong to only one proxy name; the same name may register it again.
				if (serverRealm.equals(diameterSettings.getServerRealm())) {
					if (theProxy.getName().equals(diameterSettings.getDiameterProxy().getName())==false) {
						throw new ActivitySetupException("The Server Realm "+serverRealm+" already exists in the CCN Diameter activity "+ theProxy.getName() +" and can not be added.");	
					}
				}
			}
			for (int i=0;i<this.diameterProxyList.size();i++) {
				DiameterListObject diameterSettings = this.diameterProxyList.get(i);
				// An existing entry for this name loses its old route and listener and is updated
				// in place, so each name keeps one entry.
				if (theProxy.getName().equals(diameterSettings.getDiameterProxy().getName())==true) {
					DiameterConfig.removeStateChangeListener(diameterSettings.getDiameterProxy(), diameterSettings.getServerURI());
					DiameterConfig.removeStaticRoute(diameterSettings.getServerRealm(), -1, -1, diameterSettings.getServerURI());
					diameterSettings.setServerRealm(serverRealm);
					diameterSettings.setServerURI(serverURI);
					this.diameterProxyList.set(i, new DiameterListObject(theProxy, serverRealm, serverURI));
					alreadyInList = true;
				}
			}
			if (alreadyInList == false) this.diameterProxyList.add(new DiameterListObject(theProxy, serverRealm, serverURI));
		}
		// Routes and listeners are added outside the lock.
		DiameterConfig.addStaticRoute(serverRealm, -1, -1, serverURI, true, 0);
		DiameterConfig.addStateChangeListener(theProxy, serverURI);
		if (logger.isLoggable(Level.FINER)) logger.finer("Static Route and State Change Listener add for "+theProxy.getName());
	}
	
	/**
	 * Method to remove a DiameterProxy instance from handling the Static Route for answer messages of
	 * the Diameter Stack and the received state change messages
	 * @param theProxy The SCAPDiameterProxy instance to be removed
	 * @param logger Logger
	 */
	public void removeDestinationHost(DiameterProxy theProxy, Logger logger) {
		synchronized (proxyListLocker) {			
			if (this.diameterProxyList.size()>0) {				
				for (int i=0;i<this.diameterProxyList.size();i++) {
					DiameterListObject diameterSettings = this.diameterProxyList.get(i);
					// Matched by identity, unlike addDestinationHost, which matches by name.
					if (diameterSettings.getDiameterProxy()==theProxy) {
						this.diameterProxyList.remove(diameterSettings);
						DiameterConfig.removeStateChangeListener(theProxy, diameterSettings.getServerURI());
						DiameterConfig.removeStaticRoute(diameterSettings.getServerRealm(), -1, -1, diameterSettings.getServerURI());
						// Besides route and listener, the peer is disconnected and removed.
						DiameterConfig.disconnect(diameterSettings.getServerURI(), 1);
						DiameterConfig.removePeer(diameterSettings.getServerURI());
						if (logger.isLoggable(Level.FINER)) logger.finer("Removed Static Route and State Change Listener for "+theProxy.getName());
					}
				}
			}
		}
	}
	
	/**
	 * If no stack is running start a Diameter Stack for answer messages of the configured Diameter Instances
	 * @throws ActivitySetupException When the stack could not be started
	 */
	public synchronized void startDiameterConfig(Logger logger) throws ActivitySetupException, URISyntaxException, UnknownServiceException, IOException {
		// Counted before the start attempt, so every call, failing or not, needs a matching
		// stopDiameterConfig.
		synchronized(this.activityCountLocker) {
			this.activityCount++;
		}
		if (DiameterConfig.isStarted()==false) {
			if (logger.isLoggable(Level.FINER)) logger.finer("Attempting to start the Diameter Stack.");
			// Client mode is set before start.
			SCAPStack.useAsClient();
			DiameterConfig.start();
			// isStarted is checked again because start() can return without the stack running.
			if (DiameterConfig.isStarted()==false) throw new ActivitySetupException("SCAPDiameter Stack Failed to Start. "+
			"Please check your Server Resources settings.");
			this.hasBeenInitialized = true;
		}
		else {
			if (logger.isLoggable(Level.FINER)) logger.finer("DiameterConfig already started.");
		}
	}

	/**
	 * Stop the Diameter Stack for answer messages if no CCN Activity is running
	 */
	public synchronized void stopDiameterConfig(Logger logger) {
		synchronized (this.activityCountLocker) {
			this.activityCount--;
			// Stops only when the count reaches exactly zero, and clears the flag so the next
			// initialize() applies its settings again.
			if (this.activityCount==0) {
				if (DiameterConfig.isStarted()) {
					DiameterConfig.stop();
					if (logger.isLoggable(Level.FINER)) logger.finer("Diameter Stack stopped since no activity is using it anymore.");
				}
				this.hasBeenInitialized = false;
			}
		}
	}
	
	/**
	 * Reinitiate the connection to a Diameter peer
	 * @param diameterUri URI of the Diameter peer to force reconnection with
	 */
	public synchronized void reinitiateConnection(String diameterUri) {
		DiameterConfig.reinitiateConnection(diameterUri);
	}
}
