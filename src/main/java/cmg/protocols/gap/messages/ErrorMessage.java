/*
 * Represents a GAP error message with a numeric code, a sub code and optional text, built either
 * by parsing a DOM node or from a MapEvent's parameter container. Both paths fill the same
 * per-instance map, which buildParameterList writes in the order of the static list and
 * getParameters exposes. The event path rejects a missing ErrorCode or ErrorSubCode, while the
 * node path keeps whatever matching elements it finds.
 */
package cmg.protocols.gap.messages;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.MapEvent;
import com.ericsson.cm.common.util.XMLMethods;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ErrorMessage extends AbstractGapMessage {

	/**
	 * Constants
	 */
	public static final String OPERATION_NAME = "Error";

	protected static final List<Parameter> operationParameters = new ArrayList<Parameter>();
	protected final Map<String, Object> parameters = new HashMap<String, Object>();

	static {
		operationParameters.add(new Parameter("ErrorCode", true, null, Integer.class, "Numerical error code indicating the cause of the error."));
		operationParameters.add(new Parameter("ErrorSubCode", true, null, Integer.class, "Extends the ErrorCode. This is implementation defined."));
		operationParameters.add(new Parameter("ErrorText", false, null, String.class, "The error text."));
	}

	/**
	 * Reads the known parameters from the child elements of the node.
	 */
	public ErrorMessage(Node node) throws IllegalArgumentException {

		NodeList incomingParameters = node.getChildNodes();

		for (int i = 0; i < incomingParameters.getLength(); ++i) {

			Node currentItem = incomingParameters.item(i);
			/*
			 * Only element nodes carry parameters.
			 */
			if (currentItem.getNodeType() != Node.ELEMENT_NODE) {
				continue;
			}

			String parameterName = currentItem.getLocalName();

			for (int pIndex = 0; pIndex < operationParameters.size(); ++pIndex) {

				final Parameter parameter = operationParameters.get(pIndex);

				if (parameter.getName().equals(parameterName)) {
					/* Read the value of the corresponding current item */
					final String value = XMLMethods.getCurrentElementValue(currentItem);

					// Each value goes through the matching Parameter's getParameterValue. A
					// repeated element overwrites the earlier entry, and unknown elements are
					// skipped.
					parameters.put(parameterName, parameter.getParameterValue(value, false));
					break;
				}
			}
		}
	}

	/**
	 * Copies the known parameters from the event, failing on missing mandatory ones.
	 */
	public ErrorMessage(MapEvent event) throws IllegalArgumentException {

		final Map<String, Object> incomingParameters = event.getParameterContainer();

		for (int i = 0; i < operationParameters.size(); ++i) {

			final Parameter operationParameter = operationParameters.get(i);
			final String parameterName = operationParameter.getName();
			final Object value = incomingParameters.get(parameterName);

			if (value == null) {
				// Parameters are checked in list order, so when both codes are absent the error
				// names ErrorCode first.
				if (operationParameter.isMandatory()) {
					throw new IllegalArgumentException("Missing parameter '" + parameterName + '\'');
				}

				// An ErrorText key mapped to null is stored as an empty string and written as an
				// empty element; without the key, ErrorText is omitted.
				if (incomingParameters.containsKey(parameterName)) {
					parameters.put(parameterName, "");
				}

			} else {

				parameters.put(parameterName, value);
			}
		}
	}

	public StringBuilder buildParameterList(StringBuilder strBuf) {
		return buildParameterList(strBuf, operationParameters, parameters);
	}

	/**
	 * Get Operation type
	 */
	public String getType() {
		return "ERR";
	}

	/**
	 * Get the name of the operation
	 */
	public String getOperationName() {
		return OPERATION_NAME;
	}

	public Map<String, Object> getParameters() {
		return parameters;
	}
}
