package cmg.services;

import cmg.communicationmanager.interfaces.CommunicationManagerInterface;
import cmg.component.jmx.Agent;
import cmg.runtime.congestion.trigger.TriggerManager;
import cmg.runtime.congestion.trigger.communicationBased.ComTriggerMonitorInformation;
import cmg.runtime.congestion.trigger.communicationBased.ComTriggerMonitoredActivities;
import cmg.runtime.congestion.trigger.communicationBased.NotificationEvent;
import cmg.runtime.engine.RuntimeEngineFactory;
import cmg.services.event.EventManager;
import cmg.services.event.filter.EventFilter;
import cmg.services.event.local.LocalEventManagerImpl;
import cmg.services.event.monitor.EventMonitor;
import cmg.services.jca.util.EncodeException;
import cmg.services.management.ServicesMonitor;
import cmg.services.performance.Performance;
import cmg.services.security.CMGSecurityManager;
import cmg.services.usermgmt.ClientData;
import cmg.services.usermgmt.RemoteLogin;
import cmg.util.Directory;

import com.ericsson.cm.common.authorisation.LicenseException;
import com.ericsson.cm.common.authorisation.license.LicenseHandler;
import com.ericsson.cm.common.authorisation.license.LicenseKeyValue;
import com.ericsson.cm.common.configurationmanagement.javabeans.online.Configuration;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.BaseSystem;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.Node;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.ServiceNotAvailableException;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.model.Model;
import com.ericsson.cm.common.faultmanagement.notification.NotificationId;
import com.ericsson.cm.common.faultmanagement.notification.NotificationInfo;
import com.ericsson.cm.common.license.LicenseStorage;
import com.ericsson.cm.common.logging.LoggerFactory;
import com.ericsson.cm.common.messagingframework.javabeans.EventBody;
import com.ericsson.cm.common.usermanagement.exception.UserLoginException;
import com.ericsson.cm.common.util.PermissionException;
import com.ericsson.cm.server.faultmanagement.notification.controller.NotificationSenderUtil;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.UnknownHostException;
import java.rmi.Naming;
import java.rmi.NoSuchObjectException;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.rmi.server.ServerNotActiveException;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

public final class Services {
   private static Registry registry;
   private static EventManager eventManager;
   private static AlarmManager myAlarmManager;
   
   private static TriggerManager triggerManager;
   
   private static CMGSecurityManager securityManager = new CMGSecurityManager();;
   private static String etcPath;
   private static String varPath;
   private static final String userEventDir = "userevents";
   //used to buffer events that for some reason could not be sent
   final static List<EventBody> unregEvents = new LinkedList<EventBody>();

   private static RuntimeEngineFactory myRuntimeEngineFactory = null;

   private static final Logger myLogger = LoggerFactory.createLogger("module.Online Module");
   private static LicenseStorage myLicenseStorage = null;
   private static CommunicationManagerInterface myCommunicationManager;
   
   
   static {
      etcPath = System.getProperty("cmg.path.etc");

      if (etcPath == null) {
         etcPath = "." + File.separator + "etc";
      }

      // The default "./etc" becomes "<cwd>/./etc" after getAbsolutePath, and the patch below
      // removes the "/./" segment. Paths are fixed once at class load, so setting the properties
      // later has no effect.
      etcPath = patchUglyJavaBug(new File(etcPath).getAbsolutePath());

      varPath = System.getProperty("cmg.path.var");

      if (varPath == null) {
         varPath = "." + File.separator + "var";
      }

      varPath = patchUglyJavaBug(new File(varPath).getAbsolutePath());
   }

   private Services() {
   }

   static User user = null;

   
   private static RemoteLogin remoteLogin;
   private static String remoteLoginUri;
   private static Model model;

   /**
    * Returns the identifier of the local VM.
    * 
    * @return String identifier for the VM
    */
   public static String getLocalVMId() {
      // Returns an empty string when no local VM could be created.
      String id = "";

      try {

         VM vm = getLocalVM();

         if (vm != null) {
            id = vm.getId();
         }
      } catch (RemoteException e) {
         //Ignore it, it is checked before
      }

      return id;
   }

   /**
    * This method should return a VM instance (null if it does not exist and ready to 
    * accept incoming calls)
    * @return instance of class <code>VMImpl</code>
    */
   public static VMImpl getLocalVM() {
      try {
         // If the VMImpl constructor throws, the exception is swallowed and null is returned. The
         // next call tries again.
         if (VMImpl.local == null) {
            VMImpl.local = new VMImpl();//TOFIXED: Concurrenct problem should synch this
         }
      } catch (Exception e) {
      }

      return VMImpl.local;
   }

   public static void closeSession() {
      
      try {
         if (VMImpl.local != null) {
            // Forced unexport aborts calls that are still pending. VMImpl.local is then cleared,
            // so getLocalVM creates a fresh instance afterwards.
            UnicastRemoteObject.unexportObject(VMImpl.local, true);
            VMImpl.local = null;
         }

      } catch (Exception e) {
      }
   }
   
   

   /**
    * Opens online session towards the manager.
    * 
    * @param userName is user identifier
    * @param password is password for valid user
    * @param managerUri is manager address
    * @param vm instance of VM implementation used in this client
    * @param clientData version and vendor of the client
    * @return <code>UserSession</code> object for accessing or closing session
    * 
    * @throws MalformedURLException if the manager address is malformed
    * @throws NotBoundException if server does not exist
    * @throws UserLoginException if user does not match
    * @throws ServiceNotAvailableException if connection to manager is lost
    */
   public static UserSession openSession(String userName, 
                                         String password, 
                                         String managerUri,
                                         VM vm,
                                         ClientData clientData) 
      throws MalformedURLException, 
             RemoteException, 
             NotBoundException,
             UserLoginException,
             ServiceNotAvailableException
   {
      // Clearing the registry forces the next getRegistry() call to look it up again after a new
      // login.
      registry = null;
      try
      {

      UserSession session = null;

      // The login stub is cached across sessions. It is reused only while later calls pass the
      // same managerUri, until it goes stale.
      if (remoteLogin == null || !managerUri.equals(remoteLoginUri)) {
         remoteLogin = (RemoteLogin) Naming.lookup(managerUri + "/login");
         remoteLoginUri = managerUri;
      }

      try {
         session = remoteLogin.openSession(userName, password, vm, clientData);
      } catch (NoSuchObjectException e) {
         //Server restarted -> Update cache and retry
         remoteLogin = (RemoteLogin) Naming.lookup(managerUri + "/login");
         session = remoteLogin.openSession(userName, password, vm, clientData);
      }

      user = session.getUser();

      return session;
      }catch(RemoteException e)
      {
         throw new ServiceNotAvailableException(e.getMessage(),e);
      }
   }

   public static void verifyUser(String userName, String password) 
     throws RemoteException, 
            PermissionException,
            ServiceNotAvailableException,
            ServerNotActiveException, 
            LoginException,
            EncodeException,
            UserLoginException 
   {
      getUserManager().verifyUserAndPassword(userName, password);
   }
   
   public static UserManager getUserManager() throws ServiceNotAvailableException{
	      
	   try{
		   
		   UserManager userManager = (UserManager) getRegistry().getManager(UserManager.class);
          if(userManager==null){
             throw new ServiceNotAvailableException("User management not initialized.");
          }
          return userManager;
      
		   
	   }catch(RemoteException e){
		   throw new ServiceNotAvailableException(e.getMessage(),e);
	   }
   }

   public static EventManager getEventManager() throws ServiceNotAvailableException {
      try {
          // This also stores the result in the static field that raise() uses directly, so calling
          // this method is what enables raise's fast path.
          eventManager = (EventManager) getRegistry().getManager(EventManager.class);
          if(eventManager==null) {
              throw new ServiceNotAvailableException("Event management not initialized.");
          }
          return eventManager;
      } catch (RemoteException e) {
         throw new ServiceNotAvailableException(e.getMessage(),e);
      }
   }

   /**
    * 
    * @return a AlarmManager instance
    */
   public static AlarmManager getAlarmManager() {
      // Created lazily without locking. This method never throws and never returns null.
      if(null == myAlarmManager) {
         myAlarmManager = new AlarmManagerImpl();
      }
      
      return myAlarmManager;
   }

   public static TraceManager getTraceManager() throws ServiceNotAvailableException {
      try {
          TraceManager traceManager = (TraceManager) getRegistry().getManager(TraceManager.class);
          if(traceManager == null) {
              throw new ServiceNotAvailableException("Trace management not initialized.");
          }
          return traceManager;
      } catch (RemoteException e) {
         throw new ServiceNotAvailableException(e.getMessage(),e);
      }
   }

   public static Performance getPerformanceTool() throws ServiceNotAvailableException {
      try {
          Performance performanceTool = (Performance) getRegistry().getManager(Performance.class);
          if(performanceTool==null) {
              throw new ServiceNotAvailableException("Performance tool not initialized.");
          }
          return performanceTool;
      } catch (RemoteException e) {
         throw new ServiceNotAvailableException(e.getMessage(),e);
      }
   }

   public static void notify(int theId) {
      notify(theId,"");
   }

   public static void notify(int theId,String theMessage) {
	  String passedMessage = formatMessage(theMessage);
      notify("",theId,passedMessage,"");      
   }
         
    /**
    *
    * @param source - the systemDN of the origin of the alarm
    * @param theId - the id of the alarm
    * @param theMessage - the additional information of the alarm
    */
   public static void notify(String source, int theId, String theMessage) {
        final String passedMessage = formatMessage(theMessage);
        
        String propRepairAction = "";
        final NotificationInfo notificationInfo =
            NotificationId.getNotificationInfo(theId);
        if (notificationInfo != null) {
            propRepairAction = notificationInfo.getProposedRepairAction();
        }
        
        NotificationSenderUtil.notify(source, theId, passedMessage);
        
        // The event carries the unformatted message. Only NotificationSenderUtil receives the copy
        // with commas and line feeds replaced.
        raise(new NotificationEvent(source, theId, theMessage, propRepairAction, ""));
   }
   
   /**
   *
   * @param source - the systemDN of the origin of the alarm
   * @param theId - the id of the alarm
   * @param theMessage - the additional information of the alarm
   * @param triggerIdentifier the event ID for events which this event will trigger
   */
  public static void notify(String source, int theId, String theMessage, String triggerIdentifier) {
       final String passedMessage = formatMessage(theMessage);
       
       String propRepairAction = "";
       final NotificationInfo notificationInfo =
           NotificationId.getNotificationInfo(theId);
       if (notificationInfo != null) {
           propRepairAction = notificationInfo.getProposedRepairAction();
       }
       
       NotificationSenderUtil.notify(source, theId, passedMessage);
       
       raise(new NotificationEvent(source, theId, theMessage, propRepairAction, triggerIdentifier));
  }

   /**
    * This method formats the message, replaces ',' and line feed
    * characters with ' '
    * 
    * @param message the message to format
    * @return the formated message which may be null if message == null.
    */
   private static String formatMessage(String message) {
      if (null == message) {
         return null;
      }

      // The regex replaces each comma and each line feed with a space: "a,b\nc" becomes "a b c". A
      // carriage return is not replaced.
      return message.replaceAll("[\n,]", " ");
   }

   public static Node getNode(String name) throws ServiceNotAvailableException {
      try {
         return getRegistry().getNode(name);
      } catch (RemoteException e) {
         throw new ServiceNotAvailableException(e.getMessage(),e);
      }
   }

   /**
    * This method returns an ip address of a requested node 
    * 
    * @param nodeName - the name of the node
    * @return String - the ip address of the node if it is deployed otherwise the empty string 
    */
   public static String getNodeAddress(String nodeName) {
       String address = "";
       try {
            // getRegistry() throws rather than returning null. The outer catch covers that case,
            // so any failure yields an empty string.
            Registry registry = Services.getRegistry();
            
            if(registry == null){
                return address;
            }
            
            try {
                address = registry.getNodeAddress(nodeName);
            } catch(Exception e) {
                // do nothing return the empty address
            }
           
        } catch(Exception e) {
            // do nothing return the empty address
        }
       
       return address;
   }
   
   
   

   public static LicenseKeyValue getLicenceKeyValue(String name)
         throws ServiceNotAvailableException {
      // Requires setLicenseStorage to have been called first; myLicenseStorage starts as null.
      return myLicenseStorage.existService(name);
   }

   public static Node[] getNodes() throws ServiceNotAvailableException {
      try {
         return getRegistry().getNodes();
      } catch (RemoteException e) {
         // The RemoteException cause is not attached here, unlike in most other wrappers in this
         // class.
         throw new ServiceNotAvailableException();
      }
   }

   public static String[] getNodeNames() throws ServiceNotAvailableException {
      try {
         return getRegistry().getNodeNames();
      } catch (RemoteException e) {
         throw new ServiceNotAvailableException();
      }
   }

   public static Node getLocalNode() {
      return NodeImpl.localNode;
   }

   public static synchronized Model getModel() throws ServiceNotAvailableException {
      if(null == model) {
         // A failed read throws and leaves model null, so each later call tries the read
         // again.
         try{model = Model.read();} catch (Exception e) {
            throw new ServiceNotAvailableException(e.getMessage(), e);
         }
      }
     
      return model;
   }
   
   public static Model updateModel() throws ServiceNotAvailableException
   {
      // If the read fails, the previously read model is returned unchanged.
      try{model = Model.read();} catch (Exception e) {}
      return model;
   }

   /**
    * This method registers <code>EventManager</code>.
    * Every time <code>Event</code> is received it is propagated to <code>EventMonitor</code>
    * based on given <code>EventFilter</code>
    * 
    * @param monitor is <code>EventMonitor</code>
    * @param filter is <code>EventFilter</code>
    * @throws ServiceNotAvailableException if manager cannot be found
    */
   public static void register(EventMonitor monitor, EventFilter filter,boolean global) throws ServiceNotAvailableException {
      try{
    	  
    	  if(global){
    		  EventManager mgr = (EventManager) getRegistry().getManager(EventManager.class);
    		  
    		  

    		  // If the registry returns no manager, getEventManager() performs the same lookup and
    		  // throws ServiceNotAvailableException.
    		  if (mgr!=null) {
    			  //delegate to the server side interface
    			  mgr.register(monitor,filter,getLocalVMId());
    		  } else {
    			  mgr = getEventManager();
    			  mgr.register(monitor,filter,getLocalVMId());
    		  }  		  
    		  

    	  }
          //always register with the local handle as well
    	  LocalEventManagerImpl.getInstance().register(monitor,filter,"");
      } catch (RemoteException e) {
    	  
    	  System.out.println("Exception received while reregistration");
         throw new ServiceNotAvailableException(e.getMessage(),e);
      }
   }
   

   /**
    * This method unregisters <code>EventManager</code>.
    * 
    * @param monitor is <code>EventMonitor</code>
    * @throws ServiceNotAvailableException if manager cannot be found
    */
   public static void unregister(EventMonitor monitor,boolean global) throws ServiceNotAvailableException {
      try {
          //always unregister from the local handle
          LocalEventManagerImpl.getInstance().unregister(monitor);
          if(global){
        	  getEventManager().unregister(monitor);   
          }
      } catch (RemoteException e) {
         throw new ServiceNotAvailableException(e.getMessage(),e);
      }
   }
   
   public static boolean isRegistered(EventMonitor monitor) throws ServiceNotAvailableException {
      try {
         return getEventManager().isRegistered(monitor);
      } catch (RemoteException e) {
         throw new ServiceNotAvailableException(e.getMessage(),e);
      }
   }
   
   public static CMGSecurityManager getSecurityManager(){
	   return securityManager;
   }
   
   public static boolean isManagerStarted(){
       // Reports false until setCommunicationManager has been called.
       if(myCommunicationManager != null){
    	   return myCommunicationManager.isServerManagerConnected();
       }
       return false;
       
   }

   /**
    * returns the remote Manager instance to client
    * @return instance of <code>Manager</code> interface
    * @throws RemoteException
    * @throws ServiceNotAvailableException
    */
   public static Manager getManager() throws RemoteException, ServiceNotAvailableException
   {
      return (Manager) getRegistry().getManager(Manager.class);
   }
   

   
   
   /**
    * returns the Registry to the client.
    * @return instance of <code>Registry</code> interface.
    * @throws ServiceNotAvailableException if it can not be found.
    */
   public static Registry getRegistry() throws ServiceNotAvailableException
   { 
      // The registry is cached after the first successful lookup and probe. openSession and
      // setRegistry(null) clear it, and the next call then repeats the lookup and registers the
      // monitoring bean with the Agent again.
      if (registry == null)
      {
         RegistryLookup lookup =   new RegistryLookup();
         try{
            registry = lookup.getRegistryWrapper();
            //Make a method call to see if server core is available
            registry.isManagerStarted();
            
            
         } catch (Exception e)
         {
            // A reconnectable wrapper stays cached even though the probe failed. Later calls get
            // it back without another probe, while this call still throws.
            if(!lookup.isReconnectable())
            {
               registry =null;
            }
            throw new ServiceNotAvailableException(e.getMessage(),e);
         }
         
        
      //To the agent register the services monitoring 
         Agent.registerComponentMonitoring("Core:type=Services,name=Services", new ServicesMonitor());
      
         
      }
      return registry;
   }

   public static void setRegistry(Registry theRegistry){
	      registry = theRegistry;
   }
   
   /**
    * 
    * @return the etc directory path
    */
   public static String getEtcPath() {
      try {
         // Validation runs on every call and tries to create the directory. A failure is only
         // logged, and the path is returned anyway.
         Directory.validate(etcPath, true); //true = try to create
      } catch (IOException e) {
    	  myLogger.severe("ETC validation failed : " + e);
      }

      return etcPath;
   }


   public static String getVarPath() {
      try {
         Directory.validate(varPath, true); //true = try to create
      } catch (IOException e) {
    	  myLogger.severe("VAR validation failed : " + e);
      }

      return varPath;
   }

   public static String getEventPath(){
	   return getVarPath() + File.separator + userEventDir + File.separator;
   }
   
   /**
    * Raises an event through the local cache
    * (uses remote interface if the local cache
    * is not available)
    * 
    * @param event is event which is passed on
    */
   public static void raise(EventBody event) {
      try {
         //force to send to local register before remote register
    	 
    	 LocalEventManagerImpl.getInstance().register(event);
         // The fast path uses the field cached by getEventManager(). Until that has run at least
         // once the field is null, the call throws, and the catch below sends the event through a
         // fresh getEventManager() lookup instead. Local listeners have already received the event
         // by then.
         eventManager.register(event);
            
      } catch (Throwable e) {  //sends it to remote interface
         // If the remote lookup also fails, the event is kept in unregEvents. At most 50000 events
         // are held, and any event arriving after that is dropped without notice.
         try {
            getEventManager().register(event);
         } catch (Throwable t) {
            //buffer the event, bounded in size
        	 synchronized(VMImpl.class)
        	 {
                if(unregEvents.size()<50000)
                {
                   unregEvents.add(event);
                }
        	 }
         }
      }

   }

   /**
    * This method creates a pid-file where a pid can be stored and
    *  read from other processes.
    *    
    * @param aName is the name of the pid file
    */
   protected static void createPidFile(String aName) {

      try {
         // The file is <var>/pid/<aName>.pid. Any existing file is deleted and an empty one
         // created in its place. Nothing is written into it here.
         File pid = new File(getVarPath() + File.separator + "pid"
               + File.separator + aName + ".pid");
         File parent = pid.getParentFile();

         if (null != parent && Directory.validate(parent.getAbsolutePath(),
               true)) {
            boolean isDeleted = true;

            if (pid.exists()) {
               isDeleted = pid.delete();
            }

            if (isDeleted) {
               if (!pid.createNewFile()) {
                  myLogger.severe("Could not create pid file" + pid.getCanonicalPath());
               }
            } else {
               myLogger.severe("Could not delete existing pid file " + pid.getCanonicalPath());
            }
         } else {
            myLogger.severe("Could not create or access directory for pid files " + pid.getCanonicalPath());
         }
      } catch (Exception e) {
         myLogger.severe("Could not create pid file: " + e);
      }
   }

   /**
    * This method removes the pid file with a specific name
    * from the hard disk.
    */
   protected static void removePidFile(String aName) {

      try {
         File pid = new File(getVarPath() + File.separator + "pid"
               + File.separator + aName + ".pid");
         // A missing pid file is logged as severe rather than ignored.
         if (!pid.exists()) {
            throw new Exception("Pid file " + pid.getName()
                  + " could not be removed since it was already removed by someone");
         }
         if (!pid.delete()) {
            myLogger.severe("Could not delete pid file " + pid.getCanonicalPath());
         }
      } catch (Exception e) {
         myLogger.severe("Could not remove pid file: " + e);
      }
   }

   /**
    * This method patches the Java bug `File.getAbsolutePath' does not remove
    * `./' from file names. This method only removes the first occurance.
    * If there is none the string is returned unchanged. It is important
    * to know that substrings like /.. are not modified.
    * 
    * @param path the path to patch.
    * @return the patched path which may be same as the input.
    */
   private static final String patchUglyJavaBug (String path) {
      // Removes only the first separator-dot-separator. With "/" as separator, "/opt/app/./etc"
      // has index 8, and the result is "/opt/app" + "/etc" = "/opt/app/etc". A second "/./" and
      // any "/.." stay as they are.
      int index = path.indexOf(File.separator + "." + File.separator);

      if (index == -1) {
        return path;
      }

      return path.substring(0, index) + path.substring(index + File.separator.length() + 1);
   }
   
   /**
    * This method is used to check if manager and client time are synchronized. 
    * @return the result of the registry's time check
    * @throws ServiceNotAvailableException
    */
   public static boolean isTimeInSync() throws ServiceNotAvailableException {
	   
	   try {
		   return getRegistry().isTimeInSync(Calendar.getInstance());
	   } catch (RemoteException e) {
	      throw new ServiceNotAvailableException(e.getMessage(),e);
	   }
   }
    
    /**
     * Returns the name of the manager.
     * @return the name of the server 
     * @throws ServiceNotAvailableException
     */
    public static String getManagerName() throws ServiceNotAvailableException {
	   
        try {
            return getManager().getName();
        } catch (RemoteException e) {
            throw new ServiceNotAvailableException(e.getMessage(),e);
        }
    }
    
   public static void updateCounterValues() throws ServiceNotAvailableException {
      try {
         getRegistry().updateCounterValues();
      } catch (RemoteException e) {
         throw new ServiceNotAvailableException(e.getMessage(),e);
      }
   }
   
   /**
    * Returns the name of the component which is running inside this VM.
    * 
    * @return - the name of the component or null if it is not set
    */
   public static String getComponentName() {
       return System.getProperty("cmg.component.name");
   }

	public static String getNodeComponentName(String nodeName) {
	    String componentName = "";
	    
	    try {
	        // Returns an empty string when the node is unknown or the registry is unreachable.
	        AbstractNodeValueObject nodeValueObject = getNodeValueObject(nodeName);
	        if(nodeValueObject != null) {
	            componentName = nodeValueObject.getName();
	        }
        } catch (ServiceNotAvailableException e) {
            // do nothing return empty component name
        }
	    
	    return componentName;
	}
  
    public static TriggerManager getTriggerManager() {
        return triggerManager;
    }
  
    public static void setTriggerManager(TriggerManager triggerManagerService) {
        triggerManager = triggerManagerService;
    }

    public static RuntimeEngineFactory getRuntimeEngineFactory(){
        // Created lazily without locking on first use.
        if (myRuntimeEngineFactory == null){
            myRuntimeEngineFactory = new RuntimeEngineFactory();
        }
        return myRuntimeEngineFactory;
    }

    public static ComTriggerMonitorInformation[] getComTriggerMonitors(Configuration configuration) {
        List<ComTriggerMonitorInformation> selection = new ArrayList<ComTriggerMonitorInformation>();
        BaseSystem[] systems = configuration.getAllSystems();
        for(int i = 0; i < systems.length; i++){
            ComTriggerMonitorInformation info = ComTriggerMonitoredActivities.getTriggerInfo(systems[i].getType().getActivity());
            // Systems whose activity has no trigger info are skipped. The result is an empty array
            // when none match.
            if (info != null){
                info.setName(systems[i].getName());
                info.setConfigurationName(configuration.getDisplayName());
                selection.add(info);
            }
        }
        return selection.toArray(new ComTriggerMonitorInformation[selection.size()]);
    }

   /**
    * Existence of unregisteredEvent to indicate possible lost messages
    * @return number of unregisteredEvents
    */
   public static int getUnregisteredEvents()
   {
      int size = 0;
      synchronized(VMImpl.class)
      {
         size = unregEvents.size();
      }
      return size;
   }

   public static void clearUnregisteredEvents()
   {
      synchronized(VMImpl.class)
      {
         unregEvents.clear();
      }
   }

       /**
        * Returns if the given licensed feature is enabled or not.
        * 
        * @param featureName
        * @return if the feature is enabled or not.
        * @throws ServiceNotAvailableException if the properties can't be return.
        *  
        */
       public static boolean isLicensedFeatureEnabled(String featureName) throws ServiceNotAvailableException {
           try 
           {
               final String property =
                   (String) getRegistry().getProperty("online." + featureName);
               if(property == null){
                   return false;
               }
               // Only the exact, case-sensitive value "true" enables the feature. A missing
               // property counts as disabled.
               return property.equals("true");
           } 
           catch (RemoteException e) 
           {
               throw new ServiceNotAvailableException(
                   "Could not get the Register.",
                   e
               );
           }
       }
       
       public static Set<String> getEnabledLicensedFeatures() throws ServiceNotAvailableException {
    	   Set<String> features = new HashSet<String>();
           // Each check is a separate remote call, and one failure aborts the whole set.
           if(isLicensedFeatureEnabled("pwd_encryption")) {
        	   features.add("pwd_encryption");
           }
           
           if(isLicensedFeatureEnabled("enable_parallel_interims")) {
        	   features.add("enable_parallel_interims");
           }
           
           if(isLicensedFeatureEnabled("application_log_info")) {
        	   features.add("application_log_info");
           }

           return features;
       }
       
       public static void refreshLicense() throws RemoteException, LicenseException, ServiceNotAvailableException {
           getLicenseHandler().refreshLicenses();
       }
       
       /**
        * Get node license value object.
        * 
        * @return <code>LicenseKeyValue</code> object
        * @throws RemoteException If a remote access problem occurs
        * @throws ServiceNotAvailableException
        */
       public static LicenseKeyValue getNodeLicense() throws RemoteException, ServiceNotAvailableException {
           return getManager().getModel().getNodeLicense();
       }
       
       public static String getLicenseServerName() throws RemoteException, ServiceNotAvailableException, UnknownHostException {
           return getLicenseHandler().getLicenseServerName();
       }
       
       public static Map<String, LicenseKeyValue> getGroupedLicenseMap() throws ServiceNotAvailableException {
           try {
               return getLicenseHandler().getGroupedLicenseMap();
           } catch(RemoteException e) {
               throw new ServiceNotAvailableException(e.getMessage(), e);
           }
       }
       
       public static Map<String, LicenseKeyValue> getIndividualLicenseMap() throws ServiceNotAvailableException {
           try {
               return getLicenseHandler().getIndividualLicenseMap();
           } catch(RemoteException e) {
               throw new ServiceNotAvailableException(e.getMessage(), e);
           }
       }

   public static boolean isLicensedItem(String key) throws ServiceNotAvailableException {
       // Returns false when no storage is set, when key is null, or when the key is absent from
       // the function map.
       if (myLicenseStorage == null) return false;
       Map<String, Boolean> theFunctionMap = myLicenseStorage.getLicenseGroupInfo().getFunctionMap();
       if ( (key != null) && (theFunctionMap.get(key) != null) ) {
           return theFunctionMap.get(key).booleanValue();
       }
       else {
           return false;
       }
   }
   
       
   public static boolean isLicensedItemOk(String key) {
	   try {
		   return isLicensedItem(key);
	   } catch(ServiceNotAvailableException e) {
		   return false;
	   }
   }
    
    public static Map<String, String> getMonitoringThroughputCounters() throws RemoteException, ServiceNotAvailableException {
        return getLicenseHandler().getMonitoringThroughputCounters();
    }
    
    public static boolean hasValidNodeLicense(String hostAddress) throws RemoteException, ServiceNotAvailableException {
        return getLicenseHandler().hasValidNodeLicense(hostAddress);
    }
    
    public static LicenseHandler getLicenseHandler() throws RemoteException, ServiceNotAvailableException {
        return (LicenseHandler) getRegistry().getManager(LicenseHandler.class);
    }
    
    /**
     * A null name is rejected before any registry lookup takes place.
     */
    public static AbstractNodeValueObject getNodeValueObject(String name) throws ServiceNotAvailableException {
        if (name == null) {
            throw new IllegalArgumentException("Name cannot be null");
        }
        
        try {
            return getRegistry().getNodeValueObject(name);
        } catch(RemoteException e) {
            throw new ServiceNotAvailableException(e.getMessage(), e);
        }
    }
    
    public static Collection<AbstractNodeValueObject> getNodesValueObject() throws ServiceNotAvailableException {
        try {
            return getRegistry().getNodesValueObject();
        } catch(RemoteException e) {
            e.printStackTrace();
            throw new ServiceNotAvailableException();
        }
    }
      
    public static LicenseStorage getLicenseStorage() {
        return myLicenseStorage;
    }
    
    public static void setLicenseStorage(LicenseStorage licenseStorage) {
        // Also hands the storage to the common Services class and rereads the model, since license
        // data can change what the model holds.
        myLicenseStorage = licenseStorage;
        com.ericsson.cm.common.Services.setLicenseStorage(myLicenseStorage);
        try {
            updateModel();
        } catch(Exception e){
            e.printStackTrace();
       }
    }

	public static void setCommunicationManager(CommunicationManagerInterface commMgr) {
		myCommunicationManager = commMgr;
	}
	
	public static CommunicationManagerInterface getCommunicationManager() {
		return myCommunicationManager;
	}
	
}
