/*
 * A Tomcat Connector configured entirely in its constructor through IntrospectionUtils property
 * setting. It applies keep-alive and thread limits when valid and switches to HTTPS when a
 * keystore path is given. It then binds to the local host address and sets port and timeout. It
 * also carries a usage count starting at 1, which EmbeddedTomcat decrements in stopService; the
 * connector is torn down when the count reaches zero. A configuration failure is logged and
 * rethrown as a plain Exception with a fixed message.
 */
package cmg.protocols.http;

import java.net.InetAddress;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.catalina.connector.Connector;
import org.apache.tomcat.util.IntrospectionUtils;

/***********************************************************************************
 *
 * Extension of the tomcat connector to include more usage data
 * Also includes SSL/TLS support
 **********************************************************************************/
public class HTTPConnector extends Connector {

    private String keyStoreFile;
    private String keyStorePassword;
    /**
     * Starts at 1 for the activity that created the connector.
     */
    private int count = 1;
    private final Logger myLogger;

    public HTTPConnector(int port,  int maxKeepAliveRequests, int maxThreads, int connectionTimeout, Logger logger) throws Exception {
        this(port, null, null,  maxKeepAliveRequests, maxThreads, connectionTimeout, logger, false);
    }

    public HTTPConnector(int port, String keystoreFile, String password,  int maxKeepAliveRequests, int maxThreads, int connectionTimeout,Logger logger, boolean enableSSLv3Protocol) throws Exception {
        myLogger = logger;

        keyStoreFile = keystoreFile;
        keyStorePassword = password;

		// Zero leaves Tomcat's default in place, and values below -1 are ignored; e.g. 100 is
		// applied, while 0 or -5 are not.
		if ((maxKeepAliveRequests!=0) && (maxKeepAliveRequests >= -1))
			IntrospectionUtils.setProperty(this, "maxKeepAliveRequests",String.valueOf(maxKeepAliveRequests)); 

 		// Only a positive thread count is applied; zero or negative keeps Tomcat's default.
 		if (maxThreads > 0)
			IntrospectionUtils.setProperty(this, "maxThreads",String.valueOf(maxThreads));

        InetAddress address = null;
        try
        {

            // A non-null keystore path alone decides between HTTPS and plain HTTP.
            if (keystoreFile != null) {
                // SSL/TLS enabled
                setSecure(true);
                if (myLogger.isLoggable(Level.FINER))
                	myLogger.finer("EmbeddedTomcat using HTTPS");

                setScheme("https");

                // If the keystore doesn't exist the exception here stops
                // bringing up Tomcat
                try {
					// The protocols property is set only when SSLv3 is not enabled, limiting the
					// connector to TLSv1 through TLSv1.2.
					IntrospectionUtils.setProperty(this, "sslProtocol","TLS");
                    // Restrict to TLS protocols unless SSLv3 is enabled
					if(!enableSSLv3Protocol)
						IntrospectionUtils.setProperty(this, "protocols", "TLSv1.2,TLSv1.1,TLSv1");
					IntrospectionUtils.setProperty(this, "keystore", keyStoreFile);
					IntrospectionUtils.setProperty(this, "keypass", keyStorePassword);
                    IntrospectionUtils.setProperty(this, "SSLEnabled","true");
                } catch (Exception e) {
                	myLogger.severe("Could not load SSL server socket factory.");
                    throw new Exception("Could not load SSL server socket factory.");
                }

            } else {
                setSecure(false);
            }

            // Set local IP Address, must be done before port is set to ensure call bind with port
            address = InetAddress.getLocalHost();
            if (address != null)
            {
				IntrospectionUtils.setProperty(this, "address","" + address);
            }

            // Add port
			IntrospectionUtils.setProperty(this, "port","" + port);
            
            // The timeout is given in seconds and Tomcat expects milliseconds; e.g. 20 becomes
            // "20000".
            IntrospectionUtils.setProperty(this, "connectionTimeout",String.valueOf(connectionTimeout*1000));

        } catch (Exception e) {
        	myLogger.severe("Exception occurred while making HTTP Connector. ");
            throw new Exception("Exception occurred while making HTTP Connector. ");
        }

        try {
			// With lookups off, Tomcat reports the remote IP address instead of resolving a host
			// name.
			setEnableLookups(false);
		}
        catch (Exception e) {
        	myLogger.severe("Exception occurred while enabling lookups. ");
            throw new Exception("Exception occurred while enabling lookups. ");
        }
    }

    /**********************************************************************************
     *
     * decUsage
     * 
     *********************************************************************************/
    public void decUsage() {
        // There is no lower bound, so calls past zero make the count negative.
        count--;
    }

    /**********************************************************************************
     *
     * getUsage
     * @return
     *
     *********************************************************************************/
    public int getUsage() {
        return count;
    }

    /***********************************************************************************
     *
     * incUsage
     *
     **********************************************************************************/
    public void incUsage() {
        count++;
    }

    /**********************************************************************************
     *
     * isSecure
     * @return
     *
     *********************************************************************************/
    public boolean isSecure() {
        // Answers from whether a keystore path is held, not from the flag passed to setSecure.
        if (keyStoreFile != null) {
            return true;
        } else {
            return false;
        }
    }

    /**********************************************************************************
     *
     * setHttpsConfig
     * @param keystoreFile
     * @param password
     *
     *********************************************************************************/
    public void setHttpsConfig(String keystoreFile, String password) {
        // Only these fields change; the keystore properties were set during construction and are
        // not updated here.
        keyStoreFile = keystoreFile;
        keyStorePassword = password;
    }

    /**********************************************************************************
     *
     * toString
     *
     *********************************************************************************/
    @Override
    public String toString() {
        // Returns a fixed string that does not include the port or the scheme.
        return "cmg.protocols.http.HTTPConnector";
    }

}
