package cmg.util.tcpconnection;

import cmg.stdapp.chargingproxy.ChargingProxyTCPConnection;
import cmg.stdapp.gtp.gtpprime.transport.GTPConnection;

import java.io.IOException;
import java.net.Socket;
import java.util.logging.Logger;

/**
 * This is a factory class which is used to create different instances of
 * {@link TcpConnection}
 * 
 * 
 */
public class TCPConnectionFactory {

    /**
     * Enum used for different connection type
     */
    public enum ConnectionType {
        /**
         * createConnection switches on these numbers, not on the constants. Changing a number
         * without changing the case labels changes which connection class is built.
         */
        GTP(0), CHARGING_PROXY(1);

        private int type;

        ConnectionType(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }

    /**
     * This is the method to create different connection. It returns a object
     * {@link TcpConnection}.
     * 
     * @param type
     *            ConnectionType used to define which type on connection to
     *            create
     * @param socket
     *            the socket given for the connection to be created
     * @param logger
     *            the logger to pass on to this connection.
     * @return TcpConnection instance, or null for an unknown type
     */
    public TcpConnection createConnection(final ConnectionType type,
            final Socket socket, final Logger logger) throws IOException {
        // A null type throws NullPointerException here.
        switch (type.getType()) {
        case 0: {
            return new GTPConnection(socket, logger);
        }
        case 1: {
            return new ChargingProxyTCPConnection(socket, logger);
        }
        // This is unreachable with the current constants, but a new constant without a matching
        // case lands here and yields null.
        default: {
            return null;
        }
        }
    }
}
