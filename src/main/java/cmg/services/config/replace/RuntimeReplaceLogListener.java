/*
 * Relays each runtime-replace log line to the GUI as a progress event tied to the original
 * request. Each event copies the request command's revision id, server id and collection, is given
 * message id -1 and status OK, and is sent through the ManagerResponseHandler singleton.
 */
package cmg.services.config.replace;

import cmg.communicationmanager.controller.ManagerResponseHandler;

import com.ericsson.cm.common.configurationmanagement.command.ReplaceWithCommand;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.runtime.engine.IRuntimeReplaceLogListener;
import com.ericsson.cm.common.messagingframework.javabeans.MM_Message;
import com.ericsson.cm.common.messagingframework.javabeans.MessageFactory;
import com.ericsson.cm.common.messagingframework.javabeans.MessageStatus;
import com.ericsson.cm.common.servermanagement.event.ConfigReplaceWithProgressEvent;

public class RuntimeReplaceLogListener implements IRuntimeReplaceLogListener {

  private MM_Message messageFronGui;
  
  public RuntimeReplaceLogListener(MM_Message message) {
    messageFronGui = message;
  }

  @Override
  public void logMessage(final String message) {
    sendProgressStatus(message, messageFronGui);  
  }

  private void sendProgressStatus(final String messageContent, final MM_Message message) {    

    // The request body must be a ReplaceWithCommand. Any other type throws ClassCastException on
    // every log call.
    ReplaceWithCommand command = (ReplaceWithCommand) message.getBody();
    MM_Message guiResponse = MessageFactory.createEventMessage();
    guiResponse.setBody( new ConfigReplaceWithProgressEvent(command.getConfigRevID(), command.getMyServerID(),
        command.getConfigRevID().getConfigCollection(), messageContent));
   
    guiResponse.getHeader().getId().setMessageId(-1);
    guiResponse.getHeader().setStatus(MessageStatus.OK);
    
    ManagerResponseHandler.getInstance().sendCommandReply(guiResponse);
  }

}
