package cmg.protocols.gap.messages;

import java.util.Map;

/**
 * A message of the GAP protocol: its type (REQ, RSP, ERR or REJ), its operation, its number within
 * the session and the correlation id that pairs a request with its response.
 */
public interface GapMessage {

	/** The whole frame: header with the body length, the GapMessage element and the trailer */
	StringBuilder buildMessage();

	String getType();

	String getOperationName();

	void setNumber(long number);

	long getNumber();

	void setCorrelationId(String correlationId);

	String getCorrelationId();

	/** The parameters of the operation by name, or null for a message without parameters */
	Map<String, Object> getParameters();
}
