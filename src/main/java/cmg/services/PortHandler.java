/*
 * Resolves the network ports of each component from system properties, falls back to built-in
 * defaults, and builds the list of manager URIs. getPort reads a property. When the property is
 * missing or empty, it writes the default back into the system properties so that later reads
 * agree. getManagers keeps its parsed list in the shared static field managers, except in GUI
 * mode, where it rebuilds the list on every call. getPortRange hands out ports in turn above a
 * base port. main prints, for one group of components, each key's port and whether a ServerSocket
 * can bind to it.
 */
package cmg.services;

import com.ericsson.cm.common.logging.LoggerFactory;
import com.ericsson.cm.common.util.StackTraceUtil;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PortHandler {
    
    /**
     * Maps each property key to its default port. outPut looks up defaults here, so a key that is
     * missing from this map makes outPut's unboxing throw a NullPointerException.
     */
    private static Map<String,Integer> defaultPorts = new HashMap<String,Integer>();
        
    /**
     * Names the property that holds a comma-separated list of manager entries for getManagers to
     * parse.
     */
    public static final String P_MANAGER_URI_LIST="manager.uri.list";
    
    /**
     * Cached result of getManagers. It is null until the first successful build and is reset to
     * null when parsing throws, so the next call parses again.
     */
    static List<URI> managers;    
    //PORTS: Standard ports and key for System properties.    
    private static final String managerSTR = "manager.port.manager";
    private static final String managerDefaultPath = "/CMGManager";
    private static final String managerDefaultHost = "localhost";
    private static final int    managerDefaultPort = 2020;
    
    private static String alarmServerRmiSTR ="alarm.port.alarm";
    private static final int    alarmServerRmi = 2039;
    private static String alarmServerDutpSTR ="alarm.port.dutp";
    private static final int    alarmServerDutp = 2042;
    
    private static String cliSTR="cli.port.cli";
    private static int cli = 2047;

    //adventNetListener
    private static String adventNetListenerSTR = "alarm.adventnet.listener";
    private static int adventNetListenerPort = 2051;

    private static String serverPortSTR = "server.port.server";
    private static final int serverPort     = 2060;

    private static String configurableNodeImplMonitorSTR = "server.port.config_monitor";
    private static int configurableNodeImplMonitor = 2061;

    public static final String portRangeSTR = "server.port.range";
    /**
     * The value -1 means the base has not been read yet; getPortRange reads it once and keeps it.
     */
    private static int portRange =-1;
    private static final int portRangeDefault = 2065;

    /**
     * Each group maps a position number to a property key. main picks a group by component name
     * and passes its values to outPut.
     */
    static HashMap<Integer,String> managerList                 = new HashMap<Integer,String>();
    static HashMap<Integer,String> alarmList                = new HashMap<Integer,String>();
    static HashMap<Integer,String> cliList                    = new HashMap<Integer,String>();
    static HashMap<Integer,String> serverList               = new HashMap<Integer,String>();
    static HashMap<Integer,String> tracerList                = new HashMap<Integer,String>();
    public static final String portRangeEndSTR ="server.port.range.end";
    /**
     * The number of ports getPortRange cycles through. getPortRange uses whatever value this field
     * holds; only getPortRangeEnd refreshes it from its property, so until that is called the
     * cycle length is 2. A value of 0 makes the modulo in getPortRange throw ArithmeticException.
     */
    private static int portRangeEnd=2;
    /**
     * Starts at -1 so that the first getPortRange call advances it to offset 0.
     */
    private static int portRangePointer=-1;

    private static Logger myLogger   = LoggerFactory.createLogger("module.Services.Port Handler");

    private static final int tracerPort = 2070;
    private static String tracerPortSTR="tracer.server.port";

    static {
        // Fills the defaults and the component groups when the class loads, before any accessor or
        // main can read them.
        defaultPorts.put(managerSTR, managerDefaultPort);
        defaultPorts.put(alarmServerRmiSTR, alarmServerRmi);
        defaultPorts.put(alarmServerDutpSTR, alarmServerDutp);
        defaultPorts.put(cliSTR, cli);
        defaultPorts.put(serverPortSTR, serverPort);
        defaultPorts.put(portRangeSTR, portRangeDefault);
        defaultPorts.put(adventNetListenerSTR, adventNetListenerPort);
        defaultPorts.put(configurableNodeImplMonitorSTR, configurableNodeImplMonitor);
        defaultPorts.put(tracerPortSTR, tracerPort);
             
        managerList.put(1,managerSTR);
        alarmList.put(1,alarmServerRmiSTR);
        alarmList.put(2,alarmServerDutpSTR);
        cliList.put(1,cliSTR);
        serverList.put(1,serverPortSTR);
        serverList.put(2,configurableNodeImplMonitorSTR);
        serverList.put(3,portRangeSTR);
        tracerList.put(1,tracerPortSTR);
    }
    
    
    /**
     * Returns HashMap's key view, which is backed by defaultPorts itself.
     */
    public static Set<String> getPortKeySet() {
        return defaultPorts.keySet();
    }


    
    public static int getCli(){
       return (getPort(cliSTR, cli));
    }
    // Need to revise to return more than one manager 
    public static int getManager(){ 
        // getManagers Should return a copy of the managers URI list so 
        // it cannot be set by mistake. 
        
        return getManagers().get(0).getPort();
    }
    
    public static List<URI> getManagers() {
        // GUI mode forces a rebuild on every call and requires an explicit manager host.
        boolean isGUI = "GUI".equals(System.getProperty("cmg.component.type"));
        if (managers == null || isGUI) {
            managers = new ArrayList<URI>();
            try {
            
            String propManagerHost = System.getProperty("cmg.manager.host",null);            
            String propManagerPort = System.getProperty(managerSTR,null);            
            // With no host in GUI mode, the caller gets a separate empty list, so getManager's
            // get(0) would throw IndexOutOfBoundsException.
            if (isGUI && (propManagerHost == null || propManagerHost.trim().equals(""))) {
                
                return new ArrayList<URI>();
            }
            String host = propManagerHost != null && (propManagerHost.trim().length() != 0)
                                    ? propManagerHost : managerDefaultHost;
            // Integer.valueOf throws NumberFormatException on a non-numeric port even when a URI
            // list is set, and the handler at the end of the try resets the cache and rethrows it.
            Integer port = propManagerPort != null && (propManagerPort.trim().length() != 0) 
                                    ? Integer.valueOf(propManagerPort) : managerDefaultPort;
            String managerURIs = System.getProperty(P_MANAGER_URI_LIST);            
            // Without a list, exactly one URI is built: with neither host nor port set, it is
            // //localhost:2020/CMGManager.
            if (managerURIs == null || managerURIs.trim().isEmpty()) {
                if(myLogger.isLoggable(Level.FINER)){
                    myLogger.finer("No manager host/port configured. Using "+host+":"+port);
                }
                try {
                    managers.add(new URI(null, null, host, port, managerDefaultPath, null, null));
                } catch (URISyntaxException e) {
                    if(myLogger.isLoggable(Level.SEVERE)){
                        myLogger.log(Level.SEVERE,
                                "Error occured where host="+host+" port="+port,e);
                    }
                }
                return managers;
            } else {
                // parsing, splitting
                String[] managersStrs = managerURIs.split(",");
                // Empty entries, as in "a,,b", leave host and port null and are skipped at the add
                // step.
                for (String managerparts : managersStrs) {
                    managerparts = managerparts.trim();
                    host = null;
                    port = null;
                    // The colon count picks the entry form; a second colon marks an IPv6 address.
                    int indexOfColon = managerparts.indexOf(":");
                    int indexOfSecondColon = -1;
                    if (indexOfColon > -1) {
                        indexOfSecondColon = managerparts.indexOf(":",indexOfColon+1);
                    }
                    if(managerparts.length()!=0){
                        // A URL entry, as ConnectionHandler stores it, gives its host and port.
                        // Else two or more colons means IPv6. "[::1]:2030" gives host ::1 and port
                        // 2030, while "[::1]" or a bare "::1" falls back to the default port.
                        if (managerparts.contains("://")) {
                            URI uri = URI.create(managerparts);
                            host = uri.getHost();
                            port = uri.getPort() == -1 ? managerDefaultPort : uri.getPort();
                        } else if (indexOfSecondColon > -1) {
                            if (managerparts.contains("[")) {
                                int index = managerparts.indexOf("]");
                                // A '[' with no ']' leaves index at -1, so substring throws and
                                // the cache is reset by the handler.
                                host = managerparts.substring(1, index).trim();
                                port = managerDefaultPort;
                                if (managerparts.indexOf(":", index) == index + 1){
                                    port = Integer.parseInt(managerparts.substring(index + 2).trim());
                                }
                            } else {
                                host = managerparts;
                                port = managerDefaultPort;
                            }
                        } else {
                            // Single-colon and no-colon forms: ":" gives localhost:2020, "h" or
                            // "h:" gives h:2020, ":2030" gives localhost:2030, and "h:2030" gives
                            // h:2030.
                            if (managerparts.equals(":")) {
                                host = managerDefaultHost;
                                port = managerDefaultPort;
                            } else if (managerparts.matches("[^:]+:?")) {
                                host = managerparts.replace(":", "");
                                port = managerDefaultPort;
                            } else if(managerparts.matches(":.+")){
                                host = managerDefaultHost;
                                port = Integer.parseInt(managerparts.substring(1).trim());
                            } else if (managerparts.matches(".+:.+")) {
                                int index = managerparts.indexOf(":");
                                host = managerparts.substring(0, index).trim();
                                // A non-numeric port makes parseInt throw NumberFormatException,
                                // which aborts the whole list rather than only this entry.
                                port = Integer.parseInt(managerparts.substring(index + 1).trim());
                            }
                            else
                            {
                                if (myLogger.isLoggable(Level.SEVERE)) {
                                    myLogger.severe("system property " + P_MANAGER_URI_LIST + " contain errors: " + managerURIs);
                                }
                            }
                        }
                    }
                    // Only entries that yield both a host and a port are added; any other entry is
                    // dropped after its log line.
                    if(host!=null && port!=null){
                        try {                            
                            managers.add(new URI(null, null, host, port, managerDefaultPath, null, null));
                        } catch (URISyntaxException e) {
                            if(myLogger.isLoggable(Level.SEVERE)){
                                myLogger.log(Level.SEVERE,"system property "+P_MANAGER_URI_LIST+" contain errors: "+
                                        "Error occured where host="+host+" port="+port,e);
                            }
                        } 
                    }
                }
            }
            
            if (myLogger.isLoggable(Level.INFO)) {
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < managers.size(); i++) {
                    sb.append(managers.get(i));
                    if(i<managers.size()-1){
                        sb.append(", ");
                    }
                }
                myLogger.info("configured managers: "+sb.toString());
            }                     
            } catch (RuntimeException e) {
                // Clears the list that may be partly filled, so a later call does not return it as
                // if it were complete.
                managers = null;
                throw e;
            }
        }
        return managers;
    }
    
    public static int getServerPort(){
        return (getPort(serverPortSTR, serverPort));
     }
    public static int getAlarmServerRmi(){
        return (getPort(alarmServerRmiSTR, alarmServerRmi));
     }
    
    public static int getAlarmServerDutp(){
        return (getPort(alarmServerDutpSTR, alarmServerDutp));
     }
    
    public static int getTracerPort(){
        return (getPort(tracerPortSTR, tracerPort));
     }

    
    
    public static int getAdventNetListener(){
      return (getPort(adventNetListenerSTR, adventNetListenerPort));
    }

    /**
     * Passes the current field as the default, so a missing property is set to the last known
     * value (2 at first) and the field is updated for getPortRange.
     */
    public static int getPortRangeEnd() {
       portRangeEnd = getPort(PortHandler.portRangeEndSTR, portRangeEnd );
       return portRangeEnd;
    }

    /**
     * Returns base + offset, with the offset cycling through 0..portRangeEnd-1; with base 2065 and
     * end 2, calls return 2065, 2066, 2065 and so on.
     */
    public static int getPortRange() {
    if (portRange == -1) {
        try {
            // A missing property makes parseInt(null) throw NumberFormatException, which falls
            // back to 2065; unlike getPort, the default is not written back into the properties.
            portRange = Integer.parseInt(System.getProperty(portRangeSTR));

        } catch (Exception e) {
            portRange = portRangeDefault;
        }
    }
    
       // The pointer is shared by all callers without synchronization, and the cycle length comes
       // from the field as it stands, not from a fresh read.
       portRangePointer = (portRangePointer+1) % portRangeEnd;
       int portRanteToReturn =  portRange+portRangePointer;

       if(myLogger.isLoggable(Level.FINER)){
           myLogger.finer("Return port '" + portRanteToReturn + "' from portrange.");
       }

       return portRanteToReturn;
    }
    
    public static int getConfigurableNodeImplMonitor() {
        return getPort(configurableNodeImplMonitorSTR, configurableNodeImplMonitor);
    }
    
    /**
     * Returns the parsed property value, or defaultValue when the property is absent, empty or
     * unparseable.
     */
    private static int getPort(String key, int defaultValue) {
        int tmp=-1;
        try {
            if (System.getProperty(key) != null && System.getProperty(key).length() > 0) {
                tmp = Integer.parseInt(System.getProperty(key));
            }
            else {
                if(myLogger.isLoggable(Level.FINER)){
                    myLogger.finer("Info - Unable to read property '" + key + "' returning default value '" + defaultValue + "'");
                }
                // Writes the default back so that other readers of the system properties see the
                // same port.
                System.setProperty(key, defaultValue + "");
                return defaultValue;
            }
        }
        catch (Exception e) {//if port can't be found set default value.

            // An unparseable value yields the default but, unlike the missing case, leaves the bad
            // property in place.
            tmp = defaultValue;
            if(myLogger.isLoggable(Level.FINER)){
                myLogger.finer("Exception while reading property '" + key + "' :" + e );
            }
        }

        return tmp;
    }
    
    /**
     * Prints a line of port, state and key for each key. A failure on one key prints that key and
     * the stack trace, and the loop goes on. getPort may write defaults into the system properties
     * as a side effect. The range key is read as a plain port, so only its base is checked.
     */
    private static void outPut(Collection<String> values) {
        for (String key : values) {
            try {
                int defaultValue = defaultPorts.get(key);
                int port = getPort(key, defaultValue);
                if (isPortInUse(port)) {
                    System.out.println(port + "\t -BUSY- \t" + key);
                } else {
                    System.out.println(port + "\t FREE   \t" + key);
                }
            } catch (Exception e) {
                System.out.println("key = " + key);
                e.printStackTrace();
            }
            
        }
    }

    /**
     * Matches the component name case-insensitively. The process exits with 1 after printing any
     * Throwable, and with 0 otherwise, since System.exit in the catch never returns to the finally
     * block.
     */
    public static void main(String[] args) {
        try {
            
            boolean isOk = true;
            if (args != null && args.length > 0 && args[0].length() > 0) {
                if ("SERVER".equalsIgnoreCase(args[0])) {
                    outPut(serverList.values());
                }
                else if ("MANAGER".equalsIgnoreCase(args[0])) {
                    outPut(managerList.values());
                }
                else if ("ALARM".equalsIgnoreCase(args[0])) {
                    outPut(alarmList.values());
                }
                else if ("CLI".equalsIgnoreCase(args[0])) {
                    outPut(cliList.values());
                }
                else if ("TRACER".equalsIgnoreCase(args[0])) {
                    outPut(tracerList.values());
                }
                else {
                    System.err.println("Unknown component name '" + args[0] + "'");
                    System.out.println("Usage: SERVER/MANAGER/GUI/ALARM/CLI/TRACER");
                }
            }
            else {
                System.out.println("Usage: SERVER/MANAGER/GUI/ALARM/CLI/TRACER");
            }
        }
        catch (Throwable t) {
            String stack = StackTraceUtil.getStackTrace(t);
            
            System.err.println("An error occured : " + t.getMessage() + "\n" + stack);
            System.exit(1);
        }
        finally
        {
            System.exit(0);
        }
    }

    /**
     * Counts a port as busy when binding a ServerSocket to it fails for any IOException, including
     * lack of permission, and closes the socket when binding succeeds. A port outside 0..65535
     * makes the constructor throw IllegalArgumentException, which is not caught here.
     */
    public static boolean isPortInUse(int portNumber) {
        
        ServerSocket testSocket = null;
        try {
            testSocket = new ServerSocket(portNumber);
        } catch (IOException e) {
            
        }
        
        if (testSocket == null) {
            return true;
        }
        
        // The port is not in use, so free it up.
        try {
            testSocket.close();
        } catch (IOException e) {}

        return false;
    }

}
