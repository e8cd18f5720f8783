package cmg.stdapp.http.backend.connection;

import java.util.Map;

/**
 * Takes the outcome of an executor's call back to the activity that made it.
 */
public interface Callback {

	/**
	 * The call failed: aParameterValueMap holds the map event parameters that tell why
	 * (HttpResultCode, HttpResultMessage and the like).
	 */
	void handleFailedCallback(Map<String, String> aParameterValueMap, String aTransactionFQId);
}
