/*
 * Applies report-status updates from the manager to the granular counters and the
 * configuration-state file, then replies with the result. handleManagerRequest acts only on
 * UPDATE_REPORTS_STATUS with a non-empty report list. It updates each report, resets every counter
 * when the NPR_TR_NAMESTR report is disabled, saves the file and then calls
 * sendUpdateStatusToManager with OK or FAIL.
 */
package cmg.communicationmanager.controller;

import cmg.services.counter.GranularCounterHandler;

import com.ericsson.cm.common.messagingframework.javabeans.MM_Message;
import com.ericsson.cm.common.messagingframework.javabeans.MM_MessageBody;
import com.ericsson.cm.common.messagingframework.javabeans.Message;
import com.ericsson.cm.common.messagingframework.javabeans.MessageFactory;
import com.ericsson.cm.common.messagingframework.javabeans.MessageStatus;
import com.ericsson.cm.common.messagingframework.javabeans.Methods;
import com.ericsson.cm.common.reporting.ReportDetails;
import com.ericsson.cm.common.reporting.ReportingNames;
import com.ericsson.cm.common.reporting.command.ReportsStatusUpdateCommand;
import com.ericsson.cm.common.reporting.event.ServerReportStatusUpdateEvent;
import com.ericsson.cm.common.servermanagement.event.ServerToManagerEvent;
import com.ericsson.cm.common.util.IniFile;
import com.ericsson.cm.common.util.LoggingUtil;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ReportingRequestHandler implements NodeHandlerInterface {

	private static final Logger logger = LoggingUtil
			.getLogger("business.cmg.services.ReportingRequestHandler");
	private static ReportingRequestHandler handlerRef;

	private ReportingRequestHandler() {
	}

	/**
	 * Synchronized so that request tasks running in parallel all get the same instance.
	 */
	public synchronized static NodeHandlerInterface getInstance() {

		if (handlerRef == null) {
			handlerRef = new ReportingRequestHandler();
		}
		return handlerRef;
	}

	@Override
	public void handleManagerRequest(Message aMessage) {

		MM_MessageBody messageBody = aMessage.getBody();
		Methods method = messageBody.getMethod();

		switch (method) {

		case UPDATE_REPORTS_STATUS:
			// A body of any other type is ignored, and no reply is sent.
			if (messageBody instanceof ReportsStatusUpdateCommand) {
				logger.log(
						Level.INFO,
						"Received Updated Report Status "
								+ ((ReportsStatusUpdateCommand) messageBody)
										.getReportsList());

				// A null or empty list leaves the file untouched and sends no reply at all.
				if (((ReportsStatusUpdateCommand) messageBody).getReportsList() != null
						&& !((ReportsStatusUpdateCommand) messageBody)
								.getReportsList().isEmpty()) {

					IniFile file = CommunicationManager.getInstance()
							.getConfigurationStateFileandDeleteSubject();
					// update reportingstatus in counterhandler
					GranularCounterHandler granularCounterHandler = GranularCounterHandler
							.getInstance();
					for (ReportDetails reportDetails : ((ReportsStatusUpdateCommand) messageBody)
							.getReportsList()) {
						granularCounterHandler.updateReportingStatus(file,
								reportDetails);
						// Disabling the NPR_TR_NAMESTR report resets all counters, while enabling
						// it only updates the file; for example, status false resets and status
						// true does not.
						if (reportDetails.getReportName().equalsIgnoreCase(
								ReportingNames.NPR_TR_NAMESTR.getValue())) {
							if (!reportDetails.getReportStatus()) {
								granularCounterHandler
										.resetAllCounter();
							}
						}
					}

					// The reply is sent only after the save attempt: OK if the save succeeds, FAIL
					// if it throws IOException.
					try {
						file.saveFile();
						sendUpdateStatusToManager(true, aMessage);
					} catch (IOException e) {
						sendUpdateStatusToManager(false, aMessage);
						logger.log(Level.WARNING,
								"Could not save IniFile: " + e.getMessage(), e);
					}

				}

			}

			break;

		default:
			break;
		}

	}

	/**
	 * Both the header status and the event text report the outcome, and the event itself is built
	 * with the same flag.
	 */
	public void sendUpdateStatusToManager(boolean fileUpdated, MM_Message aMessage) {

		MM_Message response = MessageFactory.createEventMessage();
		ServerToManagerEvent event = new ServerReportStatusUpdateEvent(
				fileUpdated);

		if (fileUpdated) {
			response.getHeader().setStatus(MessageStatus.OK);
			event.setSuccessMessage("Report Status updated successfully");
		} else {
			response.getHeader().setStatus(MessageStatus.FAIL);
			event.setSuccessMessage("Report Status update failed");
		}

		// Copying the message and session ids lets the manager match this reply to its command.
		response.getHeader().getId()
				.setMessageId(aMessage.getHeader().getId().getMessageId());
		response.getHeader().getId()
				.setSessionId(aMessage.getHeader().getId().getSessionId());

		response.setBody(event);
		ManagerResponseHandler.getInstance().sendCommandReply(response);
	}

}
