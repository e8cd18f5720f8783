package cmg.communicationmanager.controller;

import com.ericsson.cm.common.exception.MMException;
import com.ericsson.cm.common.messagingframework.javabeans.MM_Message;
import com.ericsson.cm.common.messagingframework.javabeans.MessageFactory;
import com.ericsson.cm.common.util.LoggingUtil;

import java.util.logging.Logger;

/**
 * Sends replies to the manager or tracer through their communication managers, logging send
 * failures instead of throwing them.
 */
public class ManagerResponseHandler implements ResponseHandlerInterface {
	private final Logger myLogger = LoggingUtil
			.getLogger("module.Communication");
	private static ManagerResponseHandler ManagerResponseHandler = null;
	private CommunicationManager myCommunicationMgr;
	private TracerCommunicationManager tracerCommunicationMgr;

	public static ManagerResponseHandler getInstance() {
		if (ManagerResponseHandler == null) {
			ManagerResponseHandler = new ManagerResponseHandler();
		}
		return ManagerResponseHandler;

	}

	/**
	 * Sends the given reply to the manager through the communication manager.
	 * 
	 * @param reply
	 */
	public void sendCommandReply(MM_Message reply) {
		// Looked up on first use and reused afterwards.
		if (null == myCommunicationMgr)
			myCommunicationMgr = CommunicationManager.getInstance();
		try {
			myCommunicationMgr.sendMessage(reply);
		} catch (MMException e) {
			myLogger.severe(e.getMessage());
		}
	}

	public void sendTracerCommandReply(MM_Message reply) {
		if (null == tracerCommunicationMgr)
			tracerCommunicationMgr = TracerCommunicationManager.getInstance();
		try {
			tracerCommunicationMgr.sendMessage(reply);
		} catch (MMException e) {
			myLogger.severe(e.getMessage());
		}
	}

	/**
	 * Does nothing; events passed here are dropped.
	 */
	public void sendServerEvent(MM_Message serverEvent) {
	}

	/**
	 * Utility method which creates an event message addressed back to the
	 * sender of the given command, keeping its mask and ids.
	 * 
	 * @param command
	 * @return
	 */
	public static MM_Message createResponseMessage(MM_Message command) {
		// Source and destination are swapped so the reply goes back to the sender of the command.
		// Mask, message id and session id are copied from the command.
		MM_Message guiResponse = MessageFactory.createEventMessage();
		guiResponse.getHeader().setDestination(
				command.getHeader().getSource());
		guiResponse.getHeader().setSource(
				command.getHeader().getDestination());
		// Mask will be same
		guiResponse.getHeader().setMask(
				command.getHeader().getMask());
		// Set ID of the messages
		guiResponse.getHeader().getId()
				.setMessageId(command.getHeader().getId().getMessageId());
		guiResponse.getHeader().getId()
				.setSessionId(command.getHeader().getId().getSessionId());
		return guiResponse;
	}

}
