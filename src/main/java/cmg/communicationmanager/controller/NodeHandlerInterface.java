package cmg.communicationmanager.controller;

import com.ericsson.cm.common.messagingframework.javabeans.Message;

/**
 * This interface can be implemented by handler which handle
 * message received from the manager
 * 
 */
public interface NodeHandlerInterface {
/**
 * Handles one manager message on a request handler worker thread.
 */
public void handleManagerRequest(Message aMessage);
}
