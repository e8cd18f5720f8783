package cmg.stdapp.rpcfe;

/**
 * Exception class to hold the detail about an unsupported RPC operation.   
 */
public class UnsupportedRPCOperationException extends Exception {

	/**
	 * Fixed serial version keeps serialized instances compatible across builds.
	 */
	private static final long serialVersionUID = -7920786220718809748L;

	/**
	 * Constructs a UnsupportedRPCOperationException with the specified detail message.
	 * @param msg the detail message.
	 */
	public UnsupportedRPCOperationException(String msg) {
		super(msg);
	}

}
