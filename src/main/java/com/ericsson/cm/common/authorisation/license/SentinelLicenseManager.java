package com.ericsson.cm.common.authorisation.license;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The client of the outside licence server, which runs on the host that cmg.licenseserver.name
 * names, at the TCP port cmg.licenseserver.port (default 9093).
 *
 * The exchange is one line of text each way, on a new connection for each request:
 *
 * <pre>
 * REQUEST feature version   ->  code
 * RELEASE feature version   ->  code
 * INFO feature version      ->  code, then for code 0 one line per licence
 *                               "version;hardLimit;startMillis;expiryMillis" and an empty line
 * </pre>
 *
 * A server that cannot be reached gives the code 3.
 */
public class SentinelLicenseManager implements LicenseManager {

	/** The default TCP port of the licence server. */
	public static final int DEFAULT_PORT = 9093;

	private static final int TIMEOUT = 5000;

	private final String myServerName;

	private Logger myLogger = Logger.getLogger("module.Online Module");

	public SentinelLicenseManager(String aServerName) {
		myServerName = aServerName;
	}

	public void setLogger(Logger aLogger) {
		myLogger = aLogger;
	}

	public int requestLicense(String aFeature, String aVersion) {
		return send("REQUEST", aFeature, aVersion, null);
	}

	public int releaseLicense(String aFeature, String aVersion) {
		return send("RELEASE", aFeature, aVersion, null);
	}

	public int getFeatureInfo(String aFeature, String aVersion, List<LMFeatureInfo> theInfo) {
		return send("INFO", aFeature, aVersion, theInfo);
	}

	private int send(String aCommand, String aFeature, String aVersion, List<LMFeatureInfo> theInfo) {
		int thePort = Integer.getInteger("cmg.licenseserver.port", DEFAULT_PORT).intValue();
		Socket theSocket = new Socket();
		try {
			theSocket.connect(new InetSocketAddress(myServerName, thePort), TIMEOUT);
			theSocket.setSoTimeout(TIMEOUT);
			Writer theOut = new OutputStreamWriter(theSocket.getOutputStream(), StandardCharsets.UTF_8);
			theOut.write(aCommand + " " + aFeature + " " + (aVersion == null || aVersion.isEmpty() ? "-" : aVersion) + "\n");
			theOut.flush();
			BufferedReader theIn = new BufferedReader(new InputStreamReader(theSocket.getInputStream(), StandardCharsets.UTF_8));
			String theAnswer = theIn.readLine();
			if (theAnswer == null) {
				return 3;
			}
			int theCode = Integer.parseInt(theAnswer.trim());
			if (theCode == 0 && theInfo != null) {
				String theLine;
				while ((theLine = theIn.readLine()) != null && !theLine.trim().isEmpty()) {
					String[] theFields = theLine.trim().split(";");
					theInfo.add(new LMFeatureInfo(theFields[0], Integer.parseInt(theFields[1]),
							new Date(Long.parseLong(theFields[2])), new Date(Long.parseLong(theFields[3]))));
				}
			}
			return theCode;
		} catch (IOException e) {
			if (myLogger.isLoggable(Level.FINER)) {
				myLogger.finer("The license server " + myServerName + ":" + thePort + " cannot be contacted: " + e.getMessage());
			}
			return 3;
		} catch (RuntimeException e) {
			myLogger.warning("Malformed answer from the license server " + myServerName + ": " + e);
			return 3;
		} finally {
			try {
				theSocket.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * @return the text that tells what a result code of the licence server means
	 */
	public static String showLicenseMessage(int aCode) {
		switch (aCode) {
		case 0:
			return "Success";
		case 2:
			return "No license for the feature";
		case 3:
		case 8:
		case 17:
		case 19:
			return "The license server cannot be contacted";
		case 5:
			return "The license is already held";
		case 6:
			return "All licenses of the feature are in use";
		case 12:
			return "The license is not valid on this host";
		case 13:
			return "The license has expired";
		case 20:
			return "The license is not valid yet";
		case 32:
			return "No such feature";
		case 40:
			return "No license for this version of the feature";
		default:
			return "License server error " + aCode;
		}
	}
}
