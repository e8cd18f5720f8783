/*
 * Base class for replacement operations on one configurable node. It holds the node and the
 * request message and supplies the step helpers. unassignConfig, assignConfig, startConfig and
 * stopConfig each run a StateChanger toward one target state. Each throws a plain Exception with a
 * readable reason when the target is not reached, and otherwise logs a success line to the GUI.
 * Subclasses implement execute by chaining these helpers; ConfigRestart catches their exceptions
 * to drive a rollback.
 */
package cmg.services.config.replace;

import cmg.services.ConfigurableNode;
import cmg.services.ConfigurableNodeImpl;

import com.ericsson.cm.common.configurationmanagement.javabeans.online.ConfigId;
import com.ericsson.cm.common.configurationmanagement.javabeans.online.Configuration;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.BaseSystem;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.Profile;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.SetPropertyValueException;
import com.ericsson.cm.common.configurationmanagement.state.ConfigState;
import com.ericsson.cm.common.messagingframework.javabeans.Message;

import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;

public abstract class UpdateConfigState implements Serializable {

  private static final long serialVersionUID = 4436287133155563431L;

  public final ConfigurableNode configurableNode;

  /**
   * This field is public and not final. Reassigning it redirects all later progress text,
   * including errors reported by StateChanger.
   */
  public Message message;

  public UpdateConfigState(final ConfigurableNode configurableNode, Message message) {
      this.configurableNode = configurableNode;
      this.message = message;
  }

  public abstract boolean execute();
  /**
   * Has an empty body here. ConfigRestart calls it from its finally block, so an override runs
   * after every execute, whether it succeeded or not.
   */
  public void createFinishedLog(final String appendString) {
  }
  public void sendLogMessage(final String msg) {
    configurableNode.sendProgressStatusForRuntimeReplaceToGui(msg, message);
  }


  /**
   * Renders the whole stack trace as a string for progress messages. A null exception gives an
   * empty string.
   */
  public String getStackTrace(final Exception e) {
    final StringWriter sw = new StringWriter();
    final PrintWriter pw = new PrintWriter(sw);
    if (e != null) {
      e.printStackTrace(pw);
    }
    return sw.toString();
  }

  /**
   * Succeeds when the node reports every bit of UNASSIGNED after StateChanger removes the
   * configuration.
   */
  public void unassignConfig(final Configuration sourceConfiguration) throws Exception {
    StateChanger sc = new StateChanger(sourceConfiguration, configurableNode, new ConfigState(ConfigState.UNASSIGNED), message);
    if (!sc.execute()) {
      throw new Exception("Failed to unprovision configuration " + sourceConfiguration.getCollectionName() + "/" + sourceConfiguration.getDisplayName() + ".\n");
    } else {
      sendLogMessage(sourceConfiguration.getCollectionName() + "/" + sourceConfiguration.getConfigRevId().getConfigRevIDNameAndVersion()
 + " was successfully unprovisioned from server " + configurableNode.getIdentifier() + ".\n");
    }
  }

  /**
   * Provisioning is checked against STOPPED because StateChanger reaches STOPPED from an
   * unassigned state by setting the configuration on the node.
   */
  public void assignConfig(final Configuration replaceConfiguration) throws Exception {
    StateChanger sc = new StateChanger(replaceConfiguration, configurableNode, new ConfigState(ConfigState.STOPPED), message);
    if (!sc.execute()) {
      throw new Exception("Failed to provision configuration " + replaceConfiguration.getDisplayName() + ".\n");  
    } else {
      sendLogMessage(replaceConfiguration.getConfigRevId().getConfigCollection() + "/" + replaceConfiguration.getConfigRevId().getConfigRevIDNameAndVersion()
          + " was successfully provisioned to server " + configurableNode.getIdentifier() + ".\n");
    }
  }

  public void startConfig(final Configuration replaceConfiguration) throws Exception {
    StateChanger sc = new StateChanger(replaceConfiguration, configurableNode, new ConfigState(ConfigState.STARTED), message);
    if (!sc.execute()) {
      throw new Exception("Failed to start configuration " + replaceConfiguration.getCollectionName() + "/" + replaceConfiguration.getDisplayName() + ".\n"); 
    } else {
      sendLogMessage(replaceConfiguration.getCollectionName() + "/" + replaceConfiguration.getConfigRevId().getConfigRevIDNameAndVersion()+ " was successfully started on server "
          + configurableNode.getIdentifier() + ".\n");
    }
  }


  /**
   * Uses the same target as assignConfig. The difference lies in StateChanger's branch: from a
   * started state it calls stop, but from an unassigned state it would provision instead.
   */
  public void stopConfig(final Configuration sourceConfiguration) throws Exception {
    StateChanger sc = new StateChanger(sourceConfiguration, configurableNode, new ConfigState(ConfigState.STOPPED), message);
    if (!sc.execute()) {
      throw new Exception("Failed to stop configuration " + sourceConfiguration.getDisplayName() + ".\n");  
    } else {
      sendLogMessage(sourceConfiguration.getCollectionName() + "/" + sourceConfiguration.getConfigRevId().getConfigRevIDNameAndVersion() + " was successfully stopped on server "
          + configurableNode.getIdentifier() + ".\n");
    }
  }


  /**
   * Runs check on every profile of every system. The first SetPropertyValueException ends the scan
   * and is rethrown with the configuration name, so no success line is sent. Other exceptions pass
   * through unwrapped.
   */
  public void validateConfiguration(final Configuration config) throws SetPropertyValueException {
    try {
      for (final BaseSystem base : config.getAllSystems()) {
        for (final Profile profile : base.getProfiles()) {
          profile.check();
        }
      }
      sendLogMessage("Validation of " + config.getDisplayName() + " was successful.\n");
    } catch (final SetPropertyValueException ex) {
      throw new SetPropertyValueException("\nValidation of " + config.getDisplayName() + " failed: " + ex);
    }
  }

  /**
   * Casts the node to ConfigurableNodeImpl; any other implementation throws ClassCastException.
   */
  public ConfigState getConfigState(final ConfigId configId) {
    return ((ConfigurableNodeImpl) configurableNode).getConfigState(configId);
  }
}
