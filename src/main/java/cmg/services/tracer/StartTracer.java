/*
 * Starts the tracer process. With "-v" as the first argument it prints the version details and
 * exits at once. Otherwise it fills in default system properties, loads the notification
 * definitions, and then loops trying to register with the manager until that succeeds. The
 * properties defaulted in checkComponentProperties are read inside the loop (manager host, port,
 * SSL flag, retry interval and component name), so that call must come first. A
 * ServiceNotAvailableException causes a sleep of the retry interval and another attempt; any other
 * exception ends the process with status 1.
 */
package cmg.services.tracer;

import cmg.communicationmanager.controller.TracerCommunicationManager;
import cmg.communicationmanager.interfaces.CommunicationManagerInterface;
import cmg.communicationmanager.javabeans.ManagerInfo;
import cmg.services.Information;
import cmg.services.Services;
import cmg.services.TracerNode;
import cmg.services.TracerNodeImpl;
import cmg.services.VersionMismatchException;

import com.ericsson.cm.common.Version;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.ServiceNotAvailableException;
import com.ericsson.cm.common.faultmanagement.alarm.AlarmUtilities;
import com.ericsson.cm.common.messagingframework.javabeans.MM_Message;
import com.ericsson.cm.common.messagingframework.javabeans.MessageFactory;
import com.sun.net.ssl.internal.ssl.Provider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.security.Security;

import sun.security.provider.Sun;

/**
 * The main class that starts the tracer and all it's neccessary components.
 *
 *
 */
public class StartTracer {

    /**
     * The main method that needs to be run in order to start the tracer.
     *
     * @param argv command line arguments (-v for version info).
     * @throws Exception thrown upon any attempted unhandled error in order to exit program.
     */
    public static void main(String argv[]) throws Exception {

        // Check if -v is specified to print out version info for tracer
        if (argv.length != 0 && argv[0].equals("-v")) {

            System.out.println(Version.getInstance().getModuleName() + ":  " + Version.getInstance().getVersion());
            System.out.println("Build version:     " + Version.getInstance().getBuildNumber());
            System.out.println("Build date:        " + Version.getInstance().getBuildDate());
            System.out.println("Build revision:    " + Version.getInstance().getProductCode());

            System.exit(0);

        }

        Information.printInformation();
        // Must run before the loop: without the defaults set here, Integer.parseInt on an absent
        // port or retry interval would throw, and the catch-all handler would exit with status 1.
        checkComponentProperties();
        cmg.services.Services.getAlarmManager().readNotificationDefinitions();

        boolean serviceStarted = false;
        while (!serviceStarted) {
            try {
                System.setProperty("java.protocol.handler.pkgs", "javax.net.ssl");
                // On a retry the providers are already installed, so Security.addProvider returns
                // -1 and changes nothing.
                Security.addProvider(new Sun());
                Security.addProvider(new Provider());
                System.setProperty("cmg.component.type", "tracer");
                CommunicationManagerInterface commMgr = TracerCommunicationManager.getInstance();

                // Boolean.parseBoolean gives false for anything except "true" in any letter case,
                // so a misspelled SSL flag silently means no SSL.
                ManagerInfo managerInfo = new ManagerInfo(System.getProperty("cmg.manager.host"),
                        Integer.parseInt(System.getProperty("manager.port.manager")),
                        Boolean.parseBoolean(System.getProperty("cmg.manager.ssl")));
                MM_Message registerMessage = MessageFactory.createEventMessage();

                commMgr.register(registerMessage, managerInfo);

                System.out.println("Successfully registered with Manager...");

                TracerNode TracerNode = TracerNodeImpl.getInstance();
                TracerNode.initialize();

                System.out.println(System.getProperty("cmg.component.name") + " started Successfully");

                if (System.getProperty("cmg.charset") == null) {
                    // Converts the platform default encoding name reported by OutputStreamWriter
                    // into its canonical Charset name. This runs only when no charset was supplied
                    // at startup.
                    System.setProperty("cmg.charset", Charset.forName(new OutputStreamWriter(new ByteArrayOutputStream()).getEncoding()).toString());
                }

                // Set before setServerState, but if that call throws, the generic handler exits
                // the process rather than looping again.
                serviceStarted = true;

                commMgr.setServerState(true);

            } catch (ServiceNotAvailableException snae) {

                // A version mismatch arrives as this same exception type and gets its own message;
                // any other case is treated as the manager being unreachable. Both cases retry.
                if (snae instanceof cmg.services.VersionMismatchException) {
                    System.err.println("Error: The current software version differs from the software version used by the manager.");
                    System.err.println("Please check the version of all installed components.");
                    System.err.println("This software has the following version information:");
                } else {
                    System.err.println("Error: The manager can not be contacted.");
                }

                // The interval is in milliseconds and is shown in whole seconds by integer
                // division, for example the default 30000 prints 30 and 1500 prints 1.
                System.err.println("The " + System.getProperty("cmg.component.name") + " will now try to reconnect to manager. It will try every " +
                        Integer.parseInt(System.getProperty("cmg.manager.retryInterval")) / 1000 + " seconds until success.");
                try {
                    // An interrupt is ignored, which only shortens this wait before the next
                    // attempt.
                    Thread.sleep(Integer.parseInt(System.getProperty("cmg.manager.retryInterval")));
                } catch (InterruptedException intEx) {
                }
            } catch (Exception otherE) {
                System.err.println("Error: " + System.getProperty("cmg.component.name") + " can not be started! (" +
                        otherE.getMessage() + "(" + otherE.getClass().getName() + "))");
                otherE.printStackTrace();
                System.exit(1);
            }
        }
    }

    /**
     *  Ensure all component properties for the Tracer are set
     */
    public static void checkComponentProperties() throws UnknownHostException {

        final String propertyName = "cmg.component.name";
        // Always overrides any supplied component name, so every log and error message says
        // TRACER.
        System.setProperty(propertyName, "TRACER");
        String prop = null;

        // The etc, var and compiled paths default to subfolders of the working directory only when
        // they are unset.
        prop = System.getProperty("cmg.path.etc");
        if (null == prop) {
            System.setProperty("cmg.path.etc", System.getProperty("user.dir") + File.separator + "etc");
        }
        prop = System.getProperty("cmg.path.var");
        if (null == prop) {
            System.setProperty("cmg.path.var", System.getProperty("user.dir") + File.separator + "var");
        }
        prop = System.getProperty("cmg.path.compiled");
        if (null == prop) {
            System.setProperty("cmg.path.compiled", System.getProperty("user.dir") + File.separator + "classes");
        }

        // Reuses a non-empty cmg.pkg.name if one is set; otherwise it becomes the local address.
        System.setProperty("cmg.pkg.name", resolveHostName());
        // Each getProperty(key, default) call keeps a value that was already supplied and writes
        // the default only when the key is missing.
        System.setProperty("cmg.manager.host", System.getProperty("cmg.manager.host", "127.0.0.1"));
        System.setProperty("manager.port.manager", System.getProperty("manager.port.manager", "8080"));
        System.setProperty("cmg.manager.ssl", System.getProperty("cmg.manager.ssl", "false"));

        System.setProperty("node.component.type", System.getProperty("node.component.type", AlarmUtilities.SourceType.TRACER.name()));
        System.setProperty("cmg.manager.responseTimeout", System.getProperty("cmg.manager.responseTimeout", "120000"));
        System.setProperty("cmg.manager.retryInterval", System.getProperty("cmg.manager.retryInterval", "30000"));
        System.setProperty("cmg.notificationqueue.size", System.getProperty("cmg.notificationqueue.size", "1000"));
        System.setProperty("cmg.manager.invalidhost.retryInterval", System.getProperty("cmg.manager.invalidhost.retryInterval", "86400000")); // 24 hours
         System.setProperty("cmg.servlet", "/tracerServlet");
        System.out.println("Component Properties Successfully checked");
    }

    private static String resolveHostName() {
        String aHost = System.getProperty("cmg.pkg.name");
        if (null == aHost || aHost.isEmpty()) {
            try {
                // Stores the numeric IP text from getHostAddress, not a host name. If resolution
                // fails, it falls back to "localhost".
                aHost = InetAddress.getLocalHost().getHostAddress();
            } catch (UnknownHostException e) {
                aHost = "localhost";
            }
        }
        return aHost;
    }
}
