package cmg.stdapp.rpcfe;

/**
 * Exception class to hold the detail about a missing parameter. Missing
 * parameter may be input parameter or output parameter from the client
 * application.
 */
public class MissingRPCParameterException extends Exception {

	/**
	 * Fixed serial version keeps serialized instances compatible while the class shape stays
	 * unchanged.
	 */
	private static final long serialVersionUID = -836353633515948943L;

	/**
	 * Constructs a MissingRPCParameterException with the specified detail message.
	 * @param msg the detail message.
	 */
	public MissingRPCParameterException(String msg) {
		super(msg);
	}
}
