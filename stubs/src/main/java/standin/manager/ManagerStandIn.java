/*
 * Stand-in for the manager that StartServer registers with and polls over HTTP (a server that
 * commands other machines, which is not in this code). It answers POSTs to
 * /<manager product code>/onlineServlet on cmg.manager.host:manager.port.manager (defaults
 * 127.0.0.1:8080) in the messages of com.ericsson.cm.common.messagingframework: it accepts the
 * registration, answers the polls, and, once the server reports its status, provisions and starts each
 * configuration (an INI file in the layout that Configuration.load reads) of the folder named on
 * its command line. At registration it hands the server the notification definitions of
 * etc/alarm/NotificationDefinitions.ini, and a licence storage that holds no licence. Lines typed
 * on its standard input command the server: "stop NAME", "drain NAME", "start NAME",
 * "unprovision NAME", and "logs", which asks it for its reporting and statistics data; its
 * answers are printed, and that data is written, a line a counter or meter, to reporting.log and
 * statistics.log in the var folder. The tracer (StartTracer) registers on /<code>/tracerServlet.
 * Start: bin/run standin.manager.ManagerStandIn <folder of configuration INI files> (the model and
 * the definitions are read from ./etc, or from -Dcmg.path.etc).
 */
package standin.manager;

import cmg.services.Services;
import cmg.services.counter.Counter;
import cmg.services.performance.MeterStatisticsHolder;

import com.ericsson.cm.common.Version;
import com.ericsson.cm.common.configurationmanagement.command.DrainCommand;
import com.ericsson.cm.common.configurationmanagement.command.ProvisionCommand;
import com.ericsson.cm.common.configurationmanagement.command.StartCommand;
import com.ericsson.cm.common.configurationmanagement.command.StopCommand;
import com.ericsson.cm.common.configurationmanagement.command.UnProvisionCommand;
import com.ericsson.cm.common.configurationmanagement.javabeans.ConfigRevId;
import com.ericsson.cm.common.configurationmanagement.javabeans.online.Configuration;
import com.ericsson.cm.common.faultmanagement.notification.NotificationId;
import com.ericsson.cm.common.faultmanagement.notification.NotificationInfo;
import com.ericsson.cm.common.license.LicenseStorage;
import com.ericsson.cm.common.messagingframework.javabeans.Endpoint;
import com.ericsson.cm.common.messagingframework.javabeans.MM_MessageBody;
import com.ericsson.cm.common.messagingframework.javabeans.Message;
import com.ericsson.cm.common.messagingframework.javabeans.MessageContainer;
import com.ericsson.cm.common.messagingframework.javabeans.MessageFactory;
import com.ericsson.cm.common.messagingframework.javabeans.Methods;
import com.ericsson.cm.common.reporting.command.ReportingLogDataCommand;
import com.ericsson.cm.common.reporting.event.ReportingLogDataEvent;
import com.ericsson.cm.common.servermanagement.commands.RegisterResponseCommandBody;
import com.ericsson.cm.common.servermanagement.event.ConfigAssignedEvent;
import com.ericsson.cm.common.servermanagement.event.ServerStatusEvent;
import com.ericsson.cm.common.servermanagement.event.ServerToManagerEvent;
import com.ericsson.cm.common.statistics.command.StatisticLogDataCommand;
import com.ericsson.cm.common.statistics.event.StatisticLogDataEvent;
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
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public final class ManagerStandIn {

	/** How long a poll waits for a command before it is answered empty. */
	private static final long POLL_WAIT_SECONDS = 5;

	/** The id that the registered server is given. */
	private static final int SERVER_ID = 1;

	private final Map<String, Configuration> configurations = new LinkedHashMap<String, Configuration>();
	private final LinkedBlockingQueue<MM_MessageBody> commands = new LinkedBlockingQueue<MM_MessageBody>();
	private final Map<String, NotificationInfo> notificationDefinitions = new HashMap<String, NotificationInfo>();

	private ManagerStandIn() {
	}

	public static void main(String[] args) throws Exception {
		if (args.length != 1) {
			System.out.println("Usage: ManagerStandIn <folder of configuration INI files>");
			System.exit(1);
		}
		ManagerStandIn manager = new ManagerStandIn();
		manager.loadConfigurations(new File(args[0]));
		manager.loadNotificationDefinitions();
		String host = System.getProperty("cmg.manager.host", "127.0.0.1");
		int port = Integer.parseInt(System.getProperty("manager.port.manager", "8080"));
		String path = "/" + Version.getInstance().getManagerProductCode() + "/onlineServlet";
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName(host), port), 0);
		server.createContext(path, manager::handle);
		server.createContext("/" + Version.getInstance().getManagerProductCode() + "/tracerServlet", manager::handle);
		server.start();
		System.out.println("Manager stand-in listening on http://" + host + ":" + port + path + " with "
				+ manager.configurations.keySet());
		manager.readCommands();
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
				System.out.println("Usage: logs, or stop|drain|start|unprovision <one of " + configurations.keySet() + ">");
				continue;
			}
			ConfigRevId id = config.getConfigRevId();
			if ("stop".equals(words[0])) {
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
				reply.addMessage(toServer(response));
				System.out.println("Registered the server " + request.getHeader().getSource());
			} else if (Methods.POLL.equals(method) && fromTracer) {
				Thread.sleep(TimeUnit.SECONDS.toMillis(POLL_WAIT_SECONDS));
			} else if (Methods.POLL.equals(method)) {
				MM_MessageBody command = commands.poll(POLL_WAIT_SECONDS, TimeUnit.SECONDS);
				while (command != null) {
					System.out.println("Sending " + command.getMethod() + " " + command);
					reply.addMessage(toServer(command));
					command = commands.poll();
				}
			} else {
				printAnswer(body);
				// The server reports its status once it is initialised and online: it is provisioned then.
				if (body instanceof ServerStatusEvent && !fromTracer) {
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
	 * Prints the server's answer. A configuration provisioned successfully is started next; the
	 * reporting and statistics data are written to their logs.
	 */
	private void printAnswer(MM_MessageBody body) throws IOException {
		if (body instanceof ReportingLogDataEvent) {
			ReportingLogDataEvent event = (ReportingLogDataEvent) body;
			writeLog("reporting.log", event.getServerName(), event.getCounters(), null);
		} else if (body instanceof StatisticLogDataEvent) {
			StatisticLogDataEvent event = (StatisticLogDataEvent) body;
			writeLog("statistics.log", event.getServerName(), event.getCounters(), event.getMeters());
		}
		if (body instanceof ServerToManagerEvent) {
			ServerToManagerEvent event = (ServerToManagerEvent) body;
			System.out.println("Server answered " + body.getMethod() + " " + body + ": " + event.getStatus()
					+ (event.getErrorMessage() == null ? "" : " " + event.getErrorMessage()));
			if (event instanceof ConfigAssignedEvent && event.getStatus() == ServerToManagerEvent.Status.Successful) {
				commands.add(new StartCommand(((ConfigAssignedEvent) event).getConfigRevId(), SERVER_ID));
			}
		} else {
			System.out.println("Server sent " + (body == null ? null : body.getMethod()) + " " + body);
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

	private static Message toServer(MM_MessageBody body) {
		Message message = MessageFactory.createEventMessage();
		Endpoint source = new Endpoint();
		source.setType(Endpoint.EndpointType.MediationManager);
		Endpoint destination = new Endpoint();
		destination.setType(Endpoint.EndpointType.Server);
		message.getHeader().setSource(source);
		message.getHeader().setDestination(destination);
		message.setBody(body);
		return message;
	}
}
