package cmg.stdapp.airnable.protocol;

import java.util.Arrays;
import java.util.Map;

public class ResultMessage extends Message {

	/**
	 * Creates a result message for a request.
	 * @param request the request
	 * @param resultCode the result code
	 */
	public ResultMessage(Message request, int resultCode) {
		// Copies only the operation reference from the request. The body stays null.
		super(request.getOperationReference(), Message.MESSAGE_TYPE_RESULT, resultCode);
	}

	public ResultMessage(byte[] header, byte[] body) throws MessageSizeException {
		super(header, body);
	}

	/**
	 * Creates a result message from a map.
	 * @param map the map
	 * @throws MapToMessageException if required items are not found or are malformed
	 */
	public ResultMessage(Map<String, Object> map) throws MapToMessageException {
		// Starts from a zeroed header and fills it from the map. OperationReference is required,
		// and ResultCode is optional and stays 0 when absent. Each may be a Number or decimal
		// text.
		super(0L, Message.MESSAGE_TYPE_RESULT, 0);
		Object value = null;
		String currentEntry = OPERATION_REFERENCE;
		try {
			value = map.get(currentEntry);
			if (value == null) {
				throw new MapToMessageException(currentEntry + " not found in Map");
			}
			long operationReference =
					(value instanceof Number) ? ((Number) value).longValue() : Long.parseLong(value.toString());
			setOperationReference(operationReference);
			currentEntry = RESULT_CODE;
			value = map.get(currentEntry);
			if (value != null) {
				// intValue truncates, so 1.9 gives 1. setResultCode keeps only the low byte, so
				// 256 becomes 0.
				int resultCode = (value instanceof Number) ? ((Number) value).intValue() : Integer.parseInt(value.toString());
				setResultCode(resultCode);
			}
		} catch (NumberFormatException nfe) {
			throw new MapToMessageException(
				currentEntry + " malformed (" + ((value != null) ? value.toString() : "null") + ")"
				+ Arrays.toString(nfe.getStackTrace())
			, nfe);
		}
	}

	@Override
	public String toString() {
		String lineSep = System.getProperty("line.separator", "\n");
		StringBuilder buffer = new StringBuilder(100);

		buffer.append(OPERATION_REFERENCE).append('=').append(getOperationReference()).append(lineSep);
		buffer.append(MESSAGE_TYPE).append('=').append(getMessageTypeAsString()).append(lineSep);
		buffer.append(RESULT_CODE).append('=').append(getResultCode()).append(lineSep);
		return buffer.toString();
	}
}
