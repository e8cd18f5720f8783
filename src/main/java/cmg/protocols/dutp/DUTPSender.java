/*
 * Queued sender that delivers each data unit over a new TCP connection, as a four-byte big-endian
 * length followed by the BER encoding. The QueueSender thread calls basicSend for each queued
 * item, and a false return makes it retry the same item later. A template data unit is built once
 * from the definition named at construction, and getDataUnit hands out clones for callers to fill
 * and send.
 */
package cmg.protocols.dutp;

import cmg.protocols.dutp.coders.BEREncoder;
import cmg.protocols.dutp.coders.ByteArray;
import cmg.protocols.dutp.dataunit.DUFactory;
import cmg.protocols.dutp.dataunit.DataUnit;

import com.ericsson.cm.common.logging.LoggerFactory;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DUTPSender extends QueueSender<DataUnit> {

	private final BEREncoder myEncoder = new BEREncoder();
	private final DataUnit myDataUnit;

	private final InetAddress mySendAddress;
	private final int mySendPort;
	private final Logger myLogger;
	private static final String LOGGER_NAMESPACE = "module.Alarm Management.Notification Sender";
	/**
	 * Tracks whether the last connection attempt worked, so the failure and recovery messages are
	 * logged once per outage rather than on every retry.
	 */
	private boolean gotSocket = true;

	public DUTPSender(int queueSize, InetAddress address, int port,
			String duName) {
		super(queueSize);
		myLogger = LoggerFactory.createLogger(LOGGER_NAMESPACE);

		DUFactory factory = DUFactory.instance();
		// Definitions are loaded from the directory in the cmg.path.etc property, defaulting to
		// ./etc, given as a file: URL with a trailing slash.
		String path = System.getProperty("cmg.path.etc", "./etc");
		factory.setCodeBase("file:" + path + "/");
		myDataUnit = factory.createDataUnit(duName);
		mySendAddress = address;
		mySendPort = port;

	}

	/**
	 * Send one Data Unit.
	 *
	 * @param data
	 *            The DataUnit to send
	 */
	protected boolean basicSend(DataUnit data) {
		Socket socket = null;
		BufferedOutputStream oStream = null;
		ByteArray aOutArray = new ByteArray();
		int aLength;

		try {
			socket = new Socket(mySendAddress, mySendPort);
			oStream = new BufferedOutputStream(socket.getOutputStream());
			aOutArray.clear();
			aLength = myEncoder.encodeDU(data, aOutArray);
		} catch (IOException e) {
			try {
				if (null != socket) {
					socket.close();
				}
			} catch (IOException e1) {
				myLogger
						.warning("Caught exception while trying to close DUTP-sending socket. "
								+ e1.getMessage());
			}
			if (gotSocket) {
				gotSocket = false;
				if (myLogger.isLoggable(Level.FINER)) {
					myLogger
							.finer("DUTPSender failed to create a socket or outputstream to "
									+ mySendAddress
									+ ":"
									+ mySendPort
									+ ". Alarm Server not Running? Telling QueueSender to retry...");
				}
			}
			return false;
		}

		if (!gotSocket) {
			gotSocket = true;
			if (myLogger.isLoggable(Level.FINER)) {
				myLogger.finer("DUTPSender successfully re-established connection to "
						+ mySendAddress + ":" + mySendPort + ".");
			}
		}

		try {
			// An encoded length of zero or less sends nothing, but the socket is still closed and
			// true is returned, so the item leaves the queue.
			if (aLength > 0) {
				final int theMask = 0xff000000;
				// The length prefix goes out most significant byte first; for example, 5000 is
				// written as 0, 0, 19, 136.
				oStream.write((aLength & theMask) >>> 24);
				oStream.write((aLength & 0x00ff0000) >>> 16);
				oStream.write((aLength & 0x0000ff00) >>> 8);
				oStream.write(aLength & 0x000000ff);
				// write data
				int theBytesLeftInt = aLength;
				int theDataOffsetInt = 0;
				// The payload is written in 4096-byte chunks with a flush after each; 5000 bytes
				// go out as 4096 and then 904.
				while (theBytesLeftInt > 4096) {
					oStream.write(aOutArray.bytes(), theDataOffsetInt, 4096);
					oStream.flush();
					theBytesLeftInt -= 4096;
					theDataOffsetInt += 4096;
				}
				oStream.write(aOutArray.bytes(), theDataOffsetInt,theBytesLeftInt);
				oStream.flush();

			}

		} catch (IOException e) {
			if (myLogger.isLoggable(Level.SEVERE)) {
				myLogger.severe("DUTPSender failed to send a data package to "
						+ mySendAddress + ":" + mySendPort
						+ ". Telling QueueSender to retry...");
			}
			return false;
		} finally {
			try {
				socket.close();
			} catch (IOException e) {
				myLogger
						.warning("Caught exception while trying to close DUTP-sending socket. "
								+ e.getMessage());
			}
		}

		return true;
	}

	public synchronized DataUnit getDataUnit() {
		if (null != myDataUnit) {
			return myDataUnit.cloneDU();
		} else {
			return null;
		}
	}

}
