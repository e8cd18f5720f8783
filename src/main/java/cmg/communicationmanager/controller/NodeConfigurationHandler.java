/*
 * Handles requests a manager sends to this server node. handleManagerRequest looks at the
 * message's method, casts the body to the command type for that method, runs the work on the node
 * held in the static myConfigurableNode, and puts the outcome in one reply built from the request
 * by ManagerResponseHandler. Lifecycle requests (provision, un-provision, start, stop, drain,
 * runtime replace, congestion model) answer with a status event and switch the header to ERROR on
 * failure. Performance-monitor, counter and runtime-property requests mostly pass through to the
 * node's controllers. Logger-profile requests go through handleLoggerLoadAndSaveCommand, which
 * rewrites the logger profile string, saves it through LoggerFactory, clears transaction filters
 * recorded in the server ini file, and raises notifications by comparing old and new levels.
 */
package cmg.communicationmanager.controller;

import cmg.logging.MyLogger;
import cmg.runtime.engine.activity.ActivitySetupException;
import cmg.services.ConfigurableNode;
import cmg.services.ConfigurableNodeImpl;
import cmg.services.Services;
import cmg.services.TracerManagerBean;
import cmg.services.at.ActivityTesterResult;
import cmg.services.counter.CounterHandler;
import cmg.services.performancemonitor.PerformanceMonitorControllerImpl;

import com.ericsson.cm.common.audit.DeployedNodeInformation;
import com.ericsson.cm.common.configurationmanagement.command.DrainCommand;
import com.ericsson.cm.common.configurationmanagement.command.ExecuteActivityTesterCommand;
import com.ericsson.cm.common.configurationmanagement.command.ProvisionCommand;
import com.ericsson.cm.common.configurationmanagement.command.ReplaceWithCommand;
import com.ericsson.cm.common.configurationmanagement.command.StartCommand;
import com.ericsson.cm.common.configurationmanagement.command.StartTraceCommand;
import com.ericsson.cm.common.configurationmanagement.command.StopCommand;
import com.ericsson.cm.common.configurationmanagement.command.StopTraceCommand;
import com.ericsson.cm.common.configurationmanagement.command.UnProvisionCommand;
import com.ericsson.cm.common.configurationmanagement.command.UpdateCongestionModelCommand;
import com.ericsson.cm.common.configurationmanagement.event.ConfigurationStateChangedEvent;
import com.ericsson.cm.common.configurationmanagement.event.ExecuteActivityTesterEvent;
import com.ericsson.cm.common.configurationmanagement.event.ServerAssignedConfigurationStateEvent;
import com.ericsson.cm.common.configurationmanagement.event.StopConfirmationEvent;
import com.ericsson.cm.common.configurationmanagement.javabeans.ConfigRevId;
import com.ericsson.cm.common.configurationmanagement.javabeans.ServiceConfigRevId;
import com.ericsson.cm.common.configurationmanagement.javabeans.online.Configuration;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.IllegalConfigurationException;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.NodeConfiguration;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.ServiceNotAvailableException;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.SetPropertyValueException;
import com.ericsson.cm.common.configurationmanagement.state.ConfigState;
import com.ericsson.cm.common.exception.MMException;
import com.ericsson.cm.common.faultmanagement.notification.NotificationId;
import com.ericsson.cm.common.logging.LoggerFactory;
import com.ericsson.cm.common.logging.profiles.LoggerProfile;
import com.ericsson.cm.common.logging.util.FlowBasedLoggingEvent;
import com.ericsson.cm.common.logging.util.FlowBasedStatusCommandBody;
import com.ericsson.cm.common.logging.util.GuiLogProfileCommand;
import com.ericsson.cm.common.logging.util.LevelChangedToDebugFlag;
import com.ericsson.cm.common.logging.util.LogProfileCommandEnum;
import com.ericsson.cm.common.logging.util.LogProfileEvent;
import com.ericsson.cm.common.messagingframework.javabeans.BaseErrorEventBody;
import com.ericsson.cm.common.messagingframework.javabeans.MM_Message;
import com.ericsson.cm.common.messagingframework.javabeans.MM_MessageBody;
import com.ericsson.cm.common.messagingframework.javabeans.Message;
import com.ericsson.cm.common.messagingframework.javabeans.MessageStatus;
import com.ericsson.cm.common.messagingframework.javabeans.Methods;
import com.ericsson.cm.common.performancemonitor.NameToSeriesVO;
import com.ericsson.cm.common.performancemonitor.PerformanceMonitorException;
import com.ericsson.cm.common.performancemonitor.command.PMCreateCommand;
import com.ericsson.cm.common.performancemonitor.command.PMGetServerInfoCommand;
import com.ericsson.cm.common.performancemonitor.command.PMReloadCounterInfoCommand;
import com.ericsson.cm.common.performancemonitor.command.PMSetUpdateFrequencyCommand;
import com.ericsson.cm.common.performancemonitor.command.PMStartCommand;
import com.ericsson.cm.common.performancemonitor.command.PMStopAllCommand;
import com.ericsson.cm.common.performancemonitor.command.PMStopCommand;
import com.ericsson.cm.common.performancemonitor.event.PMCreateEvent;
import com.ericsson.cm.common.performancemonitor.event.PMGetAllMonitoringProgramEvent;
import com.ericsson.cm.common.performancemonitor.event.PMGetServerInfoEvent;
import com.ericsson.cm.common.performancemonitor.event.PMReloadCounterInfoEvent;
import com.ericsson.cm.common.performancemonitor.event.PMSetUpdateFrequencyEvent;
import com.ericsson.cm.common.performancemonitor.event.PMStartEvent;
import com.ericsson.cm.common.performancemonitor.event.PMStopAllEvent;
import com.ericsson.cm.common.performancemonitor.event.PMStopEvent;
import com.ericsson.cm.common.runtimeproperties.event.RuntimePropertiesEventBody;
import com.ericsson.cm.common.servermanagement.commands.TracerInfoAtServerBootCommand;
import com.ericsson.cm.common.servermanagement.event.ConfigAssignedEvent;
import com.ericsson.cm.common.servermanagement.event.ConfigReAssignedEvent;
import com.ericsson.cm.common.servermanagement.event.ConfigReplaceWithFinishEvent;
import com.ericsson.cm.common.servermanagement.event.ConfigUnProvisionedEvent;
import com.ericsson.cm.common.servermanagement.event.DeployedNodeInformationEventBody;
import com.ericsson.cm.common.servermanagement.event.GetCounterInfoEvent;
import com.ericsson.cm.common.servermanagement.event.ServerToManagerEvent;
import com.ericsson.cm.common.servermanagement.event.TraceStatusEvent;
import com.ericsson.cm.common.tracermanagement.command.TracerInitialInformationCommand;
import com.ericsson.cm.common.util.DeployedNodesInfoUtil;
import com.ericsson.cm.common.util.IniFile;
import com.ericsson.cm.common.util.PermissionException;

import java.io.File;
import java.io.IOException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.regex.Pattern;

public class NodeConfigurationHandler implements NodeHandlerInterface {

    /**
     * Static, so every instance shares one node. Each constructor call reassigns it from
     * ConfigurableNodeImpl.getInstance(), and it stays null until the first instance is built, so
     * no request may be handled before that. The logger helpers below cast it to
     * ConfigurableNodeImpl and rely on the instance being of that class; any other implementation
     * would fail those casts with ClassCastException.
     */
    private static ConfigurableNode myConfigurableNode = null;

    /**
     * The only work is fetching the node instance, and the declared UnknownHostException can only
     * come from that call.
     */
    public NodeConfigurationHandler() throws UnknownHostException {
        myConfigurableNode = ConfigurableNodeImpl.getInstance();
    }

    /**
     * Every branch follows the same pattern. It compares the method, casts the body to the command
     * type that method carries, and leaves the reply in guiResponse for the single send at the
     * end. A body of another type throws ClassCastException out of this method. Most branches
     * create the reply before doing any work, so their catch blocks can switch its header to
     * ERROR, and attach the event as body once the outcome is known.
     */
    @Override
    public void handleManagerRequest(Message aMessage) {

        Configuration config = null;
        MM_Message guiResponse = null;
        // Most branches test the method with equals; the trace-state, activity-tester and
        // flow-logging branches further down compare it by identity instead.
        Methods method = aMessage.getBody().getMethod();
        if (method.equals(Methods.PROVISION_CONFIGURATION)) {

            ServerToManagerEvent event = null;

            // Names this server as component@package from two JVM system properties; an unset
            // property is concatenated as the text null.
            String theServerDesc = System.getProperty("cmg.component.name") + "@" + System.getProperty("cmg.pkg.name");

            // The assigned event is built before any work, holding the revision, the server
            // description, the server id and the collection. Only its status and error text change
            // below.
            event = new ConfigAssignedEvent(((ProvisionCommand) aMessage.getBody()).getConfigRevID(), theServerDesc,
                                            ((ProvisionCommand) aMessage.getBody()).getMyServerID(),
                                            ((ProvisionCommand) aMessage.getBody()).getConfigRevID().getConfigCollection());
            // The reply exists before the try block, so every failure path can mark its header
            // ERROR.
            guiResponse = ManagerResponseHandler.createResponseMessage(aMessage);
            ConfigRevId configRevId = ((ProvisionCommand) aMessage.getBody()).getConfigRevID();

            try {
                config = ((ProvisionCommand) aMessage.getBody()).getMyConfiguration();

                // A service revision also records where the configuration sits in its service.
                // Those five values are copied onto the configuration before it reaches the node,
                // so setConfiguration sees them.
                if (configRevId instanceof ServiceConfigRevId) {

                    String serviceName = ((ServiceConfigRevId) configRevId).getServiceName();
                    String serviceCollectionName = ((ServiceConfigRevId) configRevId).getServiceCollectionName();
                    int serviceId = ((ServiceConfigRevId) configRevId).getServiceId();
                    int serviceCollectionId = ((ServiceConfigRevId) configRevId).getServiceCollectionId();
                    config.setServiceName(serviceName);
                    config.setServiceCollectionName(serviceCollectionName);
                    config.setServiceCollectionId(serviceCollectionId);
                    config.setServiceId(serviceId);
                    config.setPositionInService(((ServiceConfigRevId) configRevId).getPositionInService());
                }

                // A false return and a thrown exception both end as Failure with an ERROR header.
                // They differ only in the error text: exception cases append the exception's
                // message, for example "Failed to provision configuration: " followed by that
                // message.
                boolean isProvisionSuccussful = myConfigurableNode.setConfiguration(config);
                if (true == isProvisionSuccussful) {
                    event.setStatus(ServerToManagerEvent.Status.Successful);
                } else {
                    event.setStatus(ServerToManagerEvent.Status.Failure);
                    guiResponse.getHeader().setStatus(MessageStatus.ERROR);
                    event.setErrorMessage("Failed to provision the configuration on server");
                }
            } catch (IllegalConfigurationException e) {
                event.setStatus(ServerToManagerEvent.Status.Failure);
                guiResponse.getHeader().setStatus(MessageStatus.ERROR);
                event.setErrorMessage("Failed to provision configuration: " + e.getMessage());
            } catch (Exception e) {
                event.setStatus(ServerToManagerEvent.Status.Failure);
                guiResponse.getHeader().setStatus(MessageStatus.ERROR);
                event.setErrorMessage("Failed to provision the configuration on server: " + e.getMessage());
            }
            // Attached after the try, so the body carries whichever status and message the outcome
            // set.
            guiResponse.setBody((MM_MessageBody) event);

        } else if (method.equals(Methods.UN_PROVISION_CONFIGURATION)) {

            UnProvisionCommand unProvisionCommand = (UnProvisionCommand) aMessage.getBody();
            ServerToManagerEvent event = null;

            // The event is keyed by the request's revision id and server id; the configuration is
            // removed by its config id alone.
            event = new ConfigUnProvisionedEvent(unProvisionCommand.getConfigRevID(), unProvisionCommand.getServerID());
            guiResponse = ManagerResponseHandler.createResponseMessage(aMessage);
            ConfigRevId configRevID = unProvisionCommand.getConfigRevID();
            try {

                // The event reports Successful whenever removeConfiguration returns without
                // throwing; there is no return value to check.
                myConfigurableNode.removeConfiguration(configRevID.getConfigId());
                event.setStatus(ServerToManagerEvent.Status.Successful);
            } catch (IllegalConfigurationException e) {
                event.setStatus(ServerToManagerEvent.Status.Failure);
                guiResponse.getHeader().setStatus(MessageStatus.ERROR);
                event.setErrorMessage("Failed to un-provision the configuration: " + e.getMessage());
            } catch (Exception e) {
                event.setStatus(ServerToManagerEvent.Status.Failure);
                guiResponse.getHeader().setStatus(MessageStatus.ERROR);
                event.setErrorMessage("Failed to un-provision the configuration: " + e.getMessage());
            }
            guiResponse.setBody((MM_MessageBody) event);

        } else if (method.equals(Methods.START)) {
            ConfigurationStateChangedEvent event = null;

            // Old and new states both start as STOPPED, so the reply reports STOPPED unless the
            // start below succeeds.
            event = new ConfigurationStateChangedEvent(new ConfigState(ConfigState.STOPPED),
                                                       new ConfigState(ConfigState.STOPPED),
                                                       ((StartCommand) aMessage.getBody()).getConfigRevID(),
                                                       ((StartCommand) aMessage.getBody()).getMyServerId());
            // The node's identifier is put on the event so the receiver can tell which server
            // reported the state.
            event.setServerName(myConfigurableNode.getIdentifier());
            guiResponse = ManagerResponseHandler.createResponseMessage(aMessage);

            try {
                ConfigRevId configRevID = ((StartCommand) aMessage.getBody()).getConfigRevID();
                // The value returned by start replaces this initial value. The event is marked
                // Successful and moved to STARTED only when start returns 16; any other return
                // leaves status and state as constructed and the header as created.
                long startState = 16L;
                startState = myConfigurableNode.start(configRevID.getConfigId());
                if (16L == startState) {

                    ((ServerToManagerEvent) event).setStatus(ServerToManagerEvent.Status.Successful);
                    event.setState(new ConfigState(ConfigState.STARTED));

                }
            } catch (IllegalConfigurationException e) {
                ((ServerToManagerEvent) event).setStatus(ServerToManagerEvent.Status.Failure);
                guiResponse.getHeader().setStatus(MessageStatus.ERROR);
                event.setErrorMessage("Error:" + e.getMessage());
            } catch (SetPropertyValueException e) {
                ((ServerToManagerEvent) event).setStatus(ServerToManagerEvent.Status.Failure);
                guiResponse.getHeader().setStatus(MessageStatus.ERROR);
                event.setErrorMessage("Error:" + e.getMessage());
            } catch (Exception e) {
                ((ServerToManagerEvent) event).setStatus(ServerToManagerEvent.Status.Failure);
                guiResponse.getHeader().setStatus(MessageStatus.ERROR);
                event.setErrorMessage("Error:" + e.getMessage());
            }
            guiResponse.setBody((MM_MessageBody) event);
        } else if (method.equals(Methods.STOP)) {
            ConfigurationStateChangedEvent event = null;

            // Both states are set to STARTED up front, so a failed stop still reports the
            // configuration as started.
            event = new ConfigurationStateChangedEvent(new ConfigState(ConfigState.STARTED),
                                                       new ConfigState(ConfigState.STARTED),
                                                       ((StopCommand) aMessage.getBody()).getConfigRevID(),
                                                       ((StopCommand) aMessage.getBody()).getServerId());
            event.setServerName(myConfigurableNode.getIdentifier());
            guiResponse = ManagerResponseHandler.createResponseMessage(aMessage);
            ConfigRevId configRevID = ((StopCommand) aMessage.getBody()).getConfigRevID();

            try {
                // A true return sets Successful and STOPPED. False is reported like an exception,
                // with a generic message and an ERROR header.
                boolean stopStatus = myConfigurableNode.stop(configRevID.getConfigId(), false, false, false);
                if (true == stopStatus) {
                    ((ServerToManagerEvent) event).setStatus(ServerToManagerEvent.Status.Successful);
                    event.setState(new ConfigState(ConfigState.STOPPED));
                } else {
                    ((ServerToManagerEvent) event).setStatus(ServerToManagerEvent.Status.Failure);
                    guiResponse.getHeader().setStatus(MessageStatus.ERROR);
                    ((ServerToManagerEvent) event).setErrorMessage("Failed to stop the configuration on server");
                }

            } catch (IllegalConfigurationException e) {
                ((ServerToManagerEvent) event).setStatus(ServerToManagerEvent.Status.Failure);
                guiResponse.getHeader().setStatus(MessageStatus.ERROR);
                ((ServerToManagerEvent) event).setErrorMessage("Failed to stop the configuration on server: " + e.getMessage());

            } catch (Exception e) {
                ((ServerToManagerEvent) event).setStatus(ServerToManagerEvent.Status.Failure);
                guiResponse.getHeader().setStatus(MessageStatus.ERROR);
                ((ServerToManagerEvent) event).setErrorMessage("Failed to start the configuration on server: " + e.getMessage());
            }
            guiResponse.setBody((MM_MessageBody) event);
        } else if (method.equals(Methods.STOP_CONFIRMATION)) {

            StopConfirmationEvent event = null;

            // This branch reuses the StopCommand body but does not stop anything; it only reports
            // how many sessions the configuration still holds.
            event = new StopConfirmationEvent(((StopCommand) aMessage.getBody()).getConfigRevID(),
                                              ((StopCommand) aMessage.getBody()).getServerId());
            guiResponse = ManagerResponseHandler.createResponseMessage(aMessage);
            // The body is attached before the lookup, so even when the session count fails the
            // reply carries the event, with just its error text set.
            guiResponse.setBody(event);
            ConfigRevId configRevID = ((StopCommand) aMessage.getBody()).getConfigRevID();

            try {

                // The session count is looked up by the config id from the request's revision.
                event.setSessionCount(myConfigurableNode.getSessionsCount(configRevID.getConfigId()));
            } catch (Exception e) {
                guiResponse.getHeader().setStatus(MessageStatus.ERROR);
                event.setErrorMessage("Failed to stop the configuration on server: " + e.getMessage());
            }
        } else if (method.equals(Methods.STOP_N_DRAIN)) {
            ConfigurationStateChangedEvent event = null;

            // As with stop, both states start as STARTED, so a failed drain reports the
            // configuration as still started.
            event = new ConfigurationStateChangedEvent(new ConfigState(ConfigState.STARTED),
                                                       new ConfigState(ConfigState.STARTED),
                                                       ((DrainCommand) aMessage.getBody()).getConfigRevID(),
                                                       ((DrainCommand) aMessage.getBody()).getServerId());
            event.setServerName(myConfigurableNode.getIdentifier());
            guiResponse = ManagerResponseHandler.createResponseMessage(aMessage);
            ConfigRevId configRevID = ((DrainCommand) aMessage.getBody()).getConfigRevID();

            try {
                // On success only the state changes to DRAINING. Each caught exception type sets
                // Failure and ERROR and differs only in message text; PermissionException also
                // prints its stack trace.
                myConfigurableNode.drain(configRevID.getConfigId());
                event.setState(new ConfigState(ConfigState.DRAINING));

            } catch (IllegalConfigurationException e) {
                ((ServerToManagerEvent) event).setStatus(ServerToManagerEvent.Status.Failure);
                guiResponse.getHeader().setStatus(MessageStatus.ERROR);
                ((ServerToManagerEvent) event).setErrorMessage("Failed to drain the configuration on server: " + e.getMessage());

            } catch (PermissionException e) {
                ((ServerToManagerEvent) event).setStatus(ServerToManagerEvent.Status.Failure);
                guiResponse.getHeader().setStatus(MessageStatus.ERROR);
                ((ServerToManagerEvent) event).setErrorMessage("Failed to drain the configuration on server: Permission Denied" + e.getMessage());
                e.printStackTrace();

            } catch (ServiceNotAvailableException e) {
                ((ServerToManagerEvent) event).setStatus(ServerToManagerEvent.Status.Failure);
                guiResponse.getHeader().setStatus(MessageStatus.ERROR);
                ((ServerToManagerEvent) event).setErrorMessage("Failed to drain the configuration on server: " + e.getMessage());

            } catch (Exception e) {
                ((ServerToManagerEvent) event).setStatus(ServerToManagerEvent.Status.Failure);
                guiResponse.getHeader().setStatus(MessageStatus.ERROR);
                ((ServerToManagerEvent) event).setErrorMessage("Failed to drain the configuration on server: " + e.getMessage());
            }

            guiResponse.setBody((MM_MessageBody) event);
        } else if (method.equals(Methods.SERVER_CURRENT_CONFIG_STATE)) {
            guiResponse = ManagerResponseHandler.createResponseMessage(aMessage);

            // The server id comes from the CommunicationManager singleton; the request body is not
            // read in this branch.
            int serverId = CommunicationManager.getInstance().getServerId();

            // The node supplies its latest configuration states, and the event pairs them with
            // that server id.
            ServerAssignedConfigurationStateEvent event =
                new ServerAssignedConfigurationStateEvent(serverId, myConfigurableNode.getLatestConfigurationStateOnServer());
            guiResponse.setBody((MM_MessageBody) event);
        } else if (method.equals(Methods.PM_CREATE_COMMAND)) {

            guiResponse = ManagerResponseHandler.createResponseMessage(aMessage);
            PMCreateCommand thePMCreateCommand = (PMCreateCommand) aMessage.getBody();
            // The second constructor argument is left null. The available settings are set on the
            // event afterwards from the performance monitor controller.
            PMCreateEvent event =
                new PMCreateEvent(thePMCreateCommand.getServerInstanceId(), null, thePMCreateCommand.getServerId());
            LinkedHashMap<String, String[]> availableSettings =
                myConfigurableNode.getPerformanceMonitorController().getAvailableSettings();
            event.setAvailableSettings(availableSettings);
            guiResponse.setBody((MM_MessageBody) event);
        } else if (method.equals(Methods.RUNTIME_REPLACE_CONFIGURATION)) {
            // Runtime replace sends two progress messages to the requester through the node before
            // replacing. The reply is built only once the outcome is known, inside the try or in
            // one of the catch blocks.
            System.out.println("NodeConfigurationHandler.handleManagerRequest() : RUNTIME_REPLACE_CONFIGURATION");
            ReplaceWithCommand theReplaceWithCommandCmd = (ReplaceWithCommand) aMessage.getBody();
            Configuration replaceConfig = theReplaceWithCommandCmd.getMyConfiguration();
            try {

                String scriptInfo = "Runtime Replace in progress.....\n";
                boolean isRuntimeSuccessFull = false;

                myConfigurableNode.sendProgressStatusForRuntimeReplaceToGui(scriptInfo, aMessage);
                // Each revision is shown as its collection, a slash, then its name-and-version
                // text; the line ends with a newline.
                myConfigurableNode.sendProgressStatusForRuntimeReplaceToGui("Original Config is " +
                                                                            theReplaceWithCommandCmd.getOldConfigRevID().getConfigCollection() +
                                                                            "/" +
                                                                            theReplaceWithCommandCmd.getOldConfigRevID().getConfigRevIDNameAndVersion() +
                                                                            " Replace Config is  " +
                                                                            theReplaceWithCommandCmd.getConfigRevID().getConfigCollection() +
                                                                            "/" +
                                                                            theReplaceWithCommandCmd.getConfigRevID().getConfigRevIDNameAndVersion() +
                                                                            "\n", aMessage);
                // replaceConfigInfo receives the diff data, the new configuration and the request
                // itself. A true return gives an OK reply with a "Runtime Replace Successful"
                // event; false gives an ERROR reply with a "Runtime Replace Failed" event.
                isRuntimeSuccessFull =
                        myConfigurableNode.replaceConfigInfo(theReplaceWithCommandCmd.getDiffData(), replaceConfig, aMessage);
                if (isRuntimeSuccessFull) {

                    guiResponse = ManagerResponseHandler.createResponseMessage(aMessage);
                    ConfigReplaceWithFinishEvent event =
                        new ConfigReplaceWithFinishEvent(theReplaceWithCommandCmd.getConfigRevID(),
                                                         theReplaceWithCommandCmd.getMyServerID(),
                                                         theReplaceWithCommandCmd.getConfigRevID().getConfigCollection(),
                                                         "Runtime Replace Successful");
                    guiResponse.getHeader().setStatus(MessageStatus.OK);
                    guiResponse.setBody((MM_MessageBody) event);

                } else {
                    guiResponse = ManagerResponseHandler.createResponseMessage(aMessage);
                    guiResponse.getHeader().setStatus(MessageStatus.ERROR);
                    guiResponse.setBody((MM_MessageBody) new ConfigReplaceWithFinishEvent(theReplaceWithCommandCmd.getConfigRevID(),
                                                                                          theReplaceWithCommandCmd.getMyServerID(),
                                                                                          theReplaceWithCommandCmd.getConfigRevID().getConfigCollection(),
                                                                                          "Runtime Replace Failed"));

                }
            } catch (PermissionException e) {
                // Each caught exception type builds the same ERROR reply and failure event; the
                // exception's own message is not passed on.
                guiResponse = ManagerResponseHandler.createResponseMessage(aMessage);
                guiResponse.getHeader().setStatus(MessageStatus.ERROR);
                guiResponse.setBody((MM_MessageBody) new ConfigReplaceWithFinishEvent(theReplaceWithCommandCmd.getConfigRevID(),
                                                                                      theReplaceWithCommandCmd.getMyServerID(),
                                                                                      theReplaceWithCommandCmd.getConfigRevID().getConfigCollection(),
                                                                                      "Runtime Replace Failure ..Event"));
            } catch (IllegalConfigurationException e) {
                guiResponse = ManagerResponseHandler.createResponseMessage(aMessage);
                guiResponse.getHeader().setStatus(MessageStatus.ERROR);
                guiResponse.setBody((MM_MessageBody) new ConfigReplaceWithFinishEvent(theReplaceWithCommandCmd.getConfigRevID(),
                                                                                      theReplaceWithCommandCmd.getMyServerID(),
                                                                                      theReplaceWithCommandCmd.getConfigRevID().getConfigCollection(),
                                                                                      "Runtime Replace Failure ..Event"));
            } catch (ServiceNotAvailableException e) {
                guiResponse = ManagerResponseHandler.createResponseMessage(aMessage);
                guiResponse.getHeader().setStatus(MessageStatus.ERROR);
                guiResponse.setBody((MM_MessageBody) new ConfigReplaceWithFinishEvent(theReplaceWithCommandCmd.getConfigRevID(),
                                                                                      theReplaceWithCommandCmd.getMyServerID(),
                                                                                      theReplaceWithCommandCmd.getConfigRevID().getConfigCollection(),
                                                                                      "Runtime Replace Failure ..Event"));
            } catch (ClassNotFoundException e) {
                guiResponse = ManagerResponseHandler.createResponseMessage(aMessage);
                guiResponse.getHeader().setStatus(MessageStatus.ERROR);
                guiResponse.setBody((MM_MessageBody) new ConfigReplaceWithFinishEvent(theReplaceWithCommandCmd.getConfigRevID(),
                                                                                      theReplaceWithCommandCmd.getMyServerID(),
                                                                                      theReplaceWithCommandCmd.getConfigRevID().getConfigCollection(),
                                                                                      "Runtime Replace Failure ..Event"));
            } catch (Exception e) {
                guiResponse = ManagerResponseHandler.createResponseMessage(aMessage);
                guiResponse.getHeader().setStatus(MessageStatus.ERROR);
                guiResponse.setBody((MM_MessageBody) new ConfigReplaceWithFinishEvent(theReplaceWithCommandCmd.getConfigRevID(),
                                                                                      theReplaceWithCommandCmd.getMyServerID(),
                                                                                      theReplaceWithCommandCmd.getConfigRevID().getConfigCollection(),
                                                                                      "Runtime Replace Failure ..Event"));
            }
            // These stdout lines run after the reply is built, whatever the outcome, and before it
            // is sent.
            System.out.println("REplace Config Name: " + replaceConfig.getName() + " Version:  " +
                               replaceConfig.getRevision());
            System.out.println("DiffDataCollection Object: " + theReplaceWithCommandCmd.getDiffData().toString());
            System.out.println("Old Config RevId & Version: " +
                               theReplaceWithCommandCmd.getOldConfigRevID().getConfigRevIDNameAndVersion());
        } else if (method.equals(Methods.PM_GET_AVAILABLE_MONITORING_PROGRAM)) {
            guiResponse = ManagerResponseHandler.createResponseMessage(aMessage);

            // Carries the same settings map as the create branch, but in an event that holds no
            // server ids.
            PMGetAllMonitoringProgramEvent event = new PMGetAllMonitoringProgramEvent();
            LinkedHashMap<String, String[]> availableSettings =
                myConfigurableNode.getPerformanceMonitorController().getAvailableSettings();
            event.setAvailableSettings(availableSettings);
            guiResponse.setBody((MM_MessageBody) event);
        } else if (method.equals(Methods.PM_GET_SERVER_INFO)) {

            guiResponse = ManagerResponseHandler.createResponseMessage(aMessage);
            PMGetServerInfoCommand theGetServerInfoCmd = (PMGetServerInfoCommand) aMessage.getBody();
            // Starts with null server information; the controller's two-level map of server
            // details is set afterwards.
            PMGetServerInfoEvent event = new PMGetServerInfoEvent(theGetServerInfoCmd.getServerInstanceId(),
                                                                  theGetServerInfoCmd.getServerId(), null);
            LinkedHashMap<String, LinkedHashMap<String, String>> serverInformation =
                myConfigurableNode.getPerformanceMonitorController().getServerInformation();
            event.setServerInformation(serverInformation);
            guiResponse.setBody((MM_MessageBody) event);
        } else if (method.equals(Methods.PM_START_COMMAND)) {

            guiResponse = ManagerResponseHandler.createResponseMessage(aMessage);
            PMStartCommand thePMStartCommand = (PMStartCommand) aMessage.getBody();
            String serverName = thePMStartCommand.getServerName();
            String serverInstanceId = thePMStartCommand.getServerInstanceId();
            // The name-to-series table and the active monitor counts are taken from the request
            // and passed unchanged to startMP.
            Hashtable<String, NameToSeriesVO> nameToSeriesVo = thePMStartCommand.getNameToSeriesVO();
            Map<String, Map<String, Integer>> activeMonitorMap = thePMStartCommand.getActiveMonitorCounts();
            long updateFreq = thePMStartCommand.getUpdateFreq();

            // The event is first filled with the request's own maps, start details and update
            // frequency. On success its two maps are replaced by the ones in the PMInfo that
            // startMP returns.
            PMStartEvent event =
                new PMStartEvent(serverName, serverInstanceId, thePMStartCommand.getStartedBy(),
                                 thePMStartCommand.getStartTime(), nameToSeriesVo, activeMonitorMap, updateFreq);

            try {
                PerformanceMonitorControllerImpl.PMInfo thePMInfo =
                    myConfigurableNode.getPerformanceMonitorController().startMP(serverName, serverInstanceId,
                                                                                 nameToSeriesVo, activeMonitorMap,
                                                                                 updateFreq);
                event.setNameToSeriesMap(thePMInfo.getNameToSeriesVO());
                event.setActiveMonitorCount(thePMInfo.getActiveCounterMap());
                guiResponse.setBody((MM_MessageBody) event);

            } catch (PerformanceMonitorException e) {
                // On PerformanceMonitorException the prepared event is dropped, and an error body
                // built from the exception and the request is sent with an ERROR header.
                BaseErrorEventBody errorBody = new BaseErrorEventBody(e, aMessage);
                guiResponse.getHeader().setStatus(MessageStatus.ERROR);
                guiResponse.setBody((MM_MessageBody) errorBody);
            }

        } else if (method.equals(Methods.PM_STOP_COMMAND)) {

            guiResponse = ManagerResponseHandler.createResponseMessage(aMessage);
            PMStopCommand thePMStopCommand = (PMStopCommand) aMessage.getBody();
            String serverName = thePMStopCommand.getServerName();
            String serverInstanceId = thePMStopCommand.getServerInstanceId();
            Hashtable<String, NameToSeriesVO> nameToSeriesVo = thePMStopCommand.getNameToSeriesVO();
            Map<String, Map<String, Integer>> activeMonitorMap = thePMStopCommand.getActiveMonitorCounts();
            long updateFreq = thePMStopCommand.getUpdateFreq();

            // Same shape as the start branch. stopMP takes no update frequency, so the frequency
            // in the event is the one the request carried.
            PMStopEvent event =
                new PMStopEvent(serverName, serverInstanceId, thePMStopCommand.getStartedBy(),
                                thePMStopCommand.getStartTime(), nameToSeriesVo, activeMonitorMap, updateFreq);
            try {
                PerformanceMonitorControllerImpl.PMInfo thePMInfo =
                    myConfigurableNode.getPerformanceMonitorController().stopMP(serverName, serverInstanceId,
                                                                                nameToSeriesVo, activeMonitorMap);
                // As with start, the maps the controller returns replace the request's maps in the
                // event.
                event.setNameToSeriesMap(thePMInfo.getNameToSeriesVO());
                event.setActiveMonitorCount(thePMInfo.getActiveCounterMap());
                guiResponse.setBody((MM_MessageBody) event);

            } catch (PerformanceMonitorException e) {
                BaseErrorEventBody errorBody = new BaseErrorEventBody(e, aMessage);
                guiResponse.getHeader().setStatus(MessageStatus.ERROR);
                guiResponse.setBody((MM_MessageBody) errorBody);
            }
        } else if (method.equals(Methods.GET_DEPLOYED_NODE_INFO_ONLINE_SERVER)) {

            DeployedNodeInformation deployedServerInfo;
            guiResponse = ManagerResponseHandler.createResponseMessage(aMessage);
            // The host name is read before the lookup, so the fallback can still name the host.
            String hostName = DeployedNodesInfoUtil.getHostName();

            try {
                // Any failure while gathering deployed-node information gives a record for this
                // host with -1 in both numeric fields, so a reply is always sent.
                deployedServerInfo = DeployedNodesInfoUtil.getDeployedNodeInformation();
            } catch (Exception e) {
                deployedServerInfo = new DeployedNodeInformation(hostName, -1, -1);
            }

            // The event body is tagged with the same method as the request.
            DeployedNodeInformationEventBody eventBody =
                new DeployedNodeInformationEventBody(Methods.GET_DEPLOYED_NODE_INFO_ONLINE_SERVER);
            eventBody.setOlDeployedNodeInformation(deployedServerInfo);
            guiResponse.setBody(eventBody);

        } else if (method.equals(Methods.PM_UPDATE_FREQUENCY)) {

            guiResponse = ManagerResponseHandler.createResponseMessage(aMessage);
            PMSetUpdateFrequencyCommand thePMSetUpdateFrequencyCommand = (PMSetUpdateFrequencyCommand) aMessage.getBody();
            String serverInstanceId = thePMSetUpdateFrequencyCommand.getServerInstanceId();
            Integer serverId = thePMSetUpdateFrequencyCommand.getServerId();
            long updateFreq = thePMSetUpdateFrequencyCommand.getUpdateFreq();
            // The event only echoes the request values. setUpdateFrequency runs outside any try
            // block, so an exception from it leaves this method before the reply is sent.
            PMSetUpdateFrequencyEvent event = new PMSetUpdateFrequencyEvent(serverId, serverInstanceId, updateFreq);
            myConfigurableNode.getPerformanceMonitorController().setUpdateFrequency(serverInstanceId, updateFreq);
            guiResponse.setBody((MM_MessageBody) event);
        } else if (method.equals(Methods.PM_STOP_ALL_COMMAND)) {
            guiResponse = ManagerResponseHandler.createResponseMessage(aMessage);

            PMStopAllCommand thePMStopCommand = (PMStopAllCommand) aMessage.getBody();
            PMStopAllEvent event = new PMStopAllEvent(thePMStopCommand.getServerId(), thePMStopCommand.getServerName());
            // disableAllMonitors takes no arguments, so every monitor on the controller is
            // disabled; the server id and name from the request are only echoed in the event.
            myConfigurableNode.getPerformanceMonitorController().disableAllMonitors();
            guiResponse.setBody((MM_MessageBody) event);

        } else if (method.equals(Methods.PM_RELOAD_COUNTER_INFO)) {
            guiResponse = ManagerResponseHandler.createResponseMessage(aMessage);

            PMReloadCounterInfoCommand thePMReloadCounterInfoCommand = (PMReloadCounterInfoCommand) aMessage.getBody();
            // Answers with the controller's current available settings alongside the request's
            // server instance id.
            PMReloadCounterInfoEvent event =
                new PMReloadCounterInfoEvent(thePMReloadCounterInfoCommand.getServerInstanceId(),
                                             myConfigurableNode.getPerformanceMonitorController().getAvailableSettings());
            guiResponse.setBody((MM_MessageBody) event);
        } else if (method.equals(Methods.REPLICATE_LOGGER_LOAD_PROFILE)) {

            // GUI and CLI logger-profile requests share one handler. They differ only in the
            // method tags placed on the load and save replies.
            guiResponse = handleLoggerLoadAndSaveCommand(aMessage, Methods.REPLICATE_LOGGER_LOAD_PROFILE,
                                                         Methods.REPLICATE_LOGGER_SAVE_PROFILE);

        } else if (method.equals(Methods.CLI_REPLICATE_LOGGER_LOAD_PROFILE)) {
            guiResponse = handleLoggerLoadAndSaveCommand(aMessage, Methods.CLI_REPLICATE_LOGGER_LOAD_PROFILE,
                                                         Methods.CLI_REPLICATE_LOGGER_SAVE_PROFILE);

        } else if (method.equals(Methods.GET_RUNTIME_PROPERTIES)) {
            guiResponse = ManagerResponseHandler.createResponseMessage(aMessage);

            // System.getProperties() returns the JVM's live property set. The two memory figures,
            // in bytes, are written into the process-wide properties and refreshed on every
            // request, and the whole set is returned.
            Properties p = System.getProperties();
            Runtime runtime = Runtime.getRuntime();
            p.setProperty("cmg.runtime.memory.total", Long.toString(runtime.totalMemory()));
            p.setProperty("cmg.runtime.memory.free", Long.toString(runtime.freeMemory()));
            guiResponse.setBody(new RuntimePropertiesEventBody(p));

        } else if (method.equals(Methods.GET_COUNTER_INFO)) {
            guiResponse = ManagerResponseHandler.createResponseMessage(aMessage);

            // Counters come from the CounterHandler singleton, not from the node.
            GetCounterInfoEvent event = new GetCounterInfoEvent(CounterHandler.getInstance().getCounters());
            guiResponse.setBody((MM_MessageBody) event);
        } else if (method.equals(Methods.UPDATE_CONGESTION_MODEL)) {

            guiResponse = ManagerResponseHandler.createResponseMessage(aMessage);
            // The revision id is read from the configuration inside the command, not from a
            // separate field.
            Configuration conf = ((UpdateCongestionModelCommand) aMessage.getBody()).getConfiguration();
            ConfigRevId configRevId =
                ((UpdateCongestionModelCommand) aMessage.getBody()).getConfiguration().getConfigRevId();
            ConfigReAssignedEvent event =
                    new ConfigReAssignedEvent(configRevId, ((UpdateCongestionModelCommand) aMessage.getBody()).getServerId(),
                                              configRevId.getConfigCollection());
            try {
                // Mirrors provisioning, but only ServiceNotAvailableException and
                // IllegalConfigurationException are caught. Each path sets the event as body
                // itself.
                boolean isReProvisionSuccussful = myConfigurableNode.updateCongestionModel(conf);
                if (true == isReProvisionSuccussful) {
                    event.setStatus(ServerToManagerEvent.Status.Successful);
                } else {
                    event.setStatus(ServerToManagerEvent.Status.Failure);
                    guiResponse.getHeader().setStatus(MessageStatus.ERROR);
                    event.setErrorMessage("Failed to provision the configuration on server");
                }
                guiResponse.setBody(event);
            } catch (ServiceNotAvailableException e) {
                e.printStackTrace();
                event.setStatus(ServerToManagerEvent.Status.Failure);
                guiResponse.getHeader().setStatus(MessageStatus.ERROR);
                event.setErrorMessage("Failed to update the congestion model on server: " + e.getMessage());
                guiResponse.setBody(event);
            } catch (IllegalConfigurationException e) {
                e.printStackTrace();
                event.setStatus(ServerToManagerEvent.Status.Failure);
                guiResponse.getHeader().setStatus(MessageStatus.ERROR);
                event.setErrorMessage("Failed to update the congestion model on server: " + e.getMessage());
                guiResponse.setBody(event);
            }
        } else if (method.equals(Methods.TRACER_INITIAL_INFORMATION)) {
            // The tracer details are stored on the TracerManagerBean singleton, and the branch
            // returns without sending a reply.
            TracerInitialInformationCommand initInfo = (TracerInitialInformationCommand) aMessage.getBody();
            TracerManagerBean tracerManagerBean = TracerManagerBean.getInstance();
            tracerManagerBean.setTracerAvailabe(true);
            tracerManagerBean.setJmsUrl(initInfo.getJmsUrl());
            tracerManagerBean.setMaxOfAllTableIds(initInfo.getMaxOfAllTableIds());
            return;
        } else if (method.equals(Methods.TRACER_JMS_URL)) {
            TracerInfoAtServerBootCommand info = (TracerInfoAtServerBootCommand) aMessage.getBody();
            TracerManagerBean tracerManagerBean = TracerManagerBean.getInstance();
            // Here tracer availability comes from the request; in the initial-information branch
            // above it is always set to true.
            tracerManagerBean.setTracerAvailabe(info.isTracerAvailable());
            tracerManagerBean.setJmsUrl(info.getJmsUrl());
            HashMap<String, int[]> maxOfAllTableIds = new HashMap<String, int[]>();
            // A single entry: the key is T followed by the server id, so server id 3 gives T3,
            // mapped to the request's maximum ids.
            maxOfAllTableIds.put("T" + info.getServerId(), info.getMaxIds());
            tracerManagerBean.setMaxOfAllTableIds(maxOfAllTableIds);
            // Active traces are restarted with the new information. A setup failure is only
            // printed, and the branch still returns without a reply.
            try {
                ((ConfigurableNodeImpl) myConfigurableNode).restartActiveTrace(info);
            } catch (ActivitySetupException e) {
                e.printStackTrace();
            }
            return;
        } else if (method == Methods.TRACE_STATE_CHANGE) {
            if (aMessage.getBody() instanceof StartTraceCommand) {
                StartTraceCommand startTraceCommand = (StartTraceCommand) aMessage.getBody();
                TraceStatusEvent event = new TraceStatusEvent();
                event.setEventType(1);
                // The reply and its event body exist before the trace starts, so an error only
                // needs to change the header and the event's message.
                guiResponse = ManagerResponseHandler.createResponseMessage(aMessage);
                guiResponse.setBody((MM_MessageBody) event);
                try {
                    // Starting a trace needs the collection name, the config id from the filter
                    // settings, the settings themselves, the collection id and a count. Only
                    // ActivitySetupException is caught; it turns the header to ERROR and puts its
                    // message on the event.
                    myConfigurableNode.startTrace(startTraceCommand.getTraceCollection().getName(),
                                                  startTraceCommand.getSettings().getConfigName().getConfigId(),
                                                  startTraceCommand.getSettings(),
                                                  startTraceCommand.getTraceCollectionId(), startTraceCommand.getCount());
                    guiResponse.getHeader().setStatus(MessageStatus.OK);
                } catch (ActivitySetupException e) {
                    guiResponse.getHeader().setStatus(MessageStatus.ERROR);
                    event.setErrorMessage(e.getMessage());
                }
            } else if (aMessage.getBody() instanceof StopTraceCommand) {
                TraceStatusEvent event = new TraceStatusEvent();
                event.setEventType(2);
                guiResponse = ManagerResponseHandler.createResponseMessage(aMessage);
                guiResponse.setBody((MM_MessageBody) event);
                // Stopping uses only the config id in the filter settings, and the header is set
                // to OK once stopTrace returns.
                myConfigurableNode.stopTrace(((StopTraceCommand) aMessage.getBody()).getFilterSettings().getConfigName().getConfigId());
                guiResponse.getHeader().setStatus(MessageStatus.OK);
            }

        } else if (method == Methods.EXECUTE_ACTIVITY_TESTER) {
            guiResponse = ManagerResponseHandler.createResponseMessage(aMessage);
            ActivityTesterResult result = null;
            ConfigRevId configRevId = null;
            // Created before the try with a null result and revision, so the finally block always
            // has a body to attach. Both fields are filled only when the tester returns.
            ExecuteActivityTesterEvent event = new ExecuteActivityTesterEvent(result, configRevId);
            try {
                ExecuteActivityTesterCommand command = (ExecuteActivityTesterCommand) aMessage.getBody();
                // The node runs the tester from the command's test config and tester
                // configuration; an MMException from it sets ERROR and the exception's message.
                result =
                        myConfigurableNode.handleActivityTester(command.getTestConfig(),
                                                                command.getActivityTesterConfiguration());
                configRevId = command.getConfigRevId();
                event.setResult(result);
                event.setConfigRevId(configRevId);
                guiResponse.getHeader().setStatus(MessageStatus.OK);
            } catch (MMException e) {
                event.setErrorMessage(e.getMessage());
                guiResponse.getHeader().setStatus(MessageStatus.ERROR);
            } finally {
                guiResponse.setBody((MM_MessageBody) event);
            }

        } else if (method == Methods.CLI_SAVE_FLOW_LOGGING_STATUS) {
            guiResponse = ManagerResponseHandler.createResponseMessage(aMessage);
            FlowBasedLoggingEvent loggingEvent = null;
            try {
                FlowBasedStatusCommandBody commandBody = (FlowBasedStatusCommandBody) aMessage.getBody();
                String status = commandBody.getStatus();
                boolean flowLoggerStatus = false;

                // Matching ignores case, so "ENABLE" turns flow logging on. Any value other than
                // enable, including disable, leaves the flag false, while the raw status text is
                // echoed back in the event.
                if (status.equalsIgnoreCase("enable")) {
                    flowLoggerStatus = true;
                } else if (status.equalsIgnoreCase("disable")) {
                    flowLoggerStatus = false;
                }
                // The flag is set globally on MyLogger before the reply event is built.
                MyLogger.setFlowBasedLoggingStatus(flowLoggerStatus);
                loggingEvent = new FlowBasedLoggingEvent(method);
                // The server is named as node name, then @, then host address.
                loggingEvent.setServer(myConfigurableNode.getName() + "@" + myConfigurableNode.getHostAddress());
                loggingEvent.setFlowLoggingStatus(status);
                guiResponse.getHeader().setStatus(MessageStatus.OK);
            } catch (Exception e) {
                // the failure may happen before the event was created
                if (loggingEvent == null) {
                    loggingEvent = new FlowBasedLoggingEvent(method);
                }
                // A null status or a body of the wrong type lands here. The reported status then
                // reads "Failure : " followed by the exception message.
                loggingEvent.setFlowLoggingStatus("Failure : " + e.getMessage());
                guiResponse.getHeader().setStatus(MessageStatus.ERROR);
            } finally {
                guiResponse.setBody((MM_MessageBody) loggingEvent);
            }

        }
        // One send serves every branch that falls through; the two tracer-information branches
        // returned earlier.
        ManagerResponseHandler.getInstance().sendCommandReply(guiResponse);

    }

    /**
     * LOAD answers with the node's current system settings and collection config names. SAVE
     * either updates loggers named in the command or installs a whole node configuration, then
     * compares logger levels before and after to raise notifications. The two method parameters
     * only tag the reply event.
     */
    private MM_Message handleLoggerLoadAndSaveCommand(Message aMessage, Methods loadProfileMethodType,
                                                      Methods saveProfileMethodType) {
        MM_Message guiResponse = ManagerResponseHandler.createResponseMessage(aMessage);
        GuiLogProfileCommand cmd = (GuiLogProfileCommand) aMessage.getBody();
        LogProfileEvent event = null;
        if (LogProfileCommandEnum.LOAD == cmd.getCmd()) {
            event = new LogProfileEvent(loadProfileMethodType);

            // Load gives the requester the node's current settings so it can show or edit them.
            event.setNodeConfiguration(((ConfigurableNodeImpl) myConfigurableNode).getSystemSettings());
            event.setOnlineConfigs(((ConfigurableNodeImpl) myConfigurableNode).getCollectionConfigName());
            guiResponse.setBody(event);

        } else if (LogProfileCommandEnum.SAVE == cmd.getCmd()) {
            event = new LogProfileEvent(saveProfileMethodType);

            try {
                NodeConfiguration sysConfig = cmd.getNodeConfiguration();

                // Captured before any change, so raiseAlarmWhenLoggingLevelDebug can compare it
                // with the saved string after the update.
                String theOldLoggerProfile =
                    ((ConfigurableNodeImpl) myConfigurableNode).getSystemSettings().getProfile(LoggerProfile.class).savedString.getValueAsDisplayString();
                // A command without a node configuration targets individual loggers by name. One
                // with a configuration replaces the settings as a whole.
                if (null == sysConfig) {

                    // Making if condition with empty string and -1 for filter params to choose different method for
                    // update server logger.

                    if (cmd.getSource().equals("") && cmd.getMaxTransactions() == -1) {
                        // An empty source together with maxTransactions of -1 selects the plain
                        // pattern update. Any other combination takes the per-transaction path,
                        // which also enables a filter.
                        updateServerLogLevels(event, ((ConfigurableNodeImpl) myConfigurableNode).getSystemSettings(),
                                              cmd);
                    } else {
                        // Returns the matched logger's previous level, or null when no leaf logger
                        // name equals the requested one; the value is handed on to the filter.
                        String prevLogLevel =
                            updateServerLogLevelforNTransaction(event,
                                                                ((ConfigurableNodeImpl) myConfigurableNode).getSystemSettings(),
                                                                cmd);

                        String loggerString = cmd.getLoggerName();
                        // Strips the regex quote markers, so the text can be cut apart as a plain
                        // logger name.
                        loggerString = loggerString.replace("\\Q", "").replace("\\E", "");
                        // The name is expected as type.[collection]config. For transaction.[Col1]
                        // Cfg1 this gives collection Col1, config name Cfg1 and type transaction.
                        // A name without ] or . makes substring throw, which the outer catch turns
                        // into the save error reply.
                        String collection =
                            loggerString.substring(loggerString.indexOf("[") + 1, loggerString.indexOf("]"));
                        String configName = loggerString.substring(loggerString.indexOf("]") + 1).trim();
                        String loggerType = loggerString.substring(0, loggerString.indexOf(".")).trim();
                        // Only transaction loggers get a filter. Other types were already updated
                        // above and need nothing more here.
                        if ("transaction".equals(loggerType)) {
                            ((ConfigurableNodeImpl) myConfigurableNode).enableFilterForTransactionLogging(cmd.getLoggerSeverity(),
                                                                                                          cmd.getMaxTransactions(),
                                                                                                          cmd.getSource(),
                                                                                                          cmd.getExpression(),
                                                                                                          configName,
                                                                                                          collection,
                                                                                                          loggerString,
                                                                                                          prevLogLevel);
                        }
                    }
                } else {
                    ((ConfigurableNodeImpl) myConfigurableNode).setSystemSettings(sysConfig);
                    // The watch tasks may be absent; when present they receive the new
                    // configuration as well.
                    if (((ConfigurableNodeImpl) myConfigurableNode).getWatchDiskTask() != null) {
                        ((ConfigurableNodeImpl) myConfigurableNode).getWatchDiskTask().setMyConfig(sysConfig);
                    }
                    if (((ConfigurableNodeImpl) myConfigurableNode).getWatchMemoryTask() != null) {
                        ((ConfigurableNodeImpl) myConfigurableNode).getWatchMemoryTask().setMyConfig(sysConfig);
                    }

                    // Runs after the new settings are installed, so it reads the changed logger
                    // string of the configuration just received.
                    disableIfFilterIsEnabled(sysConfig);

                    LoggerFactory.saveLoggers(sysConfig.getProfile(LoggerProfile.class));
                    LoggerFactory.updateTreeString(((ConfigurableNodeImpl) myConfigurableNode).getCollectionConfigName());
                    // The node configuration is cleared on the reply, so a full save answers with
                    // status and messages only.
                    event.setNodeConfiguration(null);
                }
                // Runs for both save paths, after the new profile is in place, so the comparison
                // is old string against new.
                raiseAlarmWhenLoggingLevelDebug(theOldLoggerProfile);
            } catch (Exception e) {
                // Any failure in either save path gives this one message and an ERROR header,
                // including a malformed logger name or pattern and an ini file error.
                guiResponse.getHeader().setStatus(MessageStatus.ERROR);
                event.setErrorMessage("Could not save new server config info");
            }
        }
        // Set on every call, whether load or save, as process-wide system properties. They select
        // the Apache Commons Logging SimpleLog implementation with timestamps and set the named
        // HTTP client loggers to ERROR.
        System.setProperty("org.apache.commons.logging.Log", "org.apache.commons.logging.impl.SimpleLog");
        System.setProperty("org.apache.commons.logging.simplelog.showdatetime", "true");
        System.setProperty("org.apache.commons.logging.simplelog.log.httpclient.wire", "ERROR");
        System.setProperty("org.apache.commons.logging.simplelog.log.org.apache.http", "ERROR");
        System.setProperty("org.apache.commons.logging.simplelog.log.org.apache.http.headers", "ERROR");
        // For a command that is neither LOAD nor SAVE, event is still null, so the reply body is
        // null.
        guiResponse.setBody((MM_MessageBody) event);
        return guiResponse;
    }

    /**
     * Reads the configuration's changed logger string as name,level; entries, and the logger names
     * stored in the PREVIOUS_LOGGER_STATE section of the component's server.ini. For each stored
     * name found as a substring of a changed entry, it disables the transaction filter for that
     * entry's config and collection and removes the name from the ini file. IOException from the
     * ini file reaches the caller.
     */
    private void disableIfFilterIsEnabled(NodeConfiguration sysConfig) throws IOException {
        LoggerProfile loggerProfile = sysConfig.getProfile(LoggerProfile.class);
        String changedLoggerString = loggerProfile.changedString.getValueAsString();
        String[] loggerStrings = changedLoggerString.split(";");
        // The path is the etc directory, a separator, the component name, a dot and server.ini;
        // for a component named comp that ends in comp.server.ini.
        IniFile file =
            new IniFile(new StringBuilder().append(Services.getEtcPath()).append(File.separator).append(Services.getComponentName()).append(".").append("server.ini").toString());
        String prevLoggerSubject = "PREVIOUS_LOGGER_STATE";
        // Each variable name in this section is a logger whose transaction filter is still on.
        String[] loggerNamesInIniFile = file.getVariables(prevLoggerSubject);
        for (String loggerName : loggerNamesInIniFile) {
            for (String changedLogger : loggerStrings) {
                // A containment test, so a stored name also matches any changed entry whose text
                // includes it.
                if (changedLogger.contains(loggerName)) {

                    // For transaction.[Col1] Cfg1,FINE the collection is Col1 and the config name
                    // Cfg1. The config name ends at the first comma, so an entry lacking a comma
                    // or ] makes substring throw.
                    String collection =
                        changedLogger.substring(changedLogger.indexOf("[") + 1, changedLogger.indexOf("]"));
                    String configName =
                        changedLogger.substring(changedLogger.indexOf("]") + 1, changedLogger.indexOf(",")).trim();

                    ((ConfigurableNodeImpl) myConfigurableNode).disableFilterForTransactionLogging(configName,
                                                                                                   collection);
                    // The file is saved after each removal, so entries already handled stay
                    // removed even if a later one throws.
                    file.deleteValue(prevLoggerSubject, loggerName);
                    file.saveFile();
                }
            }

        }

    }

    /**
     * 
     * @param oldLoggerProfile profile string from previous logger config
     */
    private void raiseAlarmWhenLoggingLevelDebug(String oldLoggerProfile) {
        LevelChangedToDebugFlag flag = new LevelChangedToDebugFlag();
        // Compares the old string with the saved string now on the node; the flag filled by the
        // parse drives every notification below.
        parseLoggerPropertyString(oldLoggerProfile,
                                  ((ConfigurableNodeImpl) myConfigurableNode).getSystemSettings().getProfile(LoggerProfile.class).savedString.getValueAsDisplayString(),
                                  flag);

        // Each logger group follows the same rule. If the flag reports a logger of that group at a
        // debug-like level, a degrade notification is sent only when a level changed to it.
        // Otherwise a safe notification with empty text is sent only when a level was reset from
        // it.
        if (flag.isBusiness()) {
            if (flag.isBusinessLogLevelChangedToDebug()) {
                Services.notify(NotificationId.BUSINESS_LOGIC_LOG_LEVEL_PERFORMANCE_DEGRADE_NOTIFICATION,
                                "Level of at least one of the business logger has been set to performance degrading value.");
            }
        } else {
            if (flag.isBusinessLogLevelResetFromDebug()) {
                Services.notify(NotificationId.BUSINESS_LOGIC_LOG_LEVEL_PERFORMANCE_SAFE_NOTIFICATION, "");
            }
        }

        // Module loggers follow the same rule, with their own notification ids.
        if (flag.isModule()) {
            if (flag.isModuleLogLevelChangedToDebug()) {
                Services.notify(NotificationId.SYSTEM_LOGIC_LOG_LEVEL_PERFORMANCE_DEGRADE_NOTIFICATION,
                                "Level of at least one of the module logger has been set to performance degrading value.");
            }
        } else {
            if (flag.isModuleLogLevelResetFromDebug()) {
                Services.notify(NotificationId.SYSTEM_LOGIC_LOG_LEVEL_PERFORMANCE_SAFE_NOTIFICATION, "");
            }
        }

        // Transaction loggers use the INFO threshold set during parsing; the notification rule is
        // the same.
        if (flag.isTransaction()) {
            if (flag.isTransactionLogLevelChangedToDebug()) {
                Services.notify(NotificationId.TRANSACTION_LOGIC_LOG_LEVEL_PERFORMANCE_DEGRADE_NOTIFICATION,
                                "Level of at least one of the Transaction logger has been set to performance degrading value.");
            }
        } else {
            if (flag.isTransactionLogLevelResetFromDebug()) {
                Services.notify(NotificationId.TRANSACTION_LOG_LEVEL_PERFORMANCE_SAFE_NOTIFICATION, "");
            }
        }

        if (flag.isManager()) {
            if (flag.isManagerLogLevelChangedToDebug()) {
                Services.notify(NotificationId.MANAGER_LOGIC_LOG_LEVEL_PERFORMANCE_DEGRADE_NOTIFICATION,
                                "Level of at least one of the Manager logger has been set to performance degrading value.");
            }
        } else {
            if (flag.isManagerLogLevelResetFromDebug()) {
                Services.notify(NotificationId.MANAGER_LOG_LEVEL_PERFORMANCE_SAFE_NOTIFICATION, "");
            }
        }

        if (flag.isTracer()) {
            if (flag.isTracerLogLevelChangedToDebug()) {
                Services.notify(NotificationId.TRACER_LOGIC_LOG_LEVEL_PERFORMANCE_DEGRADE_NOTIFICATION,
                                "Level of at least one of the Tracer logger has been set to performance degrading value.");
            }
        } else {
            if (flag.isTracerLogLevelResetFromDebug()) {
                Services.notify(NotificationId.TRACER_LOG_LEVEL_PERFORMANCE_SAFE_NOTIFICATION, "");
            }
        }

        // Loggers matching none of the five known prefixes are reported through the unknown group.
        if (flag.isUnknown()) {
            if (flag.isUnknownLogLevelChangedToDebug()) {
                Services.notify(NotificationId.UNKNOWN_LOGIC_LOG_LEVEL_PERFORMANCE_DEGRADE_NOTIFICATION,
                                "Level of at least one of the unknown loggers has been set to performance degrading value.");
            }
        } else {
            if (flag.isUnknownLogLevelResetFromDebug()) {
                Services.notify(NotificationId.UNKNOWN_LOG_LEVEL_PERFORMANCE_SAFE_NOTIFICATION, "");
            }
        }
    }

    /** Compares logger properties strings, records in the flag which logger groups are at or below
     *  the debug log level, and returns the names of all parsed loggers.
     * 
     * @param oldLoggerProfile - previous logger string
     * 
     * @param newLoggerProfile - new logger string
     * 
     * @return List of the parsed logger names, as a string
     */
    private static String parseLoggerPropertyString(String oldLoggerProfile, String newLoggerProfile,
                                                    LevelChangedToDebugFlag flag) {
        List<String> result = new ArrayList<String>();
        // The new string is split into name,level entries on ; and then on the comma. An entry
        // that does not split into exactly two parts, such as the empty one after a trailing ;, is
        // skipped and left out of the result.
        for (String loggerEntry : newLoggerProfile.split(";")) {
            String[] parts = loggerEntry.split(",");
            if (parts.length == 2) {
                result.add(parts[0]);
                Level theDebugLogLevel = Level.FINER;
                // Level.parse accepts names or numbers; an unknown name throws
                // IllegalArgumentException. With FINEST 300, FINER 400, FINE 500 and INFO 800, an
                // entry counts as debug at FINER or finer: business.x,FINEST gives 300 <= 400,
                // true, and business.x,FINE gives 500 > 400, false.
                boolean theLogLevelCheck = Level.parse(parts[1].toUpperCase()).intValue() <= Level.FINER.intValue();
                // The group is chosen by the first matching name prefix in this order; a name
                // matching none of them falls into the unknown group.
                if (parts[0].startsWith("business")) {
                    flag.setBusiness(theLogLevelCheck);
                    // The change flags are set only when this exact name,level text is absent from
                    // the old string. An unchanged level, or the same text appearing anywhere in
                    // the old string, records no change.
                    if (oldLoggerProfile.lastIndexOf(loggerEntry) == -1) {
                        flag.setBusinessLogLevelChanged(theLogLevelCheck,
                                                        isLevelReset(oldLoggerProfile, parts, theDebugLogLevel));
                    }
                } else if (parts[0].startsWith("manager")) {
                    flag.setManager(theLogLevelCheck);
                    if (oldLoggerProfile.lastIndexOf(loggerEntry) == -1) {
                        flag.setManagerLogLevelChanged(theLogLevelCheck,
                                                       isLevelReset(oldLoggerProfile, parts, theDebugLogLevel));
                    }
                } else if (parts[0].startsWith("transaction")) {
                    // Transaction loggers use a looser threshold, anything at INFO or finer.
                    // transaction.a,FINE gives 500 <= 800, true, and the same threshold is passed
                    // to isLevelReset.
                    theDebugLogLevel = Level.INFO;
                    theLogLevelCheck = Level.parse(parts[1].toUpperCase()).intValue() <= Level.INFO.intValue();
                    flag.setTransaction(theLogLevelCheck);
                    if (oldLoggerProfile.lastIndexOf(loggerEntry) == -1) {
                        flag.setTransactionLogLevelChanged(theLogLevelCheck,
                                                           isLevelReset(oldLoggerProfile, parts, theDebugLogLevel));
                    }
                } else if (parts[0].startsWith("module")) {
                    flag.setModule(theLogLevelCheck);
                    if (oldLoggerProfile.lastIndexOf(loggerEntry) == -1) {
                        flag.setModuleLogLevelChanged(theLogLevelCheck,
                                                      isLevelReset(oldLoggerProfile, parts, theDebugLogLevel));
                    }
                } else if (parts[0].startsWith("tracer")) {
                    flag.setTracer(theLogLevelCheck);
                    if (oldLoggerProfile.lastIndexOf(loggerEntry) == -1) {
                        flag.setTracerLogLevelChanged(theLogLevelCheck,
                                                      isLevelReset(oldLoggerProfile, parts, theDebugLogLevel));
                    }
                } else {
                    flag.setUnknown(theLogLevelCheck);
                    if (oldLoggerProfile.lastIndexOf(loggerEntry) == -1) {
                        flag.setUnknownLogLevelChanged(theLogLevelCheck,
                                                       isLevelReset(oldLoggerProfile, parts, theDebugLogLevel));
                    }
                }
            }

        }

        // List.toString renders the names in brackets, separated by a comma and a space.
        return result.toString();
    }

    /**
     * True only when the new level is above the threshold and the last occurrence of the logger
     * name in the old string carried a level at or below it. For old module.x,FINEST; and new
     * module.x,INFO with the FINER threshold: 800 > 400; the old text from module.x up to the next
     * ; is module.x,FINEST; and 300 <= 400, so it returns true. The name is found by plain
     * substring search.
     */
    private static boolean isLevelReset(String oldLoggerProfile, String[] parts, Level debugLogLevel) {
        boolean levelResetfromDebug = false;
        boolean theLogLevelCheck = Level.parse(parts[1].toUpperCase()).intValue() <= debugLogLevel.intValue();
        if (!theLogLevelCheck && oldLoggerProfile.lastIndexOf(parts[0]) > -1) {
            String[] logInfo =
                oldLoggerProfile.substring(oldLoggerProfile.lastIndexOf(parts[0])).split(";")[0].split(",");
            // An old entry that does not split into two parts, or a new level at or below the
            // threshold, leaves the result false.
            if (logInfo.length == 2 &&
                Level.parse(logInfo[1].toUpperCase()).intValue() <= debugLogLevel.intValue()) {
                levelResetfromDebug = true;
            }
        }
        return levelResetfromDebug;
    }

    /**
     * Treats the command's logger name as a regular expression. For every leaf logger in the tree
     * string whose full name matches, it appends name,severity; to the changed string, and the
     * number of matches goes back on the event. The configuration is then installed on the node
     * and saved through LoggerFactory, and filters recorded in the ini file are cleared.
     */
    private void updateServerLogLevels(LogProfileEvent logProfileEvent, NodeConfiguration config,
                                       GuiLogProfileCommand command) throws Exception {
        LoggerProfile loggerProfile = config.getProfile(LoggerProfile.class);
        // A malformed pattern throws PatternSyntaxException, which reaches the save error path in
        // the caller.
        Pattern aPattern = Pattern.compile(command.getLoggerName());
        String aSeverity = command.getLoggerSeverity();
        int theChanges = 0;
        List<String[]> myLoggerInfoList = getLoggerProfileList(loggerProfile);

        for (String[] theLog : myLoggerInfoList) {
            // matches() requires the whole name to match. With pattern module\..* and leaves
            // module.x and business.y, only module.x,<severity>; is appended and the count is 1.
            if (aPattern.matcher(theLog[0]).matches()) {
                // Appending keeps earlier entries, so a logger already in the changed string gets
                // a second entry after the first.
                loggerProfile.changedString.setValueAsString(loggerProfile.changedString.getValueAsString() +
                                                             theLog[0] + "," + aSeverity + ";");
                theChanges++;
            }
        }

        ((ConfigurableNodeImpl) myConfigurableNode).setSystemSettings(config);

        // The profile is saved and the tree string refreshed before the filters are cleared, so
        // the ini cleanup runs on the updated configuration.
        LoggerFactory.saveLoggers(config.getProfile(LoggerProfile.class));
        LoggerFactory.updateTreeString(((ConfigurableNodeImpl) myConfigurableNode).getCollectionConfigName());
        disableIfFilterIsEnabled(config);
        logProfileEvent.setSuccessMessage("Server Logger Profile updated successfully");
        logProfileEvent.setNodeConfiguration(config);
        logProfileEvent.setNumberOfLogLevelsUpdated(theChanges);

    }

    /**
     * Like updateServerLogLevels, but it compares the unquoted name for exact equality and stops
     * at the first match. It returns that logger's level from before the change, or null when
     * nothing matched; then nothing is appended and the count is 0. It does not clear ini filters.
     */
    private String updateServerLogLevelforNTransaction(LogProfileEvent logProfileEvent, NodeConfiguration config,
                                                       GuiLogProfileCommand command) throws Exception {
        LoggerProfile loggerProfile = config.getProfile(LoggerProfile.class);
        String aSeverity = command.getLoggerSeverity();
        String loggerString = command.getLoggerName();
        // Turns a quoted pattern into a plain name: \Qtransaction.a\E becomes transaction.a.
        loggerString = loggerString.replace("\\Q", "").replace("\\E", "");
        String prevLogLevel = null;
        int theChanges = 0;
        List<String[]> myLoggerInfoList = getLoggerProfileList(loggerProfile);

        for (String[] theLog : myLoggerInfoList) {
            if (loggerString.equals(theLog[0])) {
                // Taken from the tree string before the new severity is appended, so it is the
                // level the logger had before this change.
                prevLogLevel = theLog[1];
                loggerProfile.changedString.setValueAsString(loggerProfile.changedString.getValueAsString() +
                                                             theLog[0] + "," + aSeverity + ";");
                theChanges++;
                break;
            }
        }

        ((ConfigurableNodeImpl) myConfigurableNode).setSystemSettings(config);
        // Saved the same way as the pattern-based update; the success message names the manager
        // logger profile instead.
        LoggerFactory.saveLoggers(config.getProfile(LoggerProfile.class));
        LoggerFactory.updateTreeString(((ConfigurableNodeImpl) myConfigurableNode).getCollectionConfigName());
        logProfileEvent.setSuccessMessage("Manager Logger Profile updated successfully");
        logProfileEvent.setNodeConfiguration(config);
        logProfileEvent.setNumberOfLogLevelsUpdated(theChanges);
        return prevLogLevel;
    }

    /**
     * Turns the tree string, name,level entries separated by ;, into [name, level] pairs for leaf
     * loggers only. Every entry must contain a comma, since its path is cut at the last one; an
     * entry without a comma makes substring throw.
     */
    private List<String[]> getLoggerProfileList(LoggerProfile myLoggerProfile) {
        List<String[]> myLoggerInfoList = new LinkedList<String[]>();
        String cfgString = myLoggerProfile.treeString.getValueAsString();

        StringTokenizer cfgTok = new StringTokenizer(cfgString, ";");
        List<String[]> theList = new ArrayList<String[]>();
        List<String> theStrList = new ArrayList<String>();

        while (cfgTok.hasMoreTokens()) {
            String logNode = cfgTok.nextToken();
            String thePath = logNode.substring(0, logNode.lastIndexOf(','));
            // A path without dots becomes a one-segment array, and any other path is split into
            // dot-separated segments. theList and theStrList stay index-aligned, so a removal
            // drops the same logger from both.
            if (thePath.indexOf('.') < 0) {
                theList.add(new String[] { thePath });
            } else {
                theList.add(thePath.split("\\."));
            }
            theStrList.add(logNode);
        }

        // drop every logger that is a parent of another logger in the list
        for (int i = 0; i < theList.size(); i++) {
            String[] thePath1 = theList.get(i);
            for (int j = 0; j < theList.size(); j++) {

                if (j == i) {
                    continue; // Do NOT compare with self
                }
                
                String[] thePath2 = theList.get(j);

                
                // A path is a parent only when it is shorter and each of its segments equals the
                // other path's segment at the same position, so a.b is not a parent of a.bc. For
                // a;a.b;a.b.c, a is removed because of a.b, then a.b because of a.b.c, leaving
                // only a.b.c.
                if (thePath1.length < thePath2.length) {
                    boolean theIsParent = true;
                    for (int k = 0; k < thePath1.length; k++) {
                        if (!thePath1[k].equals(thePath2[k])) {
                            theIsParent = false;
                            break;

                        }
                    }
                    if (theIsParent) {
                        theList.remove(i);
                        theStrList.remove(i);
                        // Stepping i back re-examines the entry that shifted into slot i; the
                        // inner loop stops because the path it was comparing is gone.
                        i--;
                        break;
                    }
                }

            }
        }

        myLoggerInfoList = new LinkedList<String[]>();

        for (String logNode : theStrList) {
            // Splits each remaining leaf entry into its name and level on the comma.
            StringTokenizer firstTok = new StringTokenizer(logNode, ",");
            String theLoggerName = "";
            String theSeverity = "";
            // An entry that does not give exactly two comma tokens still yields a pair, with empty
            // name and severity, instead of being dropped.
            if (firstTok.countTokens() == 2) {
                theLoggerName = firstTok.nextToken();
                theSeverity = firstTok.nextToken();
            }
            myLoggerInfoList.add(new String[] { theLoggerName, theSeverity });
        }
        return myLoggerInfoList;

    }
}
