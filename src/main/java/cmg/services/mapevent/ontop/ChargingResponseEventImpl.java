package cmg.services.mapevent.ontop;

import cmg.services.mapevent.MapEventImpl;

import java.util.logging.Logger;

/**
 * Result code, description and action are stored as keyed entries of the map event, while the
 * request id and the exception are plain fields outside it.
 */
public class ChargingResponseEventImpl extends MapEventImpl implements
		ChargingResponseEvent {

	private static final long serialVersionUID = -8156392882242128567L;

	/** A String holding "result" key. */
	private static final String KEY_RESULT_CODE = "result";

	/** A String holding "resultDescription" key. */
	private static final String KEY_RESULT_DESCRIPTION = "resultDescription";

	/** A String holding "action" key. */
	private static final String KEY_ACTION = "action";
	
	protected long requestId;
	
	private Exception exception;

	public ChargingResponseEventImpl(Logger logger) {
		super(logger);
	}

	/**
	 * Sets result code for charging response request.
	 * 
	 * @param code -
	 *            result code
	 */

	public void setResultCode(int code) {
		put(KEY_RESULT_CODE, code);
	}

	/**
	 * Sets result description for charging response request
	 * 
	 * @param description
	 */
	public void setResultDescription(String description) {
		put(KEY_RESULT_DESCRIPTION, description);
	}

	/**
	 * Sets action for charging response request. Required for tracing and logging
	 * 
	 * @param action -
	 *            action parameter value
	 */
	public void setAction(String action) {
		put(KEY_ACTION, action);
	}

	/**
	 * Returns action parameter of charging response request. Required for tracing
	 * and logging
	 * 
	 * @return action parameter
	 */
	public String getAction() {
		// String.valueOf turns a null entry into the text "null" rather than returning null.
		return (String.valueOf(get(KEY_ACTION)));
	}

	public int getResultCode() {
		// The code is read back as text and parsed, so a value whose text is not an integer, such
		// as "null" for a null entry, throws NumberFormatException.
		return Integer.parseInt(String.valueOf(get(KEY_RESULT_CODE)));

	}

	public String getResultDescription() {
		return (String.valueOf(get(KEY_RESULT_DESCRIPTION)));

	}
	
	public void setException( Exception e ){
		exception = e;
	}
	
	public Exception getException() {
		return exception;
	}
	
	public long getRequestId() {
		return requestId;
	}
	
	public void setRequestId( long requestId ){
		this.requestId = requestId;
	}
}
