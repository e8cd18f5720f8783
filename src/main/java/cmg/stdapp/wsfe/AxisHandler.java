/*
 * Deploys and undeploys web services on an Axis server by running Axis's AdminClient with a
 * descriptor file against a URL built from the local host address, a port and a path. The protocol
 * and logger are static fields shared by all callers, so setProtocol and setLogger (through
 * getInstance) must be called before deploy or undeploy. setHttpsConfig publishes keystore
 * settings as JVM-wide system properties.
 */
package cmg.stdapp.wsfe;

import java.net.InetAddress;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.axis.client.AdminClient;

public class AxisHandler {

	private static AxisHandler myAxisHandlerSelf;

	private static String protocol = "http";

	private String password = "";

	private String certPath = "";

	private static Logger myLogger;

	/**
	 * Created on the first call and reused afterwards.
	 */
	public static AxisHandler getInstance() {
		if (myAxisHandlerSelf == null) {
			myAxisHandlerSelf = new AxisHandler();
		}

		return myAxisHandlerSelf;
	}

	public static void setProtocol(String protocol_in) {
		protocol = protocol_in;
	}

	public void setLogger(Logger logger) {
		myLogger = logger;
	}

	public void setHttpsConfig(String certificatePath_in, String password_in) {
		password = password_in;
		certPath = certificatePath_in;

		// The same certificate file serves as both keystore and truststore.
		System.getProperties().setProperty("javax.net.ssl.keyStorePassword", password);
		System.getProperties().setProperty("javax.net.ssl.keyStore", certPath);
		System.getProperties().setProperty("javax.net.ssl.trustStore", certPath);
	}

	public static void processAxis(String filePointer_in, String axisLocation) throws Exception {
		AdminClient clit = new AdminClient();

		String toDeploy = axisLocation;
		// "-l" gives AdminClient the target URL, followed by the descriptor file to process.
		String[] deployArray = { "-l", toDeploy, filePointer_in };
		try {
			clit.process(deployArray);

		} catch (Exception h) {
			throw h;
		}
	}

	private static String getAxisLocation(String axisLocation, int port) {
		String soapAddress;
		try {
			InetAddress localAddress = InetAddress.getLocalHost();
			if (axisLocation.startsWith("/")) {
				soapAddress = protocol + "://" + localAddress.getHostAddress() + ':' + port + axisLocation;
			} else {
				soapAddress = protocol + "://" + localAddress.getHostAddress() + ':' + port + '/' + axisLocation;
			}

		} catch (Exception ee) {
			// If the local address can't be resolved, the URL uses localhost instead.
			myLogger.warning("Failed to find IP from java, using 'localhost': " + ee);

			if (axisLocation.startsWith("/")) {
				soapAddress = protocol + "://localhost:" + port + axisLocation;
			} else {
				soapAddress = protocol + "://localhost:" + port + '/' + axisLocation;
			}

		}
		if (axisLocation.trim().endsWith("/")) {
			axisLocation = soapAddress + "servlet/AxisServlet";
		} else {
			axisLocation = soapAddress + "/servlet/AxisServlet";
		}

		if (myLogger.isLoggable(Level.FINER)) {
			myLogger.finer("AxisHandler: Soap address calls routed to : " + axisLocation);
		}

		return axisLocation;
	}

	public static boolean deploy(String axisLocation, int port, String filePointer) {
		if (myLogger.isLoggable(Level.FINER)) {
			myLogger.finer("Deploying " + filePointer + " to axis.");
		}

		try {
			processAxis(filePointer, getAxisLocation(axisLocation, port));
			return true;
		} catch (Exception failed) {
			myLogger.warning("Failed to deploy Web Service: " + failed);
			return false;
		}

	}

	/**
	 * This differs from deploy only in its logging; whether a service is removed depends on the
	 * descriptor file passed in.
	 */
	public static boolean undeploy(String axisLocation, int port, String filePointer) {
		try {
			processAxis(filePointer, getAxisLocation(axisLocation, port));
			return true;
		} catch (Exception failed) {
			myLogger.warning("Failed to undeploy service: " + failed);
			return false;
		}

	}

}
