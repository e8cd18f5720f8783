/*
 * Stand-in for the manager that StartServer registers with and polls over HTTP (a server that
 * commands other machines, which is not in this code). It answers POSTs to
 * /<manager product code>/onlineServlet on cmg.manager.host:manager.port.manager (defaults
 * 127.0.0.1:8080) in the messages of com.ericsson.cm.common.messagingframework: it accepts the
 * registration, answers the polls, and, once the server reports its status, provisions and starts each
 * configuration (an INI file in the layout that Configuration.load reads) of the folder named on
 * its command line. At registration it hands the server the notification definitions of
 * etc/alarm/NotificationDefinitions.ini, and a licence storage that holds no licence; it answers
 * the server's request for the active alarms with those that it holds (it raises none). Lines
 * typed on its standard input command the server: "stop NAME", "drain NAME", "start NAME",
 * "unprovision NAME", and "logs", which asks it for its reporting and statistics data; its
 * answers are printed, and that data is written, a line a counter or meter, to reporting.log and
 * statistics.log in the var folder. The tracer (StartTracer) registers and polls on
 * /<code>/tracerServlet: the stand-in asks it for its JMS address, filters and trace collections
 * (once it reports that its database answers, and when a configuration has been provisioned) and
 * hands them on to a server that has reported its status. "trace NAME" saves a filter NAME on the tracer that traces every
 * transaction of the configuration on the server, starts it (the tracer creates the trace
 * collection NAME-<time>) and tells the server to trace the configuration; "untrace NAME" stops
 * the filter and the server's trace. The tracer's answers are printed too.
 * Start: bin/run standin.manager.ManagerStandIn <folder of configuration INI files> (the model and
 * the definitions are read from ./etc, or from -Dcmg.path.etc).
 */
package standin.manager;

import cmg.services.Services;
import cmg.services.counter.Counter;
import cmg.services.performance.MeterStatisticsHolder;
import cmg.services.tracer.common.FilterSettings;

import com.ericsson.cm.common.Version;
import com.ericsson.cm.common.configurationmanagement.command.DrainCommand;
import com.ericsson.cm.common.configurationmanagement.command.ProvisionCommand;
import com.ericsson.cm.common.configurationmanagement.command.StartCommand;
import com.ericsson.cm.common.configurationmanagement.command.StartTraceCommand;
import com.ericsson.cm.common.configurationmanagement.command.StopCommand;
import com.ericsson.cm.common.configurationmanagement.command.StopTraceCommand;
import com.ericsson.cm.common.configurationmanagement.command.UnProvisionCommand;
import com.ericsson.cm.common.configurationmanagement.javabeans.ConfigRevId;
import com.ericsson.cm.common.configurationmanagement.javabeans.online.Configuration;
import com.ericsson.cm.common.faultmanagement.alarm.Alarm;
import com.ericsson.cm.common.faultmanagement.alarm.model.activealarm.ActiveAlarmListResponseCommand;
import com.ericsson.cm.common.faultmanagement.notification.NotificationId;
import com.ericsson.cm.common.faultmanagement.notification.NotificationInfo;
import com.ericsson.cm.common.license.LicenseStorage;
import com.ericsson.cm.common.messagingframework.javabeans.Endpoint;
import com.ericsson.cm.common.messagingframework.javabeans.MM_MessageBody;
import com.ericsson.cm.common.messagingframework.javabeans.Message;
import com.ericsson.cm.common.messagingframework.javabeans.MessageContainer;
import com.ericsson.cm.common.messagingframework.javabeans.MessageFactory;
import com.ericsson.cm.common.messagingframework.javabeans.MessageStatus;
import com.ericsson.cm.common.messagingframework.javabeans.Methods;
import com.ericsson.cm.common.reporting.command.ReportingLogDataCommand;
import com.ericsson.cm.common.reporting.event.ReportingLogDataEvent;
import com.ericsson.cm.common.servermanagement.commands.RegisterResponseCommandBody;
import com.ericsson.cm.common.servermanagement.commands.TracerInfoAtServerBootCommand;
import com.ericsson.cm.common.servermanagement.event.ConfigAssignedEvent;
import com.ericsson.cm.common.servermanagement.event.ServerStatusEvent;
import com.ericsson.cm.common.servermanagement.event.ServerToManagerEvent;
import com.ericsson.cm.common.sessionmanagement.javabeans.ClientInfo;
import com.ericsson.cm.common.statistics.command.StatisticLogDataCommand;
import com.ericsson.cm.common.statistics.event.StatisticLogDataEvent;
import com.ericsson.cm.common.tracermanagement.command.TraceFiltersOperationCommand;
import com.ericsson.cm.common.tracermanagement.command.TracerInitialInformationCommand;
import com.ericsson.cm.common.tracermanagement.common.ITraceFilterOperation.OperationType;
import com.ericsson.cm.common.tracermanagement.event.PublishTracerMaxLimitEvent;
import com.ericsson.cm.common.tracermanagement.event.TraceFiltersOperationEvent;
import com.ericsson.cm.common.util.IniFile;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public final class ManagerStandIn {

	/** How long a poll waits for a command before it is answered empty. */
	private static final long POLL_WAIT_SECONDS = 5;

	/** The id that the registered server is given. */
	private static final int SERVER_ID = 1;

	/** The most transactions that a trace filter of the stand-in stores. */
	private static final int MAX_TRACED_TRANSACTIONS = 1000;

	/** The key of the server's first free ids of the tracer's tables ("T" and the server id). */
	private static final String TABLE_IDS = "T" + SERVER_ID;

	private final Map<String, Configuration> configurations = new LinkedHashMap<String, Configuration>();
	private final LinkedBlockingQueue<MM_MessageBody> commands = new LinkedBlockingQueue<MM_MessageBody>();
	private final LinkedBlockingQueue<MM_MessageBody> tracerCommands = new LinkedBlockingQueue<MM_MessageBody>();
	private final Map<String, NotificationInfo> notificationDefinitions = new HashMap<String, NotificationInfo>();
	/** The alarms that the stand-in holds active: it raises none. */
	private final List<Alarm> activeAlarms = new ArrayList<Alarm>();
	/** The registered server's name (component@host), which its trace filters name. */
	private volatile String serverName;
	/** Whether the registered server has reported its status, once it is initialised and online. */
	private volatile boolean serverOnline;
	/** The tracer's last answer to TRACER_INITIAL_INFORMATION; null until a tracer has answered. */
	private volatile TracerInitialInformationCommand tracerInfo;
	private HttpServer server;

	private ManagerStandIn() {
	}

	public static void main(String[] args) throws Exception {
		if (args.length != 1) {
			System.out.println("Usage: ManagerStandIn <folder of configuration INI files>");
			System.exit(1);
		}
		start(new File(args[0])).readCommands();
	}

	/**
	 * Loads the configurations of the folder and answers on the manager's address until stop().
	 */
	public static ManagerStandIn start(File folder) throws Exception {
		ManagerStandIn manager = new ManagerStandIn();
		manager.loadConfigurations(folder);
		manager.loadNotificationDefinitions();
		String host = System.getProperty("cmg.manager.host", "127.0.0.1");
		int port = Integer.parseInt(System.getProperty("manager.port.manager", "8080"));
		String path = "/" + Version.getInstance().getManagerProductCode() + "/onlineServlet";
		manager.server = HttpServer.create(new InetSocketAddress(InetAddress.getByName(host), port), 0);
		manager.server.createContext(path, manager::handle);
		manager.server.createContext("/" + Version.getInstance().getManagerProductCode() + "/tracerServlet", manager::handle);
		// The server's and the tracer's polls wait for commands side by side.
		manager.server.setExecutor(Executors.newCachedThreadPool());
		manager.server.start();
		System.out.println("Manager stand-in listening on http://" + host + ":" + port + path + " with "
				+ manager.configurations.keySet());
		return manager;
	}

	public void stop() {
		server.stop(0);
	}

	/**
	 * Each *.ini file of the folder is one configuration, named by the "name" key of
	 * OVERALL_PROPERTIES and numbered in the order of the file names.
	 */
	private void loadConfigurations(File folder) throws Exception {
		File[] files = folder.listFiles((dir, name) -> name.endsWith(".ini"));
		if (files == null) {
			throw new IOException("No such folder: " + folder);
		}
		Arrays.sort(files);
		int id = 1;
		for (File file : files) {
			IniFile iniFile = new IniFile(file.getPath());
			String name = iniFile.getValue("OVERALL_PROPERTIES", "name");
			Configuration config = new Configuration(new ConfigRevId(name, id++, 1), Services.getModel(), 0);
			config.load(iniFile);
			configurations.put(name, config);
		}
	}

	/**
	 * Each key of etc/alarm/NotificationDefinitions.ini names a notification of NotificationId; its
	 * value is "description|proposed repair action".
	 */
	private void loadNotificationDefinitions() {
		IniFile iniFile = new IniFile(Services.getEtcPath() + File.separator + "alarm" + File.separator
				+ "NotificationDefinitions.ini");
		String subject = "NotificationDefinitions";
		for (String name : iniFile.getVariables(subject)) {
			String[] texts = (iniFile.getValue(subject, name) + "|").split("\\|", -1);
			notificationDefinitions.put(name, new NotificationInfo(Integer.valueOf(NotificationId.getNotificationId(name)),
					name, texts[0], texts[1]));
		}
	}

	/**
	 * The commands typed on standard input, one a line: an action and a configuration name.
	 */
	private void readCommands() throws IOException {
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = in.readLine()) != null) {
			String[] words = line.trim().split("\\s+", 2);
			if ("logs".equals(words[0])) {
				commands.add(new ReportingLogDataCommand(new ReportingLogDataCommand.OnlineServer(
						InetAddress.getLoopbackAddress().getHostAddress())));
				commands.add(new StatisticLogDataCommand(System.currentTimeMillis()));
				continue;
			}
			Configuration config = words.length == 2 ? configurations.get(words[1]) : null;
			if (config == null) {
				System.out.println("Usage: logs, or stop|drain|start|unprovision|trace|untrace <one of "
						+ configurations.keySet() + ">");
				continue;
			}
			ConfigRevId id = config.getConfigRevId();
			if (words[0].endsWith("trace") && (serverName == null || tracerInfo == null)) {
				System.out.println("The server and the tracer have not both registered yet");
			} else if ("trace".equals(words[0])) {
				// A filter that the tracer has is updated, else saved; the tracer's answer starts it.
				FilterSettings filter = filter(words[1], id);
				TraceFiltersOperationCommand save = new TraceFiltersOperationCommand(tracerInfo.getFiltersettings()
						.containsKey(words[1]) ? OperationType.UPDATE_FILTER : OperationType.SAVE_FILTER, words[1]);
				save.setFilterSettingstoSave(filter);
				tracerCommands.add(save);
			} else if ("untrace".equals(words[0])) {
				TraceFiltersOperationCommand stopFilter = new TraceFiltersOperationCommand(OperationType.STOP_FILTER, words[1]);
				stopFilter.setFilterSettingstoSave(filter(words[1], id));
				tracerCommands.add(stopFilter);
			} else if ("stop".equals(words[0])) {
				commands.add(new StopCommand(id, SERVER_ID));
			} else if ("drain".equals(words[0])) {
				commands.add(new DrainCommand(id, SERVER_ID));
			} else if ("start".equals(words[0])) {
				commands.add(new StartCommand(id, SERVER_ID));
			} else if ("unprovision".equals(words[0])) {
				commands.add(new UnProvisionCommand(id, SERVER_ID));
			} else {
				System.out.println("Unknown command: " + words[0]);
			}
		}
	}

	/**
	 * The trace filter of the configuration on the registered server, named as the configuration:
	 * every transaction, up to MAX_TRACED_TRANSACTIONS.
	 */
	private FilterSettings filter(String name, ConfigRevId id) {
		return new FilterSettings(name, serverName, id, MAX_TRACED_TRANSACTIONS, 0, null, null, null, 0,
				Integer.MAX_VALUE, 0, "All");
	}

	/**
	 * Asks the tracer for its JMS address, filters and trace collections and for the server's first
	 * free ids of its tables; its answer is handed on to the server.
	 */
	private void askTracer() {
		TracerInitialInformationCommand ask = new TracerInitialInformationCommand();
		ask.getMaxOfAllTableIds().put(TABLE_IDS, null);
		tracerCommands.add(ask);
	}

	private void handle(HttpExchange exchange) throws IOException {
		MessageContainer reply = new MessageContainer();
		try {
			Message request = (Message) new ObjectInputStream(exchange.getRequestBody()).readObject();
			MM_MessageBody body = request.getBody();
			Methods method = body == null ? null : body.getMethod();
			// A tracer registers and polls too; the commands are for the server alone.
			boolean fromTracer = request.getHeader().getSource() != null
					&& request.getHeader().getSource().getType() == Endpoint.EndpointType.Tracer;
			if (Methods.REGISTER.equals(method)) {
				RegisterResponseCommandBody response = new RegisterResponseCommandBody(Methods.REGISTER_SUCCESS);
				response.setServerId(SERVER_ID);
				response.setNotificationDefinitions(notificationDefinitions);
				response.setLicenseStorage(new LicenseStorage());
				reply.addMessage(to(response, fromTracer));
				System.out.println("Registered the server " + request.getHeader().getSource());
				if (fromTracer) {
					tracerInfo = null;
				} else {
					serverName = (String) ((ServerToManagerEvent) body).getClientInfo().getIdFields()
							.get(ClientInfo.KeyFields.SENDER_ID);
					serverOnline = false;
				}
			} else if (Methods.POLL.equals(method)) {
				LinkedBlockingQueue<MM_MessageBody> queue = fromTracer ? tracerCommands : commands;
				MM_MessageBody command = queue.poll(POLL_WAIT_SECONDS, TimeUnit.SECONDS);
				while (command != null) {
					System.out.println("Sending " + command.getMethod() + " " + command);
					reply.addMessage(to(command, fromTracer));
					command = queue.poll();
				}
			} else if (Methods.ACTIVE_ALARM_LIST.equals(method)) {
				reply.addMessage(to(new ActiveAlarmListResponseCommand(activeAlarms), false));
			} else {
				printAnswer(request, fromTracer);
				// The server reports its status once it is initialised and online: it is provisioned then.
				if (body instanceof ServerStatusEvent && !fromTracer) {
					serverOnline = true;
					for (Configuration config : configurations.values()) {
						commands.add(new ProvisionCommand(config.getConfigRevId(), SERVER_ID, config));
					}
				}
			}
		} catch (Exception e) {
			System.out.println("Bad request: " + e);
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(reply);
		out.close();
		exchange.sendResponseHeaders(200, bytes.size());
		OutputStream responseBody = exchange.getResponseBody();
		responseBody.write(bytes.toByteArray());
		responseBody.close();
	}

	/**
	 * Prints the server's or the tracer's answer. A configuration provisioned successfully is
	 * started next (and the tracer asked again, so that the server restarts its active traces); the
	 * reporting and statistics data are written to their logs.
	 */
	private void printAnswer(Message request, boolean fromTracer) throws IOException {
		MM_MessageBody body = request.getBody();
		String sender = fromTracer ? "Tracer" : "Server";
		if (body instanceof ReportingLogDataEvent) {
			ReportingLogDataEvent event = (ReportingLogDataEvent) body;
			writeLog("reporting.log", event.getServerName(), event.getCounters(), null);
		} else if (body instanceof StatisticLogDataEvent) {
			StatisticLogDataEvent event = (StatisticLogDataEvent) body;
			writeLog("statistics.log", event.getServerName(), event.getCounters(), event.getMeters());
		}
		if (body instanceof TraceFiltersOperationEvent) {
			answerFilterOperation((TraceFiltersOperationEvent) body, request.getHeader().getStatus());
		} else if (body instanceof TracerInitialInformationCommand) {
			tellServer((TracerInitialInformationCommand) body);
		} else if (body instanceof ServerToManagerEvent) {
			ServerToManagerEvent event = (ServerToManagerEvent) body;
			System.out.println(sender + " answered " + body.getMethod() + " " + body + ": "
					+ (event.getStatus() == null ? request.getHeader().getStatus() : event.getStatus())
					+ (event.getErrorMessage() == null ? "" : " " + event.getErrorMessage()));
			if (event instanceof ConfigAssignedEvent && event.getStatus() == ServerToManagerEvent.Status.Successful) {
				commands.add(new StartCommand(((ConfigAssignedEvent) event).getConfigRevId(), SERVER_ID));
				if (tracerInfo != null) {
					askTracer();
				}
			}
			// The tracer reports every 10 seconds whether its database answers; it is asked once it does.
			if (event instanceof PublishTracerMaxLimitEvent && request.getHeader().getStatus() == MessageStatus.OK
					&& tracerInfo == null) {
				askTracer();
			}
		} else {
			System.out.println(sender + " sent " + (body == null ? null : body.getMethod()) + " " + body);
		}
	}

	/**
	 * A filter that the tracer saved or updated is started next; once the tracer has started
	 * (and created the trace collection) or stopped it, the server is told to trace the
	 * configuration or to stop.
	 */
	private void answerFilterOperation(TraceFiltersOperationEvent event, MessageStatus status) {
		// The tracer marks a failure ERROR; a stopped filter's answer has no status.
		System.out.println("Tracer answered " + event.getSupportedOperation() + " " + event.getFilterName() + ": "
				+ (status == null ? MessageStatus.OK : status)
				+ (event.getTraceCollection() == null ? "" : " trace collection " + event.getTraceCollection() + " ("
						+ event.getTraceCollId() + ")")
				+ (event.getErrorMessage() == null ? "" : " " + event.getErrorMessage()));
		if (status == MessageStatus.ERROR) {
			return;
		}
		if (event.getSupportedOperation() == OperationType.SAVE_FILTER
				|| event.getSupportedOperation() == OperationType.UPDATE_FILTER) {
			tracerInfo.getFiltersettings().put(event.getFilterName(), event.getCurrentFilter());
			TraceFiltersOperationCommand start = new TraceFiltersOperationCommand(OperationType.START_FILTER,
					event.getFilterName());
			start.setTraceCollectionName(event.getFilterName() + "-" + System.currentTimeMillis());
			start.setNameCheck(true);
			tracerCommands.add(start);
		} else if (event.getSupportedOperation() == OperationType.START_FILTER) {
			FilterSettings filter = event.getCurrentFilter();
			filter.setServerId(SERVER_ID);
			commands.add(new StartTraceCommand(event.getTraceCollection(), filter, event.getTraceCollId(), event.getCount()));
		} else if (event.getSupportedOperation() == OperationType.STOP_FILTER) {
			commands.add(new StopTraceCommand(event.getCurrentFilter()));
		}
	}

	/**
	 * Hands the tracer's answer on to the server: the tracer's JMS address, the server's first free
	 * ids of its tables, and the active filters with their trace collections, whose traces the
	 * server restarts.
	 */
	private void tellServer(TracerInitialInformationCommand answer) {
		System.out.println("Tracer answered " + answer.getMethod() + ": JMS " + answer.getJmsUrl() + ", filters "
				+ answer.getFiltersettings().keySet() + ", active " + answer.getActiveFiltersTraceColList()
				+ (answer.getErrorMessage() == null ? "" : " " + answer.getErrorMessage()));
		tracerInfo = answer;
		TracerInfoAtServerBootCommand info = new TracerInfoAtServerBootCommand(true, answer.getJmsUrl(), SERVER_ID,
				answer.getMaxOfAllTableIds().get(TABLE_IDS));
		for (FilterSettings filter : answer.getFiltersettings().values()) {
			filter.setServerId(SERVER_ID);
		}
		info.getFiltersettings().putAll(answer.getFiltersettings());
		info.getTraceCollections().putAll(answer.getTraceCollections());
		info.getInitialMasterTransCountForTraceCollection().putAll(answer.getInitialMasterTransCountForTraceCollection());
		if (answer.getActiveFiltersTraceColList() != null) {
			for (Map.Entry<String, String> active : answer.getActiveFiltersTraceColList().entrySet()) {
				FilterSettings filter = answer.getFiltersettings().get(active.getKey());
				info.getActiveFilters().put(active.getKey(),
						new Object[] {filter.getServerName(), filter.getConfigName(), active.getValue()});
			}
		}
		// A server that is still starting gets it once a configuration of it has been provisioned.
		if (serverOnline) {
			commands.add(info);
		}
	}

	/**
	 * Appends one line a counter ("time server configuration counter value") and a meter
	 * ("time server configuration/activity meter mean count").
	 */
	private static void writeLog(String fileName, String server, List<Counter> counters,
			Map<String, Map<String, MeterStatisticsHolder>> meters) throws IOException {
		long now = System.currentTimeMillis();
		try (PrintWriter out = new PrintWriter(new FileWriter(new File(Services.getVarPath(), fileName), true))) {
			if (counters != null) {
				for (Counter counter : counters) {
					out.println(now + " " + server + " " + counter.getComponentId() + " "
							+ counter.getCounterId().getCounterName() + " " + counter.getValue());
				}
			}
			if (meters != null) {
				for (Map<String, MeterStatisticsHolder> byName : meters.values()) {
					for (MeterStatisticsHolder meter : byName.values()) {
						out.println(now + " " + server + " " + meter.getActivity() + " " + meter.getName() + " "
								+ meter.getSnapshot() + " " + meter.getCount());
					}
				}
			}
		}
		System.out.println("Wrote " + fileName + " of " + server);
	}

	private static Message to(MM_MessageBody body, boolean toTracer) {
		Message message = MessageFactory.createEventMessage();
		Endpoint source = new Endpoint();
		source.setType(Endpoint.EndpointType.MediationManager);
		Endpoint destination = new Endpoint();
		destination.setType(toTracer ? Endpoint.EndpointType.Tracer : Endpoint.EndpointType.Server);
		message.getHeader().setSource(source);
		message.getHeader().setDestination(destination);
		message.setBody(body);
		return message;
	}
}
