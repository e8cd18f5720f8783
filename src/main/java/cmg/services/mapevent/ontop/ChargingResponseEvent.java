package cmg.services.mapevent.ontop;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.ontop.CommonConstants;

/**
 * Specifies a contract for charging response events.
 */
public interface ChargingResponseEvent extends CommonConstants {

	/**
	 * Sets result code for charging response request.
	 * 
	 * @param code -
	 *            result code
	 */
	public void setResultCode(int code);

	/**
	 * Sets result description for charging request
	 * 
	 * @param description
	 */
	public void setResultDescription(String description);

	/**
	 * Sets action for charging response request. Required for tracing and logging
	 * 
	 * @param action -
	 *            action parameter value
	 */
	public void setAction(String action);

	/**
	 * Sets the numeric identifier of the request this response answers.
	 */
	public void setRequestId(long requestId);
	
	/**
	 * Returns result code for charging response request.
	 * 
	 * @return result code
	 */
	public int getResultCode();

	/**
	 * Returns result description for charging response request.
	 * 
	 * @return result description
	 */
	public String getResultDescription();

	/**
	 * Returns action parameter of charging response request. Required for
	 * tracing and logging
	 * 
	 * @return action parameter
	 */
	public String getAction();

	/**
	 * Attaches an exception raised while the charging request was handled, so the caller can
	 * inspect it next to the result code.
	 */
	public void setException(Exception e);
	
	public Exception getException();
	
	public long getRequestId();
}
