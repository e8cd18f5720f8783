/*
 * Runs a server component as a process of its own. It fills property defaults, then builds the
 * manager address from the host, port and SSL properties, so checkComponentProperties has to run
 * first. A retry loop installs security providers and tries to register up to three times. Still
 * inside that loop it initialises the node and restores the reporting and logger state from
 * "<etc>/<component>.server.ini". Only then does it wait for the manager when the registration has
 * not connected. In the end it marks the server as running, reports its status and sends a restart
 * notification.
 */
package cmg.services;

import cmg.communicationmanager.controller.CommunicationManager;
import cmg.communicationmanager.interfaces.CommunicationManagerInterface;
import cmg.communicationmanager.javabeans.ManagerInfo;
import cmg.services.counter.GranularCounterHandler;

import com.ericsson.cm.common.Version;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.NodeConfiguration;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.ServiceNotAvailableException;
import com.ericsson.cm.common.faultmanagement.alarm.AlarmUtilities;
import com.ericsson.cm.common.faultmanagement.notification.NotificationId;
import com.ericsson.cm.common.logging.LoggerFactory;
import com.ericsson.cm.common.logging.profiles.LoggerProfile;
import com.ericsson.cm.common.messagingframework.javabeans.MM_Message;
import com.ericsson.cm.common.messagingframework.javabeans.MessageFactory;
import com.ericsson.cm.common.reporting.ReportingNames;
import com.ericsson.cm.common.util.IniFile;
import com.ericsson.cm.common.util.LoggingUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.security.Security;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import sun.security.provider.Sun;

public final class StartServer
{
	/**
	 * Every status and error message of this class goes through this logger; the success line at
	 * startup is also printed to standard output.
	 */
	private static final Logger myLogger = LoggingUtil.getLogger("module.Communication");

	public static void main(String[] argv) throws Exception
	{
		// Only the first argument is checked. Any other arguments are ignored.
		if(argv.length != 0)
		{
			if (argv[0].equals("-v"))
			{
				myLogger.log(Level.INFO, Version.getInstance().getModuleName() + ":  "
						+ Version.getInstance().getVersion());
				myLogger.log(Level.INFO, "Build version:     " + Version.getInstance().getBuildNumber());
				myLogger.log(Level.INFO, "Build date:        " + Version.getInstance().getBuildDate());
				myLogger.log(Level.INFO, "Build revision:    " + Version.getInstance().getProductCode());
				System.exit(0);
			}
		}

		Information.printInformation();
		checkComponentProperties();
		
		Services.getAlarmManager().readNotificationDefinitions();
		CommunicationManagerInterface commMgr = CommunicationManager.getInstance();
		
		ManagerInfo managerInfo = new ManagerInfo(System.getProperty("cmg.manager.host"),
				Integer.parseInt(System.getProperty("manager.port.manager")),
				Boolean.parseBoolean(System.getProperty("cmg.manager.ssl")));

		// The same event message is used for every registration attempt and for the final register
		// call.
		MM_Message registerMessage = MessageFactory.createEventMessage();
		
		boolean serviceStarted=false;
		while (!serviceStarted)
		{
			try
			{
				// Runs on every pass of the retry loop. Security.addProvider returns -1 and
				// changes nothing when a provider of that name is already installed, so repeated
				// passes add no duplicates.
				System.setProperty("java.protocol.handler.pkgs", "javax.net.ssl");
				Security.addProvider(new Sun());
				Security.addProvider(new com.sun.net.ssl.internal.ssl.Provider());
				System.setProperty("cmg.component.type","server");
				// Try to register with the manager up to three times.
				for (int i = 0; i < 3; i++) 
				{
					((CommunicationManager) commMgr).registerWithOutRetry(registerMessage,managerInfo);

					// Stops early when connected or when the manager host is flagged invalid.
					// There is no pause after the third attempt (i == 2), so with the default
					// 30000 ms interval this loop waits at most 60 seconds.
					if(commMgr.isServerManagerConnected() || ((CommunicationManager) commMgr).isInvalidHost())
					{
						break;
					}
					else 
					{
						try 
						{
							if (i != 2) 
							{
								Thread.sleep(Integer.parseInt(System.getProperty("cmg.manager.retryInterval")));
							}
						} catch (Exception e1) 
						{
						}
					}

				}
				
				// Reached even if none of the three attempts connected; the connection is
				// completed after the loop, at the isServerManagerConnected check.
				ConfigurableNode node = ConfigurableNodeImpl.getInstance();

	            node.initialize();
	            loadReportingState();
				loadLastLoggingState(node);
				
				myLogger.log(Level.INFO, System.getProperty("cmg.component.name") + " started Successfully");
				System.out.println(System.getProperty("cmg.component.name") + " started Successfully");
				
	            if (System.getProperty("cmg.charset") == null)
	            {
	                System.setProperty("cmg.charset", Charset.forName(new OutputStreamWriter(new ByteArrayOutputStream()).getEncoding()).toString());
	            }
	            serviceStarted=true;
			}
			catch (ServiceNotAvailableException snae)
			{
				// A version mismatch is only logged. Like a lost contact it leads to a pause and a
				// new pass, because serviceStarted stays false.
				if (snae instanceof VersionMismatchException)
				{
		                	// Version mismatch
					myLogger.severe("Error: The current software version differs from the software version used by the manager.");
					myLogger.severe("Please check the version of all installed components.");
					myLogger.severe("This software has the following version information:");
				} 
				else 
				{
		                	// The manager was probably not running.
					myLogger.severe("Error: The manager can not be contacted.");
				}
				// Converts the interval to seconds with integer division: 30000 / 1000 = 30, and
				// any value below 1000 is shown as 0.
				myLogger.severe("The " + System.getProperty("cmg.component.name") + " will now try to reconnect to manager. It will try every " +
						(Integer.parseInt(System.getProperty("cmg.manager.retryInterval")) / 1000)  +" seconds until success.");

				try
				{
					Thread.sleep(Integer.parseInt(System.getProperty("cmg.manager.retryInterval")));
				}
				catch (InterruptedException intEx)
				{
				}
			}
			catch (Exception otherE)
			{
				// Any other failure, including a parse error of a property, ends the process with
				// status 1.
				myLogger.severe("Error: " + System.getProperty("cmg.component.name") + " can not be started! (" + otherE.getMessage() + "("
						+ otherE.getClass().getName() + "))");
				otherE.printStackTrace();
				System.exit(1);
			}
		}
		
		// When the three attempts did not connect: for an invalid host it first waits
		// cmg.manager.invalidhost.retryInterval (default 86400000 ms, 24 hours), then calls
		// register once more. A bad number is only printed and skips the wait.
		if(!commMgr.isServerManagerConnected())
		{
			if(((CommunicationManager) commMgr).isInvalidHost())
			{
				try {
					Thread.sleep(Integer.parseInt(System.getProperty("cmg.manager.invalidhost.retryInterval")));
				} catch (NumberFormatException e1) {
					e1.printStackTrace();
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
			}
			commMgr.register(registerMessage,managerInfo);
			System.out.println("Successfully registered with Manager...");
		}
		// Only after registration is the server state set and sent to the manager, followed by the
		// restart notification.
		commMgr.setServerState(true);
		commMgr.sendServerStatusToManager();
		Services.notify(NotificationId.COMPONENT_RESTARTED,
				System.getProperty("cmg.component.name") + " started or restarted");
	}

	public static String getTimeStamp() {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

		String timeStamp = dateFormat.format(new Date(System.currentTimeMillis()));

		return timeStamp;
	}
	public static void checkComponentProperties() throws UnknownHostException
	{
		String propertyName = "cmg.component.name";
		Object property = System.getProperty(propertyName);
		if (property == null || "".equals(property))
		{
			System.setProperty(propertyName, "SERVER");
		}

		String prop = System.getProperty("cmg.path.etc");
		if (prop == null)
		{
			System.setProperty("cmg.path.etc", System.getProperty("user.dir") + File.separator + "etc");
		}
		prop = System.getProperty("cmg.path.var");
		if (prop == null)
		{
			System.setProperty("cmg.path.var", System.getProperty("user.dir") + File.separator + "var");
		}
		prop = System.getProperty("cmg.path.compiled");
		if (prop == null)
		{
			System.setProperty("cmg.path.compiled", System.getProperty("user.dir") + File.separator + "classes");
		}

		System.setProperty("cmg.pkg.name", resolveHostName());

		System.setProperty("cmg.manager.host", System.getProperty("cmg.manager.host", "127.0.0.1"));

		System.setProperty("manager.port.manager", System.getProperty("manager.port.manager", "8080"));

		System.setProperty("cmg.manager.ssl", System.getProperty("cmg.manager.ssl", "false"));
		
		System.setProperty("cmg.manager.responseTimeout", System.getProperty("cmg.manager.responseTimeout", "120000"));
		System.setProperty("cmg.manager.retryInterval", System.getProperty("cmg.manager.retryInterval", "30000"));
		
		System.setProperty("node.component.type", System.getProperty("node.component.type", AlarmUtilities.SourceType.ONLINE_SERVER.name()));
		
		System.setProperty("cmg.manager.invalidhost.retryInterval", System.getProperty("cmg.manager.invalidhost.retryInterval", "86400000"));

		// Unlike the other defaults here, a value made only of blanks is also replaced by "1000".
		prop = System.getProperty("cmg.notificationqueue.size");
		if(prop==null || "".equalsIgnoreCase(prop.trim())){
			System.setProperty("cmg.notificationqueue.size", "1000");
		}

		myLogger.log(Level.FINE, "#### notification queue size : " + System.getProperty("cmg.notificationqueue.size") + " ####");
		
		System.out.println("Component Properties Successfully checked");

	}

	/**
	 * Without a value (null or empty) it uses the local host address, or "localhost" if that
	 * cannot be resolved. A value that is set has to pass as a dotted IPv4 address, otherwise the
	 * process logs an error and exits with status 1, so host names are rejected.
	 */
	private static String resolveHostName()
	{
		String aHost = System.getProperty("cmg.pkg.name");
		if (null == aHost || true == aHost.isEmpty())
		{
			try
			{
				aHost = InetAddress.getLocalHost().getHostAddress();
			}
			catch (UnknownHostException e)
			{
				aHost = "localhost";
			}
		}
		else
		{
			if(!checkIfIPIsCorrect(aHost))
			{
				myLogger.severe(new StringBuilder().append("Error: ").append(System.getProperty("cmg.component.name")).append(" can not be started! ").append(" Incorrect IP Address : ").append(aHost).toString());
				System.exit(1);
			}
		}

		return aHost;
	}

	private static boolean checkIfIPIsCorrect(String aIP)
	{
		String[] parts = aIP.split("\\.");
		if (parts.length != 4)
		{
			return false;
		}

		for (String s : parts)
		{
			int i;
			try
			{
				i = Integer.parseInt(s);
			}
			catch (NumberFormatException e)
			{
				return false;
			}
			if (i < 0 || i > 255)
			{

				return false;
			}
		}

		return true;
	}
	/**
	 * Reads the REPORTING_STATE section of "<etc>/<component>.server.ini". Only a variable whose
	 * name equals the NPR_TR_NAMESTR reporting name, ignoring case, is applied. Boolean.valueOf is
	 * true only for "true", in any case, so any other text turns reporting off.
	 */
	private static void loadReportingState()
	{
		IniFile file = new IniFile(new StringBuilder().append(Services.getEtcPath()).append(File.separator)
				.append(Services.getComponentName()).append(".").append("server.ini").toString());

		GranularCounterHandler granularCounterHandler = GranularCounterHandler.getInstance();

		String reportingStateSubject = "REPORTING_STATE";
		String[] reportingName = file.getVariables(reportingStateSubject);
		for (String name : reportingName)
		{
			if (name.equalsIgnoreCase(ReportingNames.NPR_TR_NAMESTR.getValue()))
			{
				granularCounterHandler.setReportingStatus(Boolean.valueOf(file.getValue(reportingStateSubject, name)));
			}
		}
	}

	/**
	 * Replays each PREVIOUS_LOGGER_STATE entry from the same ini file: logger "a" with severity
	 * "FINE" appends "a,FINE;" to the profile's changed string. The settings are then stored and
	 * the loggers saved.
	 */
	private static void loadLastLoggingState(ConfigurableNode node)
	{

		IniFile file = new IniFile(new StringBuilder().append(Services.getEtcPath()).append(File.separator)
				.append(Services.getComponentName()).append(".").append("server.ini").toString());

		NodeConfiguration config = ((ConfigurableNodeImpl) node).getSystemSettings();
		LoggerProfile loggerProfile = config.getProfile(LoggerProfile.class);

		String prevLoggerSubject = "PREVIOUS_LOGGER_STATE";
		String[] loggerNames = file.getVariables(prevLoggerSubject);
		for (String loggerName : loggerNames)
		{
			String loggerSev = file.getValue(prevLoggerSubject, loggerName);
			try
			{
				// Update the loggerProfile
				loggerProfile.changedString.setValueAsString(loggerProfile.changedString.getValueAsString() + loggerName + "," + loggerSev + ";");
				((ConfigurableNodeImpl) node).setSystemSettings(config);
				LoggerFactory.saveLoggers(config.getProfile(LoggerProfile.class));
				LoggerFactory.updateTreeString(((ConfigurableNodeImpl) node).getCollectionConfigName());
				// The entry is removed and the file saved only after the loggers were saved, so
				// each entry is applied once. If an earlier step throws, the entry stays in the
				// file and only a warning is logged.
				file.deleteValue(prevLoggerSubject, loggerName);
				file.saveFile();

			}
			catch (Exception e)
			{
				myLogger.log(Level.WARNING, "Could not save IniFile: " + e.getMessage(), e);

			}
		}

	}
}
