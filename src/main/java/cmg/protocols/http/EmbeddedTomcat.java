/*
 * Wraps a single Catalina Embedded server created on first getInstance call. The constructor
 * builds the server: it derives catalina.home from the cmg.path.etc property and sends org.apache
 * logging to the module log handlers. It then builds one engine with a localhost host that holds a
 * root context and a privileged context "M". Each activity gets its own connector, kept in a map,
 * and no two connectors share a port. startTomcat or startService starts the server once.
 * stopService counts down the connector's usage and tears it down at zero. WARs come and go as
 * further contexts on the same host.
 */
package cmg.protocols.http;

import com.ericsson.cm.common.logging.LoggerFactory;

import java.io.File;
import java.util.HashMap;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.catalina.Context;
import org.apache.catalina.Engine;
import org.apache.catalina.Host;
import org.apache.catalina.core.StandardContext;
import org.apache.catalina.realm.MemoryRealm;
import org.apache.catalina.startup.Embedded;

public final class EmbeddedTomcat {

    /**
     * Platform separator, used only in the "M" context's path; the root context path uses a
     * literal slash instead.
     */
    private String dirchar = System.getProperty("file.separator");
    private String path = null;
    private Embedded embedded = null;
    private static EmbeddedTomcat instance = null;
    private Host host = null;
    private Context rootcontext;
    /**
     * Keyed by activity name: at most one connector per activity, and addConnector rejects a port
     * already held by any entry.
     */
    private HashMap<String, HTTPConnector> connectors;
    private Context appCtx = null;
    /**
     * Set true only after embedded.start() returns; nothing in this class sets it back to false.
     */
    private boolean isRunning = false;
    private static Logger myLogger;
    private static final String namespace = "module.Communication.HTTP";

    /*********************************************************************************
     *
     * constructor
     * @throws Exception
     *
     ***********************************************************************************/
    private EmbeddedTomcat() throws Exception {
    	myLogger = LoggerFactory.createLogger(namespace);
        connectors = new HashMap<String, HTTPConnector>();

        // Example: cmg.path.etc "/opt/cmg/etc " is trimmed and gives
        // "/opt/cmg/etc/tomcat/webapps"; if the property is unset, trim on null throws
        // NullPointerException.
        path = System.getProperty("cmg.path.etc").trim() + File.separator + "tomcat" + File.separator + "webapps";

        int endPos = 0;
        // catalina.home becomes the path with the trailing "/webapps" cut off, e.g.
        // "/opt/cmg/etc/tomcat"; the next branch does the same for backslash paths.
        if ((endPos = getPath().lastIndexOf("/webapps")) != -1) {
        	System.setProperty("catalina.home", getPath().substring(0, endPos));
        } else if ((endPos = getPath().lastIndexOf("\\webapps")) != -1) {
        	System.setProperty("catalina.home", getPath().substring(0, endPos));
        	System.out.println("catalina:" + System.getProperty("catalina.home"));
        } else {
        	// Reached only when the path contains neither "/webapps" nor "\webapps"; construction
        	// fails and getInstance leaves the instance null.
        	myLogger.severe("Tomcat main webapps directory is faulty configured. ("+getPath()+')');
        	throw new Exception("Tomcat main webapps directory is faulty configured. ("+getPath()+')');
        }

        if (myLogger.isLoggable(Level.FINER)) {
        	myLogger.finer("Tomcat home set to " + System.getProperty("catalina.home"));
        }
        // Logging is redirected first, before the Embedded server or any of its parts is created.
        initializeLogging();
        embedded = new Embedded();

        String catalina = getPath();

        // The Embedded catalina home is the webapps directory itself, while the catalina.home
        // system property holds its parent.
        embedded.setCatalinaHome(catalina);

        // Setup a realm.
        MemoryRealm mem = new MemoryRealm();
        embedded.setRealm(mem);
        // The engine is created from the Embedded server after the MemoryRealm has been set on it.
        Engine engine = embedded.createEngine();

        // Let the engine know which of it's Hosts is the default.
        engine.setDefaultHost("localhost");

        // The host uses the webapps directory as its application base, and the engine's default
        // host name must match this name.
        host = embedded.createHost("localhost", getPath());
        engine.addChild(host);
        //Context
        rootcontext = embedded.createContext("", getPath() + "/ROOT");
        rootcontext.setReloadable(false);
        host.addChild(rootcontext);

        // Attach the file system context.
        appCtx = embedded.createContext("M", getPath() + dirchar + "ROOT");
        appCtx.setPrivileged(true);
        // If attaching the "M" context fails, the error is rethrown with a message naming the
        // directory.
        try {
        	host.addChild(appCtx);
        } catch (Exception e) {
        	myLogger.severe("Failed to add child '"+getPath() + dirchar + "ROOT" + "' to Tomcat");
            throw new Exception("Failed to add child '"+getPath() + dirchar + "ROOT" + "' to Tomcat");
        }
        // The engine is registered only after its host and both contexts are attached.
        embedded.addEngine(engine);
    }

    /************************************************************************************
     *
     * 	Add connector without SSL/TLS
     * @param activity
     * @param port
     * @throws Exception
     *
     ***********************************************************************************/
    public void addConnector(String activity, int port, int maxKeepAliveRequests, int maxThreads, int connectionTimeout) throws Exception {
    	// A null certPath makes the full overload build a plain HTTP connector; the SSLv3 flag is
    	// then passed as false.
    	addConnector(activity, port, null, null, maxKeepAliveRequests, maxThreads, connectionTimeout, false);
    }

    /*****************************************************************************************
     *
     * Add connector with SSL/TLS
     * @param activity
     * @param port
     * @param certPath
     * @param password
     * @throws Exception
     *
     ****************************************************************************************/
    public void addConnector(String activity, int port, String certPath, String password, int maxKeepAliveRequests, int maxThreads, int connectionTimeout, boolean enableSSLv3Protocol) throws Exception {

        HTTPConnector connector = null;
        // A second connector for the same activity is refused before any port check is made.
        if (connectors.get(activity) != null) { // check if activity already has connector
        	myLogger.severe("Activity "+activity+" already has one connector.");
        	throw new Exception("Activity "+activity+" already has one connector.");
        }

        boolean isPortBusy = false;
        // The lock on the map covers the port scan, connector creation, start and insertion
        // together.
        synchronized (connectors) {

            if (!connectors.isEmpty()) {
                // Any existing connector on the same port fails the call; e.g. activity A on 8080,
                // then activity B on 8080, throws "Port 8080 already busy".
                for (HTTPConnector conn : connectors.values()) {
                    if (conn.getPort() == port) {
                        isPortBusy = true;
                        connector = conn;
                    }
                }
            }

            if (isPortBusy) {
            	throw new Exception("Port "+port+" already busy");
            }

            // A null certPath gives a plain connector; otherwise the connector is HTTPS, built
            // from the keystore path and password.
            if (certPath == null) {
                connector = new HTTPConnector(port,maxKeepAliveRequests,maxThreads,connectionTimeout,myLogger);
            } else {
            	connector = new HTTPConnector(port, certPath, password,maxKeepAliveRequests,maxThreads,connectionTimeout,myLogger, enableSSLv3Protocol);
            }

            // Tie the HTTP Connector into the embedded server
            embedded.addConnector(connector);

            // The connector is put in the map only if start returns without throwing.
            connector.start();
            connectors.put(activity, connector);
        }
    }

    /*********************************************************************************
     *
     * getInstance
     * @return
     * @throws Exception
     *
     *********************************************************************************/
    public synchronized static EmbeddedTomcat getInstance() throws Exception {
        // Synchronized, so only one instance is built; if the constructor throws, instance stays
        // null and the next call tries again.
        if (instance == null) {
            instance = new EmbeddedTomcat();
        }
        return instance;
    }

    /**********************************************************************************
     *
     * initializeLogging
     *
     *********************************************************************************/
    private void initializeLogging() {
    	if (myLogger.isLoggable(Level.FINER))
    		myLogger.finer("Redirecting tomcat logs to system log.");
    	
        // Gives the org.apache logger the same handlers as the module logger, stops parent
        // handlers so records are not also passed up, and caps the level at INFO.
        Logger tomcatLog = LoggerFactory.createLogger("org.apache");
        
        Logger moduleLog = LoggerFactory.createLogger("module");
        // Handlers are copied once, as they are now; handlers added to the module logger later do
        // not reach the org.apache logger.
        Handler[] handlers = moduleLog.getHandlers();
        for (Handler h : handlers) {
        	tomcatLog.addHandler(h);
        }

        tomcatLog.setUseParentHandlers(false);
        tomcatLog.setLevel(Level.INFO);
    }

    /**********************************************************************************
     *
     * startService
     * @param activity
     * @throws Exception
     *
     *********************************************************************************/
    public synchronized void startService(String activity) throws Exception {
    	if (myLogger.isLoggable(Level.FINER)) {
            myLogger.finer("Starting service: " + activity);
    	}

        // The activity appears only in the log; the first call starts the server, and later calls
        // do nothing while isRunning is true.
        if (!isRunning) {
            startTomcat();
        }
    }

    /*********************************************************************************
     *
     * stopService
     * @param activity
     * @throws Exception
     *
     *********************************************************************************/
    public void stopService(String activity) throws Exception {
    	if (myLogger.isLoggable(Level.FINER)) {
            myLogger.finer("Stopping service: " + activity);
        }

        HTTPConnector connector = connectors.get(activity);
        if (connector != null) {
            // The usage count starts at 1 and this class never increments it, so one stop tears
            // the connector down unless its count was raised elsewhere.
            connector.decUsage();
            if (connector.getUsage() == 0) {
                // Order matters: stop the connector, detach it from the server, then destroy it.
                connector.stop();
                // Remove the unused connector from the server and destroy it
                this.embedded.removeConnector(connector);
                connector.destroy();
            }
        }
        // The map entry is removed in every case, including when the activity had no connector.
        connectors.remove(activity);
    }

    /*********************************************************************************
     *
     * @param contextPath
     * @param absolutePath
     * @throws Exception
     *
     *********************************************************************************/
    public void registerWAR(String contextPath, String absolutePath) throws Exception {
        Context context = embedded.createContext(contextPath, absolutePath);
        ((StandardContext) context).setUnpackWAR(false); // Catalina not necessary to unpack the WAR
        context.setReloadable(false);
        host.addChild(context);
    }

    /**********************************************************************************
     *
     * @param contextPath
     *
     *********************************************************************************/
    public void unregisterWAR(String contextPath) throws Exception {
        // Host.map returns the context that would serve the path, which can be a parent such as
        // the root context. The equality check therefore requires an exact match; e.g. an
        // undeployed "/foo" that maps to root "" throws.
        Context context = host.map(contextPath);
        if (context == null || !context.getPath().equals(contextPath)) {
        	myLogger.severe("Context does not exist for named path: " + contextPath);
            throw new Exception("Context does not exist for named path: " + contextPath);
        }
        embedded.removeContext(context);
    }

    /**********************************************************************************
     *
     * getRootContext
     * @return
     *
     *********************************************************************************/
    public Context getRootContext() {
        return rootcontext;
    }

    /***********************************************************************************
     *
     * getPath
     * @return
     *
     **********************************************************************************/
    private String getPath() {
        return path;
    }

    /***********************************************************************************
     *
     * startTomcat
     * @throws Exception
     *
     **********************************************************************************/
    public synchronized void startTomcat() throws Exception {
    	if (myLogger.isLoggable(Level.FINER)) {
    		myLogger.finer("Starting tomcat ... ");
    	}
        try {
            // If start fails, the server is stopped and the original exception rethrown; isRunning
            // stays false, so a later call tries again.
            embedded.start();
        } catch (Exception e) {
            // Attempting to stop to release resources that will not be used again
            embedded.stop();
            throw e;
        }
        isRunning = true;

        if (myLogger.isLoggable(Level.FINER)) {
        	myLogger.finer("Successfully started the Tomcat");
        }
    }

    /***********************************************************************************
     *
     * isRunning
     * @return
     *
     **********************************************************************************/
    public boolean isRunning() {
        // Not synchronized, so it reads the flag without taking the instance lock.
        return isRunning;
    }
}
