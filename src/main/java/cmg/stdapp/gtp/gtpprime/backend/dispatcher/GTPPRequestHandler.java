/*
 * Receives GTP' requests over UDP or TCP and passes each one to the gateway, sending any UDP reply
 * back to the sender. It also takes batches of GTPPRecord objects as a queue data handler, packs
 * their encoded CDRs into a header map, and runs each map on its own thread in a bounded thread
 * group. When that group is full, maps wait in a queue that a single watcher thread drains. When
 * the queue is full or the gateway is cleaning up, the CDRs go to the gateway's file worker and an
 * alarm is raised. cleanUp stops the watcher, then the processing threads, then the receiver, in
 * that order.
 */
package cmg.stdapp.gtp.gtpprime.backend.dispatcher;

import cmg.stdapp.gtp.gtpprime.GTPRequestMessage;
import cmg.stdapp.gtp.gtpprime.backend.GTPBackendAlarms;
import cmg.stdapp.gtp.gtpprime.backend.SequenceNumberGenerator;
import cmg.stdapp.gtp.gtpprime.transport.ProtocolType;
import cmg.stdapp.gtp.gtpprime.transport.UDPConnectionManager;
import cmg.stdapp.gtp.gtpprime.transport.UDPConnectionManagerException;
import cmg.util.distribution.worker.ConcurrentQueueDataHandler;
import cmg.util.distribution.worker.FileWorker;
import cmg.util.distribution.worker.QueueingException;
import cmg.util.tcpconnection.ConnectException;
import cmg.util.tcpconnection.DestinationKey;
import cmg.util.tcpconnection.TCPConnectionFactory;
import cmg.util.tcpconnection.TCPConnectionManager;
import cmg.util.tcpconnection.TCPModeException;
import cmg.util.tcpconnection.TCPReceiverException;
import cmg.util.tcpconnection.TransportDataReceiver;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;

public class GTPPRequestHandler implements TransportDataReceiver,
		ConcurrentQueueDataHandler {

	/**
	 * System property that caps how many processing threads may be alive in threadGroup at once;
	 * when it is unset, 1000 is used.
	 */
	private static final String MAX_THREAD_COUNT = "gtpp_request_max_threads";
	private static final int DEFAULT_MAX_THREAD_COUNT = 1000;

	/**
	 * System property that caps the backlog queue; once the queue reaches this size, new batches
	 * are written to file instead of being queued.
	 */
	private static final String MAX_BUFFER_SIZE = "gtpp_request_max_buffer";
	private static final int DEFAULT_MAX_BUFFER_SIZE = 20000;

	private int maxThreadCount;
	private int maxBufferSize;

	/**
	 * The queue itself is unbounded, so only the size check in process keeps it near
	 * maxBufferSize. The cleanup signal map also travels through it.
	 */
	private LinkedBlockingQueue<Map<String, Object>> queue = new LinkedBlockingQueue<Map<String, Object>>();

	private GTPPGateway gateway;
	private GTPPRequestHandlerProperty property;
	private UDPConnectionManager udpConnectionManager;
	private Logger initializationAndCleanupLogger;
	private Logger communicationLogger;
	private Logger messageProcessingLogger;
	private TCPConnectionManager tcpConnectionManager;
	private ThreadGroup threadGroup;
	/**
	 * Cleared by cleanUp; the watcher loop keeps running while this is true or the queue still
	 * holds data.
	 */
	private boolean doProcessing = true;
	/**
	 * A queued map that contains this key is the stop signal rather than a batch.
	 */
	private String CLEAN_UP_SIGNAL = "CLEAN_UP";
	private Thread bufferWatcherThread;

	/**
	 * The lock and the volatile flag work together so that only one thread raises the file-writing
	 * alarm, and only one thread clears it. Because tryLock is used, a thread that loses the race
	 * skips the step rather than waiting.
	 */
	private ReentrantLock alarmForCDRWritingWhenBufferFullLock = new ReentrantLock();

	private volatile boolean alarmRaisedForCDRWritingWhenBufferFull;

	/**
	 * Only one transport manager is created, chosen by the configured protocol; cleanUp relies on
	 * the other one staying null. Errors from either manager are rethrown keeping only their
	 * message.
	 */
	public GTPPRequestHandler(GTPPGateway gateway,
			GTPPRequestHandlerProperty gtppRequestHandlerProperty,
			Logger initializationAndCleanupLogger, Logger communicationLogger,
			Logger messageProcessingLogger)
			throws GTPPRequestHandlerInitializationException {

		this.gateway = gateway;
		this.property = gtppRequestHandlerProperty;
		this.messageProcessingLogger = messageProcessingLogger;
		this.initializationAndCleanupLogger = initializationAndCleanupLogger;
		this.communicationLogger = communicationLogger;

		initializeSystemProperties();

		this.threadGroup = new ThreadGroup("GTPPRequestHandler");

		// This will initialize the connection manager which will start listening
		// on the configured port.
		if (property.getTransportProtocol().equals(ProtocolType.UDP)) {
			try {
				udpConnectionManager = new UDPConnectionManager(this, 2,
						property.getRecieverPort(), 2096,
						property.getSocketTimeout(), 10000, communicationLogger,
						messageProcessingLogger);
			} catch (UDPConnectionManagerException e) {
				throw new GTPPRequestHandlerInitializationException(
						e.getMessage());
			}
		} else {
			try {
				tcpConnectionManager = new TCPConnectionManager(this,
						property.getRecieverPort(),TCPConnectionFactory.ConnectionType.GTP, 1, communicationLogger);
			} catch (TCPModeException e) {
				throw new GTPPRequestHandlerInitializationException(
						e.getMessage());
			} catch (TCPReceiverException e) {
				throw new GTPPRequestHandlerInitializationException(
						e.getMessage());
			}
		}

		bufferWatcherThread = new Thread(bufferWatcher);
		bufferWatcherThread.start();

	}

	/**
	 * A property value that is not numeric makes parseInt throw NumberFormatException, which
	 * escapes the constructor unchecked.
	 */
	private void initializeSystemProperties() {
		String maxThreads = System.getProperty(MAX_THREAD_COUNT);

		if (maxThreads == null) {
			maxThreadCount = DEFAULT_MAX_THREAD_COUNT;
		} else {
			maxThreadCount = Integer.parseInt(maxThreads);
		}

		String maxBuffer = System.getProperty(MAX_BUFFER_SIZE);

		if (maxBuffer == null) {
			maxBufferSize = DEFAULT_MAX_BUFFER_SIZE;
		} else {
			maxBufferSize = Integer.parseInt(maxBuffer);
		}
	}

	/**
	 * During cleanup the request is dropped with no reply. Otherwise the gateway's response is
	 * sent to the packet's source host and port, and a null or empty response means no reply is
	 * sent. Send failures are logged, not rethrown.
	 */
	@Override
	public void messageRecieved(byte[] message, InetAddress remoteAddress,
			int remotePort) {

		GTPRequestMessage requestMessage = new GTPRequestMessage(message,
				remoteAddress, remotePort);

		if (gateway.isCleanUpInProgress()) {
			return;
		}

		byte[] response = gateway.processRequest(requestMessage);
		try {

			if (response == null || response.length == 0) {
				return;
			}
			udpConnectionManager.sendResponseMessage(
					new DestinationKey(requestMessage.getPacketAddress()
							.getHostAddress(), requestMessage.getPacketPort()),
					response);
		} catch (UDPConnectionManagerException e) {
			communicationLogger.log(Level.SEVERE,
					"Got Udp exception while sending response tp CGF:"
							+ requestMessage.getPacketAddress()
									.getHostAddress() + ":"
							+ requestMessage.getPacketPort(), e);
		} catch (ConnectException e) {
			communicationLogger.log(Level.SEVERE,
					"Got Udp exception while sending response tp CGF:"
							+ requestMessage.getPacketAddress()
									.getHostAddress() + ":"
							+ requestMessage.getPacketPort(), e);
		}

	}

	/**
	 * Returns the gateway's response to the transport caller, or an empty array without calling
	 * the gateway while cleanup is in progress.
	 */
	@Override
	public byte[] processRequest(byte[] message, InetAddress remoteAddress,
			int remotePort) {

		GTPRequestMessage requestMessage = new GTPRequestMessage(message,
				remoteAddress, remotePort);
		if (gateway.isCleanUpInProgress()) {
			return new byte[0];
		}

		byte[] response = gateway.processRequest(requestMessage);
		return response;
	}

	@Override
	public void handleException(ProtocolType protocol, String message) {
		// Do nothing
	}

	/**
	 * The stop signal is queued before doProcessing is cleared, so the watcher drains the
	 * remaining backlog and exits only when it takes the signal last. join then waits for the
	 * watcher before the wait on processing threads begins.
	 */
	public void cleanUp() {

		Map<String, Object> cleanUpObject = new HashMap<String, Object>();
		cleanUpObject.put(CLEAN_UP_SIGNAL, CLEAN_UP_SIGNAL);
		queue.offer(cleanUpObject);
		doProcessing = false;
		try {
			initializationAndCleanupLogger.log(Level.FINER,
					"DRTR Records pending in Buffer = " + queue.size()
							+ ". Clean up will proceed only when after the "
							+ "buffer is completly drained.");
			bufferWatcherThread.join();
		} catch (InterruptedException e1) {
			initializationAndCleanupLogger
					.severe("GTP Request Handler Clean up: Thread interrupted");
		}

		// wait for all threads processing GTPP Requests
		// to complete their task.
		initializationAndCleanupLogger
				.log(Level.FINER,
						"Waiting for gtpp processing threads to complete the task. "
								+ "Active threads remaining Count:"
								+ threadGroup.activeCount());
		// Spins until the thread group reports no live threads, so the receiver is stopped only
		// after queued and spawned work has finished.
		while (threadGroup.activeCount() != 0) {
			// do nothing...
		}

		initializationAndCleanupLogger
				.log(Level.FINER,
						"All pending gtpp processing threads complete successbully. "
								+ "Active threads remaining Count:"
								+ threadGroup.activeCount());

		// Exactly one of the two managers was created in the constructor, so only one branch does
		// anything.
		if (udpConnectionManager != null) {
			try {
				udpConnectionManager.abortReciever();
			} catch (UDPConnectionManagerException e) {
				initializationAndCleanupLogger.log(Level.SEVERE,
						"Not able to stop the GTPP Request Reciever", e);
			}
		} else if (tcpConnectionManager != null) {
			try {
				tcpConnectionManager.cleanUp();
			} catch (TCPReceiverException e) {
				initializationAndCleanupLogger.log(Level.SEVERE,
						"Not able to stop the GTPP Request Reciever.", e);
			}
		}
	}

	/**
	 * Every element must be a GTPPRecord, or the cast throws ClassCastException. The private IE
	 * value and identifier are taken from the first record only; later records add just their
	 * encoded CDR. For example, three records give a list of three CDRs carrying the first
	 * record's IE fields. An empty list still dispatches an empty CDR list with null IE fields.
	 */
	@Override
	public void processData(List<Object> objectList, int source)
			throws QueueingException {

		List<byte[]> encodedCDRList = new ArrayList<byte[]>();
		byte[] gtpPrivateIEValue = null;
		byte[] gtppPrivateIEIdentifier = null;
		boolean isOptionalRecordsPopulated = false;
		for (Object tempObject : objectList) {
			GTPPRecord data = (GTPPRecord) tempObject;
			encodedCDRList.add(data.getEncodedCDR());

			if (!isOptionalRecordsPopulated) {
				gtpPrivateIEValue = data.getGtppPrivateIEValue();
				gtppPrivateIEIdentifier = data.getGTPPPrivateIEIdentifier();
				isOptionalRecordsPopulated = true;
			}

		}

		if (!gateway.isCleanUpInProgress()) {
			createMapAndProcess(encodedCDRList, gtpPrivateIEValue,
					gtppPrivateIEIdentifier);
		}

		else {
			writeToFile(
					encodedCDRList,
					"Reason:Activity is shutting down.");
		}

	}

	/**
	 * The CDRs are handed to the gateway's file worker as source 0. The alarm is raised at most
	 * once until process clears the flag. The unlocked check skips the lock once the flag is set,
	 * and the re-check inside the lock stops a second raise. If the file worker throws, no alarm
	 * is raised.
	 */
	private void writeToFile(List<byte[]> encodedCDRList, String reason)
			throws QueueingException {
		List<Object> allCDRsInObjectList = new ArrayList<Object>();
		allCDRsInObjectList.addAll(encodedCDRList);

		FileWorker fileWorker = this.gateway.getFileWorker();
		fileWorker.processData(allCDRsInObjectList, 0);

		GTPBackendAlarms alarm = this.gateway.getGTPBackendAlarmHandler();
		if (!alarmRaisedForCDRWritingWhenBufferFull
				&& alarmForCDRWritingWhenBufferFullLock.tryLock()) {
			try {
				if (!alarmRaisedForCDRWritingWhenBufferFull) {
					alarm.raiseAlarmForCDRWritingToFile(
							this.gateway.getActivityName(),
							reason + " Path:"
									+ fileWorker.getWorkingDirectory());

					alarmRaisedForCDRWritingWhenBufferFull = true;
				}
			} finally {
				alarmForCDRWritingWhenBufferFullLock.unlock();
			}
		}
	}

	/**
	 * Header values are stored as strings: the first byte is the gateway's highest supported
	 * version, the message type is 240, and the sequence number is the generator's next value. The
	 * identifier is stored even when null, but the value is stored only when it is non-null.
	 */
	private void createMapAndProcess(List<byte[]> encodedCDRList,
			byte[] gtpPrivateIEValue, byte[] gtppPrivateIEIdentifier)
			throws QueueingException {

		Map<String, Object> dataForProcessingHMap = new HashMap<String, Object>();

		dataForProcessingHMap.put("GTPHeaderFirstByte",
				Byte.toString(this.gateway.getHighestSupportedVersion()));
		dataForProcessingHMap.put("GTPHeaderMessageType",
				Integer.toString(240));
		dataForProcessingHMap.put("GTPHeaderSequenceNumber", Integer.toString(SequenceNumberGenerator.getInstance().getSequenceNumber()));
		dataForProcessingHMap.put(
				"GTPPacketTransferPayloadRecord",
				encodedCDRList);
		dataForProcessingHMap.put("GTPPPrivateIEIdentifier",
				gtppPrivateIEIdentifier);
		if (gtpPrivateIEValue != null) {
			dataForProcessingHMap.put(
					"GTPPrivateIEValue", gtpPrivateIEValue);
		}
		this.process(dataForProcessingHMap);
	}

	/**
	 * Each instance joins threadGroup, so process can count live workers and cleanUp can wait for
	 * them. run passes (byte) -16, which has the same bits as the 240 stored as the message type.
	 */
	class ThreadInitiator extends Thread {

		private Map<String, Object> requestMessage;

		public ThreadInitiator(ThreadGroup group,
				Map<String, Object> requestMessage) {
			super(group, "GTPP Request Processor");
			this.requestMessage = requestMessage;
		}

		@Override
		public void run() {
			gateway.processRequest(requestMessage,
					(byte) -16);
		}
	}

	/**
	 * Checks run in this order: during cleanup the batch goes to file; below the thread cap it
	 * gets a new thread; otherwise a full queue sends it to file, and anything else is queued.
	 * With the defaults, at 1000 live threads and 20000 queued maps the batch is written to file.
	 * When the watcher calls this while threads are still saturated, the map goes back onto the
	 * tail of the queue.
	 */
	private void process(Map<String, Object> requestObject)
			throws QueueingException {
		if (!gateway.isCleanUpInProgress()) {
			if (threadGroup.activeCount() < maxThreadCount) {
				ThreadInitiator threadInitiator = new ThreadInitiator(
						threadGroup, requestObject);
				threadInitiator.start();
			} else {

				if (queue.size() >= maxBufferSize) {
					// The unchecked cast relies on createMapAndProcess having stored a List of
					// byte arrays under this key.
					List<byte[]> encodedCDRsList = (List<byte[]>) requestObject
							.get("GTPPacketTransferPayloadRecord");
					writeToFile(
							encodedCDRsList,
							"DRTR Buffer reached its upper limit.");
					messageProcessingLogger
							.log(Level.FINER,
									"DRTR Buffer size has reached its upper limit."
									+ " Hence, persisting CDRs to file.");
					return;
				}

				messageProcessingLogger
						.log(Level.FINER,
								"Maximum Thread count reached. Unable to spawn new thread. "
										+ "Adding data to queue for processing in future.");
				queue.offer(requestObject);

				// The alarm flag is cleared only once the backlog is at least 10 below the cap,
				// which is at most 19990 by default. A queue hovering just under the cap therefore
				// does not re-raise the alarm on every file write.
				if (queue.size() <= (maxBufferSize - 10)
						&& alarmRaisedForCDRWritingWhenBufferFull
						&& alarmForCDRWritingWhenBufferFullLock.tryLock()) {
					try {
						if (alarmRaisedForCDRWritingWhenBufferFull) {
							alarmRaisedForCDRWritingWhenBufferFull = false;
						}
					} finally {
						alarmForCDRWritingWhenBufferFullLock.unlock();
					}
				}
			}
		}

		else {
			writeToFile((List<byte[]>) requestObject
					.get("GTPPacketTransferPayloadRecord"),
					"Reason:Activity is shutting down.");
		}
	}

	/**
	 * Runs on the single thread started by the constructor and takes maps in FIFO order.
	 */
	private Runnable bufferWatcher = new Runnable() {

		@Override
		public void run() {
			// Thread.interrupted() clears the flag, and an interrupt during take() only restarts
			// the loop. Once doProcessing is cleared, the loop drains the queue, and the signal,
			// taken last, ends it.
			while ((doProcessing || !queue.isEmpty()) && !Thread.interrupted()) {
				try {
					Map<String, Object> requestObject = queue.take();
					if (!requestObject.containsKey(CLEAN_UP_SIGNAL)) {
						process(requestObject);
					} else if (!queue.isEmpty()) {
						// A batch that process() queued again behind the signal goes first.
						queue.offer(requestObject);
					} else {
						initializationAndCleanupLogger
								.log(Level.FINER,
										Thread.currentThread().getName()
												+ " signalled to stop. Hence thread exiting.");
						break;
					}
				} catch (InterruptedException e) {
					continue;
				} catch (QueueingException e) {
					// A failed file write is logged, and the loop goes on with the next map.
					messageProcessingLogger.log(Level.SEVERE,
							"Error Enqueing data for disk writing. "
									+ e.getMessage(), e);
				}

			}
		}
	};

}
