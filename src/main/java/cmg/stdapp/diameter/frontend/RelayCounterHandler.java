/*
 * Counts relayed Diameter traffic away from the message path. processMessage queues a copy of each
 * relayed message, one worker thread turns queued messages into RelayInfo records, and a second
 * worker turns those records into counter increments. A request stores its network-element text in
 * the shared DiameterNetworkElementInfo map under its end-to-end id, and the matching response
 * takes and removes it, so the answer's counter carries that element only if the request was seen
 * first. Both threads start in the constructor and run until cleanUp.
 */
package cmg.stdapp.diameter.frontend;

import cmg.runtime.engine.processing.NetworkElementInfo;
import cmg.runtime.engine.processing.NetworkElementInfoImpl;
import cmg.services.counter.Counter;
import cmg.services.counter.CounterHandler;
import cmg.services.counter.GranularCounterHandler;
import cmg.services.counter.ValueType;

import com.ericsson.cm.common.configurationmanagement.javabeans.online.ConfigId;
import com.ericsson.cm.common.priceparameter.SupportSystemType;
import com.ericsson.pps.diameter.rfcapi.base.avp.Avp;
import com.ericsson.pps.diameter.rfcapi.base.avp.AvpDataException;
import com.ericsson.pps.diameter.rfcapi.base.message.DiameterMessage;
import com.ericsson.pps.diameter.rfcapi.base.message.RealmMessageListener;

import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Level;
import java.util.logging.Logger;

public class RelayCounterHandler implements RealmMessageListener {

	private Logger myLogger;
	/**
	 * Loop flags read by the two worker threads; cleanUp clears them to stop the loops.
	 */
	private boolean doProcessing = true;
	private boolean dorelayInfoQueueProcessing = true;
	private String RELAY_REQUEST_STRING = "Relay-Request,";
	private String RELAY_RESPONSE_STRING = "Relay-Response,";
	private LinkedBlockingQueue<DiameterMessage> diameterMessageQueue = new LinkedBlockingQueue<DiameterMessage>();
	private LinkedBlockingQueue<RelayInfo> relayInfoQueue = new LinkedBlockingQueue<RelayInfo>();
	private Thread diameterMessageWorkerInstance;
	private Thread relayInfoWokerInstance;
	private DiameterActivity diameterActivity;
	private String activityName = "";
	private final String EMPTY_STRING = "";
	private final String DELIMITER = ",";
	private final String SEMI_COLON_DELIMITER = ";";
	private final String NEINFO_DELIMIETER = "#";
	public static final int ORIGIN_HOST = 264;
	private final String DOT = ".";
	private ConfigId configId;
	private SupportSystemType supportSystemType;
	private Counter pricingParameterCounter;
	/**
	 * Process-wide instance shared with RelayFailureHandler; it holds the end-id to element map,
	 * plus the config id and counter definition set in generateCounters.
	 */
	private DiameterNetworkElementInfo diamNetworkInfo = null;


	public RelayCounterHandler(Logger logger, DiameterActivity diameterActivity) {
		this.diameterActivity = diameterActivity;
		myLogger = logger;
		// The support-system type read here decides, in initPricingParameterCounter, between the
		// bss and srm transaction counters.
		configId = this.diameterActivity.getSystem().getConfig().getConfigId();
		supportSystemType = SupportSystemType.checkSupportSystemType(this.diameterActivity.getSystem().getConfig().getProfile().supportSystem.getValueAsString());
		initialize();
		initPricingParameterCounter();
	}

	@Override
	public DiameterMessage processMessage(DiameterMessage msg) {

		// A new DiameterMessage built from msg, with the peer info set on it, is queued for the
		// worker; the method returns null in every case.
		DiameterMessage diameterMsg = new DiameterMessage(msg);
		diameterMsg.setPeerInfo(msg.getPeerInfo());
		notifyrelamCounterWorker(diameterMsg);
		return null;
	}

	private void initialize() {
		if (diameterActivity != null) {
			setActivityName(diameterActivity.getName());
		}
		// The activity name is set on the shared instance so that RelayFailureHandler can use it
		// when naming failure counters.
		diamNetworkInfo = DiameterNetworkElementInfo.getInstance();
		diamNetworkInfo.setActivityName(getActivityName());
		diameterMessageWorkerInstance = new Thread(diameterMessageWorker, "DiameterMessage Worker");
		relayInfoWokerInstance = new Thread(relayInfoWorker, "RealyCounterGenerator Worker");
		diameterMessageWorkerInstance.start();
		relayInfoWokerInstance.start();
	}

	private Runnable diameterMessageWorker = new Runnable() {

		@Override
		public void run() {
			// An interrupt caught from take clears the thread's interrupt flag, so after it the
			// loop stops only if doProcessing is already false; cleanUp clears the flag before
			// interrupting.
			while (doProcessing && !Thread.interrupted()) {
				try {
					DiameterMessage diameterMessage = diameterMessageQueue.take();
					fetchDiameterMessageDetails(diameterMessage);
					diameterMessage = null;
				} catch (InterruptedException e) {
					if (myLogger.isLoggable(Level.FINER)) {
						myLogger.finer(Thread.currentThread().getName() + " interrupted.");
					}
				}
			}
			if (myLogger.isLoggable(Level.FINER)) {
				myLogger.finer(Thread.currentThread().getName() + " stopped.");
			}

		}
	};

	/**
	 * Picks the request or response builder by message direction and passes the record to the
	 * second worker's queue.
	 */
	void fetchDiameterMessageDetails(DiameterMessage diameterMessage) {
		RelayInfo relayInfo = null;
		if (diameterMessage.isRequest()) {
			relayInfo = getRelayInfoForRequest(diameterMessage);
		} else {
			relayInfo = getRelayInfoForResponse(diameterMessage);
		}
		if (!relayInfoQueue.offer(relayInfo)) {
			myLogger.log(Level.SEVERE, "relayInfoQueue is full");
		}
	}

	/**
	 * Builds text such as "Relay-Response,realmA,4,hostB,SUCCESS" and a granular name such as
	 * "act;Relay-Response;realmA;success". If anything in the try throws, the strings keep what
	 * was built so far and the pricing counter is skipped, but a record is still returned.
	 */
	RelayInfo getRelayInfoForResponse(DiameterMessage diameterMessage) {
		String relayInfo = EMPTY_STRING;
		String originRealm = EMPTY_STRING;
		String applicationId = EMPTY_STRING;
		String originHost = EMPTY_STRING;
		int resultCode = 0;
		String neInfo = EMPTY_STRING;
		String relayInfoGranularCounter = EMPTY_STRING;
		try {
			if (diameterMessage.getAvp(ORIGIN_HOST) != null) {
				originHost = diameterMessage.getAvp(ORIGIN_HOST).getAsUTF8String().toString();
			}

			if (diameterMessage.getAvp(296) != null) {
				originRealm = diameterMessage.getAvp(296).getAsUTF8String();
			}
			applicationId = applicationId + diameterMessage.getApplicationId();
			relayInfo = RELAY_RESPONSE_STRING + originRealm + DELIMITER + applicationId + DELIMITER + originHost;
			relayInfoGranularCounter = getActivityName() + SEMI_COLON_DELIMITER + "Relay-Response" + SEMI_COLON_DELIMITER + originRealm;

			// Result-Code takes precedence, and AVP 297 is read only when Result-Code is absent;
			// with neither, no status suffix is added. Codes 2000 to 2999 count as success, e.g.
			// 2001 gives SUCCESS and 5030 gives FAILED.
			if (diameterMessage.getResultCodeAvp() != null) {
				resultCode = diameterMessage.getResultCodeAvp().getAsInt();
				if (resultCode >= 2000 && resultCode < 3000) {
					relayInfo = relayInfo + DELIMITER + "SUCCESS";
					relayInfoGranularCounter = relayInfoGranularCounter + SEMI_COLON_DELIMITER + "success";
				}
				else {
					relayInfo = relayInfo + DELIMITER + "FAILED";
					relayInfoGranularCounter = relayInfoGranularCounter + SEMI_COLON_DELIMITER + "failed";
				}
			} else if (diameterMessage.getAvp(297) != null) {
				relayInfo = experimentalResultCodeHandling(diameterMessage, relayInfo, false);
				relayInfoGranularCounter = experimentalResultCodeHandling(diameterMessage, relayInfoGranularCounter, true);
			}

			// Counts one bss or srm transaction for each response that reaches this point without
			// an exception.
			pricingParameterCounter.inc();
		}
		catch (AvpDataException e1) {
			myLogger.finer("Exception while processing diamter Response Avp's");
		}
		catch (Exception exception) {
			myLogger.finer("Exception while processing diamter Response");
		}

		RelayInfo relayInfoData = new RelayInfo();
		// Takes and removes the element text that the request with the same end-to-end id stored.
		neInfo = diamNetworkInfo.getPeerInfoMap().get(String.valueOf(diameterMessage.getEndId()));
		diamNetworkInfo.getPeerInfoMap().remove(String.valueOf(diameterMessage.getEndId()));
		relayInfoData.setRelayInfo(relayInfo);
		relayInfoData.setNetworkElementInfo(new NetworkElementInfoImpl(neInfo));
		relayInfoData.setRelayInfoGranularCounter(relayInfoGranularCounter);
		return relayInfoData;
	}

	/**
	 * Appends the success or failure status taken from the Experimental-Result-Code
	 * inside the Experimental-Result AVP.
	 */
	String experimentalResultCodeHandling(DiameterMessage diameterMessage, String relayInfo, boolean isRelayInfoGranular) throws AvpDataException {
		int experimentalResultCode = 0;
		// Uses the first sub-AVP with code 298; if there is none, the code stays 0 and the result
		// is failure. The flag picks the format: comma and upper case for the relay text,
		// semicolon and lower case for the granular name.
		List<Avp> subAvpList = diameterMessage.getAvp(297).getDataAsGroup();
		for (Avp avp : subAvpList) {
			if (avp.getAvpCode() == 298) {
				experimentalResultCode = avp.getAsInt();
				break;
			}
		}

		if (experimentalResultCode >= 2000 && experimentalResultCode < 3000) {
			if (!isRelayInfoGranular)
				relayInfo = relayInfo + DELIMITER + "SUCCESS";
			else
				relayInfo = relayInfo + SEMI_COLON_DELIMITER + "success";

		} else {
			if (!isRelayInfoGranular)
				relayInfo = relayInfo + DELIMITER + "FAILED";
			else
				relayInfo = relayInfo + SEMI_COLON_DELIMITER + "failed";
		}
		return relayInfo;
	}

	/**
	 * Builds text such as "Relay-Request,realmA,4,peerHost", a granular name such as
	 * "act;Relay-Request;realmA;request", and element text in the form address#Origin-Host. The
	 * element text is stored in the shared map even when an exception left it empty, so the
	 * response can always find an entry by end-to-end id.
	 */
	RelayInfo getRelayInfoForRequest(DiameterMessage diameterMessage) {
		String relayInfo = EMPTY_STRING;
		String relayInfoGranularCounter = EMPTY_STRING;
		String destinationRealm = EMPTY_STRING;
		String applicationId = EMPTY_STRING;
		String peerInfo = EMPTY_STRING;
		String neInfo = EMPTY_STRING;
		String ipAddress = EMPTY_STRING;

		try {
			if (diameterMessage.getDestinationRealmAvp() != null) {
				destinationRealm = diameterMessage.getDestinationRealmAvp().getAsUTF8String();
			}
			applicationId = applicationId + diameterMessage.getApplicationId();
			if (diameterMessage.getPeerInfo() != null) {
				peerInfo = diameterMessage.getPeerInfo().getHostName();
				// Uses the first peer address's string form without its first character.
				ipAddress = diameterMessage.getPeerInfo().getIpAddresses()[0].toString().substring(1);
			}
			// Without an Origin-Host AVP this line throws, and neInfo, relayInfo and the granular
			// name stay empty.
			neInfo = ipAddress + NEINFO_DELIMIETER + diameterMessage.getAvp(ORIGIN_HOST).getAsUTF8String().toString();
			relayInfo = RELAY_REQUEST_STRING + destinationRealm + DELIMITER + applicationId + DELIMITER + peerInfo;
			relayInfoGranularCounter = getActivityName() + SEMI_COLON_DELIMITER + "Relay-Request" + SEMI_COLON_DELIMITER + destinationRealm + SEMI_COLON_DELIMITER + "request";
		}
		catch (AvpDataException e) {
			myLogger.finer("Exception whle processing diamter Request Avp's");
		}
		catch (Exception exception) {
			myLogger.finer("Exception whle processing diamter Request");
		}

		RelayInfo relayInfoData = new RelayInfo();
		diamNetworkInfo.getPeerInfoMap().put(String.valueOf(diameterMessage.getEndId()), neInfo);
		relayInfoData.setRelayInfo(relayInfo);
		relayInfoData.setNetworkElementInfo(new NetworkElementInfoImpl(neInfo));
		relayInfoData.setRelayInfoGranularCounter(relayInfoGranularCounter);
		return relayInfoData;
	}

	/**
	 * Increments two counters for each record, both under the definition
	 * "<activity>.Request.Request". The first is named by the comma text; the second is a granular
	 * counter named by the semicolon text and tied to the network element. The config id and
	 * definition are also stored in the shared instance, because RelayFailureHandler reads them
	 * for its counters.
	 */
	private void generateCounters(RelayInfo relayInfo) {
		String counterDefinition = getActivityName() + DOT + "Request" + DOT + "Request";
		Counter counter = CounterHandler.getInstance().createCounterForRelay(configId, relayInfo.getRelayInfo(), ValueType.PEG, counterDefinition);
		counter.inc();
		NetworkElementInfo neInfo = relayInfo.getNetworkElementInfo();
		String counterName = relayInfo.getRelayInfoGranularCounters();
		diamNetworkInfo.setConfigId(configId);
		diamNetworkInfo.setCounterDefinition(counterDefinition);
		Counter granularCounter = GranularCounterHandler.getInstance().createCounterForRelay(configId, counterName, ValueType.PEG, counterDefinition, neInfo);
		granularCounter.inc();
	}

	public void notifyrelamCounterWorker(DiameterMessage diameterMessage) {
		if (!diameterMessageQueue.offer(diameterMessage)) {
			myLogger.log(Level.SEVERE, "diameterMessageQueue is full");
		}
	}

	public String getActivityName() {
		return activityName;
	}

	/**
	 * Keeps only the part after the last slash, e.g. "apps/diam/relay1" becomes "relay1".
	 */
	public void setActivityName(String activityName) {
		if (activityName.contains("/")) {
			activityName = activityName.substring(activityName.lastIndexOf("/") + 1);
		}
		this.activityName = activityName;
	}

	/**
	 * Stops both workers and drops any messages and records still queued; each flag is cleared
	 * before its interrupt, so the loop exits once it is woken.
	 */
	public void cleanUp() {
		doProcessing = false;
		diameterMessageWorkerInstance.interrupt();
		diameterMessageQueue.clear();

		dorelayInfoQueueProcessing = false;
		relayInfoWokerInstance.interrupt();
		relayInfoQueue.clear();
	}

	private Runnable relayInfoWorker = new Runnable() {

		@Override
		public void run() {
			// Same exit rule as the message worker, controlled by dorelayInfoQueueProcessing.
			while (dorelayInfoQueueProcessing && !Thread.interrupted()) {
				try {
					RelayInfo relayInfo = relayInfoQueue.take();
					generateCounters(relayInfo);
					relayInfo = null;
				} catch (InterruptedException e) {
					if (myLogger.isLoggable(Level.FINER)) {
						myLogger.finer(Thread.currentThread().getName() + " interrupted.");
					}
				}
			}
			if (myLogger.isLoggable(Level.FINER)) {
				myLogger.finer(Thread.currentThread().getName() + " stopped.");
			}

		}
	};

	private void initPricingParameterCounter() {
		// BSS uses bss.transactions; every other support-system type uses srm.transactions.
		if (supportSystemType == SupportSystemType.SUPPORTSYSTEM_TYPE_BSS) {
			pricingParameterCounter = CounterHandler.getInstance().createCounter(configId, "bss.transactions", ValueType.PEG, "bss.transactions");
		} else {
			pricingParameterCounter = CounterHandler.getInstance().createCounter(configId, "srm.transactions", ValueType.PEG, "srm.transactions");
		}
	}

	/**
	 * Record passed between the two workers: the relay counter name, the granular counter name and
	 * the network element for that counter.
	 */
	class RelayInfo {
		private String relayInfo;
		private NetworkElementInfo networkElementInfo;
		private String relayInfoGranularCounter;

		public String getRelayInfoGranularCounters() {
			return relayInfoGranularCounter;
		}

		public void setRelayInfoGranularCounter(String relayInfoGranularCounters) {
			this.relayInfoGranularCounter = relayInfoGranularCounters;
		}

		public String getRelayInfo() {
			return relayInfo;
		}

		public void setRelayInfo(String relayInfo) {
			this.relayInfo = relayInfo;
		}

		public NetworkElementInfo getNetworkElementInfo() {
			return networkElementInfo;
		}

		public void setNetworkElementInfo(NetworkElementInfo networkElementInfo) {
			this.networkElementInfo = networkElementInfo;
		}
	}
}
