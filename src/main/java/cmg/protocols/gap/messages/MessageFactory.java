package cmg.protocols.gap.messages;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.MapEvent;
import com.ericsson.cm.common.util.XMLMethods;

import java.io.StringReader;
import java.nio.CharBuffer;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Creates the GAP messages that a client sends, and reads the body of a received frame (the
 * GapMessage element) into the message of its operation.
 */
public final class MessageFactory {

	private static Logger myLogger = Logger.getLogger(MessageFactory.class.getName());

	private static final DocumentBuilderFactory BUILDER_FACTORY = DocumentBuilderFactory.newInstance();

	static {
		// The messages look their elements up by local name.
		BUILDER_FACTORY.setNamespaceAware(true);
		try {
			// A GAP frame has no doctype, so one is refused and no entity it names is read.
			BUILDER_FACTORY.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	private MessageFactory() {
	}

	public static void setLogger(Logger logger) {
		myLogger = logger;
	}

	public static GapMessage createConnectMessage(String sessionId) {
		return new ConnectMessage(sessionId);
	}

	/**
	 * An error response from the ErrorCode, ErrorSubCode and ErrorText of the event.
	 */
	public static GapMessage createErrorMessage(MapEvent event, long number) throws IllegalArgumentException {
		ErrorMessage message = new ErrorMessage(event);
		message.setNumber(number);
		return message;
	}

	/**
	 * Returns the message of a received body, or null (logged) when it cannot be read or its
	 * operation is unknown.
	 */
	public static GapMessage createGapMessage(CharBuffer content) {
		try {
			Element root = BUILDER_FACTORY.newDocumentBuilder()
					.parse(new InputSource(new StringReader(content.toString()))).getDocumentElement();
			Node operation = root.getFirstChild();
			while (operation != null && operation.getNodeType() != Node.ELEMENT_NODE) {
				operation = operation.getNextSibling();
			}
			if (operation == null) {
				myLogger.severe("GAP message without operation: " + content);
				return null;
			}
			int number = Integer.parseInt(root.getAttribute("number").trim());
			String name = operation.getLocalName();
			AbstractGapMessage message;
			if (ConnectResponseMessage.OPERATION_NAME.equals(name)) {
				return new ConnectResponseMessage(
						XMLMethods.getCurrentElementValue(XMLMethods.getElementsByTagName("SessionId", operation).get(0)), number);
			} else if (BalanceQueryResponseMessage.OPERATION_NAME.equals(name)) {
				message = new BalanceQueryResponseMessage(operation);
			} else if (ErrorMessage.OPERATION_NAME.equals(name)) {
				message = new ErrorMessage(operation);
			} else if (EchoResponseMessage.OPERATION_NAME.equals(name)) {
				message = new EchoResponseMessage(operation);
			} else if (EchoMessage.OPERATION_NAME.equals(name)) {
				message = new EchoMessage(operation);
			} else {
				myLogger.severe("Unknown GAP operation: " + name);
				return null;
			}
			message.setNumber(number);
			return message;
		} catch (Exception e) {
			myLogger.severe("Could not read GAP message: " + e + "\n" + content);
			return null;
		}
	}
}
