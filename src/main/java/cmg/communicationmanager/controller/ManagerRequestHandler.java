/*
 * Takes message containers from the manager and hands each message to the handler for its method
 * on a background pool. processResponse only queues a container and returns at once. The poller
 * thread started by the constructor takes containers from the queue and submits one
 * RequestHandlerThread per message to the shared cached pool. Each task then routes its message by
 * destination and method to a node, tracer, reporting, resource, alarm or statistics handler.
 * getInstance must run once before anything can be queued, because the queue and the poller are
 * created by the constructor.
 */
package cmg.communicationmanager.controller;

import cmg.communicationmanager.interfaces.CommunicationManagerInterface;
import cmg.services.AlarmManager;
import cmg.services.ConfigurableNodeImpl;
import cmg.services.Services;
import cmg.services.counter.GranularCounterHandler;

import com.ericsson.cm.common.exception.MMException;
import com.ericsson.cm.common.license.commands.LicenseUpdatedCommand;
import com.ericsson.cm.common.messagingframework.javabeans.Endpoint;
import com.ericsson.cm.common.messagingframework.javabeans.Message;
import com.ericsson.cm.common.messagingframework.javabeans.MessageContainer;
import com.ericsson.cm.common.messagingframework.javabeans.Methods;
import com.ericsson.cm.common.reporting.ReportDetails;
import com.ericsson.cm.common.reporting.ReportingNames;
import com.ericsson.cm.common.servermanagement.ServerState;
import com.ericsson.cm.common.servermanagement.commands.RegisterResponseCommandBody;
import com.ericsson.cm.common.util.IniFile;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

public class ManagerRequestHandler {

	private static ManagerRequestHandler managerRequestHandler = null;
	/**
	 * The queue links processResponse, which produces, to the poller, which consumes; it is static
	 * but is only created in the constructor, so it is null until getInstance has run.
	 */
	private static LinkedBlockingQueue<MessageContainer> myMsgQueue = null;
	private static Thread myMessagePollerThread;

	/**
	 * The poller is started here, so the first getInstance call is also what starts message
	 * consumption.
	 */
	private ManagerRequestHandler() {
		myMsgQueue = new LinkedBlockingQueue<MessageContainer>();
		myMessagePollerThread = new Thread(new MessagePollerThread());
		myMessagePollerThread.start();
	}

	public static ManagerRequestHandler getInstance() {
		if (managerRequestHandler == null) {
			managerRequestHandler = new ManagerRequestHandler();
		}
		return managerRequestHandler;

	}

	/**
	 * A cached pool creates threads as needed, so messages are handled in parallel with no fixed
	 * limit on threads.
	 */
	static ExecutorService myExecutorService = Executors.newCachedThreadPool();

	/**
	 * A container with no messages is refused with false; otherwise the call only enqueues it and
	 * returns offer's result, which for this unbounded queue is normally true.
	 */
	public boolean processResponse(MessageContainer aMsgContainer) {
		if (aMsgContainer.getMessages().size() > 0) {
			return myMsgQueue.offer(aMsgContainer);
		} else {
			return false;
		}
	}

	private class MessagePollerThread implements Runnable {
		public void run() {
			while (true) {
				MessageContainer aMsgContainer = null;
				try {
					// Blocks until a container is queued.
					aMsgContainer = myMsgQueue.take();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				// Each message becomes its own task, so messages from one container may run at the
				// same time and finish in any order.
				for (Message aMessage : aMsgContainer.getMessages()) {
					try {
						myExecutorService.execute(ManagerRequestHandler
								.getInstance().new RequestHandlerThread(aMessage));

					} catch (Exception e) {
						// If submitting a task throws, the rest of this container's messages are
						// skipped, but the loop goes on with the next container.
						break;
					}
				}
			}
		}
	}

	class RequestHandlerThread implements Runnable {
		Message myMessage;

		public RequestHandlerThread(Message aMessage) {
			this.myMessage = aMessage;

		}

		public void run() {
			// Messages with no body or no method are ignored.
			if (myMessage.getBody() != null
					&& myMessage.getBody().getMethod() != null) {

				NodeHandlerInterface nodeHandler = null;

				Methods theMethod = myMessage.getBody().getMethod();
				Endpoint.EndpointType target = myMessage.getHeader().getDestination()
						.getType();

				// The destination is checked before the method, so any message addressed to the
				// tracer goes to TracerRequestHandler, even if its method is listed in the switch
				// below.
				if (Endpoint.EndpointType.Tracer.equals(target)) {
					nodeHandler = new TracerRequestHandler();
					nodeHandler.handleManagerRequest(myMessage);
					return;
				}

				// Every case returns after dispatching, except REGISTER_SUCCESS and
				// REGISTER_FAILURE, which break and so reach the print at the end.
				switch (theMethod) {

				// Each of these methods gets a new NodeConfigurationHandler for every message.
				case CLI_REPLICATE_LOGGER_LOAD_PROFILE:
				case GET_RUNTIME_PROPERTIES:
				case GET_COUNTER_INFO:
				case UPDATE_CONGESTION_MODEL:
				case TRACE_STATE_CHANGE:
				case TRACER_INITIAL_INFORMATION:
				case TRACER_JMS_URL:
				case TRACER_MASTER_TRANSACTIONS:
				case CLI_SAVE_FLOW_LOGGING_STATUS:
				case SERVER_CURRENT_CONFIG_STATE:
				case PROVISION_CONFIGURATION:
				case UN_PROVISION_CONFIGURATION:
				case START:
				case STOP:
				case STOP_CONFIRMATION:
				case STOP_N_DRAIN:
				case PM_CREATE_COMMAND:
				case RUNTIME_REPLACE_CONFIGURATION:
				case PM_GET_SERVER_INFO:
				case PM_GET_AVAILABLE_MONITORING_PROGRAM:
				case PM_START_COMMAND:
				case PM_STOP_COMMAND:
				case GET_DEPLOYED_NODE_INFO_ONLINE_SERVER:
				case PM_UPDATE_FREQUENCY:
				case PM_STOP_ALL_COMMAND:
				case PM_RELOAD_COUNTER_INFO:
				case REPLICATE_LOGGER_LOAD_PROFILE:
					try {
						nodeHandler = new NodeConfigurationHandler();
					} catch (UnknownHostException e) {
						e.printStackTrace();
					}
					nodeHandler.handleManagerRequest(myMessage);
					return;

				// Unlike the group above, the handler call sits inside the try, so it is skipped
				// when the constructor throws UnknownHostException.
				case EXECUTE_ACTIVITY_TESTER:
					try {
						nodeHandler = new NodeConfigurationHandler();
						nodeHandler.handleManagerRequest(myMessage);
					} catch (UnknownHostException e) {
						e.printStackTrace();
					}
					return;

				case REPORTING_LOG_DATA:
					ConfigurableNodeImpl.getInstance()
							.getReportingDataGenerator()
							.generateReportingData(myMessage);
					return;
				case STATISTIC_LOG_DATA:
					ConfigurableNodeImpl.getInstance()
							.getPerformanceStatisticsDataGenerator()
							.generateStatisticsData(myMessage);
					return;
				case LICENSE_UPDATED:
					// The cast requires a LICENSE_UPDATED body to be a LicenseUpdatedCommand; any
					// other body type throws ClassCastException in this task.
					LicenseUpdatedCommand commandBody = (LicenseUpdatedCommand) myMessage.getBody();
					Services.setLicenseStorage(commandBody.getLicenseStorage());
					ConfigurableNodeImpl.getInstance().stopDiscardedActivities();
					return;
				case REGISTER_SUCCESS:
					try {
						CommunicationManagerInterface communicationManager = CommunicationManager
								.getInstance();
						// All registration follow-up runs only when the server is ONLINE; in any
						// other state the message only reaches the print.
						if (communicationManager.getServerState() == ServerState.ONLINE) {
							communicationManager.sendServerStatusToManager();
							communicationManager
									.setServerManagerConnectionStatus(true);
							AlarmManager theAlarmManager = Services
									.getAlarmManager();
							theAlarmManager
									.updateNotificationDefinitions(((RegisterResponseCommandBody) myMessage
											.getBody())
											.getNotificationDefinitions());

							Services.setLicenseStorage(((RegisterResponseCommandBody)myMessage.getBody()).getLicenseStorage());
                            
							// A null or empty reporting status skips the file work. Otherwise this
							// applies the same per-report update as ReportingRequestHandler, but
							// sends no reply and only prints a save failure.
							if (((RegisterResponseCommandBody) myMessage
									.getBody()).getReportingStatus() != null
									&& !((RegisterResponseCommandBody) myMessage
											.getBody()).getReportingStatus()
											.isEmpty()) {

								IniFile file = CommunicationManager
										.getInstance()
										.getConfigurationStateFileandDeleteSubject();
								// update reportingstatus in counterhandler
								GranularCounterHandler granularCounterHandler = GranularCounterHandler
										.getInstance();
								// Example: the list [NPR_TR_NAMESTR report disabled, another
								// report enabled] writes both entries to the file and resets all
								// counters once, for the first entry only.
								for (ReportDetails reportDetails : ((RegisterResponseCommandBody) myMessage
										.getBody()).getReportingStatus()) {
									granularCounterHandler
											.updateReportingStatus(file,
													reportDetails);
									if (reportDetails.getReportName()
											.equalsIgnoreCase(
													ReportingNames.NPR_TR_NAMESTR
															.getValue())
											&& !reportDetails.getReportStatus()) {
										granularCounterHandler
												.resetAllCounter();
									}
								}
								try {
									// The file is saved once, after every entry has been applied.
									file.saveFile();

								} catch (IOException e) {
									e.printStackTrace();
								}
							}

						}

					} catch (MMException e) {
						e.printStackTrace();
					}
					break;
				case REGISTER_FAILURE:
					break;

				case RESOURCE_GETLOCAL:
					ServerResourceHandler.getInstance().getResourceList(
							myMessage);
					return;
				case RESOURCE_UPDATE:
					ServerResourceHandler.getInstance().updateResourceList(
							myMessage);
					return;
				case ACTIVE_ALARM_LIST:
					Services.getAlarmManager().updateActiveAlarmList(myMessage);
					return;
				case GET_SERVER_STATISTIC_COUNTERS:
					StatisticLogInfoHandler.getInstance().getStatisticsCounters(
							myMessage);
					return;
					
				case PRICE_PARAMETER_COUNTER_EVENT:
					ConfigurableNodeImpl.getInstance().getPricingParameterCounterHandler().countersAcknowledgedFromManager(myMessage);
					return;
				case UPDATE_REPORTS_STATUS:
					nodeHandler = ReportingRequestHandler.getInstance();
					nodeHandler.handleManagerRequest(myMessage);
					return;
					
				default:
					return;
				}
				// Only REGISTER_SUCCESS and REGISTER_FAILURE messages reach this line.
				System.out.println(theMethod.name()
						+ " message is received from manager");
			}
		}

	}
}
