package cmg.util.tcpconnection;

/**
 * This is the interface used to hand over accepted connections and to signal
 * if the connection is getting closed
 * 
 * 
 */
public interface ConnectionConsumer {

    /**
     * To be implemented by the consumer. Called when the connection is getting
     * closed.
     */
    public void notifyClose();

    /**
     * This is use to send back the connection to the consumer
     * 
     * @param connection
     */
    public void accepted(TcpConnection connection);
}
