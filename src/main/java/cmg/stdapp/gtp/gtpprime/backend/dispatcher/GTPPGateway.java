/*
 * Routes GTP' messages between the transport layer and per-type message handlers, and tracks
 * requests sent to CGFs. Each incoming message's type byte is classified as request or response
 * and handed to a new handler from the singleton factory. That handler is given this gateway, so
 * it can reach the CGF manager, configuration, file worker, counters and alarms. Requests
 * dispatched to a CGF are cached by header sequence number until removeRequest or removeRequests
 * drops them. The two alarm flags and their locks are held here and exposed through getters and
 * setters.
 */
package cmg.stdapp.gtp.gtpprime.backend.dispatcher;

import cmg.protocols.gtpp.GTPValidationException;
import cmg.protocols.gtpp.gtpattributes.GTPHeaderSequenceNumber;
import cmg.protocols.gtpp.requests.GTPMessage;
import cmg.stdapp.gtp.gtpprime.GTPRequestMessage;
import cmg.stdapp.gtp.gtpprime.backend.GTPBackendAlarms;
import cmg.stdapp.gtp.gtpprime.backend.cgf.CGF;
import cmg.stdapp.gtp.gtpprime.backend.cgf.CGFNotFoundException;
import cmg.stdapp.gtp.gtpprime.backend.cgf.CGFStatus;
import cmg.stdapp.gtp.gtpprime.backend.cgf.CGFStatusChangeReason;
import cmg.stdapp.gtp.gtpprime.backend.cgf.GTPPCgfManager;
import cmg.stdapp.gtp.gtpprime.protocol.InvalidMessageTypeException;
import cmg.stdapp.gtp.gtpprime.protocol.MessageTypeIdentifier;
import cmg.stdapp.gtp.gtpprime.protocol.MessageTypeIdentifier.MessageType;
import cmg.stdapp.gtp.gtpprime.transport.MessageTooLongException;
import cmg.stdapp.gtp.gtpprime.transport.ProtocolType;
import cmg.util.distribution.counter.CounterHandlerInterface;
import cmg.util.distribution.worker.FileWorker;
import cmg.util.tcpconnection.ConnectException;
import cmg.util.tcpconnection.MessageReceiverException;

import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;

public class GTPPGateway {
	/**
	 * Byte offset of the message type in a raw GTP' message; the same index is read from incoming
	 * request data and, in the three-argument processRequest, from response data.
	 */
	private static final int GTP_MESSAGE_TYPE_INDEX = 1;
	private MessageTypeIdentifier messageTypeIdentifier = new MessageTypeIdentifier();
	/**
	 * Requests sent by dispatchRequest, keyed by header sequence number; Hashtable makes each
	 * individual get, put and remove synchronized.
	 */
	private Map<Integer, GTPMessage> gtpRequestCache = new Hashtable<Integer, GTPMessage>();

	private Logger messageProcessingLogger;	// Backend Message Processing Logger.
	private Logger communicationLogger;	// Backend Communication Logger.

	private GTPPCgfManager cgfManager;
	private GTPPGatewayProperty property;
	private FileWorker fileWorker;
	private boolean cleanUpInProgress;
	private CounterHandlerInterface backEndCounterHandler;
	private GTPBackendAlarms backendAlarms;
	/**
	 * Volatile, so a value set by one thread is seen by other threads calling
	 * isAlarmRaisedForCDRWriting.
	 */
	private volatile boolean alarmRaisedForCDRWriting;
	private ReentrantLock alarmForCDRWritingLock = new ReentrantLock();
	private boolean alarmForMessageTooLong;
	private ReentrantLock lockForMessageTooLongAlarm = new ReentrantLock();

	public GTPPGateway(GTPPCgfManager cgfManager,
			           GTPPGatewayProperty property,
			           Logger messageProcessingLogger,
			           Logger communicationLogger,
			           FileWorker gtppFileWorker,
			           CounterHandlerInterface backEndCounterHandler,
			           GTPBackendAlarms backendAlarms) {
		this.cgfManager = cgfManager;
		this.property = property;
		this.messageProcessingLogger = messageProcessingLogger;
		this.fileWorker = gtppFileWorker;
		this.backEndCounterHandler = backEndCounterHandler;
		this.backendAlarms = backendAlarms;
		this.communicationLogger = communicationLogger;
	}

	public GTPPCgfManager getCGFManager() {
		return cgfManager;
	}

	public byte getHighestSupportedVersion() {
		return property.getHighestSupportedVersion();
	}
	
	public boolean isVersionSupported(byte version) {
		// Any version up to and including the configured highest is accepted: with a highest of 2,
		// versions 1 and 2 pass and 3 fails.
		return getHighestSupportedVersion() >= version;
	}
	
	public boolean isNodeAliveSupported() {
		return property.isNodeAliveEnabled();
	}
	
	public boolean isEchoEnabled() {
		return property.isEchoEnabled();
	}
	
	public boolean isCGFStatusHandlingEnabled() {
		// Over UDP, either Echo or Node Alive is enough to drive CGF status; over any other
		// transport only Node Alive counts.
		if (property.getProtocolType() == ProtocolType.UDP) {
			return isEchoEnabled() || isNodeAliveSupported();
		}
		return isNodeAliveSupported();
	}
	
	public String getActivityName() {
		return property.getActivityName();
	}
	
	public int getVersionChosen() {
		return property.getVersionChosen();
	}

	public void setCleanUpInProgress(boolean cleanUpInProgress) {
		this.cleanUpInProgress = cleanUpInProgress;
	}

	public boolean isCleanUpInProgress() {
		return cleanUpInProgress;
	}
	
	/**
	 * Returns the bytes to send back. An empty array means no reply, which is the result for every
	 * non-request message, for a handler that declines the request, and for an unknown or
	 * unsupported type.
	 */
	public byte[] processRequest(GTPRequestMessage requestMessage) {
		try {
			MessageType messageType = messageTypeIdentifier.identify(requestMessage.getRequestData()[GTP_MESSAGE_TYPE_INDEX]);
			AbstractGTPPMessageHandler messageHandler = GTPPMessageHandlerFactory.getFactory().getMessageHandler(
					requestMessage.getRequestData()[GTP_MESSAGE_TYPE_INDEX], messageProcessingLogger, communicationLogger);
			// The factory creates a new handler on each call, so the gateway is attached before
			// any handle call is made.
			messageHandler.setGTPPGateway(this);
			// Anything not classified as REQUEST is treated as a response and only consumed, never
			// answered.
			if (messageType.getValue() != MessageType.REQUEST.getValue()) {
				if (messageHandler.canHandleResponse()) {
					messageHandler.handleResponse(requestMessage);
				}
			}
			else {
				if (messageHandler.canHandleRequest()) {
					return messageHandler.handleRequest(requestMessage).getResponseData();
				}
			}
		} catch (InvalidMessageTypeException e) {
			messageProcessingLogger.log(Level.SEVERE, "An unidentified message with type "
					+ requestMessage.getRequestData()[GTP_MESSAGE_TYPE_INDEX] +
					" was recieved. This message has been discarded.", e);
		} catch (UnsupportedOperationException e) {
			// The try covers exceptions from the factory and from the handler calls alike; both
			// kinds are logged and fall through to the empty reply.
			messageProcessingLogger.log(Level.SEVERE, "A message with type "
					+ requestMessage.getRequestData()[GTP_MESSAGE_TYPE_INDEX] +
					" was recieved. This message has been discarded.", e);
		}
		return new byte[] {};
	}

	/**
	 * Entry point for requests held as a map rather than raw bytes. The type is passed separately,
	 * non-request types are dropped without logging, and a request is wrapped into a
	 * GTPRequestMessage and run through the request/response cycle of the package-private
	 * overload.
	 */
	public void processRequest(Map<String, Object> requestMap, byte gtpMessageType) {
		AbstractGTPPMessageHandler messageHandler = null;
		GTPRequestMessage gtpMessage = null;
		try {
			MessageType requesetMessageType = messageTypeIdentifier.identify(gtpMessageType);
			messageHandler = GTPPMessageHandlerFactory.getFactory().getMessageHandler(gtpMessageType, messageProcessingLogger, communicationLogger);
			messageHandler.setGTPPGateway(this);
			if (requesetMessageType.getValue() == MessageType.REQUEST.getValue()) {
				// Convert the Map data into RequestData and set it into the GTPRequestMessage.
				gtpMessage = new GTPRequestMessage(requestMap);
				processRequest(messageHandler, gtpMessage);
			}
		} catch (InvalidMessageTypeException e) {
			messageProcessingLogger.log(Level.SEVERE, "An unidentified message with type "
					+ gtpMessageType +
					" was recieved from Map. This message has been discarded.", e);
		} catch (UnsupportedOperationException e) {
			// gtpMessage is still null here if the failure happened before the map was converted.
			messageHandler.handleException(gtpMessage, e);
			messageProcessingLogger.log(Level.SEVERE, "An unsupported message was received. This message has been discarded.", e);
		}
	}

	/**
	 * Handles the request and passes the response it produced back to the handler.
	 */
	void processRequest(AbstractGTPPMessageHandler messageHandler, GTPRequestMessage gtpMessage) {
		// Only handlers that accept requests go on; otherwise nothing happens and no response is
		// fed back.
		if (messageHandler.canHandleRequest()) {
			gtpMessage = messageHandler.handleRequest(gtpMessage);
			// A null response ends processing. An empty one is reported to the handler as a
			// response error with a null exception.
			if (gtpMessage.getResponseData() != null) {
				if (gtpMessage.getResponseData().length >= 1) {
					byte responseMessageType = gtpMessage.getResponseData()[1];
					try {
						// The response's own type byte selects a second handler, which parses the
						// bytes into a response object. The original handler then handles that
						// response, so it sees both sides of the exchange.
						AbstractGTPPMessageHandler responseMessageHandler = GTPPMessageHandlerFactory.getFactory().getMessageHandler(responseMessageType, messageProcessingLogger, communicationLogger);
						responseMessageHandler.setGTPPGateway(this);
						gtpMessage.setResponse(responseMessageHandler.constructResponse(gtpMessage.getResponseData()));
						messageHandler.handleResponse(gtpMessage);
					} catch (InvalidMessageTypeException e) {
						// Unknown response types and parse failures both go back to the request
						// handler instead of propagating.
						messageHandler.handleResponseException(e, gtpMessage);
					} catch (GTPValidationException e) {
						messageHandler.handleResponseException(e, gtpMessage);
					}				
				}
				else {
					messageHandler.handleResponseException(null, gtpMessage);
				}
			}
		}
	}

	public CGF getPrimaryCGF() throws CGFNotFoundException {
		return cgfManager.getPrimaryCGf();
	}

	/**
	 * A null CGF starts again from the primary, so a walk over the CGFs can begin by passing null.
	 */
	public CGF getNextCGF(CGF cgf) throws CGFNotFoundException {
		if (cgf == null) {
			return getPrimaryCGF();
		}
		return cgfManager.getNextCGF(cgf);
	}

	public int getDataTransferRetries() {
		return property.getDataTransferRetries();
	}
	
	public boolean isDuplicateRequestSupported(){
		return property.isDuplicateRequestSupported();
	}
	
	public byte[] dispatchRequest(CGF cgf, GTPMessage request)
			throws MessageReceiverException, ConnectException, MessageTooLongException {
		// The sequence number is looked up by attribute name in the incoming header; the cast
		// assumes that attribute is a GTPHeaderSequenceNumber.
		GTPHeaderSequenceNumber sequenceNumberAttribute = (GTPHeaderSequenceNumber) request
				.getHeaderPacket().getIncomingHeaderAttributeByName(
						"GTPHeaderSequenceNumber");
		int sequenceNumber = sequenceNumberAttribute.getIntValue();

		// Only the first request for a sequence number is cached, so a retransmission with the
		// same number keeps the original entry. Entries stay until removeRequest or removeRequests
		// is called.
		if (!gtpRequestCache.containsKey(sequenceNumber)) {
			gtpRequestCache.put(sequenceNumber, request);
		}

		// The request is cached before sending, so if the send throws a connect, receive or
		// too-long exception, the exception reaches the caller and the entry remains.
		return cgf.sendMessage(request.getInputPacket());
	}

	public GTPBackendAlarms getGTPBackendAlarmHandler() {
		return backendAlarms;
	}

	/**
	 * To remove from internal buffer
	 */
	public void removeRequests(List<Integer> sequenceNumbers) {
		for (int sequenceNumber : sequenceNumbers) {
			removeRequest(sequenceNumber);
		}
	}

	public void removeRequest(int sequenceNumber) {
		// Unknown sequence numbers are ignored, so removing a number twice, or one never
		// dispatched, does nothing.
		if (gtpRequestCache.containsKey(sequenceNumber)) {
			messageProcessingLogger.log(Level.FINER, "Removing Sequence number "
					+ sequenceNumber + " from cache.");
			gtpRequestCache.remove(sequenceNumber);
		}
	}

	public boolean isRequestInInternalBuffer(int sequenceNumber) {
		return gtpRequestCache.containsKey(sequenceNumber);
	}

	public void setCGFStatus(String cgfAddress, CGFStatus status,
			CGFStatusChangeReason reason) throws CGFNotFoundException {
		cgfManager.setCGFStatus(cgfAddress, status, reason);
	}

	public FileWorker getFileWorker() {
		return this.fileWorker;
	}

	public CounterHandlerInterface getCounterHandler() {
		return backEndCounterHandler;
	}

	/**
	 * Method to check whether the alarm for CDR writing is raised or not. 
	 * @return true if alarm raised otherwise false.
	 */
	public boolean isAlarmRaisedForCDRWriting() {
		return this.alarmRaisedForCDRWriting;
	}

	/**
	 * Method to set the flag that alarm for CDR writing is raised.
	 * @param isAlarmRaisedForCDRWriting - true if alarm raised otherwise false.
	 */
	public void setAlarmRaisedForCDRWriting(boolean isAlarmRaisedForCDRWriting) {
		alarmRaisedForCDRWriting = isAlarmRaisedForCDRWriting;
	}

	/**
	 * Getter for the locking mechanism for raising the CDR writing alarm.
	 */
	public ReentrantLock getAlarmForCDRWritingLock() {
		// The lock is only handed out and never taken in this class, so any coordination between
		// checking and setting the CDR-writing flag happens in the code that holds it.
		return this.alarmForCDRWritingLock;
	}

	/**
	 * This method will be used to check whether message too long alarm is raised or not.
	 * @return true if alarm is raised; else false.
	 */
	public boolean isAlarmForMessageTooLong() {
		return alarmForMessageTooLong;
	}

	/**
	 * This method will be used to set the alarm status for message too long.
	 * @param alarmForMessageTooLong - boolean value indicating whether the alarm for message too long is raised or not.
	 */
	public void setAlarmForMessageTooLong(boolean alarmForMessageTooLong) {
		this.alarmForMessageTooLong = alarmForMessageTooLong;
	}

	/**
	 * Getter for the locking mechanism for raising the alarm for too long message.
	 */
	public ReentrantLock getLockForMessageTooLongAlarm() {
		// Handed out the same way as the CDR-writing lock; this class never takes it itself.
		return lockForMessageTooLongAlarm;
	}
}
