/*
 * Runs the tracer service node as one shared instance. On initialization it starts an embedded
 * ActiveMQ JMS broker, applies logger profiles, reads the trace database settings from
 * configuration and opens two database-backed servers, a TraceServerImpl and a TraceHandlerServer.
 * Nearly every TracerNode operation is forwarded to the TraceServerImpl. Configuration updates
 * arrive through notifyUpdate, which compares the cached database settings with the profile and,
 * when they differ, closes and recreates both servers on a background thread. A scheduled
 * TraceStateChecker polls the trace server every POLL_INTERVAL seconds, raises or clears a
 * not-connected notification when the state changes, and sends the result to the GUI on every run.
 */
package cmg.services;

import cmg.communicationmanager.controller.ManagerResponseHandler;
import cmg.mgmt.notification.NotificationServer;
import cmg.services.trace.TraceCollection;
import cmg.services.trace.TraceData;
import cmg.services.trace.TraceItem;
import cmg.services.tracer.TraceHandlerServer;
import cmg.services.tracer.TraceServerImpl;
import cmg.services.tracer.common.FilterSettings;
import cmg.services.tracer.common.MasterTransRecord;
import cmg.services.tracer.common.exception.ConnectionException;
import cmg.util.CriticalScheduler;

import com.ericsson.cm.common.configurationmanagement.javabeans.ConfigRevId;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.NodeConfiguration;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.ServiceNotAvailableException;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.model.Model;
import com.ericsson.cm.common.faultmanagement.notification.NotificationId;
import com.ericsson.cm.common.logging.LoggerFactory;
import com.ericsson.cm.common.logging.profiles.LoggerProfile;
import com.ericsson.cm.common.logging.profiles.TraceDatabaseProfile;
import com.ericsson.cm.common.logging.profiles.TracerLogFileProfile;
import com.ericsson.cm.common.messagingframework.javabeans.MM_Message;
import com.ericsson.cm.common.messagingframework.javabeans.MessageFactory;
import com.ericsson.cm.common.messagingframework.javabeans.MessageStatus;
import com.ericsson.cm.common.tracermanagement.event.PublishTracerMaxLimitEvent;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.activemq.broker.BrokerService;

public class TracerNodeImpl extends NodeImpl implements TracerNode
{
	private String hostName = null;
	private String port = null;
	private String user = null;
	private String passwd = null;
	private String driverName = null;
	private String dbUrl = null;
	private String dbName = null;	
	private String jmsUrl = null;
	/**
	 * Serves all trace-collection, filter and map queries forwarded below. It is null until
	 * startTracerServer succeeds, and null again while a settings change is being applied.
	 */
	private TraceServerImpl traceServer = null;
	/**
	 * Opened alongside traceServer with the same settings; in this class only the start, close and
	 * stopDatabase lifecycle calls touch it.
	 */
	private TraceHandlerServer traceHandlerServer = null;		
	/**
	 * Used as both the temporary and the main data directory of the embedded broker, and computed
	 * once when the instance is built.
	 */
	private String dataDirectory = Services.getVarPath() + File.separator + "activemq" + File.separator;
	private Logger myLogger;
	private WatchTracerDatabase watchTracerDatabase;
	/**
	 * Lazily created single instance returned by getInstance.
	 */
	private static TracerNodeImpl ref;

	//poll interval of the tracer state checker in seconds
	private long POLL_INTERVAL = 10;
	/**
	 * Page size passed to getMapEventData on each call. startJMSService sets it from the
	 * java.tracer.batchsize system property, falling back to 100000.
	 */
	private int batchSize;


	/**
	 * Private so that instances come only from getInstance.
	 */
	private TracerNodeImpl() throws RemoteException, UnknownHostException
	{
		super();
	}

	/**
	 * Creates the instance on the first call and attaches its logger; later calls return the same
	 * object. Checked exceptions from the constructor are printed and rethrown as
	 * IllegalStateException, and ref is then left unassigned.
	 */
	public static TracerNodeImpl getInstance()
	{
		if(ref == null)
		{
			try
			{
				ref = new TracerNodeImpl();
			} 
			catch (RemoteException e)
			{
				e.printStackTrace();
				throw new IllegalStateException("Tracer node could not be created", e);
			}
			catch (UnknownHostException e)
			{
				e.printStackTrace();
				throw new IllegalStateException("Tracer node could not be created", e);
			}
			// The logger is set here because the constructor does not set it; localInitialize
			// creates it again under the same name.
			ref.myLogger = LoggerFactory.createLogger("module.Tracer Management.Database Management");
		}
		return ref;
	}
	
	/**
	 * Initiates all the necessary loggers.<br>
	 * This method also initiates the Database component.
	 * @throws ServiceNotAvailableException.
	 */
	@Override
	public boolean localInitialize() throws ServiceNotAvailableException
	{
		myLogger = LoggerFactory.createLogger("module.Tracer Management.Database Management");
		// Sampled before any startup step, so the returned value reflects the manager state on
		// entry, not the outcome of the steps below.
		boolean isManagerConnected = Services.isManagerStarted();

		//Initialize the JMS Service Now
		startJMSService();

		/*Get all the Loggers out from configuration and setup. Starts here*/
		LoggerFactory logFactory = LoggerFactory.getLoggerFactory();
		LoggerProfile profile = config.getProfile(LoggerProfile.class);
		logFactory.setLoggerProfile(profile);
		logFactory.setupTracerLogs(config.getProfile(TracerLogFileProfile.class));
		// Must run before startTracerServer and startTracerHandler, because both build their
		// connections from the fields this call fills.
		initializeDbProperties();
		startTracerServer();
		startTracerHandler();

		//For the Notification Handling(Alarm Request Handling)
		NotificationServer.instance().initialize(PortHandler.getAlarmServerDutp(), 20000);
		getLogger().info("All loggers initiated");
		LoggerFactory.updateTreeString(null);

		//Thread to check & signal the TracerDatabase is full or not.
		watchTracerDatabase = new WatchTracerDatabase(this, myLogger);
		// The watcher is kept in a field so that checkAndUpdateDbSettings can remove and re-add
		// the same object around a restart.
		CriticalScheduler.add(watchTracerDatabase);
		
		//check periodically if the tracer is up
		startTracerChecker();

		return isManagerConnected;
	}

	public void startTracerChecker()
	{
		// Each call creates a new single-thread executor and a new checker with its own
		// notification flag. With one thread and fixed-rate scheduling, runs never overlap. The
		// first run is immediate, then one runs every POLL_INTERVAL seconds.
		ScheduledThreadPoolExecutor stpe = new ScheduledThreadPoolExecutor(1);
		TraceStateChecker stateChecker = new TraceStateChecker();
		stpe.scheduleAtFixedRate(stateChecker, 0, POLL_INTERVAL, TimeUnit.SECONDS);
	}


	/**
	 * Synchronized so that concurrent callers, such as the restart thread from
	 * checkAndUpdateDbSettings, cannot both see null and create two servers. Only null servers are
	 * started, so the call does nothing when both are up.
	 */
	public synchronized void checkTracerNode()
	{
		if(traceServer == null)
			startTracerServer();
		
		if(traceHandlerServer == null)
			startTracerHandler();
	}

	/**
	 * Initiates the JMS broker service for this server
	 */
	private void startJMSService()
	{
		// Used unless the online.trace.jms.port system property is set.
		String jmsPort = "2071"; // default Port
		jmsUrl = "";
		try
		{
			// The host part of the broker URL is the java.rmi.server.hostname property if present,
			// otherwise the local host address. A failure here returns from the whole method,
			// which skips reading the batch size and starting the broker.
			String ownIP = null;
			try
			{
				if(System.getProperty("java.rmi.server.hostname") != null)
				{
					ownIP = System.getProperty("java.rmi.server.hostname");
				}
				else
				{
					ownIP = InetAddress.getLocalHost().toString();
					// InetAddress.toString() yields "name/address", so keeping the text after the
					// slash leaves only the address; for example "myhost/addr" becomes "addr".
					ownIP = ownIP.substring(ownIP.toString().indexOf("/") + 1);
				}
			}
			catch (Exception e)
			{
				myLogger.finer(" Trace Manager can not be initialized. JMS Port can" +
				" not be read. It is not possible to initialize broker Service on Manager.");
				return;
			}
			try
			{
				if(System.getProperty("online.trace.jms.port") != null)
				{
					jmsPort = System.getProperty("online.trace.jms.port");
				}
			}
			catch (Exception e)
			{
				myLogger.finer(" Trace Manager can not be initialized. JMS Port can" +
				" not be read. It is not possible to initialize broker Service on Manager.");
				return;
			}
			jmsUrl = "tcp://" + ownIP + ":" + jmsPort;
			try
			{
				// An absent property takes the else branch to 100000. A non-integer value such as
				// "10k" makes parseInt throw, and the catch below falls back to the same 100000.
				if(System.getProperty("java.tracer.batchsize") != null)
				{
					batchSize = Integer.parseInt(System.getProperty("java.tracer.batchsize"));
				}
				else
				{
					batchSize = 100000;
					myLogger.finer("Trace Batch Size is not set. Using the default Value");
				}
			}
			catch (Exception e)
			{
				myLogger.finer(" Trace Manager can not be initialized. Trace Batch Size is" +
				" not read");
				//use the default value as backup
				batchSize = 100000;
			}
		}
		catch (Exception e)
		{
			myLogger.severe("Can not make the local URL. Reason:" + e.getMessage());
		}
		// Reached after the settings block even when its outer catch logged an unexpected
		// exception; only the early returns above skip it.
		try
		{
			// Create a broker and set the connectors
			BrokerService broker = new BrokerService();

			//For Temporary File Storage. Files are stored under the Var Directory.
			broker.setTmpDataDirectory(new File(dataDirectory));
			// The temporary and the main data directory both point at the same activemq folder
			// under the var path.
			broker.setDataDirectoryFile(new File(dataDirectory));

			broker.setUseJmx(false);
			broker.setEnableStatistics(false);

			myLogger.log(Level.FINER, "Broker Service started successfully at URL=" + jmsUrl);
			broker.addConnector(jmsUrl);
			// Any exception from addConnector or start is only logged, so localInitialize
			// continues without a broker.
			broker.start();
		}
		catch (Exception e)
		{
			myLogger.severe("Could not start JMS Broker Service. Reason:" + e.getMessage());
		}
	}

	/**
	 * Copies the current profile values into the cached fields without applying defaults. It runs
	 * before the restart, so the replacement servers connect with these values.
	 */
	private void setDatabaseProperties()
	{
		TraceDatabaseProfile traceDbProfile = config.getProfile(TraceDatabaseProfile.class);

		hostName = traceDbProfile.dbHostName.getValueAsString();
		port = traceDbProfile.dbPort.getValueAsString();
		user = traceDbProfile.dbUser.getValueAsString();
		passwd = traceDbProfile.dbPassword.getValueAsString();
		driverName = traceDbProfile.dbdriver.getValueAsString();
		dbUrl = traceDbProfile.dbUrl.getValueAsString();
		dbName = traceDbProfile.dbName.getValueAsString();
	}


	/**
	 * Fills a blank user, password, driver, URL or database name in the profile with a built-in
	 * default through setValueAsString, then caches all seven values. Host name and port get no
	 * default.
	 */
	public void initializeDbProperties()
	{
		TraceDatabaseProfile traceDbProfile = config.getProfile(TraceDatabaseProfile.class);
		try
		{
			// An exception while defaulting, for example from trim() on a null value, abandons the
			// remaining defaults and is ignored; the fields are still copied below.
			if(traceDbProfile.dbUser.getValueAsString().trim().equals(""))
				traceDbProfile.dbUser.setValueAsString("trace");

			if(traceDbProfile.dbPassword.getValueAsString().trim().equals(""))
				traceDbProfile.dbPassword.setValueAsString("<password>");

			if(traceDbProfile.dbdriver.getValueAsString().trim().equals(""))
				traceDbProfile.dbdriver.setValueAsString("org.postgresql.Driver");

			if(traceDbProfile.dbUrl.getValueAsString().trim().equals(""))
				traceDbProfile.dbUrl.setValueAsString("jdbc:postgresql://<host>:<port>/<name>");

			if(traceDbProfile.dbName.getValueAsString().trim().equals(""))
				traceDbProfile.dbName.setValueAsString("om_db_Tracer");
		}
		catch(Exception e)
		{
			//do nothing we don't do anything here
		}

		hostName = traceDbProfile.dbHostName.getValueAsString();
		port = traceDbProfile.dbPort.getValueAsString();
		user = traceDbProfile.dbUser.getValueAsString();
		passwd = traceDbProfile.dbPassword.getValueAsString();
		driverName = traceDbProfile.dbdriver.getValueAsString();
		dbUrl = traceDbProfile.dbUrl.getValueAsString();
		dbName = traceDbProfile.dbName.getValueAsString();
	}

	/**
	 * Compares each cached field with the profile. A single difference, for example only the port,
	 * restarts both servers with all the new values; when nothing differs, nothing happens.
	 */
	private void checkAndUpdateDbSettings() throws RemoteException, ConnectionException, SQLException
	{
		TraceDatabaseProfile traceDbProfile = config.getProfile(TraceDatabaseProfile.class);
		//Checking whether there is any change in the Tracer Database Profile after Modify operations from GUI
		//If any change is there then call stop and start Dataserver methods.
		if(!hostName.equals(traceDbProfile.dbHostName.getValueAsString()) 
				|| !port.equals(traceDbProfile.dbPort.getValueAsString())
				|| !user.equals(traceDbProfile.dbUser.getValueAsString())
				|| !passwd.equals(traceDbProfile.dbPassword.getValueAsString())
				|| !driverName.equals(traceDbProfile.dbdriver.getValueAsString())
				|| !dbUrl.equals(traceDbProfile.dbUrl.getValueAsString())
				|| !dbName.equals(traceDbProfile.dbName.getValueAsString()))
		{
			// The cache is refreshed before the thread starts, so startTracerServer and
			// startTracerHandler read the new values inside checkTracerNode.
			setDatabaseProperties();
			
			// The restart runs on its own thread, so notifyUpdate returns without waiting for
			// connections to close and reopen. Until checkTracerNode finishes, the forwarding
			// methods see a null traceServer.
			Thread t = new Thread()
			{
				@Override
				public void run()
				{
					//close the active connections and stop the dataserver
					if(traceServer != null)
					{
						// Each server is closed and stopped, then set to null so that
						// checkTracerNode creates a replacement.
						traceServer.close();
						traceServer.stopDatabase();
						traceServer = null;
					}
					
					if(traceHandlerServer != null)
					{
						traceHandlerServer.close();
						traceHandlerServer.stopDatabase();
						traceHandlerServer = null;
					}

					//Stop the database watcher
					CriticalScheduler.remove(watchTracerDatabase);

					//Start the dataserver and connect to database with new setting
					checkTracerNode();

					//Restart the database watcher
					CriticalScheduler.add(watchTracerDatabase);
				}
			};
			
			t.start();
		}
	}

	/**
	 * Starts the trace server database.
	 */
	public void startTracerServer()
	{
		try
		{
			// On failure the exception is logged and traceServer keeps its previous value;
			// TraceStateChecker then reports the database as not connected.
			traceServer = new TraceServerImpl(driverName, dbName, hostName, port, dbUrl, user, passwd, 4, myLogger);
		}
		catch (Exception e)
		{
			myLogger.log(Level.SEVERE, "Trace Database could not be connected. Reason:", e);
		}
	}

	/**
	 * Starts the TraceHandlerServer database.
	 */
	public void startTracerHandler()
	{
		try
		{
			traceHandlerServer = new TraceHandlerServer(driverName, dbName, hostName, port,
					dbUrl, user, passwd, 3, myLogger);
		}
		catch (Exception e)
		{
			myLogger.severe("Trace Database could not be connected. Reason:" + e.getMessage());
		}
	}

	/**
	 * Notification from configuration managements.
	 */
	@Override
	public void notifyUpdate() throws Exception
	{
		// Reapplies the logger settings before checking the database settings. Exceptions from
		// checkAndUpdateDbSettings reach the caller, but errors inside its restart thread are not
		// reported here.
		LoggerProfile profile = config.getProfile(LoggerProfile.class);
		LoggerFactory.saveLoggers(profile);
		LoggerFactory.updateTreeString(null);
		checkAndUpdateDbSettings();
	}

	@Override
	public Vector<TraceItem> internalGetMapInformation(Vector<TraceItem> mapEvents, int id, String type) throws SQLException, ConnectionException
	{
		return traceServer.internalGetMapInformation(mapEvents, id, type);
	}

	@Override
	public Vector<TraceCollection> getAllTC() throws SQLException, ConnectionException
	{
		return traceServer.getAllTC();
	}

	@Override
	public Vector<MasterTransRecord> getMasterTransactionIds(int tcId) throws SQLException, ConnectionException
	{
		return traceServer.getMasterTransactionIds(tcId);
	}

	@Override
	public int[] getTransactionIds(int masterId, String type) throws SQLException, ConnectionException
	{
		return traceServer.getTransactionIds(masterId, type);
	}

	@Override
	public FilterSettings getFilterSettings(String filterName) throws SQLException, ConnectionException
	{
		try
		{
			// With traceServer null this call throws NullPointerException, which becomes the same
			// ConnectionException, naming dbName, that the explicit null checks below throw.
			return traceServer.getFilterSettings(filterName);
		}
		catch(NullPointerException e)
		{
			throw new ConnectionException("Connection failed: Tracer Database '" + dbName + "' could not be connected. ");
		}
	}

	@Override
	public Vector<String> getAllFiltersList() throws SQLException, ConnectionException
	{	
		// Checked up front so that a missing connection surfaces as a ConnectionException naming
		// the configured database.
		if ( null == traceServer )
			throw new ConnectionException("Connection failed: Tracer Database '" + dbName + "' could not be connected. ");
		
		return traceServer.getAllFiltersList();
	}

	@Override
	public String getDefaultCopyName(String traceColName, String copyPrefix) throws SQLException, ConnectionException
	{
		return traceServer.getDefaultCopyName(traceColName, copyPrefix);
	}

	@Override
	public boolean insertNewTc(int traceCollId, String traceCollName, ConfigRevId configName, long creationTime, String filter_name, int configCollectionId, String configcollectionName) throws SQLException, ConnectionException
	{
		return traceServer.insertNewTc(traceCollId, traceCollName, configName, creationTime, filter_name, configCollectionId, configcollectionName);
	}

	@Override
	public boolean saveFilter(FilterSettings filter) throws SQLException, ConnectionException
	{	
		if ( null == traceServer )
			throw new ConnectionException("Connection failed: Tracer Database '" + dbName + "' could not be connected. ");
		
		return traceServer.saveFilter(filter);
	}

	@Override
	public void updateFilter(FilterSettings filter) throws SQLException, ConnectionException
	{
		traceServer.updateFilter(filter);
	}

	@Override
	public String getDataToExport(String traceCollectionName) throws SQLException, RemoteException, ConnectionException, IOException
	{
		return traceServer.getDataToExport(traceCollectionName);
	}

	@Override
	public void importTC(String data, int selectStmt) throws SQLException, ConnectionException
	{
		traceServer.importTC(data, selectStmt);
	}

	@Override
	public int[] getMaxOfAll(String type) throws SQLException, ConnectionException
	{
		return traceServer.getMaxOfAll(type);
	}

	@Override
	public boolean deleteFilter(String filterName) throws SQLException, ConnectionException
	{
		return traceServer.deleteFilter(filterName);
	}

	@Override
	public boolean copyTC(String oldTraceName, String newTraceName) throws SQLException, ConnectionException
	{
		return traceServer.copyTC(oldTraceName, newTraceName);
	}

	@Override
	public boolean deleteTraceCollection(String oldTraceName) throws SQLException, ConnectionException
	{
		return traceServer.deleteTraceCollection(oldTraceName);
	}

	@Override
	public TraceCollection getTraceCollection(String traceColName) throws SQLException, ConnectionException, RemoteException
	{
		return traceServer.getTraceCollection(traceColName);
	}

	@Override
	public boolean deleteMasterTransIdsFromTC(Vector<Integer> ids, String type) throws ConnectionException, SQLException
	{
		return traceServer.deleteMasterTransIdsFromTC(ids, type);
	}

	@Override
	public boolean saveMasterTransIdsToTC(Vector<Integer> ids, String traceColName, String type) throws ConnectionException, RemoteException, SQLException
	{
		return traceServer.saveMasterTransIdsToTC(ids, traceColName, type);
	}

	@Override
	public void close() throws ConnectionException, SQLException
	{
		traceServer.close();
	}

	@Override
	public int getMasterTransactionCount() throws ConnectionException, SQLException
	{
		return traceServer.getMasterTransactionCount();
	}

	@Override
	public Vector<MasterTransRecord> getFilteredMasterTransactionIds(String tracename, String query) throws ConnectionException, RemoteException, SQLException
	{
		return traceServer.getFilteredMasterTransactionIds(tracename, query);
	}

	@Override
	public HashMap<String, Object> getMap(int mapEventId, String type) throws SQLException, ConnectionException
	{
		return traceServer.getMap(mapEventId, type);
	}

	@Override
	public int getCountForTraceCollection(int traceColId) throws SQLException, ConnectionException
	{
		return traceServer.getCountForTraceCollection(traceColId);
	}

	@Override
	public boolean deleteAllTraceCollections() throws SQLException, ConnectionException
	{
		return traceServer.deleteAllTraceCollections();
	}

	@Override
	public void stopDatabase() throws SQLException, ConnectionException
	{
		traceServer.stopDatabase();
	}

	@Override
	public void startDatabase(String dbDriver, String dbName, String dbIPAddress, String dbPort, String dbUrl, String dbUser, String dbPwd, int maxActive, Logger myLogger) throws ConnectionException, SQLException, RemoteException
	{
		try
		{
			// Exceptions are logged to the logger passed as an argument, which shadows the field,
			// and are not rethrown.
			traceServer.startDatabase(dbDriver, dbName, dbIPAddress, dbPort, dbUrl, dbUser, dbPwd, maxActive, myLogger);
		}
		catch (Exception e)
		{
			myLogger.log(Level.SEVERE, "Trace Database could not be connected. Reason:", e);
		}
	}

	@Override
	public boolean getDb_full() throws SQLException, ConnectionException
	{
		return traceServer.getDb_full();
	}

	@Override
	public int getMaxLimit() throws SQLException, ConnectionException
	{
		return traceServer.getMaxLimit();
	}

	/* (non-Javadoc)
	 * @see cmg.services.NodeImpl#localCleanup()
	 */
	@Override
	public void localCleanup()
	{
	}

	/* (non-Javadoc)
	 * @see cmg.services.NodeImpl#getNodeConfiguration()
	 */
	@Override
	protected NodeConfiguration getNodeConfiguration() throws Exception
	{
		return new NodeConfiguration(Model.read(), 8, this);
	}
	
	@Override
	protected void localRegister() throws ServiceNotAvailableException
	{
	
	}
	
	@Override
	public String getBrokerServiceUrl()
	{
		// Holds the URL built by startJMSService; if the host could not be read, it keeps the
		// value assigned at the start of that method.
		return jmsUrl;
	}
	
	@Override
	public Hashtable<String, String> getActiveFiltersTraceColList() throws SQLException, ConnectionException
	{
		return traceServer.getActiveFiltersTraceColList();
	}


	@Override
	public void setTraceNameForFilter(String filterName, String traceName) throws SQLException, ConnectionException
	{
		traceServer.setTraceNameForFilter(filterName,traceName);
	}

	public Vector<FilterSettings> getAllFilters() throws SQLException, ConnectionException
	{
		return traceServer.getAllFilters();
	}


	/**
	 * Thread which monitors/observes the connectivity of TraceDatabase,
	 * raises or clears the connection notification and reports the state to the GUI.
	 */
	public class TraceStateChecker implements Runnable
	{
		/**
		 * Records whether a not-connected notification is outstanding, so a notification is sent
		 * only on a change of state. For example, the sequence fail, fail, ok sends NOT_CONNECTED
		 * on the first run, nothing on the second and CONNECTED on the third.
		 */
		private boolean failureNotificationRaised = false;

		@Override
		public void run()
		{
			// The message and the event are created before the try so that the finally block can
			// send them on every path.
			MM_Message guiMessage = MessageFactory.createEventMessage();
			PublishTracerMaxLimitEvent event = null;
			event = new PublishTracerMaxLimitEvent();
			try
			{
				// Both calls go to traceServer. If it is null they throw NullPointerException,
				// which the generic Exception branch handles as a lost connection.
				int maxAllowedLimit = getMaxLimit();
				event.setMaxLimit(maxAllowedLimit);
				event.setDbFull(getDb_full());
				guiMessage.getHeader().setStatus(MessageStatus.OK);
				if (failureNotificationRaised)
				{
					// Clear the DB_NOT_RUNNING Alarm.
					Services.notify(NotificationId.TRACE_SERVER_CONNECTED, "");
					failureNotificationRaised = false;
				}
			}
			catch (SQLException e)
			{
				if (!failureNotificationRaised)
				{
					// Raise the DB_NOT_RUNNING Alarm
					Services.notify(NotificationId.TRACE_SERVER_NOT_CONNECTED, "");
					failureNotificationRaised = true;
				}
				guiMessage.getHeader().setStatus(MessageStatus.ERROR);
				event.setException(e);
				myLogger.severe("Can not contact Tracer. Reason: " + e.getMessage());
				return;// failureNotificationRaised is set to true
			}
			catch (ConnectionException e)
			{
				if (!failureNotificationRaised)
				{
					// Raise the DB_NOT_RUNNING Alarm
					Services.notify(NotificationId.TRACE_SERVER_NOT_CONNECTED, "");
					failureNotificationRaised = true;
				}
				guiMessage.getHeader().setStatus(MessageStatus.ERROR);
				event.setException(e);
				myLogger.severe("Can not contact Tracer. Reason: " + e.getMessage());
				return;// failureNotificationRaised is set to true
			}
			catch (Exception e)
			{
				if (!failureNotificationRaised)
				{
					// Raise the DB_NOT_RUNNING Alarm
					Services.notify(NotificationId.TRACE_SERVER_NOT_CONNECTED, "");
					failureNotificationRaised = true;
				}
				guiMessage.getHeader().setStatus(MessageStatus.ERROR);
				event.setException(e);
				myLogger.severe("Can not contact Tracer. Reason: " + e.getMessage());
				// Each return in a catch still runs the finally block. The GUI therefore gets an
				// ERROR reply with the exception on every poll while the database is unreachable,
				// and otherwise an OK reply carrying the limit and the full flag.
				return;
			}
			finally
			{ // notify to GUIMessage
				guiMessage.setBody(event);
				guiMessage.getHeader().getId().setMessageId(-1);
				ManagerResponseHandler.getInstance().sendTracerCommandReply(guiMessage);
			}
		}
	}

	@Override
	public TraceData getMapEventData(String type, int startIndex) throws SQLException, ConnectionException, IOException{
		// The page size is batchSize, set once at startup by startJMSService; startIndex is passed
		// through unchanged.
		return traceServer.getMapEventData(type, startIndex, batchSize);
	}
}
