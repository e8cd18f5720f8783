package cmg.communicationmanager.controller;

import com.ericsson.cm.common.messagingframework.javabeans.MM_Message;

/**
 * This interface is used by services to send replies or events to the manager.
 *
 */
public interface ResponseHandlerInterface {
	/**
	 * Sends a reply to a command received from the manager.
	 */
	public void sendCommandReply(MM_Message reply);
	/**
	 * Sends an event raised by this server.
	 */
	public void sendServerEvent(MM_Message serverEvent);
}
