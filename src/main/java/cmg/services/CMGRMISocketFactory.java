/*
 * Provides an RMI socket factory that can be installed JVM-wide and sends every client connection
 * to a proxy host and port when one is set. The proxy settings and the one shared factory instance
 * are static, so whatever an activate call sets applies to all RMI client sockets that this
 * factory creates. activate() only installs the factory. activate(proxy, port) also sets the proxy
 * when it creates the instance, or updates it once a global factory already exists.
 */
package cmg.services;

import com.ericsson.cm.common.logging.LoggerFactory;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.rmi.server.RMISocketFactory;
import java.util.logging.Level;
import java.util.logging.Logger;

public class CMGRMISocketFactory extends RMISocketFactory {

    /**
     * Connect timeout in milliseconds, as Socket.connect takes it.
     */
    private static final int CONNECT_TIMEOUT = 50000;

    /**
     * Static, so a proxy set through any instance applies to every socket this class creates.
     */
    private static String proxyHost = null;
    private static Integer proxyPort = null;
    private static CMGRMISocketFactory localSocketFactory = null;

    private static Logger myLogger = LoggerFactory.createLogger("module.Online Module");

    @Override
    public ServerSocket createServerSocket(int port) throws IOException {
        myLogger.log(Level.INFO, " Creating Server Socket on " + port);
        return new ServerSocket(port);
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        // Connect through the proxy when one has been set
        host = (proxyHost == null ? host : proxyHost);

        // Host and port are replaced independently: if proxyHost is set but proxyPort is null, the
        // caller's port is kept.
        port = (proxyPort == null ? port : proxyPort);

        Socket socket = new Socket();
        myLogger.log(Level.INFO, " Creating Client Socket " + host + " : " + port);
        // A connect that does not finish within CONNECT_TIMEOUT throws SocketTimeoutException
        // instead of blocking.
        socket.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT);
        return socket;
    }

    public static void activate() throws Exception {
        try {
            // RMISocketFactory.setSocketFactory can be called only once per JVM, and a second call
            // throws, so installation happens only while no global factory exists.
            if (RMISocketFactory.getSocketFactory() == null) {
                if (localSocketFactory == null) {
                    localSocketFactory = new CMGRMISocketFactory();

                }
                RMISocketFactory.setSocketFactory(localSocketFactory);
            }
        } catch (NumberFormatException nfe) {
            throw new Exception("The system property cmg.rmi.port must be set to an integer: " + nfe);
        } catch (IOException ie) {
            throw new Exception("Unable to activate CMG RMI socket factory: " + ie);
        }
    }

    public static void activate(String aProxy, Integer port) throws Exception {
        try {

            myLogger.log(Level.INFO, "ManagerHost in CMGRMISocketFactory.activate(aProxy) : " + aProxy);
            myLogger.log(Level.INFO, "RMISocketFactory.getSocketFactory() : " + RMISocketFactory.getSocketFactory());
            myLogger.log(Level.INFO, "LocalSocketFactory : " + localSocketFactory);

            if (RMISocketFactory.getSocketFactory() == null) {
                if (localSocketFactory == null) {
                    localSocketFactory = new CMGRMISocketFactory();
                    localSocketFactory.setProxy(aProxy, port);
                }
                RMISocketFactory.setSocketFactory(localSocketFactory);
            } else {
                if (localSocketFactory == null) {
                    localSocketFactory = new CMGRMISocketFactory();
                    localSocketFactory.setProxy(aProxy, port);
                }

                if (localSocketFactory.getProxy() == null) {
                    localSocketFactory.setProxy(aProxy, port);
                } else if (!localSocketFactory.getProxy().equals(aProxy)) {
                    localSocketFactory.setProxy(aProxy, port);
                }
            }
        } catch (NumberFormatException nfe) {
            throw new Exception("The system property cmg.rmi.port must be set to an integer: " + nfe);
        } catch (IOException ie) {
            throw new Exception("Unable to activate CMG RMI socket factory: " + ie);
        }
    }

    /**
     * Writes the static fields, so the change reaches every instance.
     */
    private void setProxy(String host, Integer port) {
        proxyHost = host;
        proxyPort = port;
    }

    public String getProxy() {
        return proxyHost;
    }
}
