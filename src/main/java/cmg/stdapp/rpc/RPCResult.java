package cmg.stdapp.rpc;

import java.util.Map;

/**
 * Data class representing the result of a RPC back-end
 */
public class RPCResult {
	/**
	 * Flag telling us if request/reply is successful or not (optional)
	 */
	public boolean successful = true;
	/**
	 * Contains RPC's optional result value.
	 */
	public String resultValue = "";
	/**
	 * Error description, set in case of a failed request.
	 */
	public String errorString = "";
	/**
	 * Defines the result code.
	 */
	public int resultCode = 0;
	/**
	 * Contains the RPC's optional result parameters
	 */
	public Map<String, Object> responseParams;

	/**
	 * Constructor accepting resultValue
	 */
	public RPCResult(String value) {
		// successful stays true and errorString stays empty.
		resultValue = value;
	}

	/**
	 * 
	 * @param isSuccess
	 *            Flag telling us if request/reply is successful or not
	 * @param message
	 *            Error or result-string details
	 */
	public RPCResult(boolean isSuccess, String message) {
		// The message goes to errorString on failure and to resultValue on success; the other
		// keeps its empty default.
		successful = isSuccess;
		if (!successful) {
			errorString = message;
		} else {
			resultValue = message;
		}
	}

	/**
	 * 
	 * @param resultMap
	 *            the result parameters
	 */
	public RPCResult(Map<String, Object> resultMap) {
		// successful stays true and both strings stay empty.
		responseParams = resultMap;
	}
}
