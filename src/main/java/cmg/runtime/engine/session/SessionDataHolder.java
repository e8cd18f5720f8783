package cmg.runtime.engine.session;

/**
 * The session data that a request carries: the session id, what the request does to the
 * session and its record number.
 */
public class SessionDataHolder {

	private String id;
	private SessionOperationType operation;
	private final int recordNumber;
	private String originHost;

	public SessionDataHolder(String id, SessionOperationType operation, int recordNumber) {
		this.id = id;
		this.operation = operation;
		this.recordNumber = recordNumber;
	}

	public String getID() {
		return id;
	}

	public SessionOperationType getOperation() {
		return operation;
	}

	public void setOperation(SessionOperationType operation) {
		this.operation = operation;
	}

	public int getRecordNumber() {
		return recordNumber;
	}

	public String getOriginHost() {
		return originHost;
	}

	public void setOriginHost(String originHost) {
		this.originHost = originHost;
	}
}
