/*
 * Replaces a source configuration on one node with another and reports each step to the requester
 * as progress text. The constructor captures both revision ids and sets the replacement's state to
 * UNASSIGNED. execute runs stop, unassign, assign and start in that order. On any exception it
 * reruns the sequence with the roles swapped and forces a start. It always writes a finish log.
 */
package cmg.services.config.replace;

import cmg.services.ConfigurableNode;

import com.ericsson.cm.common.configurationmanagement.javabeans.ConfigRevId;
import com.ericsson.cm.common.configurationmanagement.javabeans.online.Configuration;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.ServiceNotAvailableException;
import com.ericsson.cm.common.configurationmanagement.state.ConfigState;
import com.ericsson.cm.common.messagingframework.javabeans.Message;

public class ConfigRestart extends UpdateConfigState {
  private static final long serialVersionUID = 6536466201814211520L;

  private final Configuration sourceConfig;

  private final ConfigRevId sourceConfigRevId;

  private final Configuration replaceConfig;

  private final ConfigRevId replaceConfigRevId;

  public ConfigRestart(final ConfigurableNode configurableNode, final Configuration sourceConfig, final Configuration replaceConfig, final Message message)
      throws ServiceNotAvailableException {
    super(configurableNode, message);
    this.sourceConfig = sourceConfig;
    this.replaceConfig = replaceConfig;
    sourceConfigRevId = sourceConfig.getConfigRevId();
    replaceConfigRevId = replaceConfig.getConfigRevId();
    replaceConfig.setConfigState(new ConfigState(ConfigState.UNASSIGNED));
  }


  @Override
  public boolean execute() {
    String serverName = "";
    boolean isSuccessfull = false;
    try {
      try {
        sendLogMessage("Replacing " + sourceConfigRevId.getConfigCollection() + "/" + sourceConfigRevId.getConfigRevIDNameAndVersion() + " with "
            + replaceConfigRevId.getConfigCollection() + "/" + replaceConfigRevId.getConfigRevIDNameAndVersion() + " using ConfigRestart.\n\n");
        performRestart(configurableNode.getIdentifier(), sourceConfig, replaceConfig, false);
        sendLogMessage("\n\nConfiguration replace successful!\n");
        isSuccessfull = true;
      } catch (Exception e) {
        sendLogMessage("\n*** An error occurred: \n" + getStackTrace(e) + "\n-----------------Trying to perform a rollback-----------------\n");
        try {
          // The rollback swaps the roles and passes shouldStart true, so the source is started
          // even if the replacement never was. The result stays false even if the rollback
          // succeeds.
          performRestart(configurableNode.getIdentifier(), replaceConfig, sourceConfig, true);
          sendLogMessage("\nRollback successful.\n" + sourceConfigRevId.getConfigCollection() + "/" + sourceConfigRevId.getConfigRevIDNameAndVersion()
              + " is running on " + configurableNode.getName() + "\n--------------------------------------------------------------\n");
        } catch (Exception ex) {
          sendLogMessage("\n*** An error occurred: \n" + getStackTrace(ex));
        }
      }
    } catch (Exception e) {
      sendLogMessage("\n*** An error occurred: \n" + getStackTrace(e));
    } finally {
      createFinishedLog("_RuntimeReconfig");
    }
    return isSuccessfull;
  }

  /**
   * The state is read once, before any change. The start decision therefore reflects whether the
   * source was running at the outset. Unassign runs only if the source now reports stopped.
   * Examples: a started source gives stop, unassign, assign, start; a stopped source with
   * shouldStart false gives unassign, assign.
   */
  private void performRestart(final String serverName, final Configuration sourceConfig, final Configuration replaceConfig, final boolean shouldStart)
      throws Exception {

    ConfigState state = getConfigState(sourceConfig.getConfigId());
    if (state.isStarted()) {
      stopConfig(sourceConfig);
    }

    if (getConfigState(sourceConfig.getConfigId()).isStopped()) {
      unassignConfig(sourceConfig);
    }

    assignConfig(replaceConfig);

    if (state.isStarted() || shouldStart) {
      startConfig(replaceConfig);
    }
  }

}
