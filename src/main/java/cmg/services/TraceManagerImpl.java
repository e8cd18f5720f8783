/*
 * Tracks which trace filters are running on configurable servers and forwards trace-collection
 * queries, imports, copies and deletions to a remote tracer node. A scheduled TraceStateChecker
 * polls the node list every POLL_INTERVAL seconds. When a TracerNode appears it binds tracerNode,
 * reads maxAllowedLimit and restarts the filters the tracer reports as active. When no TracerNode
 * is found it raises a not-connected notification, stops the active filters and asks clients to
 * reload. Writes that add transactions first reserve room in the shared insertCount under
 * syn_count and release it afterwards, so the limit check also covers concurrent work; running
 * filters keep a lasting reservation in reservedCounts until stopTrace. Deletions mark names in
 * deleteSet or set deleteAll, and exports, copies, saves and new starts are refused while those
 * marks are set.
 */
package cmg.services;

import cmg.runtime.engine.activity.ActivitySetupException;
import cmg.services.events.UserEvent;
import cmg.services.events.UserEventConstants;
import cmg.services.security.SecureRemoteObject;
import cmg.services.trace.TraceCollection;
import cmg.services.trace.TraceData;
import cmg.services.trace.TraceItem;
import cmg.services.tracer.common.FilterSettings;
import cmg.services.tracer.common.MasterTransRecord;
import cmg.services.tracer.common.exception.ConnectionException;
import cmg.services.tracer.common.messages.SimpleTraceCollectionEvent;
import cmg.services.tracer.common.messages.SimpleTraceEvent;

import com.ericsson.cm.common.configurationmanagement.javabeans.ConfigRevId;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.Node;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.ServiceNotAvailableException;
import com.ericsson.cm.common.faultmanagement.notification.NotificationId;
import com.ericsson.cm.common.logging.LoggerFactory;

import java.io.IOException;
import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

/**
 * 
 * This class manages the connection to the Tracer Server. It also starts
 * multiple filters on Configurable Server and enables the trace collection
 * 
 */
public class TraceManagerImpl extends SecureRemoteObject implements TraceManager
{

    /** License */
    public static final String LICENSE_KEY = "CXC4010200/160";
    
	/**
	 * Created only when the license is present; on an unlicensed install the constructor returns
	 * first, so this stays null and no checker is scheduled.
	 */
	private Logger myLogger;

	private static final String LOGGER_NAMESPACE = "module.Trace Management.Trace Manager";

	/**
	 * Config revisions that have a running filter; traceAlreadyStarted refuses a second filter on
	 * any of them, and removeActiveConfigName drops entries by comparing their toString with the
	 * stored string.
	 */
	private HashSet<ConfigRevId> activeConfigNames = new HashSet<ConfigRevId>();

	/**
	 * Names of trace collections currently being filled by a running filter; checked before a
	 * start and cleared when the filter stops.
	 */
	private HashSet<String> activeTraceCollections = new HashSet<String>();

	// Holds serverName , configName , traceName , traceColId
	private HashMap<String, String[]> activeFilters = new HashMap<String, String[]>();

	// Transactions reserved for each active filter when it started, guarded by syn_count
	private HashMap<String, Integer> reservedCounts = new HashMap<String, Integer>();

	/**
	 * Assigned only by TraceStateChecker when it finds a TracerNode; getTracerNode throws
	 * ConnectionException while it is null.
	 */
	public TracerNode tracerNode;

	/**
	 * Latch so the not-connected notification, filter stop and reload happen once per outage; it
	 * is cleared only after the filters were restarted without an exception.
	 */
	private boolean traceServerNotConnected = false;

	/**
	 * Serialises copyTC calls to the tracer across threads.
	 */
	private Object synchObjCopy = new Object();
	/**
	 * Serialises saveMasterTransIdsToTC calls to the tracer across threads.
	 */
	private Object synchObjSave = new Object();
	
	/**
	 * Maps each server name to a small id handed out in first-seen order; the id is written into
	 * the filter settings before the node starts a trace.
	 */
	private Hashtable<String, Integer> serverIds = new Hashtable<String, Integer>();

	/**
	 * Last server id handed out; the pre-increment in startTrace makes the first server id 1.
	 */
	private int maxServerCount = 0;

	private static final String TRACECOLLECTIONINSERTRECORD = "T";
	
	/**
	 * Transactions reserved by work in progress but not yet counted by the tracer database;
	 * static, so shared by every instance, and read or changed only under syn_count. A request for
	 * n more is refused when maxAllowedLimit < getDbCount() + insertCount + n. Example: limit
	 * 1000, database 900, insertCount 50, request 60 gives 1010 > 1000, so it fails with "can
	 * store only 50 more".
	 */
	private static int insertCount = 0;
	
    /**
     * Guards insertCount and reservedCounts so the limit check and the reservation happen as one
     * step.
     */
    private Object syn_count= new Object();
	
	/**
	 * Guards deleteSet and the setting of deleteAll.
	 */
	private Object syn_delete= new Object();
	
	/**
	 * True while deleteAllTraceCollections runs; startTrace, exports, copies, saves and filtered
	 * queries refuse to run meanwhile.
	 */
	private boolean deleteAll=false;
	
	/**
	 * Names of trace collections being deleted by deleteTraceCollection; exports, copies and saves
	 * of these names are refused.
	 */
	private HashSet<String> deleteSet=new HashSet<String>();
    
    /**
     * Seconds between runs of TraceStateChecker; the first run starts with no delay.
     */
    private long POLL_INTERVAL=10;
    
    /**
     * Upper bound on the master transactions the tracer database may hold, read from the tracer on
     * every successful poll.
     */
    private int maxAllowedLimit=0;
    
    /**
     * Names whose deletion has started, reported by isTCInDeleteList; an entry is removed once the
     * tracer confirms the delete.
     */
    private HashSet<String> deletedTracecollections=new HashSet<String>();
    	
	private static final String TRACER_NOT_CONNECTED = "Tracer not connected.";

	/**
	 * Without the license the object is left inert: no logger, no polling, and tracerNode is never
	 * assigned, so every tracer call fails with ConnectionException.
	 */
	public TraceManagerImpl() throws Exception {

	    if(!isLicensePresent()){
            return;
        }

		myLogger = LoggerFactory.createLogger(LOGGER_NAMESPACE);

		// Polling starts at once, so the tracer can be bound and old filters restarted right after
		// construction.
		startTracerChecker();
	}

	/**
     * Checks the license. {@inheritDoc}
     */
    @Override
    public boolean isLicensePresent(){
        // Delegates to the static check so callers without an instance can use the same rule.
        return isLicenseAvailable();
    }
    /**
     * Return true if the license connected is present false otherwise
     * 
     * @return true if the license connected is present false otherwise
     */
    public static boolean isLicenseAvailable(){
        boolean temp=false;
        try {
            // A ServiceNotAvailableException from the license lookup is treated as no license.
            temp =  Services.isLicensedItem(TraceManagerImpl.LICENSE_KEY);
        } catch (ServiceNotAvailableException e) {
            temp=false;
            
        }
        return temp;
    }
	/**
	 * starts the thread to check for the tracer node. It continuously checks
	 * for the tracer connection.
	 */
	public void startTracerChecker() {

		// One thread only, so TraceStateChecker runs never overlap and its bTracerAvailable flag
		// is touched by a single thread.
		ScheduledThreadPoolExecutor stpe = new ScheduledThreadPoolExecutor(1);
		TraceStateChecker stateChecker = new TraceStateChecker();
		// Runs immediately, then every POLL_INTERVAL seconds at a fixed rate.
		stpe.scheduleAtFixedRate(stateChecker, 0, POLL_INTERVAL, TimeUnit.SECONDS);
	}

	/**
	 * This method restarts all the filters encountered previously
	 * @throws SQLException 
	 * @throws RemoteException 
	 * @throws ServiceNotAvailableException 
	 * @throws ConnectionException 
	 * @see cmg.services.TraceManager#startOldActiveFilters()
	 */
	@Override
	public void startOldActiveFilters() throws RemoteException, ServiceNotAvailableException, SQLException, ConnectionException {
		
		// Local variable shadowing the field; getTracerNode throws if no tracer is bound yet.
		TracerNode tracerNode = getTracerNode();

		// Maps each active filter name to the id of its trace collection, as a string.
		Hashtable<String, String> activeFiltersTraceColList = tracerNode
				.getActiveFiltersTraceColList();

		Iterator<String> iter = activeFiltersTraceColList.keySet().iterator();
		
		// Local bookkeeping is rebuilt from the tracer's list; each successful startTrace below
		// adds the filter back.
		activeFilters.clear();
		activeConfigNames.clear();
		activeTraceCollections.clear();
		
		while(iter.hasNext()){
			String filterName = iter.next();
			// Each filter is restarted on its own, so one failure is logged and the remaining
			// filters are still tried.
			try {
				
				String traceColId = activeFiltersTraceColList.get(filterName);

				TraceCollection traceCollection = tracerNode
						.getTraceCollection(traceColId);

				// The number of transactions the collection already holds is passed on as the
				// start count.
				int traceCount = tracerNode
						.getCountForTraceCollection(traceCollection.getId());

				// traceNameCheck is false because the collection already exists in the database,
				// which traceAlreadyStarted would reject.
				startTrace(traceCollection.getName(), filterName, false,
						traceCount, traceCollection.getId());
			} catch (Exception e) {
				myLogger.severe("The Trace Collection with filter name '"
								+ filterName + "' can not be restarted. Reason:"
								+ e.getMessage());
			}
			
			
		}

	}

	/* (non-Javadoc)
	 * @see cmg.services.TraceManager#getMaxOfAll(java.lang.String)
	 */
	@Override
	public int[] getMaxOfAll(String type) throws SQLException, RemoteException, ConnectionException {
		int[] maxList = new int[5];

		// The five-element array is replaced by whatever the tracer returns.
		maxList = getTracerNode().getMaxOfAll(type);
		return maxList;
	}

	/**
	 * This method always returns null.
	 * @param configId
	 * @return null
	 * @see cmg.services.TraceManager#getConfigName(int)
	 */
	public String getConfigName(int configId) throws SQLException,
			ConnectionException, RemoteException {

		String configName = null;

		return configName;
	}

	/**
	 * @see cmg.services.TraceManager#getUrl()
	 */
	public String getUrl() throws RemoteException {

		// Returns an empty string instead of failing when no tracer is bound.
		if(tracerNode != null) {
			return tracerNode.getBrokerServiceUrl();
		} else {
			return "";
		}

	}

	/**
	 * This method raises the notification that the server is not available. It
	 * also stops all the filters available
	 */
	private void raiseTraceServerNotAvailableNotification() {

		// Acts only on the first call of an outage; later polls without a tracer do nothing until
		// the latch is cleared.
		if (!traceServerNotConnected) {
			Services.notify(NotificationId.TRACE_SERVER_NOT_CONNECTED, "");

			traceServerNotConnected = true;

			// Stop All the existing filters

			stopAllFilters();

			// Reload the Collection Tree

			try {
				// A failed refresh broadcast is ignored so the outage handling finishes.
				reloadTree();
			} catch (RemoteException re) {
			}
		}
	}

	/**
	 * This method ceases the notification that is available
	 */
	private void ceaseTraceServerNotAvailableNotification() {

		// The connected notification and the latch reset happen only if every step of
		// startOldActiveFilters returned normally; per-filter failures are logged inside it and do
		// not stop this.
		try {
			// Start all the filters

			startOldActiveFilters();

			Services.notify(NotificationId.TRACE_SERVER_CONNECTED, "");

			traceServerNotConnected = false;

		} catch (Exception e) {
			myLogger.severe("Can not restart all the filters. Reason: "
							+ e.getMessage());
		} finally {
			// Reload the Collection Tree

			try {
				// Clients are asked to reload whether or not the restart worked.
				reloadTree();
			} catch (RemoteException re) {
			}
		}

	}

	/**
	 * It reloads the tree on the tab
	 * @throws RemoteException 
	 */
	public void reloadTree() throws RemoteException  {

		// REFRESH with an empty payload tells listeners to rebuild the collection tree.
		SimpleTraceEvent tcEvent = new SimpleTraceEvent(SimpleTraceEvent.REFRESH, "");

		Services.raise(tcEvent);

	}

	/**
	 * This method is for retrieving the map level information for the given id and type
	 * @throws SQLException 
	 * @throws RemoteException 
	 * @throws ConnectionException 
	 */
	@Override
	public Vector<TraceItem> getMapInformation(int id, String type) throws SQLException, RemoteException, ConnectionException {
		// The empty vector, with initial capacity 10, is passed to the tracer, which returns the
		// vector to use.
		Vector<TraceItem> mapInformation = new Vector<TraceItem>(10);
		try{
			// Remote failures reach the caller as ConnectionException.
			mapInformation = internalGetMapInformation(mapInformation,id,type);
		}catch(RemoteException e){
			throw new ConnectionException("Trace Server disconnected",e);
		}
		return mapInformation;
	}

	/**
	 * This method is for retrieving the map level information for the given id and type
	 * @throws SQLException 
	 * @throws RemoteException 
	 * @throws ConnectionException 
	 */
	@Override
	public HashMap<String,Object> getMap(int mapEventId, String type) throws SQLException, RemoteException, ConnectionException{
		HashMap<String,Object> map = getTracerNode().getMap(mapEventId,type);
		return map;
	}
	
	
    /**
     * This method is for retrieving the map level information for the given id and type
     * 
     * @param mapEvents
     * @param id
     * @param type
     * @throws SQLException 
     * @throws RemoteException 
     * @throws ConnectionException 
     */
	public Vector<TraceItem> internalGetMapInformation(Vector<TraceItem> mapEvents, int id, String type) throws SQLException, ConnectionException, RemoteException {
		try{
			// The tracer receives the given vector and its returned vector becomes the result.
			mapEvents = getTracerNode().internalGetMapInformation(mapEvents,id, type);
		}catch(RemoteException e){
			throw new ConnectionException("Trace Server disconnected",e);
		}
		return mapEvents;
	}

	/**
	 * This method is for retrieving all the trace collections
	 * @throws SQLException 
	 * @throws RemoteException 
	 * @throws ConnectionException 
	 */
	@Override
	public Vector<TraceCollection> getAllTC() throws SQLException, ConnectionException, RemoteException {
		// The empty vector is replaced by the tracer's list.
		Vector<TraceCollection> list = new Vector<TraceCollection>();
		list = getTracerNode().getAllTC();
		return list;
	}

	/**
	 * This method retrieves the master transactions of the given trace collection id
	 * @throws SQLException 
	 * @throws RemoteException 
	 */
	@Override
	public Vector<MasterTransRecord> getMasterTransactionIds(int tcId) throws SQLException, ConnectionException, RemoteException {
		Vector<MasterTransRecord> vec = null;
		vec = getTracerNode().getMasterTransactionIds(tcId);
		return vec;
	}

	/**
	 * This method retrieves the transactions (commands) of the given master transaction id 
	 * @throws SQLException 
	 * @throws RemoteException 
	 * @throws ConnectionException 
	 */
	@Override
	public int[] getTransactionIds(int masterId, String type) throws SQLException, ConnectionException, RemoteException{
		int[] ids = null; 
		ids=getTracerNode().getTransactionIds(masterId,type); 
		return ids;
	}

	/**
	 * This method retrieves a filter
	 */
	@Override
	public FilterSettings getFilterSettings(String filterName) throws SQLException, ConnectionException, RemoteException{
		FilterSettings filter= null;
		filter =getTracerNode().getFilterSettings(filterName);
		return filter;
	}

	/**
	 * This method returns all the filters
	 */
	@Override
	public Vector<String> getAllFiltersList() throws SQLException, ConnectionException, RemoteException {
		Vector<String> list = new Vector<String>();
		list = getTracerNode().getAllFiltersList();
		return list;
	}

	/**
     * This method injects the trace collection data into the Tracer.
     * 
     */   
	@Override
	public void importTC(String data, String traceColName, int masterTransactionCount, int selectStmt) throws SQLException, ConnectionException, RemoteException {
		 
		 // Only selectStmt 0 is checked for a full database and reserves room; any other value
		 // goes straight to the tracer.
		 if(selectStmt == 0 && getDb_full()) {
	            throw new SQLException("Database is full. " + "So, File can not be imported.");
	      }
		
		 boolean countIncremented=false;

		 // The try block ensures that whatever is reserved below is released, whether the import
		 // succeeds or throws.
		 try{
	        	
	        	synchronized (syn_count) {			
	        			if (selectStmt == 0) {
	        				// Example: limit 1000, database 900, insertCount 50,
	        				// masterTransactionCount 60 gives 1010 > 1000, so it throws "can store
	        				// only 50 more".
	        				if (maxAllowedLimit < (getDbCount() + insertCount + masterTransactionCount)) {
	        						throw new SQLException("Database can store only "
	        								+ (maxAllowedLimit - (getDbCount() + insertCount))
	        								+ " more transactions. ");
	        					}
	        		 			insertCount += masterTransactionCount;
	        		 			// Marks that the finally block must give the reservation back;
	        		 			// without it a refused or skipped reservation would be subtracted.
	        		 			countIncremented=true;
	        			}
	        	}
	        	 
	        	// Called outside the lock, so other reservations can proceed while the import
	        	// runs.
	        	getTracerNode().importTC(data, selectStmt);
		
	        	// Listeners are told about the new collection only after the tracer accepted the
	        	// data.
	        	SimpleTraceEvent tcEvent=new SimpleTraceEvent(SimpleTraceEvent.TRACE_ADD, traceColName);
				Services.raise(tcEvent);
				
				getDb_full();
	        }finally{
	        	
	        	 	// The reservation lasts only as long as the import; afterwards the imported
	        	 	// transactions are counted by getDbCount.
	        	 	synchronized (syn_count) {
	        	 		if(countIncremented){
	        	 			insertCount -= masterTransactionCount;
	        	 		}
	        	 	}
	        	
	        }
		
	}

    public int getDbCount() throws RemoteException, ConnectionException, SQLException{
		// Number of master transactions currently stored by the tracer; part of every limit check.
		return getTracerNode().getMasterTransactionCount();
	}
	
	/**
	 * A new name based on the name passed is generated by the Tracer
	 * using the suffix 'Copy' and returned.
	 * 
	 * @see cmg.services.TraceManager#getDefaultCopyName(java.lang.String)
	 */
	@Override
	public String getDefaultCopyName(String traceColName) throws SQLException, ConnectionException, RemoteException {
		String name = traceColName;
		// The tracer builds the name from the given one and the suffix "Copy".
		name  = getTracerNode().getDefaultCopyName(traceColName,"Copy");
		return name;
	}

	/**
	 * @see cmg.services.TraceManager#startTrace(java.lang.String,
	 *      java.lang.String)
	 */
	public String startTrace(String traceName, String filterName)
			throws SQLException, ConnectionException, RemoteException,
			ServiceNotAvailableException{

		// The new collection id is the first element of the tracer's getMaxOfAll("T") result.
		int[] maxIds=getMaxOfAll("T");

		// A fresh start checks for name clashes and begins with a count of 0.
		return startTrace(traceName, filterName, true, 0, maxIds[0]);

	}

	/**
	 * 
	 * Checks the db size and the number of transactions left before starting
	 * the trace. When a filter is stopped the number of reserved transactions
	 * is released again.
	 * 
	 * @see cmg.services.TraceManager#startTrace(java.lang.String,
	 *      java.lang.String)
	 */
	private String startTrace(String traceName, String filterName,
			boolean traceNameCheck, int count, int traceColId)
			throws SQLException, ConnectionException, RemoteException,
			ServiceNotAvailableException {

		// Null on success; any guard below that fails raises a FAILURE user event and returns a
		// message instead of throwing.
		String errorMessage = null;
		FilterSettings filter = null;
		// Temporary reservation taken for the duration of the start; 0 until the limit check
		// succeeds, so the finally block releases nothing when a guard returns earlier.
		int reserved = 0;

		try {
			
			// A full database refuses the start before the filter settings are read.
			if (getDb_full()) {
	            
				Services.raise(new UserEvent(
                        UserEventConstants.Action.TRACE_FILTER_STARTED,
                        UserEventConstants.Outcome.FAILURE, "Filter: " + filterName + " started with Trace:"+traceName
                        ,UserEvent.encloseAsSystemComponent(true, null)));

            	return "Database is full. " + "It can not start a new Trace Collection.";
            }
			
			// Check whether deleteAll has been triggered

			if (deleteAll) {
				
				Services.raise(new UserEvent(
                        UserEventConstants.Action.TRACE_FILTER_STARTED,
                        UserEventConstants.Outcome.FAILURE, "Filter: " + filterName + " started with Trace:"+traceName
                        ,UserEvent.encloseAsSystemComponent(true, null)));
				
				return "All Trace Collections are being removed. "
						+ "Please wait for sometime before starting a new Trace Collection";
			}

			// A null result means the tracer has no settings for this filter name.
			filter = getTracerNode().getFilterSettings(filterName);

			if (filter == null) {

				Services.raise(new UserEvent(
                        UserEventConstants.Action.TRACE_FILTER_STARTED,
                        UserEventConstants.Outcome.FAILURE, "Filter: " + filterName + " started with Trace:"+traceName
                        ,UserEvent.encloseAsSystemComponent(true, null)));
				
				return "Can not read filter Settings from database for filter: "
						+ filterName;

			}

			// Example: limit 1000, database 700, insertCount 100, filter maximum 250 gives 250 >
			// 200, so it returns "can store only 200 more"; with maximum 150 it reserves 150 and
			// insertCount becomes 250.
			synchronized (syn_count) {

				if (filter.getMaxNumberOfTransactionsPerConfig() > (maxAllowedLimit - (getDbCount() + insertCount))) {
					
					Services.raise(new UserEvent(
                            UserEventConstants.Action.TRACE_FILTER_STARTED,
                            UserEventConstants.Outcome.FAILURE, "Filter: " + filterName + " started with Trace:"+traceName
                            ,UserEvent.encloseAsSystemComponent(true, null)));
					
					return "Database can store only "
							+ (maxAllowedLimit - (getDbCount() + insertCount))
							+ " more transactions. ";
				} 
				reserved = filter.getMaxNumberOfTransactionsPerConfig();
				insertCount += reserved;
			}
							

			// Unknown servers get the next id, so the same server keeps one id for the life of
			// this object.
			if (!serverIds.containsKey(filter.getServerName())) {
				serverIds.put(filter.getServerName(), ++maxServerCount);
			}

			filter.setServerId(serverIds.get(filter.getServerName()).intValue());

			// Only fresh starts check activeFilters, activeConfigNames, activeTraceCollections and
			// the database for clashes.
			if (traceNameCheck) {
				errorMessage = traceAlreadyStarted(filter.getConfigName(),filter.getFilter_name(), traceName);
			}

			if (null != errorMessage) {
				
				Services.raise(new UserEvent(
                        UserEventConstants.Action.TRACE_FILTER_STARTED,
                        UserEventConstants.Outcome.FAILURE, "Filter: " + filterName + " started with Trace:"+traceName
                        ,UserEvent.encloseAsSystemComponent(true, null)));
								
				return errorMessage;
			}

			// Throws below when no node is registered under the filter's server name.
			ConfigurableNode node = (ConfigurableNode)Services.getNode(filter.getServerName());

			// Bookkeeping and the lasting reservation happen only after the node accepted the
			// start, so a failed start keeps no reservation.
			if (node != null) {

				// The node gets the config id, the filter settings with the server id set, the
				// collection id and the start count.
				node.startTrace(traceName, filter.getConfigName().getConfigId(),filter, traceColId, count);

				// The tracer records which trace the filter is now writing to; stopTrace later
				// clears it with an empty name.
				getTracerNode().setTraceNameForFilter(filterName, traceName);

				// Adds the lasting reservation; with the finally block below the net change stays
				// one reservation. Example: insertCount 100 becomes 250 after the temporary
				// reservation, 400 after this call and 250 again after the finally block.
				addNewTraceCollectionDetails(filter.getServerName(),filter.getConfigName(), traceName, filterName, filter.getMaxNumberOfTransactionsPerConfig(),traceColId);

			} else {

				throw new ServiceNotAvailableException("Server with "
						+ filter.getServerName() + " not started.");
			}

		} catch (RemoteException e) {

			Services.raise(new UserEvent(
                    UserEventConstants.Action.TRACE_FILTER_STARTED,
                    UserEventConstants.Outcome.FAILURE, "Filter: " + filterName + " started with Trace:"+traceName
                    ,UserEvent.encloseAsSystemComponent(true, null)));
			
			// Remote failures reach the caller as ConnectionException.
			throw new ConnectionException("Trace Server disconnected", e);

		} catch (ActivitySetupException e) {

			Services.raise(new UserEvent(
                    UserEventConstants.Action.TRACE_FILTER_STARTED,
                    UserEventConstants.Outcome.FAILURE, "Filter: " + filterName + " started with Trace:"+traceName
                    ,UserEvent.encloseAsSystemComponent(true, null)));
			
			// Activity setup failures reach the caller as ServiceNotAvailableException with the
			// same message.
			throw new ServiceNotAvailableException(e.getMessage());

		} catch (Exception e) {

			// Every other failure, including the missing-node exception thrown above, a
			// SQLException or a ConnectionException, is rewrapped with the config name.
			Services.raise(new UserEvent(
                    UserEventConstants.Action.TRACE_FILTER_STARTED,
                    UserEventConstants.Outcome.FAILURE, "Filter: " + filterName + " started with Trace:"+traceName
                    ,UserEvent.encloseAsSystemComponent(true, null)));
			
			// filter is still null when reading the filter settings failed
			throw new ServiceNotAvailableException(
					"Filter could not be started for the configuration '"
							+ (filter != null ? filter.getConfigName() : null) + "'.", e);
		} finally {
			// Always gives back the temporary reservation, on success, early return or exception.
			synchronized (syn_count) {
				insertCount -= reserved;
			}
		}

		Services.raise(new UserEvent(
                UserEventConstants.Action.TRACE_FILTER_STARTED,
                UserEventConstants.Outcome.SUCCESS, "Filter: " + filterName + " started with Trace:"+traceName
                ,UserEvent.encloseAsSystemComponent(true, null)));
		
		// Always null here, since every failure has returned or thrown earlier.
		return errorMessage;
	}

	/**
	 * @see cmg.services.TraceManager#saveFilter(cmg.services.tracer.common.FilterSettings)
	 */

	public boolean saveFilter(FilterSettings filter)
			throws SQLException, ConnectionException, RemoteException {
		
		boolean result = false;
		
		try {
			
			// FILTER_ADD is raised only when the tracer reports the save as done.
			result = getTracerNode().saveFilter(filter);
			
			if (result) {

				SimpleTraceEvent tcEvent = new SimpleTraceEvent(SimpleTraceEvent.FILTER_ADD, filter
								.getFilter_name());

				Services.raise(tcEvent);
			}

		}catch(ConnectionException e){
			
			Services.raise(new UserEvent(
                    UserEventConstants.Action.TRACE_FILTER_SAVED,
                    UserEventConstants.Outcome.FAILURE, "Unable to save filter because: " + e.getMessage()
                    ,UserEvent.encloseAsSystemComponent(true, null))); 
			
			throw e;
			
		} catch (SQLException e) {

			Services.raise(new UserEvent(
                    UserEventConstants.Action.TRACE_FILTER_SAVED,
                    UserEventConstants.Outcome.FAILURE, "Unable to save filter because: " + e.getMessage()
                    ,UserEvent.encloseAsSystemComponent(true, null))); 
			
			throw e;
		}
		
		// Raised whenever no exception occurred, also when the tracer returned false.
		Services.raise(new UserEvent(
                UserEventConstants.Action.TRACE_FILTER_SAVED,
                UserEventConstants.Outcome.SUCCESS, "Filter: " + filter.getFilter_name() + " saved."
                ,UserEvent.encloseAsSystemComponent(true, null)));

		return result;
	}

	/**
	 * @see cmg.services.TraceManager#updateFilter(cmg.services.tracer.common.FilterSettings)
	 */

	public void updateFilter(FilterSettings filter) throws SQLException, ConnectionException, RemoteException  {
		
		// Passed straight to the tracer; no event is raised here.
		getTracerNode().updateFilter(filter);

	}

	/**
	 * This method checks whether a Trace has already started or not for the
	 * given configName. It is used while starting a Trace.
	 * 
	 * @param configName
	 *            Name of the configuration for which the Trace is required to
	 *            be started.
	 * @return Returns an error message if the trace cannot be started,
	 *         otherwise returns null.
	 * @throws SQLException 
	 * @throws RemoteException 
	 * @throws ConnectionException 
	 */

	private String traceAlreadyStarted(ConfigRevId configName,
			String filterName, String traceCollectionName)
			throws RemoteException, SQLException, ConnectionException {

		String str = null;

		// Checks run in this order and the first hit decides the message; null means the start may
		// go on.
		if (this.activeFilters.containsKey(filterName)) {
			str = "Filter already started";
		} else if (this.activeConfigNames.contains(configName)) {
			str = "There is some other filter already started with same config name";
		} else if (this.activeTraceCollections
				.contains(traceCollectionName)) {
			str = "The trace collection is already started";
		} else {
			try {
				// A collection with this name already stored in the database blocks the start even
				// if no filter is running for it.
				if (getTracerNode().getTraceCollection(traceCollectionName) != null) {
					str = "The trace collection with same name is already present in the database. So the filter cannot be started.";
				}
			} catch (RemoteException e) {
				throw new ConnectionException("Trace Server disconnected",e);
			}
		}

		return str;
	}

	private void addNewTraceCollectionDetails(String serverName,
			ConfigRevId configName, String newTraceColName,
			String filterName, int count, int traceColId) {
		// Array layout read back by stopTrace: [0] server name for the node lookup, [1] config
		// name as a string, [2] trace collection name, [3] collection id, parsed with
		// Integer.parseInt.
		String s[] = { serverName, configName.toString(), newTraceColName,traceColId+"" };

        synchronized (syn_count) {
        	
        	// Lasting reservation, kept per filter so stopTrace can subtract exactly what was
        	// added.
        	insertCount += count;
        	reservedCounts.put(filterName, count);
		}
		
		activeFilters.put(filterName, s);
		activeConfigNames.add(configName);
		activeTraceCollections.add(newTraceColName);
		
		// Tells listeners that the filter is now writing into this collection.
		SimpleTraceCollectionEvent tcEvent = new SimpleTraceCollectionEvent(
				SimpleTraceCollectionEvent.FILTER_TRACE_ACTIVE, filterName, newTraceColName);

		Services.raise(tcEvent);
	}

	/**
	 * A manual stop removes the filter, its collection and config entries at once; an automatic
	 * stop does the same from a new thread once the tracer reports that the collection reached
	 * maxLimit.
	 */
	private void removeTraceCollectionDetails(final String filterName,final String[] filterDetails, final boolean autoStopped, final int maxLimit,final int traceColId) {

		if (!autoStopped) {
			
			activeTraceCollections.remove(filterDetails[2]);
			activeFilters.remove(filterName);
			removeActiveConfigName(filterDetails[1]);
			
			SimpleTraceCollectionEvent tcEvent = new SimpleTraceCollectionEvent(
					SimpleTraceCollectionEvent.FILTER_TRACE_INACTIVE, filterName,
					filterDetails[2]);

			Services.raise(tcEvent);
		} else {

			// waits until the trace collection has reached its limit
			Thread t = new Thread() {
				public void run() {
					try {

						int count = 0;
						// Calls the tracer repeatedly until the collection holds at least maxLimit
						// transactions; with maxLimit 0 a single call ends the loop.
						do {

							count = getTracerNode().getCountForTraceCollection(traceColId);

						} while (count < maxLimit);

						activeTraceCollections.remove(filterDetails[2]);
						activeFilters.remove(filterName);
						removeActiveConfigName(filterDetails[1]);

						SimpleTraceCollectionEvent tcEvent = new SimpleTraceCollectionEvent(
								SimpleTraceCollectionEvent.FILTER_TRACE_INACTIVE,
								filterName, filterDetails[2]);

						Services.raise(tcEvent);

					} catch (Exception e) {
					}
				}
			};

			t.start();

		}

	}

	private void removeActiveConfigName(String configName) {
		// Entries are matched by their toString because the filter details keep only the string
		// form; every match is removed through the iterator so the set can change during
		// iteration.
		Iterator<ConfigRevId> iter = activeConfigNames.iterator();
		while (iter.hasNext()) {
			if (iter.next().toString().equals(configName)) {
				iter.remove();
			}
		}
	}

	/**
	 * Stops the trace for the selected filter
	 * 
	 * @param filterName
	 *            Name of the selected filter
	 * @throws RemoteException
	 *             if there is connection problem
	 * @throws ServiceNotAvailableException 
	 * @see cmg.services.TraceManager#stopTrace(java.lang.String)
	 */

	public String stopTrace(String filterName) throws RemoteException , ServiceNotAvailableException {		
			
		// A direct stop is treated as manual, so the entries are removed at once.
		return stopTrace(filterName,false);
		
	}

	public String stopTrace(String filterName , boolean autoStopped) throws RemoteException , ServiceNotAvailableException {
		
		String errorMessage = null;

		// Only filters recorded in activeFilters can be stopped; any other name returns the
		// "already stopped" message.
		String[] filterDetails = activeFilters.get(filterName);

		if (null != filterDetails) {

			FilterSettings filter = null;

			// Releases the reservation added when the filter started, whether or not the
			// settings can still be read.
			synchronized (syn_count) {
				// Releases the lasting reservation from addNewTraceCollectionDetails, even when
				// the settings can no longer be read; null when none is recorded, in which case
				// nothing is released.
				Integer reserved = reservedCounts.remove(filterName);
				if (reserved != null) {
					insertCount -= reserved.intValue();
				}
			}

			try {
				
				// The settings supply the limit the automatic stop waits for.
				filter = getTracerNode().getFilterSettings(filterName);
				
				if (filter != null) {
					
					// Failures here are ignored so the stop goes on.
					getDb_full();
				}
			} catch (Exception e) {
				
			}

			ConfigurableNode node = (ConfigurableNode)Services.getNode(filterDetails[0]);
			
			try {
				
				// A failure here becomes the returned message, but the local entries are still
				// removed below.
				getTracerNode().setTraceNameForFilter(filterName, "");
				
			} catch (Exception e) {
				errorMessage = "Active Filter ( " + filterName
						+ " ) entry can not be removed. ";
			}

			// When the settings could not be read the limit is 0, so an automatic stop does not
			// wait.
			removeTraceCollectionDetails(filterName, filterDetails,autoStopped, filter != null ? filter.getMaxNumberOfTransactionsPerConfig() : 0,Integer.parseInt(filterDetails[3]));

		} else {
			errorMessage = "Filter (" + filterName + ") already stopped.";
		}

		// The user event outcome follows the message: SUCCESS when none was set.
		if (errorMessage == null) {
			
			Services.raise(new UserEvent(
                    UserEventConstants.Action.TRACE_FILTER_STOPPED,
                    UserEventConstants.Outcome.SUCCESS, "Filter: " + filterName + " stopped."
                    ,UserEvent.encloseAsSystemComponent(true, null)));
			
		}else{
			
			Services.raise(new UserEvent(
                    UserEventConstants.Action.TRACE_FILTER_STOPPED,
                    UserEventConstants.Outcome.FAILURE, "Filter: " + filterName + " stopped."
                    ,UserEvent.encloseAsSystemComponent(true, null)));
		}

		return errorMessage;
	}
	
	public void stopAllFilters() {
		
		// Names are copied first because stopTrace removes entries from activeFilters, which would
		// break a live iteration of its key set.
		Iterator<String> filterList = activeFilters.keySet().iterator();
		
		ArrayList<String> arrayList = new ArrayList<String>();
		
		while(filterList.hasNext()) {
			
			arrayList.add(filterList.next());
		}
		
		for(String filterName : arrayList) {
			
			try {
				// Each filter is stopped manually; failures are swallowed so every remaining
				// filter is still tried.
				String message = stopTrace(filterName);					
				// The message is null after a clean stop, so the log line then ends with "null".
				myLogger.finer("Trace Collection stopped for the filter:"+filterName+". "+message);				
			} catch (RemoteException e) {
				
			} catch (ServiceNotAvailableException e) {
				
			}				
		}
		
	}

	/**
	 * This method acquires data for the trace collection to be exported
	 * 
	 * @throws SQLException 
	 * @throws RemoteException 
	 * @throws IOException 
	 * @throws ConnectionException 
	 * @see cmg.services.TraceManager#getDataToExport(java.lang.String)
	 */
	public String getDataToExport(String traceCollectionName)
		throws SQLException, ConnectionException, RemoteException, IOException {

		// Refused while a delete-all or a delete of this collection is running.
		if(!deleteAll && !deleteSet.contains(traceCollectionName)){

			try {

				String data = getTracerNode().getDataToExport(traceCollectionName);

				return data;
				
			} catch (RemoteException e) {
				throw new ConnectionException("Trace Server disconnected",e);
			}

		} else {
			throw new SQLException("The Trace Collection is being removed. Not possible to export this Trace Collection.");
		}

	}

	/**
	 * This methods deletes the filter specified
	 * @throws SQLException 
	 * @throws ConnectionException 
	 * @throws RemoteException 
	 * @see cmg.services.TraceManager#deleteFilter(java.lang.String)
	 */
	public boolean deleteFilter(String filterName) throws SQLException, ConnectionException, RemoteException {
		boolean deleted = false;
		try{
			// FILTER_DEL is raised for any result without an exception; the user event below
			// reports whether something was deleted.
			deleted = getTracerNode().deleteFilter(filterName);
			SimpleTraceEvent tcEvent = new SimpleTraceEvent(SimpleTraceEvent.FILTER_DEL, filterName);
			Services.raise(tcEvent);
		}catch(ConnectionException e){
			
			Services.raise(new UserEvent(
                    UserEventConstants.Action.TRACE_FILTER_DELETED,
                    UserEventConstants.Outcome.FAILURE, "Failed to delete filter <" + filterName + "> for reason: "+e.getMessage()
                    ,UserEvent.encloseAsSystemComponent(true, null)));
			throw e;
						
		}catch(SQLException e){
			
			Services.raise(new UserEvent(
                    UserEventConstants.Action.TRACE_FILTER_DELETED,
                    UserEventConstants.Outcome.FAILURE, "Failed to delete filter <" + filterName + "> for reason: "+e.getMessage()
                    ,UserEvent.encloseAsSystemComponent(true, null)));
			throw e;
		}

			// Raise user event when trace filter has been deleted successfully.
			if(deleted){
                Services.raise(new UserEvent(
                        UserEventConstants.Action.TRACE_FILTER_DELETED,
                        UserEventConstants.Outcome.SUCCESS, "Filter: " + filterName + " deleted."
                        ,UserEvent.encloseAsSystemComponent(true, null))); 
            }
            else{
                Services.raise(new UserEvent(
                        UserEventConstants.Action.TRACE_FILTER_DELETED,
                        UserEventConstants.Outcome.FAILURE, "Failed to delete filter <" + filterName + "> because there is no such filter."
                        ,UserEvent.encloseAsSystemComponent(true, null))); 

            }
			return deleted;
	}
	
	/* (non-Javadoc)
	 * @see cmg.services.TraceManager#copyTC(java.lang.String, java.lang.String, int)
	 */
	public boolean copyTC(String oldTraceName, String newTraceName, int oldTraceColId) throws SQLException, ConnectionException, RemoteException{
		
		// A full database refuses the copy before anything is reserved.
		if (getDb_full()) {
			throw new SQLException("Database is full. "
					+ "So, Copying of Trace Collection is not possible.");
		}
		
		if (!deleteAll && !deleteSet.contains(oldTraceName) ) {
			int count = 0;
			boolean copied = false;
			boolean countIncremented=false;
			try {
				// The source collection's transaction count is the size of the reservation.
				count = getTracerNode().getCountForTraceCollection(oldTraceColId);
				
				synchronized (syn_count) {
					// Example: limit 1000, database 800, insertCount 100, source count 150 gives
					// 1050 > 1000, so it throws "can store only 100 more".
					if (maxAllowedLimit < (getDbCount() + insertCount + count)) {
				  		throw new SQLException("Database can store only "
				  				+ (maxAllowedLimit - (getDbCount() + insertCount))
				  				+ " more transactions. ");
				  		}
					insertCount += count;
					countIncremented=true;
				}
				
				// Only one copy runs at a time; TRACE_ADD is raised only when the tracer reports
				// the copy as done.
				synchronized (synchObjCopy) {
					  copied = getTracerNode().copyTC(oldTraceName, newTraceName);
					  if(copied){
		        		  //copied successfully so this event is raised
		        		  SimpleTraceEvent tcEvent=new SimpleTraceEvent(SimpleTraceEvent.TRACE_ADD, newTraceName);
		    			  Services.raise(tcEvent);
		    			  
		    			  getDb_full();
		        	  }
				}
			} catch (RemoteException e) {
				throw new ConnectionException("Trace Server disconnected");
			}finally{
	        	
	        	 	// The reservation is released after the copy, whether it succeeded or threw.
	        	 	synchronized (syn_count) {
	        	 		
	        	 		if(countIncremented){
	        	 			insertCount -= count;
	        	 		}
	        	 	}
	        	
	        }
			
			return copied;
		} else {
			throw new SQLException("The Trace collection is being removed. "
					+ "Can not copy the Trace Collection.");
		}
		
	}

	/* (non-Javadoc)
	 * @see cmg.services.TraceManager#deleteTraceCollection(java.lang.String)
	 */
	public void deleteTraceCollection(String oldTraceName) throws SQLException, ConnectionException, RemoteException {
		
		// Marking the name first makes exports, copies and saves of it refuse while the delete
		// runs.
		synchronized (syn_delete) {
			
			deleteSet.add(oldTraceName);
			
		}
		try{
		    deletedTracecollections.add(oldTraceName);
		    
		    // TRACE_DEL_START is raised before the tracer call, so listeners know the delete has
		    // begun.
		    SimpleTraceEvent tcEvent2 = new SimpleTraceEvent(SimpleTraceEvent.TRACE_DEL_START, oldTraceName);
		    Services.raise(tcEvent2);
		    
		    if (getTracerNode().deleteTraceCollection(oldTraceName)) {
		    		    	
		    	SimpleTraceEvent tcEvent=new SimpleTraceEvent(SimpleTraceEvent.TRACE_DEL ,oldTraceName);
		    	Services.raise(tcEvent);
		    			    		    	
		    }else {			
				// A false result from the tracer becomes a SQLException; the finally block still
				// unmarks the name.
				throw new SQLException("Trace Collection can not be deleted.");
		    }
		    
		    deletedTracecollections.remove(oldTraceName);
		    getDb_full();
		    
		}catch(RemoteException e){
		    throw new ConnectionException("Trace Server disconnected");
		}finally{		
			// The name is unmarked on success and on failure.
			synchronized (syn_delete) {				
				deleteSet.remove(oldTraceName);				
			}		
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see cmg.services.TraceManager#getActiveConfigNames()
	 */
	public HashSet<ConfigRevId> getActiveConfigNames() {
		// Returns the live set, so callers see later changes and their changes affect the checks
		// in traceAlreadyStarted.
		return activeConfigNames;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see cmg.services.TraceManager#getActiveTraceCollections()
	 */
	public HashSet<String> getActiveTraceCollections() {
		// Returns the live set used by traceAlreadyStarted.
		return activeTraceCollections;
	}

	/* (non-Javadoc)
	 * @see cmg.services.TraceManager#getActiveFilters()
	 */
	public HashMap<String, String[]> getActiveFilters() {
		// Returns the live map; its values use the array layout built in
		// addNewTraceCollectionDetails.
		return activeFilters;
	}

	/**
	 * @throws SQLException 
	 * @see cmg.services.TraceManager#traceWithNameExists(java.lang.String)
	 */
	public boolean traceWithNameExists(String traceColName) throws RemoteException, SQLException, ConnectionException {
		boolean result = false;

		try {
			// The name exists when the tracer's lookup returns a collection.
			result = getTracerNode().getTraceCollection(traceColName) != null;
		} catch (RemoteException e) {
			throw new ConnectionException("Trace Server disconnected");
		}

		return result;
	}

	/**
	 * @see cmg.services.TraceManager#getTraceCollectionWithName(java.lang.String)
	 */
	public TraceCollection getTraceCollectionWithName(
			String traceColName) throws ConnectionException, RemoteException, SQLException {

		TraceCollection traceCol = null;

		try {
			traceCol = getTracerNode().getTraceCollection(traceColName);
		} catch (RemoteException e) {
			throw new ConnectionException("Trace Server disconnected");
		}

		return traceCol;
	}

	public boolean deleteMasterTransIdsFromTC(Vector<Integer> ids, String type) throws ConnectionException, RemoteException, SQLException {
		// The tracer performs the delete, and then the database state is read again.
		boolean deleted = getTracerNode().deleteMasterTransIdsFromTC(ids, type);
		getDb_full();		
		if(deleted){
			// One MASTER_DEL event is raised per id, each carrying the whole ids vector.
			for(int i=0;i<ids.size();i++){
				SimpleTraceEvent traceEvent = new SimpleTraceEvent(SimpleTraceEvent.MASTER_DEL, ids);
			    Services.raise(traceEvent);
		    }
		}
		return deleted;
	}
	
	/**
	 * 
	 * @see cmg.services.TraceManager#saveMasterTransIdsToTC(java.util.Vector,
	 *      java.lang.String, java.lang.String)
	 */
	public boolean saveMasterTransIdsToTC(Vector<Integer> ids,
			String traceColName, String type) throws ConnectionException, RemoteException, SQLException {
		
		// A full database refuses the save before anything is reserved.
		if(getDb_full()){
    		throw new SQLException("Database is full. "
					+ "So, it can not save Trace colelction.");
        }
		if (!deleteAll && !deleteSet.contains(traceColName)) {
			boolean countIncremented=false;
			boolean result = false;
			// One transaction is reserved per id. Example: limit 1000, database 950, insertCount
			// 40, 20 ids gives 1010 > 1000, so it throws "can store only 10 more".
			int count = ids.size();
			synchronized (syn_count) {
				if (maxAllowedLimit < (getDbCount() + insertCount + count)) {
					throw new SQLException("Database can store only "
							+ (maxAllowedLimit - (getDbCount() + insertCount))
							+ " more transactions. ");
				} else {
					insertCount += count;
					countIncremented=true;
				}

			}
			
			try {				
				// Only one save runs at a time.
				synchronized (synchObjSave) {
					result = getTracerNode().saveMasterTransIdsToTC(ids,
							traceColName, type);
					getDb_full();
				}
			} finally {
				// The reservation is released after the save, whether it succeeded or threw.
				synchronized (syn_count) {
					if(countIncremented){
						insertCount -= count;
					}
				}
			}
			
			// TRACE_ADD is raised only when the tracer reports the save as done.
			if (result) {		
				SimpleTraceEvent event = new SimpleTraceEvent(SimpleTraceEvent.TRACE_ADD, traceColName);
		        Services.raise(event);		        
			}
			
			
			return result;
		} else {
			throw new SQLException("The Trace Collection is being deleted. "
					+ "Can not save some Master Transactions now.");
		}
	}
	
	public void deleteAllTraceCollections() throws RemoteException, ConnectionException, SQLException {
		
        // Refused while any filter is still recorded as active.
        if (activeFilters != null && activeFilters.size() != 0){
            throw new SQLException("Trace Collection can not be deleted. "
                    + "Reason: Active Trace Collections can not be deleted.");
            
        }
        
		// While deleteAll is set, startTrace, exports, copies, saves and filtered queries refuse
		// to run; it is cleared in the finally block even when the tracer call throws.
		synchronized(syn_delete) {		
			deleteAll=true;			
		}
		try{
			getTracerNode().deleteAllTraceCollections();
		}finally{		
			deleteAll=false;			
		}
		
		// TRACE_DEL_ALL is raised only after the tracer call returned normally.
		SimpleTraceEvent tcEvent = new SimpleTraceEvent(SimpleTraceEvent.TRACE_DEL_ALL, "");
		Services.raise(tcEvent);		
	}

	public class TraceStateChecker implements Runnable {

		/**
		 * Result of the previous poll; false makes the next poll that finds a tracer bind it again
		 * and restart the filters.
		 */
		private boolean bTracerAvailable = false;

		public void run() {

			try {

				boolean bTracerFound = false;

				// The first TracerNode in the list is used and the search stops there.
				for (Node node : Services.getNodes()) {
					if (node instanceof TracerNode) {
						bTracerFound = true;

						// Already bound: only the limit is refreshed and the database state read
						// again.
						if (bTracerAvailable == true) {
							// tracer already there
							maxAllowedLimit=getTracerNode().getMaxLimit();
							getDb_full();
						} else {
							// make arrangements for tracerAvailability
							bTracerAvailable = true;
							// Newly found: bind it, read the limit, then restart old filters and
							// clear the outage latch.
							tracerNode = (TracerNode) node;
							maxAllowedLimit=getTracerNode().getMaxLimit();
							getDb_full();
							ceaseTraceServerNotAvailableNotification();

						}
						break;
					}
				}

				// No tracer in the list: the flag is reset and the outage is handled once through
				// the latch.
				if (bTracerFound == false) {

					bTracerAvailable = false;

					raiseTraceServerNotAvailableNotification();
				}

			} catch (ServiceNotAvailableException e) {
				// Any failure resets the flag, so the next successful poll rebinds the tracer and
				// restarts the filters.
				bTracerAvailable = false;
				myLogger.severe("Can not get nodes list. Reason: " + e.getMessage());

			} catch (RemoteException e) {
				bTracerAvailable = false;
				myLogger.severe("Can not contact Tracer. Reason: " + e.getMessage());
			} catch(SQLException e){
				bTracerAvailable = false;
				myLogger.severe("Can not contact Tracer. Reason: " + e.getMessage());
			} catch (ConnectionException e) {
				// A ConnectionException also asks clients to reload their tree.
				bTracerAvailable = false;
				try {
					reloadTree();
				} catch (RemoteException re) {
				}
			} 
			catch (Exception e) {
				bTracerAvailable = false;
			}
		}

	}

	/* (non-Javadoc)
	 * @see cmg.services.TraceManager#getFilteredMasterTransactionIds(java.lang.String, java.lang.String)
	 */
	@Override
	public Vector<MasterTransRecord> getFilteredMasterTransactionIds(String tracename, String query) throws ConnectionException, RemoteException, SQLException {
		
		// Refused only during a delete-all; single-collection deletes do not block filtering.
		if(deleteAll) {
			throw new SQLException("The Trace Collection is  being removed. " +
					"Filtering is not possible now.");
		}
		
		return getTracerNode().getFilteredMasterTransactionIds(tracename, query);		
	}
	
	
	public int getCountForTraceCollection(int traceColId) throws ConnectionException , RemoteException, SQLException {
		// Passed straight to the tracer.
		return getTracerNode().getCountForTraceCollection(traceColId);
	}
	
	/**
	 * Returns whether the Tracer database is full.
	 */
	private boolean getDb_full() throws RemoteException, ConnectionException, SQLException{
		
		// Asked from the tracer on each call; nothing is cached here.
		return getTracerNode().getDb_full();
		
	}

	/**
	 * @see cmg.services.TraceManager#isTCInDeleteList(java.lang.String)
	 */
	public boolean isTCInDeleteList(String name) throws RemoteException{
		// True only between the start of deleteTraceCollection and the tracer confirming the
		// delete.
		return deletedTracecollections.contains(name);

	}

	/* (non-Javadoc)
	 * @see cmg.services.TraceManager#getMapEventData(java.lang.String, int)
	 */
	public TraceData getMapEventData(String type, int startIndex) throws SQLException, ConnectionException, IOException {
		try{
			// A ConnectionException from the tracer is rethrown with a fixed message, keeping the
			// original as its cause.
			TraceData data = getTracerNode().getMapEventData(type, startIndex);
			return data;
		}catch(ConnectionException e){
			throw new ConnectionException("Trace Server disconnected",e);
		}
	}

	private TracerNode getTracerNode() throws ConnectionException {

		// Every tracer call goes through here, so calls made before the first successful poll fail
		// with "Tracer not connected."
		if (tracerNode == null) {
			throw new ConnectionException(TRACER_NOT_CONNECTED);
		}

		return tracerNode;
	}
	
}
