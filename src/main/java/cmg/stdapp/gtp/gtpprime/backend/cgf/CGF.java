/*
 * Represents one charging gateway peer: it holds the peer's address, its configured and current
 * priority, and the UDP or TCP manager used to send packets to it, and it runs a periodic echo
 * health check. initialize must run before sendMessage so that the chosen manager exists.
 * startEcho adds the inner EchoScheduler to the shared Scheduler, and the scheduler sends echoes
 * through EchoSenderThread. That thread sets the volatile echoResponseRecieved flag, which the
 * scheduler reads on its next run to choose between a normal echo and the N3 retry procedure.
 * setCGFStatus handles status changes by updating isActive and notifying the registered
 * CGFStatusListener.
 */
package cmg.stdapp.gtp.gtpprime.backend.cgf;

import cmg.stdapp.gtp.gtpprime.backend.GTPBackendAlarms;
import cmg.stdapp.gtp.gtpprime.backend.SequenceNumberGenerator;
import cmg.stdapp.gtp.gtpprime.backend.tcpconnectionpool.TCPSocketPoolObjectFactory;
import cmg.stdapp.gtp.gtpprime.transport.ConnectionStatusListener;
import cmg.stdapp.gtp.gtpprime.transport.MessageTooLongException;
import cmg.stdapp.gtp.gtpprime.transport.ProtocolType;
import cmg.stdapp.gtp.gtpprime.transport.UDPConnectionManager;
import cmg.stdapp.gtp.gtpprime.transport.UDPConnectionManagerException;
import cmg.util.SchedulableTask;
import cmg.util.Scheduler;
import cmg.util.tcpconnection.ConnectException;
import cmg.util.tcpconnection.DestinationKey;
import cmg.util.tcpconnection.MessageReceiverException;
import cmg.util.tcpconnection.TCPConnectionManager;
import cmg.util.tcpconnection.TCPModeException;
import cmg.util.tcpconnection.TCPReceiverException;

import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.pool.PoolableObjectFactory;

public class CGF implements Comparable<CGF>, ConnectionStatusListener {
	private static final int RECEIVE_BUFFER_SIZE = 2048;

	private DestinationKey destinationKey;

	/**
	 * Priority as configured; it stays fixed after construction, and currentPriority starts from
	 * it.
	 */
	private int priority;

	/**
	 * Mutable priority that compareTo uses for ordering, so changing it changes where this CGF
	 * sorts.
	 */
	private int currentPriority;

	private EchoScheduler echoScheduler;

	private boolean isEchoRunning;

	/**
	 * A CGF starts out active; setCGFStatus and setActive change this flag, and the echo scheduler
	 * reads it directly.
	 */
	private boolean isActive = true;

	private Logger communicationLogger;

	private Logger initializationAndCleanupLogger;

	private Logger messageProcessingLogger;

	private Logger workFlowLogger;

	/**
	 * Shared between the EchoScheduler run and EchoSenderThread threads, hence volatile: a normal
	 * echo sets it false, and an accepted echo response sets it true.
	 */
	public volatile boolean echoResponseRecieved = true;

	/**
	 * Milliseconds to wait after the last N3 retry before the next run declares the peer out of
	 * order.
	 */
	private static final int LAST_N3_ECHO_REQUEST_TIMEOUT = 3000;

	private final GTPPCGFManagerProperty property;

	private UDPConnectionManager udpConnectionManager;

	/**
	 * Pool size handed to TCPConnectionManager; it is unused under UDP.
	 */
	private final int noOfconnection;

	private TCPConnectionManager tcpConnectionManager;

	private CGFStatusListener cgfStatusListener;

	private GTPBackendAlarms gtpBackendAlarms;

	public CGF(CGFProperty cgfProperty, GTPPCGFManagerProperty property,
			GTPBackendAlarms gtpBackendAlarms, Logger communicationLogger,
			Logger initializationAndCleanupLogger,
			Logger messageProcessingLogger, Logger workFlowLogger) {
		super();
		this.gtpBackendAlarms = gtpBackendAlarms;
		this.destinationKey = cgfProperty.getDestinationKey();
		this.priority = cgfProperty.getPriority();
		this.currentPriority = this.priority;
		this.noOfconnection = cgfProperty.getNoOfConnection();
		this.property = property;
		this.communicationLogger = communicationLogger;
		this.initializationAndCleanupLogger = initializationAndCleanupLogger;
		this.messageProcessingLogger = messageProcessingLogger;
		this.workFlowLogger = workFlowLogger;
	}

	/**
	 * Builds the transport manager for the configured protocol only if none exists yet, so
	 * repeated calls keep the existing manager; a missing or unknown protocol is logged but raises
	 * no exception.
	 */
	public void initialize() throws CGFInitializationException {
		if (this.property.getTransportProtocol() != null
				&& this.property.getTransportProtocol().equals(ProtocolType.UDP)) {
			if (udpConnectionManager == null) {
				udpConnectionManager = new UDPConnectionManager(0,
						RECEIVE_BUFFER_SIZE, property.getSocketTimeout(), 10000,
						communicationLogger, messageProcessingLogger);
			}
		} else if (this.property.getTransportProtocol() != null
				&& this.property.getTransportProtocol().equals(ProtocolType.TCP)) {
			try {
				if (tcpConnectionManager == null) {
					PoolableObjectFactory objectFactory = new TCPSocketPoolObjectFactory(
							this.destinationKey.getIpAddress(),
							this.destinationKey.getPort(),
							property.getSocketTimeout(), communicationLogger);
					// Passes this CGF, a ConnectionStatusListener, so that connection changes come
					// back through notifyStatus.
					this.tcpConnectionManager = new TCPConnectionManager(this,
							this.destinationKey.getIpAddress(), 0,
							communicationLogger, noOfconnection,
							property.getTcpRetryTime(), objectFactory);
					this.tcpConnectionManager.initializePool();
				}

			} catch (TCPModeException e) {
				initializationAndCleanupLoggerSevere("Unable to initialize CGF "
						+ this.toString() + "Reason:" + e.getMessage());
				// TCP setup failures are rethrown as CGFInitializationException, so callers only
				// have to handle this one type.
				throw new CGFInitializationException(e.getMessage());
			}
		} else {
			initializationAndCleanupLoggerSevere("No transport selected for communication to "
					+ this.toString());
		}
	}

	public DestinationKey getDestinationKey() {
		return destinationKey;
	}

	public String getNodeAddress() {
		return this.getDestinationKey().getIpAddress();
	}

	public int getPriority() {
		return priority;
	}

	public boolean isActive() {
		return isActive;
	}

	public GTPBackendAlarms getGtpBackendAlarms() {
		return gtpBackendAlarms;
	}

	public String getSource() {
		return property.getActivityName() + this.toString();
	}

	public int getVersionChosen() {
		return property.getVersion();
	}

	/**
	 * If an N3 retry sequence is under way, it is abandoned: the counter goes back to 1, the
	 * response flag goes back to true, and the next echo is a normal one a full interval later.
	 */
	public void setActive(boolean isActive) {
		this.isActive = isActive;

		if (echoScheduler != null && echoScheduler.isN3Running) {
			workFlowLoggerfiner("Resetting N3 Echo Procedure, Normal Echo polling will continue.");
			echoScheduler.resetEchoScheduler();
		}
	}

	public void setCurrentPriority(int currentPriority) {
		this.currentPriority = currentPriority;
	}

	public int getCurrentPriority() {
		return currentPriority;
	}

	public byte getHighestSupportedVersion() {
		return property.getHighestSupportedVersion();
	}

	public UDPConnectionManager getUdpConnectionManager() {
		return udpConnectionManager;
	}

	public void setEchoResponseRecieved(boolean echoResponseRecieved) {
		this.echoResponseRecieved = echoResponseRecieved;
	}

	public void addListener(CGFStatusListener cgfStatusListener) {
		this.cgfStatusListener = cgfStatusListener;
	}

	/**
	 * Sorts ascending by current priority, so the lower value comes first; for example, 1 compared
	 * with 3 gives -2. A null argument gives -1.
	 */
	public int compareTo(CGF o) {
		if (o != null && o instanceof CGF) {
			return this.currentPriority - o.currentPriority;
		} else {
			return -1;
		}
	}

	/**
	 * The isEchoRunning guard keeps repeated calls from adding a second echo task to the
	 * Scheduler.
	 */
	public void startEcho() {
		if (!this.isEchoRunning) {
			this.echoScheduler = new EchoScheduler(property, this);
			Scheduler.add(this.echoScheduler);
			this.isEchoRunning = true;
			initializationAndCleanupLoggerfiner("Starting Echo for "
					+ this.toString() + "at " + new Date());
		}
	}

	public void stopEcho() {
		if (this.isEchoRunning) {
			Scheduler.remove(this.echoScheduler);
			// Once the reference is cleared, setActive can no longer reset an N3 sequence until
			// startEcho runs again.
			this.echoScheduler = null;
			this.isEchoRunning = false;
			initializationAndCleanupLoggerfiner("Stopping Echo for "
					+ this.toString() + "at " + new Date());
		}
	}

	/**
	 * Only the TCP manager is released; if its cleanup throws, the reference is kept and the error
	 * is logged.
	 */
	public void cleanUp() {
		if (this.tcpConnectionManager != null) {
			try {
				this.tcpConnectionManager.cleanUp();
				this.tcpConnectionManager = null;
			} catch (TCPReceiverException e) {
				initializationAndCleanupLogger.log(Level.SEVERE,
						"Got exception while stopping TCP Receiver for:"
								+ this.toString(), e);
			}
		}
	}

	void setCGFStatus(CGFStatus cgfStatus,
			CGFStatusChangeReason cgfStatusChangeReason) {
		// Every status other than ACTIVE marks this CGF inactive, and the echo scheduler's N3
		// branch reacts to that.
		this.isActive = (cgfStatus.equals(CGFStatus.ACTIVE)) ? true : false;
		try {
			if (this.cgfStatusListener != null) {
				this.cgfStatusListener.cgfStatusChanged(this.destinationKey
						.getIpAddress(), cgfStatus, cgfStatusChangeReason);
			}
		} catch (CGFNotFoundException e) {
			workFlowLogger.log(Level.SEVERE,
					"Not able to change the status of " + this.toString()
							+ " to " + cgfStatus.getStatus()
							+ ". Reason for change:"
							+ cgfStatusChangeReason.getValue(), e);
		}
	}

	@Override
	public void notifyStatus(String nodeAddress, int status) {
		if (this.tcpConnectionManager != null) {
			if (status == 1) {
				if (!property.isNodeAliveEnabled()) {
					this.setCGFStatus(CGFStatus.ACTIVE,
							CGFStatusChangeReason.TCP_CONNECTION_SUCCESSFUL);
				}
			} else if (status == 0) {
				this.setCGFStatus(CGFStatus.OUT_OF_ORDER,
						CGFStatusChangeReason.TCP_CONNECTION_LOST);
			}
		}
	}

	public byte[] sendMessage(byte[] inputPacket)
			throws MessageReceiverException, ConnectException,
			MessageTooLongException {
		// Anything other than TCP goes over UDP, and a UDP failure is wrapped in ConnectException
		// so that both paths throw the same types.
		if (property.getTransportProtocol().equals(ProtocolType.TCP)) {
			return this.tcpConnectionManager.sendMessage(inputPacket);
		} else {
			try {
				return udpConnectionManager.sendRequestMessage(
						destinationKey, inputPacket);
			} catch (UDPConnectionManagerException e) {
				throw new ConnectException(e);
			}
		}
	}

	private void workFlowLoggerfiner(String log) {
		if (workFlowLogger.isLoggable(Level.FINER)) {
			workFlowLogger.finer(log);
		}
	}

	private void initializationAndCleanupLoggerfiner(String log) {
		if (initializationAndCleanupLogger.isLoggable(Level.FINER)) {
			initializationAndCleanupLogger.finer(log);
		}
	}

	private void initializationAndCleanupLoggerSevere(String log) {
		initializationAndCleanupLogger.log(Level.SEVERE, log);
	}

	/**
	 * One task per CGF while echo runs. Each execute either sends a normal echo and schedules the
	 * next after interval, or, if the last echo got no response while the CGF is active, steps
	 * through N3 retries that reuse the last sequence number. After the final retry it declares
	 * the peer out of order.
	 */
	class EchoScheduler extends SchedulableTask {
		/**
		 * Epoch milliseconds of the next planned run, exposed through getNextPlannedExecTime.
		 */
		private long execTime;

		private long interval;

		private CGF cgf;

		/**
		 * Number of N3 steps before the peer is declared out of order.
		 */
		private int n3CounterValue;

		/**
		 * Base N3 wait in seconds, turned into milliseconds in getN3nextIntervalTime.
		 */
		private int t3;

		private int resendFactor;

		/**
		 * Sequence number of the last normal echo; N3 retries resend with this same number.
		 */
		private int lastSeqNumber;

		/**
		 * 1-based N3 step; reset to 1 by resetEchoScheduler.
		 */
		private int counter = 1;

		private long n3StartTime = 0;

		private boolean isN3Running = false;

		public EchoScheduler(GTPPCGFManagerProperty property, CGF cgf2) {
			this.cgf = cgf2;
			this.t3 = property.getT3Time();
			this.interval = property.getEchoInterval();
			this.n3CounterValue = property.getN3Requests();
			this.resendFactor = property.getResendFactor();
		}

		public void execute() {
			try {
				// This branch is taken when the previous echo is still unanswered and the CGF is
				// active; an inactive CGF keeps sending normal echoes so that a response can
				// reactivate it.
				if (!echoResponseRecieved && isActive) {
					if (!echoResponseRecieved && isActive) {// now there can be
															// two cases here
						// first case is that echoResponseRecieved is false and
						// it is the first time we are trying to send the echo
						// request
						// seond case is that it is the continuation of
						// previously started N3.
						workFlowLoggerfiner("IN N3 PROCEDURE as value of echoResponseRecieved:"
								+ echoResponseRecieved
								+ " , ans isActive:"
								+ isActive);
						workFlowLoggerfiner("!echoResponseRecieved && isActive:"
								+ (!echoResponseRecieved && isActive));
						isN3Running = true;
						// Step 1 sends nothing and only extends the wait for the unanswered normal
						// echo.
						if (counter == 1) {
							this.n3StartTime = System.currentTimeMillis();
							workFlowLoggerfiner("Entered in Echo N3 Procedure for the first time for "
									+ cgf.toString()
									+ " -- INITIALIZING "
									+ new Date(n3StartTime));
						}
						if (counter <= n3CounterValue) {
							// send the Echo Request and add to the scheduler
							if (counter == 1) {
								// On first ,time we want to skip the echo
								// sending
							} else {
								workFlowLoggerfiner("Sending Echo N3 Request to "
										+ cgf.toString()
										+ " for counter:"
										+ counter);
								echoResponseRecieved = false;
								new EchoSenderThread(cgf, lastSeqNumber,
										communicationLogger,
										messageProcessingLogger).start();
							}
							long nextIntervalTime;
							// The last step waits the fixed 3000 ms rather than the growing
							// backoff; for example, with N3 = 3, T3 = 2 and k = 2, the waits are 4
							// s, 8 s and then 3 s.
							if (counter == n3CounterValue) {
								nextIntervalTime = LAST_N3_ECHO_REQUEST_TIMEOUT;
							} else {
								nextIntervalTime = getN3nextIntervalTime(counter);
							}
							execTime = System.currentTimeMillis()
									+ nextIntervalTime;
							workFlowLoggerfiner("Next N3 for CGF "
									+ cgf.toString() + " request to be sent  at "
									+ new Date(execTime));
							// When the counter goes past n3CounterValue, the next run takes the
							// out-of-order branch.
							counter++;
						} else {
							// Has to be out of order
							if (isActive) {
								setCGFStatus(CGFStatus.OUT_OF_ORDER,
										CGFStatusChangeReason.ECHO_REQUEST);
							}
							// Out of order so now reset everything
							// and resume normal echo request.
							this.resetEchoScheduler();
							workFlowLoggerfiner("N3 procedure is over for CGF "
									+ cgf.toString()
									+ " : Next normal requst will be executed at:"
									+ new Date(this.execTime));
						}
					}
				} else {
					workFlowLoggerfiner("Executing normal Echo request for "
							+ cgf.toString() + " at " + new Date());
					// A fresh sequence number is taken only here, so all N3 retries that follow
					// match this request.
					this.lastSeqNumber = SequenceNumberGenerator
							.getInstance().getSequenceNumber();
					// Resets before clearing the flag: the reset sets it true, and the next line
					// sets it false so a missing response can be detected.
					this.resetEchoScheduler();
					echoResponseRecieved = false;
					new EchoSenderThread(cgf, lastSeqNumber,
							communicationLogger, messageProcessingLogger)
							.start();
					this.execTime = System.currentTimeMillis() + this.interval;
					workFlowLoggerfiner("Next normal Echo request for "
							+ cgf.toString() + " is scheduled at:"
							+ new Date(execTime));
				}
			} catch (Exception e) {
				workFlowLogger.log(Level.SEVERE,
						"Exception in Echo Scheduler for CGF " + cgf.toString()
								+ " " + e.getMessage(), e);
			}
		}

		/**
		 * Leaves N3 mode and schedules a normal echo one interval from now.
		 */
		public void resetEchoScheduler() {
			this.isN3Running = false;
			this.counter = 1;
			echoResponseRecieved = true;
			this.n3StartTime = 0;
			this.execTime = System.currentTimeMillis() + this.interval;
		}

		/**
		 * Wait before the next N3 step, T3 times k to the power n, in milliseconds; for example,
		 * T3 = 2, k = 2, n = 2 gives 8 s, or 8000. The cast truncates before the multiplication by
		 * 1000.
		 */
		private long getN3nextIntervalTime(int counterValue) {
			// tn=T3 * k ^ n ,
			// where K is the resend Factor
			// n is the resend counter value.
			long nextIntervalTime = 0;
			nextIntervalTime = (long) (t3 * (Math.pow(resendFactor, counterValue)));
			// Converting seconds to milliseconds i.e. Multiplying by 1000
			nextIntervalTime = nextIntervalTime * 1000;
			return nextIntervalTime;
		}

		public long getNextPlannedExecTime() {
			return this.execTime;
		}

	}

	/**
	 * Only the IP address is hashed, matching equals; the port in the destination key is ignored.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime
				* result
				+ ((this.destinationKey == null) ? 0 : this.destinationKey
						.getIpAddress().hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof CGF))
			return false;
		CGF other = (CGF) obj;
		if (this.destinationKey == null) {
			if (other.destinationKey != null)
				return false;
		} else if (!this.destinationKey.getIpAddress().equals(
				other.destinationKey.getIpAddress()))
			return false;
		return true;
	}

	@Override
	public String toString() {
		return "CGF [destinationKey=" + destinationKey + "]";
	}

}
