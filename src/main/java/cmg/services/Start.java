/*
 * Starts one or more services named on the command line inside this process, after handling the
 * "-v" version request. A first pass over the arguments builds a bit mask of requested roles, and
 * one role is picked from it to name the process and to decide which service calls initVM. A
 * second pass starts each argument in order. That pass retries an argument every 30 seconds while
 * the manager cannot be reached, and it counts the services that started. initVM runs at most once
 * per process: vmInitialised guards it, and it also reads allMgrOnDefaultPort, which the first
 * pass sets.
 */
package cmg.services;

import com.ericsson.cm.common.Version;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.Node;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.ServiceNotAvailableException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.nio.charset.Charset;
import java.rmi.server.ExportException;
import java.security.Security;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.StringTokenizer;

import sun.security.provider.Sun;

public final class Start 
{
    // Role bits of the services.
    static final int REGISTRY = 1;
    /**
     * Each role is a distinct single bit (1, 2, 4, 16, 32), so roles from several arguments can be
     * combined with | and tested with &.
     */
    static final int MANAGER = 2;
    static final int SERVER = 4;
    static final int ALARM_SERVER = 32;
    static final int TRACE_SERVER = 16;

    // True once the VM imitation has been created; it is created only once.
    private static boolean vmInitialised = false;

    /**
     * Cleared in the argument scan when an argument that matches no role name holds a second
     * whitespace-separated token; initVM then creates nothing for the manager category.
     */
    private static boolean allMgrOnDefaultPort = true;
    
    /**
     * In the argument scan these names are matched as prefixes with startsWith. The start loop
     * compares with equals, so there only the exact name starts a service.
     */
    private static final String MANAGER_NAME = "MANAGER";
    
    private static final String SERVER_NAME = "SERVER";
    
    private static final String ALARM_SERVER_NAME = "ALARM_SERVER";
    
    private static final String TRACER_NAME = "TRACER";
    
    private static final String REGISTRY_NAME = "REGISTRY";
    
    /**
     * All members are static, so the class is never instantiated.
     */
    private Start() { }
    
    /**
     * Starts the services named on the command line.
     * 
     * @param argv
     *            the arguments in the command line
     * @throws Exception
     *             the exception
     */
    public static void main(String[] argv) throws Exception 
    {
    	// Runs before any argument check, so the information is printed even for a bad command
    	// line.
    	Information.printInformation();
    	
        // exitForWrongUsage ends the process with status 1, so argv[0] below always exists.
        if (argv.length == 0) 
        {
            exitForWrongUsage();
        }

        // The index to start reading Manager or service names.
        int index = 0;

        // -v option wanted version info and exit
        if (argv[0].equals("-v")) 
        {
        	System.out.println(Version.getInstance().getModuleName() + ":  " + Version.getInstance().getVersion());
        	System.out.println("Build version:     " + Version.getInstance().getBuildNumber());
        	System.out.println("Build date:        " + Version.getInstance().getBuildDate());
        	System.out.println("Build revision:    " + Version.getInstance().getProductCode());
            System.exit(0);
        }
        // Copies manager.host into cmg.manager.host, or "localhost" when it is unset, before the
        // socket factory is activated.
        System.setProperty("cmg.manager.host",
                System.getProperty("manager.host", "localhost"));
        CMGRMISocketFactory.activate();

        // First find out if any of the nodes should startup manager, registry
        // or servers.
        int roles = 0;
        // With the arguments "MANAGER" and "SERVER" this pass gives roles = 2 | 4 = 6.
        for (int argIndex = index; argIndex < argv.length; argIndex++) 
        {
            if (argv[argIndex].startsWith(REGISTRY_NAME)) 
            {
                roles |= REGISTRY;
            } 
            else if (argv[argIndex].startsWith(MANAGER_NAME)) 
            {
                roles |= MANAGER;
            } 
            else if (argv[argIndex].startsWith(SERVER_NAME)) 
            {
                roles |= SERVER;
            } 
            else if (argv[argIndex].startsWith(ALARM_SERVER_NAME)) 
            {
				roles |= ALARM_SERVER;
			}
            else if (argv[argIndex].startsWith(TRACER_NAME)) 
            {
				roles |= TRACE_SERVER;
			}
            else
            {
                // An argument that matches none of the names counts as a manager. With the default
                // whitespace delimiters, "X 1234" yields a second token and clears
                // allMgrOnDefaultPort, while "X" alone leaves it true.
                roles |= MANAGER;
                StringTokenizer tkzr = new StringTokenizer(argv[argIndex]);

                if (tkzr.hasMoreTokens()) 
                {
                    tkzr.nextElement(); // Ignore service name.

                    if (tkzr.hasMoreTokens()) 
                    {
                        // A further token means the manager is not on the
                        // default port.
                        
                        allMgrOnDefaultPort = false;
                    }
                }
            }
        }
        // Picks one role in the fixed priority SERVER, REGISTRY, ALARM_SERVER, TRACE_SERVER,
        // MANAGER. For roles = 6 the SERVER test succeeds first, so the process takes the SERVER
        // role even though a manager is also requested.
        int chosenRoleForVMId = 0;
        if ((roles & SERVER) != 0) 
        {
            chosenRoleForVMId = SERVER;
        } 
        else if ((roles & REGISTRY) != 0) 
        {
            chosenRoleForVMId = REGISTRY;
        } 
        else if ((roles & ALARM_SERVER) != 0) 
        {
			chosenRoleForVMId = ALARM_SERVER;
		}
        else if ((roles & TRACE_SERVER) != 0) 
        {
			chosenRoleForVMId = TRACE_SERVER;
		}
        else 
        {
			// Otherwise Assume it is a manager.
            chosenRoleForVMId = MANAGER;
        }
        // Has to run before any service starts, because it fills the component name and the path
        // properties that are still unset.
        checkComponentProperties(chosenRoleForVMId);

        // Start the services named on the command line.
        int nofSvcStarted = 0;
        RegistryImpl startRegistry = null;
        // index still equals 0 here, so this pass walks the same arguments as the scan. The inner
        // while repeats one argument until serviceStarted is set. Only
        // ServiceNotAvailableException leaves it false and causes a retry.
        for (; index < argv.length; index++) 
        {
        	String service = argv[index];
            boolean serviceStarted = false;
            while (!serviceStarted) 
            {
                try 
                {
                    if (service.equals(SERVER_NAME)) 
                    {
                            if (chosenRoleForVMId == SERVER) 
                            {
                            	System.setProperty("java.protocol.handler.pkgs", "javax.net.ssl");
                            	Security.addProvider(new Sun());
                            	Security.addProvider(new com.sun.net.ssl.internal.ssl.Provider());
                            	initVM(VM.SERVER, service);
                            }
                            
                            ConfigurableNode node = ConfigurableNodeImpl.getInstance();
							node.initialize();
					            
                            // Defaults cmg.charset to the platform default encoding.
                            // Charset.forName turns the historical name returned by getEncoding
                            // (for example "UTF8") into its canonical name ("UTF-8").
                            if (System.getProperty("cmg.charset") == null) 
                            {
                                System.setProperty("cmg.charset", Charset.forName(new OutputStreamWriter(new ByteArrayOutputStream()).getEncoding()).toString());
                            }
                    } 
                    else if (service.equals(REGISTRY_NAME)
                            || service.equals(MANAGER_NAME)) 
                    {
                            // REGISTRY is treated as an alias of MANAGER, and both start a
                            // ManagerImpl. argv[index] still holds the original word for the
                            // messages below.
                            service = MANAGER_NAME;
                            initVM(VM.MANAGER, service);
                            new ManagerImpl();
                    }
                    else if (service.equals(ALARM_SERVER_NAME))
                    {
                    		// initVM here only when the alarm server is the process's chosen role.
                    		// Otherwise the service of the higher-priority role makes that call.
                    		if(chosenRoleForVMId == ALARM_SERVER){
                    			initVM(VM.ALARMSERVER, service);
                    		}							
                            AlarmServer alarmServer = new AlarmServerImpl();
                            alarmServer.initialize();
                            alarmServer.start(); 
                    }
                    else if (service.equals(TRACER_NAME))
                    {
                    	  // Refuses to add a second tracer: if any known node is already a
                    	  // TracerNode, the session is closed and the process exits with status 1.
                    	  // A ServiceNotAvailableException from getNodes reaches the outer catch
                    	  // and causes a retry.
                    	  Node[] nodes = Services.getNodes();
                    	  
                          for (Node node : nodes) 
                          {
                  			if (node instanceof TracerNode) 
                  			{
                  	              		System.err.println("TRACER service already started. Only one instance of TRACER can be started.");
      					  				Services.closeSession();
      					  				System.exit(1);
      					  		  	}
                          }
                          
                        	if(chosenRoleForVMId == TRACE_SERVER){
                    			initVM(VM.TRACESERVER, service);
                    		}		
                        	TracerNode node = TracerNodeImpl.getInstance();
							node.initialize();
							
                    } 
                    else 
                    { 
                            // The service name was probably wrong.
                            System.out.println(service + ": unknown service, ignored.");
                            // break leaves only the retry loop, so the for loop goes on with the
                            // next argument and the unknown name is not counted.
                            break;
                    }
                    // Counts the tracer nodes after the start. If the service lookup fails here
                    // the exception is ignored and the count stays 0.
                    int numberOfTracer = 0;
                    try{
                    	Node[] nodes = Services.getNodes();
                        
                        for (Node node : nodes) {
                			if (node instanceof TracerNode) {
                				numberOfTracer++;
                		  	}
                        } 
                    }catch(ServiceNotAvailableException e){
                    	
                    }
                    
                    // A service is counted as started only if fewer than two tracers exist. With
                    // one tracer the count is 1, the service is counted and the success line is
                    // printed. With two, only the error line is printed.
                    if (argv[index].equals("TRACE_MGR") && !TraceManagerImpl.isLicenseAvailable()) {
                    	System.out.println(argv[index] + " service can not be started on " + InetAddress.getLocalHost().getHostName() 
    								+ " @ " + getTimeStamp() + ". " + "License not found.");    
                    } else if (numberOfTracer < 2) {   
						nofSvcStarted++;
						System.out.println(argv[index] + " service successfully started on " + InetAddress.getLocalHost().getHostName() 
								+ " @ " + getTimeStamp());
					} else {
						System.err.println("Tracer service already running. Only one instance can run at a time.");
					}
                    // Set on every path above, so a printed refusal never leads to a retry.
                    serviceStarted = true;
                } 
                catch (ExportException e) 
                {
                    // An ExportException means the service was already started: it is reported,
                    // not counted, and the loop moves on to the next argument.
                    System.out.println(e);
                    System.err.println("Error: " + argv[index]
                            + " already started!");
                    serviceStarted = true;
                } 
                catch (ServiceNotAvailableException snae)
                {
	            // VersionMismatchException is a subclass of ServiceNotAvailableException, so it is
	            // caught here too; it prints this build's version data instead of the contact
	            // message.
	            if (snae instanceof VersionMismatchException)
	            {
	                // Version mismatch
	                System.err.println("Error: The current software version differs from the software version used by the manager.");
	                System.err.println("Please check the version of all installed components.");
	                System.err.println("This software has the following version information:");
	                System.err.println(Version.getInstance().getModuleName() + ":  " + Version.getInstance().getVersion());
	                System.err.println("Build version:     " + Version.getInstance().getBuildNumber());
	                System.err.println("Build date:        " + Version.getInstance().getBuildDate());
	            } 
	            else 
	            {
	                // The manager was probably not running.
	                System.err.println("Error: The manager can not be contacted.");
	            }
	            System.err.println("The " + argv[index] + " will now try to reconnect to manager. It will try every 30 seconds until success.");

	            try 
	            {
	                // serviceStarted stays false, so after this 30000 ms pause the same argument
	                // is tried again. An interrupt only shortens the wait.
	                Thread.sleep(30000);
	            } 
	            catch (InterruptedException intEx) 
	            {
	            }
                } 
                catch (SQLException sqle) 
                {
                    // A database failure is reported for this argument only; the argument is not
                    // counted and startup goes on with the next one.
                    System.err.println("Error: " + argv[index]
                            + " can not be started! (" + sqle.getMessage()
                            + "(" + sqle.getClass().getName() + "))");
                    sqle.printStackTrace();
                    serviceStarted = true;
                } 
                catch (Exception otherE) 
                {
                    // Any other failure ends the whole process with status 1, even when earlier
                    // services are already running.
                    System.err.println("Error: " + argv[index]
                            + " can not be started! (" + otherE.getMessage()
                            + "(" + otherE.getClass().getName() + "))");
                    otherE.printStackTrace();
                    System.exit(1);
                }
            }
        }
        // If no argument was counted as started, the session with the services is closed and the
        // process exits with status 1.
        if (nofSvcStarted == 0) 
        {
            Services.closeSession();
            System.exit(1);
        }
    }
    
    public static String getTimeStamp(){
		// A new formatter is built on each call, in the default time zone, with millisecond
		// precision.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		  
		String timeStamp = dateFormat.format(new Date(System.currentTimeMillis()));
		  
		return timeStamp;
	}
    
    /**
     * Fills in system properties that are missing. cmg.component.name gets the role's default name
     * when it is unset or empty, and it is always overwritten for TRACE_SERVER. The path
     * properties default to etc, var and classes under user.dir. The queue size keeps any existing
     * value and otherwise becomes "1000".
     */
    public static void checkComponentProperties(int componentRole) 
    {
        String propertyName = "cmg.component.name";
        Object property = System.getProperty(propertyName);
        if(property == null || "".equals(property) || componentRole == TRACE_SERVER)
        {
            System.setProperty(propertyName, getDefaultComponentName(componentRole));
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
        System.setProperty("cmg.notificationqueue.size", System.getProperty("cmg.notificationqueue.size", "1000"));
    }
    
    /**
     * Tests the bits in the order SERVER, ALARM_SERVER, TRACE_SERVER. For REGISTRY (1) none of
     * them is set, so the result is "MANAGER".
     */
    private static final String getDefaultComponentName(int componentRole)
    {
        if ((componentRole & SERVER) != 0) 
        {
            return SERVER_NAME;
        } 
        else if ((componentRole & ALARM_SERVER) != 0) {
        	return ALARM_SERVER_NAME;
        }
        else if ((componentRole & TRACE_SERVER) != 0) {
        	return TRACER_NAME;
        }
        else
        {
            return MANAGER_NAME;
        }
    }
    
    /**
     * Prints the usage and exits when the command line is wrong.
     */
    private static void exitForWrongUsage() 
    {
        System.err.println("Bad usage.");
        printUsage();
        System.exit(1);
    }

    /**
     * Prints the syntax for starting the program.
     */
    private static void printUsage() 
    {
        System.out.println("Usage:");
        System.out.println("  Start MANAGER:<port> [<service>[:<svc port>] ...]");
        System.out.println("  Start -m <manager host>[:<manager port>] [-a <alarmserver_host>:<dutp_port>] <service>[:<svc port>] [<service>[:<svc port>] ...]");
        System.out.println("  Start -h");
        System.out.println("  Start -v");
    }
    
    /**
     * Starts a virtual machine imitation.
     * 
     * @param theCategory
     *            the category of the virtual machine
     * @param theService
     *            the service name of the virtual machine
     */
    private static void initVM(int theCategory, String theService) 
    {
        if (vmInitialised) 
        {
            // Can happen if several services run on the same node.
            return;
        }

        // Compares with == against the category constants; allMgrOnDefaultPort was settled by the
        // argument scan in main before any call.
        if ((theCategory == VM.MANAGER) && (! allMgrOnDefaultPort)) 
        {
            // A manager not on the default port gets no VM imitation.
            return;
        }

        String name;
        int portNumber;
        // Other categories use the lower-cased service name, e.g. "ALARM_SERVER" becomes
        // "alarm_server"; the manager is always named "manager".
        name = theService.toLowerCase();
        if (theCategory == VM.MANAGER) 
        {
            name = "manager";
            portNumber = PortHandler.getManager();
        } 
        else if (theCategory == VM.SERVER) 
        {
            portNumber = PortHandler.getServerPort();
        } 
        else if (theCategory == VM.ALARMSERVER) 
        {
            portNumber = PortHandler.getAlarmServerRmi();
        }
        else if (theCategory == VM.TRACESERVER)
		{
        	portNumber = PortHandler.getTracerPort();
        } else
        {
            // Any other category falls back to the manager port.
            portNumber = PortHandler.getManager();
        }
        try 
        {
            VMImpl.local = new VMImpl(portNumber, name);
        } 
        catch (Exception e) 
        {
            // A failure is only printed. vmInitialised is still set below, so no later service
            // tries again.
            System.out.println("Exception while creating VMImpl : " + e);
        }

        // First (only) virtual machine has been created and shall not be
        // created again.
        vmInitialised = true;
    }
}
