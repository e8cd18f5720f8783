/*
 * Builds a ReportingLogDataEvent from the current granular counters and this node's name and
 * address, wraps it in a new event message and passes it to ManagerResponseHandler as a command
 * reply. One path answers an incoming ReportingLogDataCommand and copies the request's message and
 * session ids into the reply. The other path builds the same event without a request: it takes the
 * server host name from CommunicationManager and leaves the ids as the factory set them.
 */
package cmg.services.reporting;

import cmg.communicationmanager.controller.CommunicationManager;
import cmg.communicationmanager.controller.ManagerResponseHandler;
import cmg.services.ConfigurableNodeImpl;
import cmg.services.counter.Counter;
import cmg.services.counter.GranularCounterHandler;

import com.ericsson.cm.common.messagingframework.javabeans.MM_Message;
import com.ericsson.cm.common.messagingframework.javabeans.MessageFactory;
import com.ericsson.cm.common.reporting.command.ReportingLogDataCommand;
import com.ericsson.cm.common.reporting.event.ReportingLogDataEvent;

import java.util.List;

public class ReportingDataGenerator {

  /**
   * Supplies the name and host address placed in each event; both methods read them anew on every
   * call.
   */
  private final ConfigurableNodeImpl serverNode;

  public ReportingDataGenerator(ConfigurableNodeImpl serverNode) {
    this.serverNode = serverNode;
  }

  public void generateReportingData(MM_Message message) {

    // The body must be a ReportingLogDataCommand; any other body type fails here with a
    // ClassCastException before anything is sent.
    ReportingLogDataCommand command = (ReportingLogDataCommand) message.getBody();

    MM_Message response = MessageFactory.createEventMessage();

    // The second argument joins name and address, so name N and address A give N@A; the last
    // argument is the host name of the online server named in the command.
    ReportingLogDataEvent event = new ReportingLogDataEvent(getCountersInfo(),
                                                            serverNode.getName() + "@" + serverNode.getHostAddress(),
                                                            serverNode.getHostAddress(), command.getOnlineServer()
                                                                    .getHostName());

    // Copying both ids from the request ties this reply to the command it answers.
    response.getHeader().getId().setMessageId(message.getHeader().getId().getMessageId());
    response.getHeader().getId().setSessionId(message.getHeader().getId().getSessionId());

    response.setBody(event);

    ManagerResponseHandler.getInstance().sendCommandReply(response);
  }

  /**
   * Reads the counters from the GranularCounterHandler singleton at the moment the event is built.
   */
  private List<Counter> getCountersInfo() {
    return GranularCounterHandler.getInstance().getCounters();
  }

  public void generateReportingData() {

    MM_Message response = MessageFactory.createEventMessage();

    // Same event layout as the command path, but the host name comes from CommunicationManager and
    // no ids are copied.
    response.setBody(new ReportingLogDataEvent(getCountersInfo(), serverNode.getName() + "@"
        + serverNode.getHostAddress(), serverNode.getHostAddress(), CommunicationManager.getInstance()
        .getServerHostName()));
    ManagerResponseHandler.getInstance().sendCommandReply(response);
  }
}
