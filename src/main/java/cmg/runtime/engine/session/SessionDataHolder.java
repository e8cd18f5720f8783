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
	private int command = -1;
	private int endToEndId = -1;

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

	/**
	 * @param command the command code of the protocol message that carries the request
	 */
	public void setCommand(int command) {
		this.command = command;
	}

	/**
	 * @param endToEndId the end-to-end id of the protocol message that carries the request
	 */
	public void setEndToEndId(int endToEndId) {
		this.endToEndId = endToEndId;
	}

	/**
	 * Appends the session to a log line, e.g. " SID:s1 OP:CONTINUE RN:2".
	 */
	public StringBuilder addSessionInfo(StringBuilder bob) {
		bob.append(" SID:").append(id).append(" OP:").append(operation).append(" RN:").append(recordNumber);
		if (command != -1) {
			bob.append(" CMD:").append(command);
		}
		if (endToEndId != -1) {
			bob.append(" E2E:").append(endToEndId);
		}
		if (originHost != null) {
			bob.append(" OH:").append(originHost);
		}
		return bob;
	}
}
