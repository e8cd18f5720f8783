package cmg.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import cmg.communicationmanager.controller.CommunicationManager;
import cmg.communicationmanager.controller.ConnectionHandler;
import cmg.mgmt.alarm.Alarm;
import cmg.mgmt.notification.NotificationSender;
import cmg.services.event.EventManager;
import cmg.services.security.SecureRemoteObject;
import cmg.services.usermgmt.ClientApplication;
import cmg.services.usermgmt.ClientData;
import cmg.services.usermgmt.RemoteLogin;

import com.ericsson.cm.common.messagingframework.javabeans.MessageFactory;
import com.ericsson.cm.common.usermanagement.exception.UserLoginException;
import com.ericsson.cm.common.util.IniFile;
import com.ericsson.cm.common.util.PermissionException;

import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.rmi.Remote;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import standin.manager.ManagerStandIn;

/**
 * The manager's login and the alarm server, run in this process as Start runs them, and a server's
 * request for the active alarms of the manager (the stand-in) that it registered with. The files
 * that they write in etc (signed user files, notification queue, settings backups) are put back as
 * they were.
 */
public class ServicesTest {

	/**
	 * Maps each etc file to the bytes it held before the test.
	 */
	private final Map<Path, byte[]> myEtc = new HashMap<Path, byte[]>();

	private static List<Path> etcFiles() throws Exception {
		// Walks etc recursively and keeps regular files only, so directories are neither saved nor
		// removed.
		return Files.walk(Paths.get(Services.getEtcPath())).filter(Files::isRegularFile).collect(Collectors.toList());
	}

	@Before
	public void keepEtc() throws Exception {
		// Keeps any cmg.path.var that is already set and otherwise uses the temp directory.
		System.setProperty("cmg.path.var", System.getProperty("cmg.path.var", System.getProperty("java.io.tmpdir")));
		for (Path theFile : etcFiles()) {
			myEtc.put(theFile, Files.readAllBytes(theFile));
		}
	}

	@After
	public void restoreEtc() throws Exception {
		for (Path theFile : etcFiles()) {
			// New files are deleted first. The rewrite below then also recreates any file that the
			// test deleted.
			if (!myEtc.containsKey(theFile)) {
				Files.delete(theFile);
			}
		}
		for (Map.Entry<Path, byte[]> theEntry : myEtc.entrySet()) {
			Files.write(theEntry.getKey(), theEntry.getValue());
		}
	}

	@Test
	public void userOfEtcLogsInAndWrongPasswordIsRefused() throws Exception {
		Start.checkComponentProperties(Start.MANAGER);
		// The manager listens on a port that was free at the moment of the check.
		System.setProperty("manager.port.manager", String.valueOf(JobRun.freePort()));
		PortHandler.managers = null;
		// Creates a manager for these three service interfaces. RemoteLogin is then fetched from
		// the services registry.
		new ManagerImpl(new HashSet<Class<?>>(Arrays.asList(Manager.class, EventManager.class, UserManager.class)));
		RemoteLogin theLogin = (RemoteLogin) Services.getRegistry().getManager(RemoteLogin.class);
		ClientData theClient = new ClientData(ClientApplication.UNKNOWN);
		// Logs in with a user and password that the users file in etc holds.
		assertEquals("admin", theLogin.openSession("admin", "Admin1", Services.getLocalVM(), theClient).getUser().getName());
		try {
			theLogin.openSession("useradmin", "Wrong1", Services.getLocalVM(), theClient);
			fail("a wrong password logs in");
		} catch (UserLoginException e) {
			// refused
		}
	}

	@Test
	public void aLoginClearsTheFailedAttemptsBeforeIt() throws Exception {
		Start.checkComponentProperties(Start.MANAGER);
		System.setProperty("manager.port.manager", String.valueOf(JobRun.freePort()));
		PortHandler.managers = null;
		new ManagerImpl(new HashSet<Class<?>>(Arrays.asList(Manager.class, EventManager.class, UserManager.class)));
		RemoteLogin theLogin = (RemoteLogin) Services.getRegistry().getManager(RemoteLogin.class);
		ClientData theClient = new ClientData(ClientApplication.UNKNOWN);
		// Two wrong passwords in a row, each refused, raise the account's failed-attempt count.
		for (int i = 0; i < 2; i++) {
			try {
				theLogin.openSession("useradmin", "Wrong1", Services.getLocalVM(), theClient);
				fail("a wrong password logs in");
			} catch (UserLoginException e) {
				// refused
			}
		}
		// A correct password after the failures. The users file must then show loginAttempts as
		// "0".
		theLogin.openSession("useradmin", "Useradm1", Services.getLocalVM(), theClient);
		// else the failures of later days add up to these and lock the account
		assertEquals("0", new IniFile(Services.getEtcPath() + "/users.ini").getValue("useradmin", "loginAttempts"));
	}

	@Test
	public void aCallerWhoIsNoUserAdminLocksNoAccount() throws Exception {
		Start.checkComponentProperties(Start.MANAGER);
		System.setProperty("manager.port.manager", String.valueOf(JobRun.freePort()));
		PortHandler.managers = null;
		new ManagerImpl(new HashSet<Class<?>>(Arrays.asList(Manager.class, EventManager.class, UserManager.class)));
		try {
			// No session was opened in this test, so the change is refused with
			// PermissionException.
			Services.getUserManager().changeUserProperty(new Object[] {"useradmin"}, "locked", true);
			fail("a caller without a user admin's session locks an account");
		} catch (PermissionException e) {
			// refused
		}
		// The refused call left the account unlocked in the users file.
		assertEquals("false", new IniFile(Services.getEtcPath() + "/users.ini").getValue("useradmin", "locked"));
	}

	@Test
	public void anObjectIsExportedOnAPortOfTheRange() throws Exception {
		// The port range is a single port that was free a moment ago, and the export must succeed
		// on it.
		System.setProperty(PortHandler.portRangeSTR, String.valueOf(JobRun.freePort()));
		Remote theObject = new Remote() {};
		assertNotNull(SecureRemoteObject.exportObject(theObject));
		// The force flag true unexports the object even if calls on it are in progress.
		SecureRemoteObject.unexportObject(theObject, true);
	}

	@Test(timeout = 30000)
	public void aServerRegisteredWithTheManagerGetsItsActiveAlarms() throws Exception {
		System.setProperty("manager.port.manager", String.valueOf(JobRun.freePort()));
		StartServer.checkComponentProperties();
		ManagerStandIn theManager = ManagerStandIn.start(Files.createTempDirectory("configurations").toFile());
		try {
			CommunicationManager.getInstance().registerWithOutRetry(MessageFactory.createEventMessage(), null);
			// the stand-in raises no alarm
			assertEquals(Arrays.asList(), Services.getAlarmManager().getActiveAlarmList());
		} finally {
			CommunicationManager.getInstance().terminateConnection();
			theManager.stop();
		}
	}

	@Test
	public void aManagerGivenByAnHttpsUrlIsReachedAtItsHostAndPort() throws Exception {
		String theList = System.getProperty(ConnectionHandler.P_MANAGER_URI_LIST);
		// An https entry must be keyed by "host:port" and map to its URL with the default servlet
		// path appended.
		System.setProperty(ConnectionHandler.P_MANAGER_URI_LIST, "https://127.0.0.1:8443");
		try {
			assertEquals("https://127.0.0.1:8443" + ConnectionHandler.DEFAULT_SERVLET_PATH,
					String.valueOf(ConnectionHandler.getManagerURLs().get("127.0.0.1:8443")));
		} finally {
			// an http entry gives the default URL its scheme back
			System.setProperty(ConnectionHandler.P_MANAGER_URI_LIST, "http://127.0.0.1:8080");
			// Parses the http entry once before the original list is restored, or cleared if none
			// was set.
			ConnectionHandler.getManagerURLs();
			if (theList == null) {
				System.clearProperty(ConnectionHandler.P_MANAGER_URI_LIST);
			} else {
				System.setProperty(ConnectionHandler.P_MANAGER_URI_LIST, theList);
			}
		}
	}

	/** The alarm of the given source once it is in the given state; null if it does not get there */
	private static Alarm alarm(AlarmServerImpl aServer, String aSource, int aState) throws Exception {
		// Polls up to 100 times, 100 ms apart, so it waits about 10 seconds before giving up with
		// null.
		for (int i = 0; i < 100; i++) {
			for (Alarm theAlarm : aServer.getActiveAlarmList()) {
				if (theAlarm.getSourceAddress().equals(aSource) && theAlarm.getState() == aState) {
					return theAlarm;
				}
			}
			Thread.sleep(100);
		}
		return null;
	}

	@Test
	public void notificationsRaiseAndClearTheAlarmOfTheDefinitions() throws Exception {
		int thePort = JobRun.freePort();
		System.setProperty("alarm.port.dutp", String.valueOf(thePort));
		AlarmServerImpl theServer = new AlarmServerImpl();
		theServer.localInitialize();
		theServer.start();
		// The source name is unique for each run, so alarms left from earlier runs cannot match.
		String theSource = "tester" + System.nanoTime();
		// Sends notifications over the loopback address to the port the alarm server was given.
		NotificationSender theSender = new NotificationSender(theSource, InetAddress.getLoopbackAddress(), thePort, 10);
		theSender.start();
		try {
			// etc/alarm/AlarmConfig.ini: 8 (component terminated) raises alarm 1, critical; 7 clears it
			theSender.send(8, "terminated");
			// Waits until the alarm of this source is in state 1.
			Alarm theAlarm = alarm(theServer, theSource, 1);
			assertNotNull(theAlarm);
			assertEquals(1, theAlarm.getAlarmId());
			assertEquals(4, theAlarm.getSeverity());
			theSender.send(7, "restarted");
			// After notification 7 the same source's alarm must reach state 3.
			assertNotNull(alarm(theServer, theSource, 3));
		} finally {
			// Stops the sender and the server even when an assertion failed.
			theSender.terminate(false);
			theServer.stop(false);
		}
	}
}
