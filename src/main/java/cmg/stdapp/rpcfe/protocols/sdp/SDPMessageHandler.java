package cmg.stdapp.rpcfe.protocols.sdp;

import cmg.runtime.engine.processing.ProcessingResults;
import cmg.runtime.engine.processing.Response;
import cmg.runtime.engine.processing.ResponseHolder;
import cmg.stdapp.rpcfe.MissingRPCParameterException;
import cmg.stdapp.rpcfe.protocols.AbstractRPCMessageHandler;
import cmg.stdapp.rpcfe.remotetea.GSAmsgPtr;
import cmg.stdapp.rpcfe.remotetea.msgnode;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.MapEvent;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class parses incoming requests from external systems, formatted in the
 * SDP protocol. This class also formats outgoing responses towards SDP External
 * Systems, into the legacy format of the SDP protocol.
 *
 */
public class SDPMessageHandler extends AbstractRPCMessageHandler implements SDPConstants {


	/**
	 * Constructor
	 * 
	 * @param logger
	 */
	public SDPMessageHandler(Logger logger) {
		// Each name added here must match a string tested in getTimeoutResponse, createMapEvent
		// and createRPCResponse. Otherwise the operation is accepted but has no request parameters
		// copied and gets no timeout response.
		super(logger);
		// Add supported operations
		supportedOperations.add("UPDATE");
		supportedOperations.add("GETACCOUNTINFO");
	}

	@Override
	public Response<GSAmsgPtr> getTimeoutResponse(final MapEvent mapEvent) {
		// Stays null for an operation that is neither GETACCOUNTINFO nor UPDATE, and that null is
		// what gets returned.
		Response<GSAmsgPtr> response = null;
		final String operation = (String) mapEvent
				.getParameter("operation");
		if (operation.equals("GETACCOUNTINFO")) {
			// Result code 1 marks a gateway failure. The digits are zero-padded to "001" by
			// getCommonErrorResponseData.
			response = new ResponseHolder<GSAmsgPtr>(
					getGetAccountInfoErrorResponse(mapEvent, 1, "Gateway Failure: The transaction "
							+ "timed out in the business logic"));
		} else if (operation.equals("UPDATE")) {
			response = new ResponseHolder<GSAmsgPtr>(
					getUpdateErrorResponse(mapEvent, 1, "Gateway Failure: The transaction "
							+ "timed out in the business logic"));
		} else {
			myLogger.severe("Unsupported operation: " + operation);
		}
		return response;
	}

	@Override
	public boolean parseRequest(final GSAmsgPtr request, final MapEvent mapEvent) {

		// If two plain keys repeat, the later value replaces the earlier one. Grouped keys are
		// instead joined with ";" so their values line up by occurrence.
		final Map<String, String> paramMap = getParameters(request);
		final String operation = paramMap.get("operation");

		try {
			// Parameters copied into the event are removed from paramMap, so whatever is left
			// afterwards counts as unsupported.
			createMapEvent(paramMap, operation, mapEvent);
		} catch (MissingRPCParameterException e) {
			// Result code 2 marks a parameter fault and is sent as "002".
			final Vector<String> responseData = getCommonErrorResponseData(2,
					"Parameter Fault: " + e.getMessage());
			// The error response replaces the incoming message in the same holder. Returning false
			// means no event goes on to the business logic.
			request.value = getLinkedMsgNodes(responseData.toArray(new String[responseData.size()]))[0];

			return false;
		}

		return true;
	}

	/**
	 * This method parses the request coming from the SDP External System
	 * according to the supported operation.
	 * 
	 * @param paramMap
	 *            A Map with the parameters of the request.
	 * @param operation
	 *            The type of operation requested.
	 * @param myEvent
	 *            The MapEvent created to be sent to the business logic.
	 * @throws MissingRPCParameterException
	 */
	private void createMapEvent(final Map<String, String> paramMap, final String operation,
			final MapEvent myEvent) throws MissingRPCParameterException {

		// Any other operation copies nothing and throws nothing, so every parameter ends up in the
		// "ignored" warning below.
		if ("GETACCOUNTINFO".equals(operation)) {
			for (final String param : MANDATORY_GET_ACCOUNT_INFO_REQ_PARAMS) {
				if (!paramMap.containsKey(param)) {
					myLogger.severe("Missing mandatory parameter " + param + " in "
							+ "GETACCOUNTINFO" + " request. Returning parameter fault.");
					// The first missing name aborts the request. Parameters already added to
					// myEvent stay there.
					throw new MissingRPCParameterException("Parameter Fault. "
							+ "Missing mandatory parameter " + param + " in "
							+ "GETACCOUNTINFO" + " request.");
				}
				myEvent.addParameter(param, paramMap.remove(param));
			}
			for (final String param : OPTIONAL_GET_ACCOUNT_INFO_REQ_PARAMS) {
				if (paramMap.containsKey(param)) {
					myEvent.addParameter(param, paramMap.remove(param));
				}
			}

		} else if ("UPDATE".equals(operation)) {
			for  (final  String param : MANDATORY_UPDATE_REQ_PARAMS) {
				if (!paramMap.containsKey(param)) {
					myLogger.severe("Missing mandatory parameter " + param + " in "
							+ "UPDATE" + " request. Returning parameter fault.");
					throw new MissingRPCParameterException("Missing mandatory parameter "
							+ param + " in " + "UPDATE" + " request.");
				}
				myEvent.addParameter(param, paramMap.remove(param));
			}
			for (final String param : OPT_UPDATE_REQ_PARAMS) {
				if (paramMap.containsKey(param)) {
					myEvent.addParameter(param, paramMap.remove(param));
				}
			}
		}

		if (!paramMap.isEmpty() && myLogger.isLoggable(Level.WARNING)) {
			myLogger.warning("Unsupported parameters ignored: " + paramMap.keySet().toString());
		}
	}

	/**
	 * This method builds the common parts to all responses returned to the
	 * external system.
	 * 
	 * @param resultCode
	 *            The result code to be set in the response.
	 * @param resultDescription
	 *            The result description to be set in the response.
	 * @return The common part of the responses that will be sent to the
	 *         external systems.
	 */
	private Vector<String> getCommonErrorResponseData(final int resultCode,
			final String resultDescription) {

		// Codes below 1000 are zero-padded to three digits, e.g. 1 gives "001" and 42 gives "042".
		// Longer codes are written in full, e.g. 1234.
		final DecimalFormat format = new DecimalFormat("000");
		final Vector<String> result = new Vector<String>();
		// Error layout, one node per line: FAILURE, PRINTOUTS:, 4002, description, code, FIELDS:.
		// Name=value fields follow.
		result.add("FAILURE");
		result.add("PRINTOUTS:");
		// Maybe this error code shouldn't be hard coded...
		result.add("4002");
		result.add(resultDescription);
		result.add(format.format(resultCode));
		result.add("FIELDS:");

		return result;
	}

	/**
	 * This method creates the response when there is a missing result code in
	 * the message received from the business logic.
	 * 
	 * @param resultCode
	 *            The result code to be set in the response.
	 * @param resultDescription
	 *            The result description to be set in the response.
	 * @return The response to be sent to the external system.
	 */
	private GSAmsgPtr getMissingResultCodeResponse(final int resultCode,
			final String resultDescription) {

		final Vector<String> responseData = getCommonErrorResponseData(resultCode,
				resultDescription);
		final GSAmsgPtr response = new GSAmsgPtr();
		response.value = getLinkedMsgNodes(responseData.toArray(new String[responseData.size()]))[0];

		return response;
	}

	private GSAmsgPtr getUpdateErrorResponse(final MapEvent mapEvent, final int resultCode,
			final String errorDesc) {

		final Vector<String> result = getCommonErrorResponseData(resultCode, errorDesc);
		// The date line is always present. If the event has no such parameter, it reads
		// "response_date_time=null".
		result.add("response_date_time" + "="
				+ mapEvent.getParameter("response_date_time"));
		try {
			// With mandatory set to false, absent names are skipped and nothing is thrown.
			result.addAll(copySingleMapeventParams(mapEvent, OPT_UPDATE_FAIL_RESP_PARAMS, 0,
					OPT_UPDATE_FAIL_RESP_PARAMS.length, false));
		} catch (MissingRPCParameterException mrpcpe) {
			// Should never happen because parameters are not mandatory.
		}

		final GSAmsgPtr ptr = new GSAmsgPtr();
		ptr.value = getLinkedMsgNodes(result.toArray(new String[result.size()]))[0];
		return ptr;
	}

	private GSAmsgPtr getGetAccountInfoErrorResponse(final MapEvent mapEvent, final int resultCode,
			final String errorDesc) {

		final Vector<String> result = getCommonErrorResponseData(resultCode, errorDesc);
		result.add("response_date_time" + "="
				+ mapEvent.getParameter("response_date_time"));
		try {
			result.addAll(copySingleMapeventParams(mapEvent, OPT_GET_ACCOUNT_INFO_FAIL_RESP_PARAMS, 0,
					OPT_GET_ACCOUNT_INFO_FAIL_RESP_PARAMS.length, false));
		} catch (MissingRPCParameterException mrpcpe) {
			// Should never happen because parameters are not mandatory.
		}

		final GSAmsgPtr ptr = new GSAmsgPtr();
		ptr.value = getLinkedMsgNodes(result.toArray(new String[result.size()]))[0];
		return ptr;

	}

	/**
	 * Method that iterates through the names of parameter values contained in
	 * the paramNames parameter, and the respective values in the MapEvent
	 * obtained from the business Logic. The parameter values are concatenated
	 * with an "=" between themselves.
	 * 
	 * @param mapEvent
	 *            The MapEvent obtained from the business logic.
	 * @param paramNames
	 *            Array of the names of the parameters to be looked up in the
	 *            MapEvent.
	 * @param paramFrom
	 *            Index of the first parameter name to be looked up.
	 * @param paramTo
	 *            Index of the last (exclusive) parameter name to be looked up.
	 * @param mandatory
	 *            Boolean defining if the parameters are mandatory or not. If
	 *            they are mandatory, an exception is thrown if they are not in
	 *            the MapEvent obtained from business logic.
	 * @return A Vector of the names and values of the parameters present in the
	 *         MapEvent.
	 * @throws MissingRPCParameterException
	 */
	private Vector<String> copySingleMapeventParams(final MapEvent mapEvent,
			final String[] paramNames, final int paramFrom, final int paramTo, boolean mandatory)
			throws MissingRPCParameterException {
		final Vector<String> result = new Vector<String>();

		// Covers the half-open range [paramFrom, paramTo). Output keeps the array order, and an
		// empty value is still written as "name=".
		for (int i = paramFrom; i < paramTo; i++) {
			final String optParam = paramNames[i];
			final String value = (String) mapEvent.getParameter(optParam);
			if (value != null) {
				final StringBuffer buf = new StringBuffer(optParam);
				// Only the value is trimmed. The name is written exactly as it appears in
				// paramNames.
				buf.append("=").append(value.trim());
				result.add(buf.toString());
			} else if(mandatory){
				throw new MissingRPCParameterException("Missing mandatory parameter " +
						optParam + " for the response.");
			}
		}

		return result;
	}

	/**
	 * Method that iterates through the names of parameter values contained in
	 * the paramNames parameter and returns them in a Vector. For each found
	 * parameter the first occurrence is always returned. For the remaining
	 * parameters, the occurrence count must match the occurrence count of the
	 * first parameter, otherwise an exception is thrown; empty values are
	 * skipped. The duplicate parameter values are concatenated to the
	 * respective parameter names through an "=" sign.
	 * 
	 * @param mapEvent
	 *            The MapEvent that contains the parameters being looked for.
	 * @param paramNames
	 *            An array with the names of the parameters looked for.
	 * @param paramFrom
	 *            The index of the first parameter to be looked up in the array.
	 * @param paramTo
	 *            The index of the last (exclusive) parameter to be looked up in
	 *            the array.
	 * @return A Vector containing the parameter names concatenated "=" and the
	 *         values.
	 * @throws MissingRPCParameterException
	 */
	private Vector<String> copyDuplicateMapeventParams(final MapEvent mapEvent,
			final String[] paramNames, final int paramFrom, final int paramTo)
			throws MissingRPCParameterException {

		final Vector<String> result = new Vector<String>();

		// The first name in the range is the leader. If the leader is absent, the whole range is
		// left out even when other members are present.
		final String[] paramValues = new String[paramTo - paramFrom];

		for (int i = paramFrom; i < paramTo; i++) {
			paramValues[i - paramFrom] = (String) mapEvent.getParameter(paramNames[i]);
		}

		if (paramValues[0] != null) {
			final String[][] splitValues = new String[paramValues.length][];
			int occurrences = 0;

			for (int i = 0; i < paramValues.length; i++) {
				if (paramValues[i] != null) {
					splitValues[i] = paramValues[i].split(";");
					// Java's split drops trailing empty strings, so "a;b;" yields two pieces. The
					// trailing ";" is counted back as a third occurrence.
					if (i == 0) {
						occurrences = splitValues[0].length;
						if (paramValues[0].endsWith(";")) {
							occurrences++;
						}
					} else if (occurrences != splitValues[i].length
							&& !(occurrences == splitValues[i].length + 1 && paramValues[i]
							.endsWith(";"))) {
						// A member may have one piece fewer than the leader only when its raw
						// value ends with ";". For example, leader "a;b;" (3) accepts "x;y;" (2
						// pieces) but rejects "x;y" (2).
						throw new MissingRPCParameterException("Value count mismatch: "
								+ paramNames[paramFrom] + " occurs " + occurrences + " times, "
								+ "but " + paramNames[i + paramFrom] + " occurs "
								+ splitValues[i].length + " times.");
					}
				}
			}

			// Rows are emitted occurrence by occurrence, with all names of one occurrence before
			// the next. The count comes from the leader's pieces, so an occurrence that exists
			// only as a trailing ";" is never written.
			for (int occurrence = 0; occurrence < splitValues[0].length; occurrence++) {
				for (int par = paramFrom; par < paramTo; par++) {
					// Check if param is equal to null or if param is empty
					// (does not return empty values, except in the first case)
					if (splitValues[par - paramFrom] != null
							&& occurrence < splitValues[par - paramFrom].length
							&& (!splitValues[par - paramFrom][occurrence].equals("") || par == paramFrom)) {

						// Empty pieces are dropped for members but written for the leader, so
						// every emitted row starts with the leader's name.
						final StringBuffer buf = new StringBuffer(paramNames[par]).append("=")
								.append(splitValues[par - paramFrom][occurrence].trim());
						result.add(buf.toString());
					}
				}
			}
		}

		return result;
	}

	@Override
	public ProcessingResults createRPCResponse(MapEvent mapEvent, GSAmsgPtr response) {

		if (myLogger.isLoggable(Level.FINER)) {
			myLogger.finer("Going to create RPC result");
		}
		// This value is used only if parsing succeeds. Every failure path sends code 1 instead.
		int resultCode = 2;
		String operationName = null;

		try {
			// A missing "operation" or "Result-Code" raises a NullPointerException and a
			// non-numeric code raises a NumberFormatException. Both land in the catch below, as
			// does a missing mandatory response field.
			operationName = mapEvent.getParameter("operation").toString();

			resultCode = Integer.parseInt(mapEvent.getParameter("Result-Code")
					.toString());

			// Every operation other than GETACCOUNTINFO is answered in UPDATE format.
			if ("GETACCOUNTINFO".equals(operationName)) {
				response.value = createGetAccountInfoResponse(mapEvent, resultCode).value;
			} else {
				// UPDATE operation
				response.value = createGeneralUpdateResponse(mapEvent, resultCode).value;
			}

		} catch (final Exception ex) {
			myLogger.severe("Error creating a response from MapEvent: " + ex.toString()
					+ "\nMissing Result-Code?");
			final String message = ex.getMessage() == null ? "Missing Result-Code?" : ex.getMessage();
			response.value = getMissingResultCodeResponse(1, "Gateway Failure. " + message).value;

			return ProcessingResults.CRITICAL;
		}

		if (myLogger.isLoggable(Level.FINER)) {
			myLogger.finer("Returning from createRPCResponse method");
		}

		// Only result code 0 produces a first node of "SUCCESS". Every other code, including
		// business failures, is reported as CRITICAL.
		if (response.value.msg_item.value.equals("SUCCESS")) {
			return ProcessingResults.SUCCESS;
		} else {
			return ProcessingResults.CRITICAL;
		}
	}

	/**
	 * This method creates the message to be sent to the external system in the
	 * GetAccountInfo operation.
	 * 
	 * @param mapEvent
	 *            The MapEvent obtained from the business logic.
	 * @param resultCode
	 *            The result code of the operation.
	 * @return The message to be sent to the external system.
	 * @throws MissingRPCParameterException
	 */
	private GSAmsgPtr createGetAccountInfoResponse(final MapEvent mapEvent, final int resultCode)
			throws MissingRPCParameterException {

		if (myLogger.isLoggable(Level.FINER)) {
			myLogger.finer("Going to create SDP Account Management RPC result for get account info operation");
		}
		GSAmsgPtr ptr = null;

		switch (resultCode) {
		case 0:
			if (myLogger.isLoggable(Level.FINER)) {
				myLogger.finer("Result is SUCCESS");
			}
			ptr = new GSAmsgPtr();
			final Vector<String> result = new Vector<String>();
			result.add("SUCCESS");
			result.add("PRINTOUTS:");
			result.add(Integer.toString(0));
			result.add("Operation succeeded");
			result.add("FIELDS:");
			// The slice bounds below are fixed positions in OPT_GET_ACCOUNT_INFO_RESP_PARAMS.
			// Reordering or resizing that array means changing these numbers to match.
			result.addAll(copySingleMapeventParams(mapEvent, MANDATORY_GET_ACCOUNT_INFO_RESP_PARAMS,
					0, MANDATORY_GET_ACCOUNT_INFO_RESP_PARAMS.length, true));
			// Single fields occupy 0-31 and 40-45. Repeated groups occupy 32-35, 36-39 and 46-49,
			// each led by its first name.
			result.addAll(copySingleMapeventParams(mapEvent, OPT_GET_ACCOUNT_INFO_RESP_PARAMS, 0,
					32, false));
			result.addAll(copyDuplicateMapeventParams(mapEvent, OPT_GET_ACCOUNT_INFO_RESP_PARAMS,
					32, 36));
			result.addAll(copyDuplicateMapeventParams(mapEvent, OPT_GET_ACCOUNT_INFO_RESP_PARAMS,
					36, 40));
			result.addAll(copySingleMapeventParams(mapEvent, OPT_GET_ACCOUNT_INFO_RESP_PARAMS, 40,
					46, false));
			result.addAll(copyDuplicateMapeventParams(mapEvent, OPT_GET_ACCOUNT_INFO_RESP_PARAMS,
					46, 50));

			ptr.value = getLinkedMsgNodes(result.toArray(new String[result.size()]))[0];
			break;
		default:
			// Any non-zero code is sent as a failure carrying the business logic's own code. A
			// missing description becomes an empty one.
			Object errorDesc = mapEvent.getParameter("Error-Description");
			// Failure or other kind of error
			if (errorDesc == null) {
				errorDesc = "";
			}
			ptr = getGetAccountInfoErrorResponse(mapEvent, resultCode, errorDesc.toString());
			break;
		}
		if (myLogger.isLoggable(Level.FINER)) {
			myLogger.finer("Returning from getAccountInfoResult");
		}
		return ptr;
	}

	/**
	 * This method creates the the response message sent to the SDP External
	 * System for the Update operation.
	 * 
	 * @param mapEvent
	 *            The MapEvent received from business logic.
	 * @param resultCode
	 *            The result code of the operation.
	 * @return The response sent to the SDP External System.
	 * @throws MissingRPCParameterException
	 */
	private GSAmsgPtr createGeneralUpdateResponse(final MapEvent mapEvent, final int resultCode)
			throws MissingRPCParameterException {

		if (myLogger.isLoggable(Level.FINER)) {
			myLogger.finer("Going to create SDP Account Management RPC result for update operation");
		}

		GSAmsgPtr ptr = null;

		switch (resultCode) {
		case 0:
			if (myLogger.isLoggable(Level.FINER)) {
				myLogger.finer("Result is SUCCESS");
			}
			ptr = new GSAmsgPtr();
			final Vector<String> result = new Vector<String>();
			result.add("SUCCESS");
			result.add("PRINTOUTS:");
			result.add(Integer.toString(0));
			result.add("Operation succeeded");
			result.add("FIELDS:");
			result.addAll(copySingleMapeventParams(mapEvent, MANDATORY_UPDATE_RESP_PARAMS, 0,
					MANDATORY_UPDATE_RESP_PARAMS.length, true));
			// Single fields occupy 0-7 and 13-20 of OPT_UPDATE_RESP_PARAMS, and one repeated group
			// occupies 8-12.
			result.addAll(copySingleMapeventParams(mapEvent, OPT_UPDATE_RESP_PARAMS, 0, 8, false));
			result.addAll(copyDuplicateMapeventParams(mapEvent, OPT_UPDATE_RESP_PARAMS, 8, 13));
			result.addAll(copySingleMapeventParams(mapEvent, OPT_UPDATE_RESP_PARAMS, 13, 21, false));

			ptr.value = getLinkedMsgNodes(result.toArray(new String[result.size()]))[0];
			break;
		default:
			Object errorDesc = mapEvent.getParameter("Error-Description");
			// Failure or other kind of error
			if (errorDesc == null) {
				errorDesc = "";
			}
			ptr = getUpdateErrorResponse(mapEvent, resultCode, errorDesc.toString());
			break;
		}
		if (myLogger.isLoggable(Level.FINER)) {
			myLogger.finer("Returning from updateResult");
		}

		return ptr;
	}

	/**
	 * Method that builds a map with the parameter names and their respective
	 * values from the supplied GSAmsgPtr.
	 * 
	 * @param ptr
	 *            Pointer to the message node structure containing the
	 *            parameters to be retrieved.
	 * @return The map with the parameters and their respective values, or
	 *         null if there is no message.
	 */
	private Map<String, String> getParameters(final GSAmsgPtr ptr) {
		if (myLogger.isLoggable(Level.FINER)) {
			myLogger.finer("getParameters method called");
		}
		// Stays null if there is no message or the message has no first node.
		Map<String, String> paramMap = null;
		String currentGroupId = null;
		Set<String> currentGroup = null;
		int groupOccurences = 0;

		if (ptr != null) {
			msgnode nodepointer = ptr.value;
			if (nodepointer != null) {
				paramMap = new HashMap<String, String>();
				do {

					final String currentStr = nodepointer.msg_item.value;
					if (!isValidKeyValuePair(currentStr)) {
						myLogger.severe("Incoming Parameters are not in the form of a Key=Value pair: " + currentStr);
					} else {
						// The limit of 2 keeps any further "=" inside the value. With no "=", the
						// value is "".
						final String strToken[] = currentStr.split("=", 2);

						final String parameterKey = strToken[0];
						String parameterValue = "";
						if (strToken.length == 2) {
							parameterValue = strToken[1];

						}
						//Check if it is a parameter group
						if (PARAMETER_GROUPS.containsKey(parameterKey)) {
                                                        //Check to see if it belongs in the current group or a new group
                                                        if (currentGroupId != null && currentGroupId.equals(parameterKey)) {
                                                                // A repeat of the group's leading key starts the
                                                                // next occurrence of the same block.
                                                                groupOccurences++;
                                                        } else {
                                                                /*New group. We need to make sure that all the parameters in the
                                                                past block are the same size*/
                                                                if (currentGroupId != null) {
                                                                        // A different leading key closes the previous block,
                                                                        // so its members are padded before the new block
                                                                        // starts counting from zero.
                                                                        validateAndCompleteDelimiters(paramMap, currentGroup, groupOccurences);
                                                                }
                                                                currentGroupId = parameterKey;
                                                                currentGroup = PARAMETER_GROUPS.get(parameterKey);
								groupOccurences = 0;
							}
                                                } 
                                                /* Not a parameter in a group. If belonged to a group, we need 
                                                 * to make sure that all the parameters in the past block are the same size
                                                 */
                                                else if(currentGroup != null && !currentGroup.contains(parameterKey)) {
                                                        // A key outside the current group ends the block.
                                                        // Member keys of the current group fall through and
                                                        // are stored under the block.
                                                        validateAndCompleteDelimiters(paramMap, currentGroup, groupOccurences);
                                                        currentGroupId = null;
                                                        currentGroup = null;

                                                }
                                                
						//Add value to the hashMap
						if (currentGroupId != null) {
							final String currentValue = paramMap.get(parameterKey);
							if (currentValue == null) {
								if (groupOccurences == 0 ) {
									paramMap.put(parameterKey,parameterValue);
								} else {
									// A member first seen at occurrence n gets n leading ";", e.g.
									// n=2 gives ";;z", which splits into "", "", "z".
									paramMap.put(parameterKey,String.format("%s%s",delimiterPadder(groupOccurences),parameterValue));
								}
							} else {
								// This counts values already stored, including trailing empty
								// ones. Padding by (occurrences - count + 1)
								// puts the new value at the current occurrence's index.
								final int numberOfValues = currentValue.split(";", -1).length;
								if (numberOfValues == groupOccurences) {
									paramMap.put(parameterKey,String.format("%s%s%s",currentValue,";",parameterValue));
								} else {
									// Example: "x" stored and now at occurrence 2 gives 2-1+1 = 2
									// delimiters, producing "x;;z".
									paramMap.put(parameterKey,String.format("%s%s%s",currentValue,delimiterPadder(groupOccurences-numberOfValues+1),parameterValue));
								}
							}
						} else  {
							paramMap.put(parameterKey,parameterValue);
						}
					}
					nodepointer = nodepointer.next.value;
				} while (nodepointer != null);
				// The last block is not followed by another key that would close it, so it is
				// padded here.
				if (currentGroupId != null) {
					/* reached the end of the parameters. If the param group was the last section of the
					 * message, we need to make sure that all the parameters are of the same size
					 *
					 */
					validateAndCompleteDelimiters(paramMap, currentGroup, groupOccurences);
				}
			}

			if (myLogger.isLoggable(Level.FINER)) {
				myLogger.finer("Retrieved the parameters from message and returning hash map");
			}
		}
		return paramMap;
	}

	/* Method use to validate whether a parameter group in the SDP request message
	 * has the same number of values throughout. In the case that is does not, we fill it in with ";"
	 * to create paired values.
	 */
	private void validateAndCompleteDelimiters(final Map<String,String> paramMap, final Set<String> currentGroup, final int groupOccurences) {
		// A key of the group with no value in paramMap is left absent.
		for (final String key: currentGroup) {
			String value = paramMap.get(key);
			if (value == null) {
				continue;
			}
			// Appends delimiters until the value has groupOccurences separators, e.g. "x" with 2
			// occurrences becomes "x;;". A value that is already complete gets 0.
			value = String.format("%s%s",value,delimiterPadder(groupOccurences - value.split(";", -1).length + 1));
			paramMap.put(key,value);
		}
	}

	/*
	 * Simple method that returns a String filled with ";" the size of the numberOfDelimiters
	 */
	private String delimiterPadder(final int numberOfDelimiters) {
		String delimiters = "";
		// Zero or a negative count yields "".
		for (int j= 0; j < numberOfDelimiters; j++) {
			delimiters = delimiters.concat(";");
		}
		return delimiters;
	}

}
