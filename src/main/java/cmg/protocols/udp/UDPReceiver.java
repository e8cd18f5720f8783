/*
 * Receives UDP datagrams on one port in its own thread into a bounded queue that it owns, which
 * consumers drain with take or through getQueue. Control methods set a volatile state that the run
 * loop checks on each pass. A receive error on a closed socket makes the loop rebind it, and stop
 * also interrupts the thread. initialise must bind the socket before start. When the loop ends, it
 * clears the queue, closes the socket and returns to state 0, which isStopped reports.
 */
package cmg.protocols.udp;

import com.ericsson.cm.common.logging.LoggerFactory;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Level;
import java.util.logging.Logger;

public class UDPReceiver implements ControlInterface, Runnable {

	/**
	 * Default buffer of 2096 bytes; longer datagrams are truncated to this size.
	 */
	private static final int REC_BUF_SIZE = 2096;
	private final BlockingQueue<DatagramPacket> queue;
	private DatagramSocket radSocket;
	private final int port;
	private final int timeout;
	private final int bufferSize;
	private Thread localThread = null;
	/**
	 * 0 is idle or finished, 1 receiving, 2 paused, 7 stopping, 8 rebind requested and 9 parked;
	 * volatile because other threads set it.
	 */
	private volatile int state = 0;
	private static final String LOGGER_NAMESPACE = "module.Communication.UDP";
	private final Logger myLogger;
	private static final String VIP_PROPERTY_KEY = "online.vip";

	public UDPReceiver(final int port) {
		this(port, 100, REC_BUF_SIZE, 10000);
	}

	public UDPReceiver(final int port, final int socketTimeout,
			final int bufferSize, final int maxQueueSize) {
		this.port = port;
		timeout = socketTimeout;
		this.bufferSize = bufferSize;
		// The logger name is fixed, so every instance logs under the same namespace.
		myLogger = LoggerFactory.createLogger(LOGGER_NAMESPACE);
		queue = new LinkedBlockingQueue<DatagramPacket>(maxQueueSize);
	}

	@Override
	public void initialise() throws SocketException {
		reloadConfig();
	}

	/**
	 * Clears the queue of received packets.
	 */
	public void cleanup() {
		// Drops queued packets without touching the socket or the thread state.
		queue.clear();
	}

	/**
	 * Closing the old socket first frees the port for the new bind. An unknown VIP falls back to
	 * the wildcard address, while a bind failure throws SocketException.
	 */
	public void reloadConfig() throws SocketException {
		if (radSocket != null) {
			radSocket.close();
		}

		final String vip = System.getProperty(UDPReceiver.VIP_PROPERTY_KEY);
		// bind to virtual IP if one is configured
		if (vip == null) {
			radSocket = new DatagramSocket(port);
		} else {
			try {
				radSocket = new DatagramSocket(port, InetAddress.getByName(vip));
			} catch (final UnknownHostException e) {
				myLogger.log(Level.WARNING, "Failed to bind socket to VIP. Unknown host: '"
						+ vip
						+ "' Fallback to IP chosen by OS.", e);
				radSocket = new DatagramSocket(port);
			}
		}
		// The timeout makes receive return regularly, every 100 ms with the defaults, so state
		// changes are seen even without traffic.
		radSocket.setSoTimeout(timeout);
		if (myLogger.isLoggable(Level.FINER)) {
			myLogger.finer("UDPReceiver configured bound to " + radSocket.getLocalAddress());
		}
	}

	private void handleState() {
		// State 8 rebinds once and then parks in 9, even if the rebind failed, unless a stop came
		// meanwhile.
		if (state == 8) {
			try {
				reloadConfig();
			} catch (final SocketException e) {
				if (myLogger.isLoggable(Level.FINER)) {
					myLogger.finer(e.getMessage());
				}
			} finally {
				if (state == 8) {
					state = 9;
				}
			}
		}

		// Sleeping 50 ms in the paused or parked states stops the loop from spinning.
		if (state == 9
				|| state == 2) {
			try {
				Thread.sleep(50);
			} catch (final InterruptedException e) {
				if (myLogger.isLoggable(Level.FINER)) {
					myLogger.finer(e.getMessage());
				}
			}
		}
	}

	/**
	 * Called from the loop after a failed receive on a closed socket. On a failed rebind it sleeps
	 * 50 ms, the next receive fails again and the rebind is retried, about 20 times a second,
	 * until it succeeds or the state changes.
	 */
	private void rebindClosedSocket() {
		try {
			reloadConfig();
		} catch (final SocketException e) {
			if (myLogger.isLoggable(Level.FINER)) {
				myLogger.finer(e.getMessage());
			}
			try {
				Thread.sleep(50);
			} catch (final InterruptedException ie) {
				if (myLogger.isLoggable(Level.FINER)) {
					myLogger.finer(ie.getMessage());
				}
			}
		}
	}

	@Override
	public void run() {
		while (7 != state) {
			if (1 == state) {
				final DatagramPacket in = new DatagramPacket(new byte[bufferSize], bufferSize);
				try {
					radSocket.receive(in);
					if (in.getLength() > 0) {
						// offer does not block, so a full queue loses the packet and a warning is
						// logged.
						if (queue.offer(in)) {
							if (myLogger.isLoggable(Level.FINER)) {
								myLogger.finer("Received a datagram from "
										+ in.getAddress().getHostAddress() + ":" + in.getPort());
							}
						} else {
							myLogger.warning("UDPReceiver reached the limit of the maximum packets in the queue. One or more packets will be discarded.");
						}
					}
				} catch (final IOException e) {
					// Consume it, as the timeout is intentional. A closed socket
					// is bound again before receiving continues.
					if (radSocket.isClosed()) {
						rebindClosedSocket();
					}
				}
			} else {
				handleState();
			}
		}

		// Runs after state 7; clearing here discards packets the consumer has not yet taken.
		queue.clear();
		if (radSocket != null) {
			radSocket.close();
		}

		radSocket = null;
		localThread = null;
		// Returning to 0 lets start create a new thread and makes isStopped true; the socket stays
		// null until reloadConfig binds one.
		state = 0;
	}

	/**
	 * Gets packet from the head of the queue. The call is blocked until a packet is available in the queue. Suitable for FIFO.
	 */
	public DatagramPacket take() {
		try {
			// Blocks the caller, not the receive thread. On interrupt it returns null with the
			// interrupt flag cleared, so callers must check for null.
			return queue.take();
		} catch (final InterruptedException ie) {
			return null;
		}
	}

	/***
	 * * Gets the Size of the Queue
	 * 
	 * @return size of the queue
	 */
	public long getQueueSize() {
		return queue.size();
	}

	/**
	 * Gets UDP Socket *
	 * 
	 * @return socket used to receiver data
	 */
	public DatagramSocket getSocket() {
		return radSocket;
	}

	@Override
	public void start() {
		// Guards against a second receive thread; state is set before the thread starts so its
		// first pass receives.
		if (localThread == null) {
			localThread = new Thread(this, "UDPReciever");
			state = 1;
			localThread.start();
		}
	}

	@Override
	public void stop() {
		// The interrupt cuts short a sleep in handleState or rebindClosedSocket so the loop exits
		// sooner; abort does the same.
		state = 7;
		if (localThread != null) {
			localThread.interrupt();
		}
	}

	@Override
	public void suspend() {
		state = 8;
	}

	@Override
	public void pause() {
		state = 2;
	}

	@Override
	public void resume() {
		state = 1;
	}

	@Override
	public void flush() {
		state = 1;
	}

	@Override
	public void abort() {
		state = 7;
		if(localThread != null){
			localThread.interrupt();
		}
	}

        public BlockingQueue<DatagramPacket> getQueue() {
            return queue;
        }
        
        public boolean isStopped(){
            // True before the first start and again once run has finished its cleanup; after stop
            // it stays false until then.
            return 0 == state;
        }
}
