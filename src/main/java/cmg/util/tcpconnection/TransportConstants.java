package cmg.util.tcpconnection;

/**
 * The Interface TransportConstants.
 */
public interface TransportConstants {
	
	/** The Constant TRANSMITTER_MODE. */
	public static final int TRANSMITTER_MODE = 0;
	
	/** The Constant RECIEVER_MODE. */
	public static final int RECIEVER_MODE = 1;
	
	/** The Constant TRANSCEIVER_MODE. */
	public static final int TRANSCEIVER_MODE = 2;
}
