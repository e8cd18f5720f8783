/*
 * Applies a batch of runtime profile changes to a live configuration and reports each step back to
 * the GUI that sent the replace-with command. applyChanges walks the system names in the batch. It
 * sends the name General to generalPropertyChanges and every other name to that system's activity.
 * generalPropertyChanges finds each changed property among the configuration's profiles, records
 * its old value for rollback, then sets the new one. Progress lines go out through
 * sendMessagetoGUI, and maskPassword hides password text in the displayed values.
 */
package cmg.runtime.engine;

import cmg.communicationmanager.controller.ManagerResponseHandler;
import cmg.services.Activity;
import cmg.services.Services;
import cmg.services.config.nsbroker.ParameterDirectoryNameSpace;

import com.ericsson.cm.common.configurationmanagement.command.ReplaceWithCommand;
import com.ericsson.cm.common.configurationmanagement.javabeans.online.Configuration;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.Profile;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.Property;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.RuntimeIniValues;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.SetPropertyValueException;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.parameterDirectoryService.ParameterDirectoryProfile;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.parameterDirectoryService.ParameterDirectoryService;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.runtimeprofile.RuntimeProfileChangedException;
import com.ericsson.cm.common.faultmanagement.notification.NotificationId;
import com.ericsson.cm.common.messagingframework.javabeans.MM_Message;
import com.ericsson.cm.common.messagingframework.javabeans.Message;
import com.ericsson.cm.common.messagingframework.javabeans.MessageFactory;
import com.ericsson.cm.common.messagingframework.javabeans.MessageStatus;
import com.ericsson.cm.common.servermanagement.event.ConfigReplaceWithProgressEvent;

import java.util.logging.Logger;

/**
 * Class that applies runtime profile changes to activities and general properties.
 */
public class RuntimeActivityChangedHandle {

    private Logger myLogger = null;

    public RuntimeActivityChangedHandle(Logger aLogger) {
        this.myLogger = aLogger;
    }

    /**
     * Notification about changes to runtime properties.
     *
     * @throws Exception - In the case a change can not be applied.
     */
    public void applyChanges(Configuration theConfig, RuntimeIniValues aBunchOfChanges, Message message)
            throws Exception {

        // Row 0 of the SYSTEMS assignments holds the names of the systems changed in this batch.
        String[][] theActivities = aBunchOfChanges.getAssignments("SYSTEMS");
        String[] activityNames = theActivities[0];
        sendMessagetoGUI("-----ActivityEdit-----\n", message);
        for (int theIndex = 0; theIndex < activityNames.length; theIndex++) {
            try {
                String activityName = activityNames[theIndex];
                // General, matched ignoring case, stands for configuration-wide properties rather
                // than a system.
                if (activityName.equalsIgnoreCase("General")) {
                    generalPropertyChanges(theConfig, aBunchOfChanges, message);
                } else {
                    // A system without an activity is skipped with no progress message.
                    Activity theActivity = (Activity) theConfig.getSystemByName(activityName)
                            .getActivity();
                    if (theActivity != null) {
                        sendMessagetoGUI("Change activity " + activityName + "... \n", message);
                        // The activity applies its own part of the batch and may report through
                        // the same message.
                        theActivity.updateRuntimeProfile(aBunchOfChanges, message);
                        Services.notify(NotificationId.RUNTIME_UPDATE_EVENT,
                                " Activity " + activityName +
                                        " updated.");
                    }
                }

            } catch (SetPropertyValueException e) {
                // These three exception types are rethrown as RuntimeProfileChangedException
                // carrying only the message, which stops the loop so later systems are not
                // applied; other exceptions pass through unchanged.
                throw new RuntimeProfileChangedException(e.getMessage());
            } catch (IllegalArgumentException e) {
                throw new RuntimeProfileChangedException(e.getMessage());
            } catch (IllegalAccessException e) {
                throw new RuntimeProfileChangedException(e.getMessage());
            }
        }
    }

    public void sendMessagetoGUI(String messageContent, Message message) {

        // The cast throws ClassCastException unless the body is a ReplaceWithCommand, so this
        // works only for messages from a replace-with request.
        ReplaceWithCommand command = (ReplaceWithCommand) (message.getBody());

        // Created a response message
        MM_Message guiResponse = MessageFactory.createEventMessage();

        // Create an event to return to the message sender
        ConfigReplaceWithProgressEvent event = new ConfigReplaceWithProgressEvent(command.getConfigRevID(),
                                                                                  command.getMyServerID(),
                                                                                  command.getConfigRevID()
                                                                                          .getConfigCollection(),
                                                                                  messageContent);

        // Every progress event goes out with message id -1 and status OK, whatever the request's
        // own id.
        guiResponse.getHeader().getId().setMessageId(-1);

        // Set the body of the message
        guiResponse.setBody(event);
        guiResponse.getHeader().setStatus(MessageStatus.OK);

        // Send the response message to the GUI
        ManagerResponseHandler.getInstance().sendCommandReply(guiResponse);
    }

    private void generalPropertyChanges(
            Configuration theConfig, RuntimeIniValues aBunchOfChanges
            , Message msg) throws Exception {
        // Row 0 holds property keys, and row 1 holds the new values at the same index.
        String[][] theGeneralChanges = aBunchOfChanges.getAssignments("General");
        String[] generalNames = theGeneralChanges[0];
        for (int i = 0; i < generalNames.length; i++) {
            // found breaks out of both the property and profile loops, so only the first property
            // whose key matches is changed; a key with no match is ignored without a message.
            boolean found = false;
            Profile[] sourceProfiles = theConfig.getProfiles();
            for (Profile sourceProfile : sourceProfiles) {
                for (Property sourceProperty : sourceProfile.getProperties(true)) {
                    // Keys are compared in the form built by createKeyPrefix, ignoring case.
                    String sourcePropertyName = RuntimeIniValues.createKeyPrefix(sourceProperty);
                    if (sourcePropertyName.equalsIgnoreCase(generalNames[i])) {
                        // Both old and new values are masked before display because they can
                        // contain password text.
                        sendMessagetoGUI("	Change property: " + sourceProperty.getName() + " from; " +
                                         maskPassword(sourceProperty.getValueAsDisplayString())
                                         + " ---> " + maskPassword(theGeneralChanges[1][i]) +
                                         "\n", msg);
                        // before deserializing - record the parameters currently set so as to roll back if
                        // necessary
                        aBunchOfChanges.addPropertyRollbackValues("General",
                                                                  RuntimeIniValues.createKeyPrefix(sourceProperty),
                                                                  sourceProperty.serialize());

                        // The rollback value is recorded first, so the value from before the
                        // change is kept in the batch even if deserialize throws.
                        sourceProperty.deserialize(theGeneralChanges[1][i]);
                        // A changed parameters field rebuilds the configuration parameter
                        // namespace from this profile and replaces it in the engine's broker, so
                        // later lookups see the new values.
                        if (sourceProperty.getFieldName().equals("parameters")) {
                            ParameterDirectoryNameSpace nameSpace = new ParameterDirectoryNameSpace("configuration",
                                                                                                    new ParameterDirectoryService((ParameterDirectoryProfile) (Object) sourceProfile));
                            theConfig.getRuntimeEngine().getNameSpaceBroker().updateNameSpacehandler(nameSpace);
                        }
                        found = true;
                        break;
                    }
                }
                if (found) {
                    break;
                }
            }
        }

    }

    /**
     * Looks for a character with code 35 followed, after one more character, by the word password
     * ignoring case. Before each such place, it overwrites characters with '*' back to the
     * previous code-35 character, then jumps ahead 10 positions.
     */
    private String maskPassword(String arg) throws Exception {

        String arg_new;

        char[] str = arg.toCharArray();
        for (int i = 0; i < str.length; i++) {
            // The i + 10 <= length check keeps substring(i + 2, i + 10) inside the string;
            // example: in a 20-character value with code-35 characters at 2 and 6 and password at
            // 8 to 15, positions 3 to 5 become '*'.
            if (str[i] == 35 && i + 10 <= arg.length() &&
                arg.substring(i + 2, i + 2 + "password".length()).equalsIgnoreCase("password")) {

                // If no earlier code-35 character exists, every character before i becomes '*' and
                // i is not advanced.
                for (int j = i - 1; j >= 0; j--) {
                    if (str[j] == 35) {
                        i = i + 10;
                        break;
                    } else {
                        str[j] = '*';
                    }
                }
            }
        }

        arg_new = new String(str);
        return arg_new;


    }
}
