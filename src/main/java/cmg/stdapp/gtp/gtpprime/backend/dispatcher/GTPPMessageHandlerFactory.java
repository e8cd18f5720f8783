package cmg.stdapp.gtp.gtpprime.backend.dispatcher;

import cmg.protocols.gtpp.GTPConstants;
import cmg.protocols.gtpp.GTPUtil;
import cmg.stdapp.gtp.gtpprime.protocol.InvalidMessageTypeException;

import java.util.logging.Logger;

/**
 * The GTPPMessageHandlerFactory will return the corresponding Message handlers
 * based on the message type.
 * @see AbstractGTPPMessageHandler
 *
 */
public class GTPPMessageHandlerFactory {
	private static final GTPPMessageHandlerFactory ref = new GTPPMessageHandlerFactory();

	/**
	 * private constructor
	 */
	private GTPPMessageHandlerFactory() {
	}

	/**
	 * Static method to get the instance of the Factory.
	 * @return A instance of the factory.
	 */
	public static GTPPMessageHandlerFactory getFactory() {
		return ref;
	}

	/**
	 * Method to get the MessageHandler based on the message type.
	 * @param messageType Message type.
	 * @param messageProcessingLogger Backend Message Processing Logger.
	 * @param communicationLogger Backend Communication Logger.
	 * @return Returns the corresponding messageHandler based on the message type.
	 * @throws InvalidMessageTypeException If the message type is invalid.
	 */
	public AbstractGTPPMessageHandler getMessageHandler(byte messageType, Logger messageProcessingLogger, Logger communicationLogger) throws InvalidMessageTypeException {
		int type = GTPUtil.convertByteToUnsignedInt(messageType);
		switch (type) {
		case GTPConstants.GTPHeaderMessageType_EchoRequest:
		case GTPConstants.GTPHeaderMessageType_EchoResponse:
			return new GTPPEchoMessageHandler(messageProcessingLogger);
		case GTPConstants.GTPHeaderMessageType_VersionNotSupported:
			return new GTPPVersionNotSupportedMessageHandler(messageProcessingLogger);
		case GTPConstants.GTPHeaderMessageType_NodeAliveRequest:
		case GTPConstants.GTPHeaderMessageType_NodeAliveResponse:
			return new GTPPNodeAliveMessageHandler(messageProcessingLogger);
		case GTPConstants.GTPHeaderMessageType_RedirectionRequest:
		case GTPConstants.GTPHeaderMessageType_RedirectionResponse:
			return new GTPPRedirectionMessageHandler(messageProcessingLogger);
		case GTPConstants.GTPHeaderMessageType_DataTransferRequest:
		case GTPConstants.GTPHeaderMessageType_DataTransferResponse:
			return new GTPPDataTransferMessageHandler(messageProcessingLogger, communicationLogger);
		default:
			throw new InvalidMessageTypeException("Invalid message Type in the request");
		}
	}
}
