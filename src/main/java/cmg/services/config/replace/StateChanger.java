/*
 * Moves one configuration on a node toward a target state with at most one node call per execute.
 * It then tests whether the node's state now holds the target's bits. Exceptions from the node
 * call are sent to the GUI as text rather than rethrown.
 */
package cmg.services.config.replace;

import cmg.services.ConfigurableNode;
import cmg.services.ConfigurableNodeImpl;

import com.ericsson.cm.common.configurationmanagement.javabeans.online.ConfigId;
import com.ericsson.cm.common.configurationmanagement.javabeans.online.Configuration;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.ServiceNotAvailableException;
import com.ericsson.cm.common.configurationmanagement.state.ConfigState;
import com.ericsson.cm.common.messagingframework.javabeans.Message;

import java.io.Serializable;

public class StateChanger implements Serializable {
  private static final long serialVersionUID = 6768003915956614624L;
  private final Configuration configuration;
  private final ConfigurableNode configurableNode;
  private final ConfigState targetState;
  private final Message message;

  public StateChanger(final Configuration configuration, final ConfigurableNode configurableNode, final ConfigState targetState, final Message message)
      throws ServiceNotAvailableException {
    this.configuration = configuration;
    this.configurableNode = configurableNode;
    this.targetState = targetState;
    this.message = message;
  }

  /**
   * We are successful only if system succesfully reaches target state. Any
   * exception during attempt is reported back to client through @param message
   * 
   * @return true if we have reached required state, false if we are still not
   *         in target state, or if exception was thrown during attempt
   */
  public boolean execute() throws ServiceNotAvailableException {
    try {
      final ConfigState currentState = getConfigState(configuration.getConfigId());
      // When the state already equals the target, no call is made, but the bit test below still
      // decides the result.
      if (!targetState.equals(currentState)) {
        // Reaching STOPPED means provisioning through setConfiguration when the configuration is
        // unassigned. From any other state except assigning it means stopping. While assigning,
        // nothing is done, and the later state decides the result.
        if (targetState.isStopped()) {
          if (currentState.isUnassigned()) {
            configurableNode.setConfiguration(configuration);
          } else if (!currentState.isAssigning()) {
            configurableNode.stop(configuration.getConfigId(), false, false, false);
          }
        } else if (targetState.isUnassigned()) {
          configurableNode.removeConfiguration(configuration.getConfigId());
        } else if (targetState.isStarted()) {
          configurableNode.start(configuration.getConfigId());
        }
      }
    } catch (Exception e) {
      // A null exception message is sent as the text null.
      configurableNode.sendProgressStatusForRuntimeReplaceToGui("\n\n" + e.getMessage(), message);
    }
    // The call runs outside the try, so its failures propagate. Success needs every target bit
    // set: with target 0b0100, a current state of 0b0110 passes and 0b0010 fails.
    return (getConfigState(configuration.getConfigId()).getState() & targetState.getState()) == targetState.getState();
  }

  /**
   * Casts the node to ConfigurableNodeImpl; any other implementation throws ClassCastException.
   */
  public ConfigState getConfigState(final ConfigId configId) {
    return ((ConfigurableNodeImpl) configurableNode).getConfigState(configId);
  }
}
