package cmg.communicationmanager.controller;

import com.ericsson.cm.common.Version;
import com.ericsson.cm.common.logging.LoggerFactory;

import java.io.IOException;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The <code>ConnectionHandler</code> class provides a method to read the
 * manager host and port.
 */
public class ConnectionHandler {

	/**
	 * Property name for the host and port of the Manager. Format is host:port
	 */
	public static final String P_MANAGER_URI_LIST = "manager.uri.list";

	/**
	 * Default value for Manager host.
	 */
	public static final String DEFAULT_MANAGER_HOST = "127.0.0.1";
	/**
	 * Default value for Manager port.
	 */
	public static final int DEFAULT_MANAGER_PORT = 8080;
	/**
	 * Evaluated once at class load: "/" plus the product code plus cmg.servlet, or
	 * "/onlineServlet" if that is unset.
	 */
	public static final String DEFAULT_SERVLET_PATH = "/" + Version.getInstance().getManagerProductCode()
        + System.getProperty("cmg.servlet", "/onlineServlet");

	/**
	 * Logger that can be used by classes.
	 */
	private static Logger myLogger = LoggerFactory.createLogger("module.Services.Port Handler");
	/**
	 * The host name of the Manager Server.
	 */
	private static String mgrHost = DEFAULT_MANAGER_HOST;

	/**
	 * The port that the Manager Server is listening on.
	 */
	private static int mgrPort = DEFAULT_MANAGER_PORT;

	/**
	 * The protocol used for the default Manager URL.
	 */
	private static String protocol = "http";

	/**
	 * The URL or list of URL's configured for the Manager.
	 */
	private static Map<String, URL> managerUrlMap = null;

	/**
	 * Return the manager port last computed by <code>getManagerURLs</code>.
	 *
	 * @return the Manager port
	 */
	public static int getManagerPort() {
		return mgrPort;
	}

	/**
	 * Return the manager host last computed by <code>getManagerURLs</code>.
	 *
	 * @return the Manager host
	 */
	public static String getManagerHost() {
		return mgrHost;
	}

	/**
     * Returns URL representations of the hosts and ports of the Manager Server
	 * computed from the system property list P_MANAGER_URI_LIST.
	 * 
     * The default URL built from DEFAULT_MANAGER_HOST and DEFAULT_MANAGER_PORT
     * is always added at the end of the map.
     * 
     * If the P_MANAGER_URI_LIST system property is not set, the URL is built
     * from the system properties cmg.manager.host and manager.port.manager, and
     * P_MANAGER_URI_LIST is set to that URL.
     * 
	 * @return the Map of URL for the given String containing manager URL's
	 */
	public static Map<String, URL> getManagerURLs() {
        // Host and port are reread on every call. A non-numeric manager.port.manager throws
        // NumberFormatException here.
        mgrHost = System.getProperty("cmg.manager.host", DEFAULT_MANAGER_HOST);
        mgrPort = Integer.parseInt(System.getProperty("manager.port.manager", Integer.toString(DEFAULT_MANAGER_PORT)));
		String managerURIs = System.getProperty(P_MANAGER_URI_LIST);
		managerUrlMap = new LinkedHashMap<String, URL>();
		URL managerUrl = null;
        URL defaultUrl = null;
        String[] urlSplit;

        try {
            defaultUrl = new URL(protocol, DEFAULT_MANAGER_HOST, DEFAULT_MANAGER_PORT, DEFAULT_SERVLET_PATH);
            managerUrl = new URL(protocol, mgrHost, mgrPort, DEFAULT_SERVLET_PATH);
        } catch (IOException e) {
            if (myLogger.isLoggable(Level.SEVERE)) {
                myLogger.log(Level.SEVERE, "Error occured where host=" + mgrHost + " port=" + mgrPort, e);
            }
        }
        if ((null == managerURIs) || managerURIs.trim().isEmpty()) {
			if (myLogger.isLoggable(Level.FINER)) {
				myLogger.finer("No manager host/port configured. Using " + mgrHost + ":" + mgrPort);
			}
			// Setting the list property makes later calls take the branch below.
			if (managerUrl != null) {
				managerUrlMap.put(mgrHost + ":" + mgrPort, managerUrl);
				System.setProperty(P_MANAGER_URI_LIST, managerUrl.toString());
			} else {
				managerUrlMap.put(DEFAULT_MANAGER_HOST + ":" + DEFAULT_MANAGER_PORT, defaultUrl);
			}
			return managerUrlMap;
		} else {
			// Split the URL if in case more then one URL is given
			String[] managerArray = managerURIs.split(",");
			int indexOfColon;

			// Split the URL into Host and Port number.
			for (String managerparts : managerArray) {
				managerparts = managerparts.trim();
				// Reset for each entry so an entry matching no pattern adds nothing instead of
				// reusing the previous values.
				mgrHost = null;
				mgrPort = 0;

				indexOfColon = managerparts.indexOf(":"); // Position of First
				// Colon
				int indexOfSecondColon = -1; // Position of Second Colon

				// If First Colon found, search for Second Colon from
				// indexOfColon + 1
				if (indexOfColon > -1) {
					indexOfSecondColon = managerparts.indexOf(":", indexOfColon + 1);
				}

                if (managerparts.length() != 0) {

					// If Second Colon found then string might contain Hostname
					// and Port
					// or Full URL

					if (indexOfSecondColon > -1) {

						// Second Colon found, look for protocol
						if (managerparts.contains("http://") || managerparts.contains("https://")) {

							int index = managerparts.indexOf("http://");

							urlSplit = managerparts.split(":");
							protocol = urlSplit[0];
							mgrHost = urlSplit[1].substring(2);
							// The port ends at the path, if there is one
							int indexOfSlash = urlSplit[2].indexOf("/");
							mgrPort = Integer.parseInt(indexOfSlash > -1 ? urlSplit[2].substring(0, indexOfSlash) : urlSplit[2]);

							// Hostname and Port ONLY
							if (managerparts.indexOf(":", index) == index + 1) {
								mgrPort = Integer.parseInt(managerparts.substring(index + 2).trim());
							}
						} else {
							// no protocol: use the whole string as host with the default port
							mgrHost = managerparts;
							mgrPort = DEFAULT_MANAGER_PORT;
						}
					} else if (managerparts.equals(":")) {
						// if string only contains colon
						mgrHost = DEFAULT_MANAGER_HOST;
						mgrPort = DEFAULT_MANAGER_PORT;
					} else if (managerparts.matches("[^:]+:?")) {
						// if string only contains hostname. There is no colon
						// or a single colon at the end
						mgrHost = managerparts.replace(":", "");
						mgrPort = DEFAULT_MANAGER_PORT;
					} else if (managerparts.matches(":.+")) {
						// if the string starts with a colon and has a port.
						mgrHost = DEFAULT_MANAGER_HOST;
						mgrPort = Integer.parseInt(managerparts.substring(1).trim());

					} else if (managerparts.matches(".+:.+")) {
						// if string has atleast one char before colon and after
						// colon
						indexOfColon = managerparts.indexOf(":");
						mgrHost = managerparts.substring(0, indexOfColon).trim();
						// A non-numeric port throws NumberFormatException out of this method,
						// because only URL errors are caught.
						mgrPort = Integer.parseInt(managerparts.substring(indexOfColon + 1).trim());
					} else {
                        if (myLogger.isLoggable(Level.SEVERE)) {
                            myLogger.severe("system property " + P_MANAGER_URI_LIST + " contain errors: " + managerURIs);
                        }
                    }
					// Entries that matched no pattern leave host null, so they are skipped.
					if (mgrHost != null && mgrPort != 0) {
                        try {
							// MalformedURLException is an IOException, so it is caught below.
							managerUrl = new URL(managerparts.contains("https://") ? "https" : "http", mgrHost, mgrPort, DEFAULT_SERVLET_PATH);
							managerUrlMap.put(mgrHost + ":" + mgrPort, managerUrl);
						} catch (IOException e) {
                            if (myLogger.isLoggable(Level.SEVERE)) {
                                myLogger.log(Level.SEVERE, "system property " + P_MANAGER_URI_LIST + " contain errors: "
                                        + "Error occured where host=" + mgrHost + " port=" + mgrPort, e);
                            }
                        }
					}
				}
			}

			// Add the default URI in end of the list of URIs.
            managerUrlMap.put(DEFAULT_MANAGER_HOST + ":" + DEFAULT_MANAGER_PORT, defaultUrl);
			
			// mgrHost and mgrPort now hold the last entry processed, not the appended default.
			// They are null and 0 if that entry was rejected.
			return managerUrlMap;
		}
	}
}
