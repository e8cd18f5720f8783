/*
 * Listening thread that accepts one connection at a time and reads a four-byte big-endian length,
 * then that many bytes. It BER-decodes the bytes into a clone of a template data unit and hands
 * the result to a DUReceiver. The accept and every read use the same timeout: an accept timeout is
 * logged and the loop continues, while any other I/O failure stops the thread. terminate clears
 * the running flag and interrupts the thread, so the loop ends once the current accept or read
 * returns.
 */
package cmg.protocols.dutp;

import cmg.protocols.dutp.coders.BERDecoder;
import cmg.protocols.dutp.coders.ByteArray;
import cmg.protocols.dutp.dataunit.DUFactory;
import cmg.protocols.dutp.dataunit.DataUnit;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DUTPServer extends Thread {

	private final DUReceiver myReceiver;
	private final DataUnit myDataUnit;
	private final int myPortNumber;
	private final int myCommTimeout;
	private final BERDecoder myDecoder;

	private volatile boolean myRunningBool = false;

	private Logger myLogger;

	public DUTPServer(DUReceiver theReceiver, String theDUName,
			int thePortNumber, int theTimeout, Logger logger) {
		super("DUTPServer");
		myLogger = logger;
		myPortNumber = thePortNumber;

		myCommTimeout = theTimeout;
		myReceiver = theReceiver;

		myDecoder = new BERDecoder();
		DUFactory aFactory = DUFactory.instance();
		String aPath = System.getProperty("cmg.path.etc", "./etc");
		aFactory.setCodeBase("file:" + aPath + "/");
		myDataUnit = aFactory.createDataUnit(theDUName);

	}

	private void receive(ServerSocket theSocket) throws SocketTimeoutException,
			IOException {
		Socket aConnection = theSocket.accept();
		try {
		aConnection.setSoTimeout(myCommTimeout);
		InputStream aIStream = aConnection.getInputStream();

		int aLengthInt = 0;
		// Each read() returns 0 to 255, or -1 at end of stream; four -1 values combine to -1,
		// which is taken below as no packet and stops the server.
		for (int i = 0; i < 4; i++) {
			aLengthInt <<= 8;
			int tmpLength;
			tmpLength = aIStream.read();
			aLengthInt |= tmpLength;
		}

		if (aLengthInt > 0) {
			ByteArrayOutputStream aBuffer = new ByteArrayOutputStream(Math.min(aLengthInt, 4096));
			byte[] aChunk = new byte[Math.min(aLengthInt, 4096)];
			int totalRead = 0;
			boolean aShortRead = false;
			while (totalRead < aLengthInt) {
				// After a read returns fewer bytes than asked for, the loop waits 50 ms before the
				// next read; an interrupt during that wait stops the server.
				if (aShortRead) {
					try {
					      sleep(50);
					} catch (InterruptedException ie) {
						myRunningBool = false;
						throw new IOException("Reading thread interrupted.");
					}
				}
				int aWanted = Math.min(aChunk.length, aLengthInt - totalRead);
				int aRead = aIStream.read(aChunk, 0, aWanted);
				if (aRead < 0) {
					throw new IOException("Unexpeted end of stream reached.");
				}
				aBuffer.write(aChunk, 0, aRead);
				totalRead += aRead;
				aShortRead = aRead < aWanted;
	 		}
			byte[] tmp = aBuffer.toByteArray();

			ByteArray aTempArray = new ByteArray();
			aTempArray.append(tmp, aLengthInt);
			aTempArray.clear();
			// Each message is decoded into a fresh clone, so the template itself stays unfilled.
			DataUnit aDU = myDataUnit.cloneDU();
			aDU = myDecoder.decodeDU(aTempArray, aDU);
			myReceiver.message(aDU);
		} else if (aLengthInt == -1) { // no packet to receive
			myRunningBool = false;
		}
		} finally {
			aConnection.close();
		}
	}

	/**
	 * Receive thread run.
	 */
	@Override
	public void run() {
		myRunningBool = true;
		ServerSocket aPort = null;

		if (myLogger.isLoggable(Level.FINER))
			myLogger.finer("DUTP server started");

		try {
			// If opening the socket fails, the running flag is cleared, so the loop is skipped and
			// aPort may stay null, which the close below checks.
			aPort = new ServerSocket(myPortNumber);
			aPort.setSoTimeout(myCommTimeout);
		} catch (SocketException e) {
			myLogger
					.severe("Falied to set socket timeout for DUTP server :" + e);
			myRunningBool = false;
		} catch (IOException e) {
			myLogger
					.severe("Falied to open server socket for DUTP server :" + e);
			myRunningBool = false;
		}

		while (myRunningBool) {
			try {
				receive(aPort);
			} catch (SocketTimeoutException e) {
				if (myLogger.isLoggable(Level.FINER))
					myLogger.finer("DUTPServer ServerSocket timed out. No "
							+ "notifications for " + (myCommTimeout / 1000)
							+ "s");
			} catch (IOException e) {
				myLogger.severe("Communiction failure on server socket for DUTP server :"
						+ e);
				myRunningBool = false;
			} catch (Exception e) {
				myLogger.severe("Unhandled excpetion :" + e);
			}
		}
		try {
			if (null != aPort)
				aPort.close();
		} catch (IOException e) {
			myLogger.warning("Failed to close socket.");
		}
		aPort = null;
		if (myLogger.isLoggable(Level.FINER))
			myLogger.finer("DUTP server stopped");
	}

	public void terminate() {
		myRunningBool = false;
		interrupt();
	}

	public int getPortNumber() {
		return myPortNumber;
	}

	public int getCommTimeout() {
		return myCommTimeout;
	}
}
