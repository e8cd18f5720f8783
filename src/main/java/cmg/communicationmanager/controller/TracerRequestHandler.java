/*
 * Receives tracer requests from the manager GUI, routes each by its method type to a handler, and
 * always answers through the ManagerResponseHandler singleton with a reply built from the incoming
 * message. Every handler follows the same path: create the response, cast the body to the expected
 * command, call the shared TracerNodeImpl instance, put results or an error text on an event, set
 * the header status and send. Capacity checks (database full, maximum transaction count) run
 * before any operation that adds transactions: starting a filter, copying or importing a
 * collection, or saving master transactions. Import needs its statements in a fixed order and
 * keeps the announced master transaction count in an instance field. Logger profile requests
 * either return the node configuration or rewrite logger levels from a name pattern and push the
 * new settings back to the node.
 */
package cmg.communicationmanager.controller;

import cmg.services.TracerNodeImpl;
import cmg.services.trace.TraceCollection;
import cmg.services.trace.TraceData;
import cmg.services.tracer.common.FilterSettings;
import cmg.services.tracer.common.MasterTransRecord;
import cmg.services.tracer.common.exception.ConnectionException;

import com.ericsson.cm.common.audit.DeployedNodeInformation;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.NodeConfiguration;
import com.ericsson.cm.common.logging.profiles.LoggerProfile;
import com.ericsson.cm.common.logging.util.GuiLogProfileCommand;
import com.ericsson.cm.common.logging.util.LogProfileCommandEnum;
import com.ericsson.cm.common.logging.util.LogProfileEvent;
import com.ericsson.cm.common.messagingframework.javabeans.MM_Message;
import com.ericsson.cm.common.messagingframework.javabeans.Message;
import com.ericsson.cm.common.messagingframework.javabeans.MessageStatus;
import com.ericsson.cm.common.messagingframework.javabeans.Methods;
import com.ericsson.cm.common.runtimeproperties.event.RuntimePropertiesEventBody;
import com.ericsson.cm.common.servermanagement.event.DeployedNodeInformationEventBody;
import com.ericsson.cm.common.servermanagement.event.ServerToManagerEvent;
import com.ericsson.cm.common.tracermanagement.command.MasterTransactionOperationCommand;
import com.ericsson.cm.common.tracermanagement.command.TraceCollectionOperationCommand;
import com.ericsson.cm.common.tracermanagement.command.TraceFiltersOperationCommand;
import com.ericsson.cm.common.tracermanagement.command.TracerInitialInformationCommand;
import com.ericsson.cm.common.tracermanagement.command.TracerMapDataCommand;
import com.ericsson.cm.common.tracermanagement.command.TracerMapInformationCommand;
import com.ericsson.cm.common.tracermanagement.command.TracerMasterTransactionListCommand;
import com.ericsson.cm.common.tracermanagement.command.TracerMaxOfAllTablesIdsCommand;
import com.ericsson.cm.common.tracermanagement.common.IMasterTransactionOperation;
import com.ericsson.cm.common.tracermanagement.common.ITraceCollectionOperation;
import com.ericsson.cm.common.tracermanagement.common.ITraceFilterOperation;
import com.ericsson.cm.common.tracermanagement.event.MasterTransactionOperationEvent;
import com.ericsson.cm.common.tracermanagement.event.TraceCollectionOperationEvent;
import com.ericsson.cm.common.tracermanagement.event.TraceFiltersOperationEvent;
import com.ericsson.cm.common.tracermanagement.event.TracerMapDataEvent;
import com.ericsson.cm.common.tracermanagement.event.TracerMapInformationEvent;
import com.ericsson.cm.common.tracermanagement.event.TracerMasterTransactionEvent;
import com.ericsson.cm.common.tracermanagement.event.TracerMaxOfAllTablesIdsEvent;
import com.ericsson.cm.common.util.DeployedNodesInfoUtil;

import java.io.IOException;
import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.regex.Pattern;

/**
 * Handles tracer requests from the manager, one reply per handled request; a request whose method
 * is not listed in the switch gets no reply.
 */
public class TracerRequestHandler
implements NodeHandlerInterface
{
    /**
     * Static, so every handler instance shares the node; each constructor call assigns it again
     * from TracerNodeImpl.getInstance().
     */
    private static TracerNodeImpl tracerNode= null;
    /**
     * Master transaction count of the import in progress; IMPORT_TC resets it to zero and sets it
     * from the command, then hands it to each importTC call.
     */
    private int masterCount = 0;
    /**
     * constructor 
     */
    public TracerRequestHandler()
    {
        tracerNode = TracerNodeImpl.getInstance();
    }
    
    /**
     * Dispatches on the body's method; handlers that send their own reply are called directly,
     * while a few short cases build the reply inline. Any exception that reaches the outer catch,
     * including a failed cast of the body, is answered with an ERROR reply carrying a failure
     * event.
     */
    public void handleManagerRequest(Message aMessage)
    {
        MM_Message guiResponse = null;
        Methods method = aMessage.getBody().getMethod();
        try{
            switch(method){
            case TRACER_INITIAL_INFORMATION:
                handleInitialInfoCommand(aMessage);
                break;
                
            case GET_RUNTIME_PROPERTIES:
                guiResponse = ManagerResponseHandler.createResponseMessage(aMessage);
                // System.getProperties returns the live JVM property set, so the two memory values
                // written below stay in the process-wide properties after the reply.
                Properties p = System.getProperties();
                final Runtime runtime = Runtime.getRuntime();
                // Values are byte counts from Runtime at the moment of the request, turned into
                // decimal strings so they fit in Properties.
                p.setProperty("cmg.runtime.memory.total" ,Long.toString(runtime.totalMemory()));
                p.setProperty("cmg.runtime.memory.free" ,Long.toString(runtime.freeMemory()));
                guiResponse.setBody(new RuntimePropertiesEventBody(p));
                ManagerResponseHandler.getInstance().sendTracerCommandReply(guiResponse);
				break;
            case REPLICATE_LOGGER_LOAD_PROFILE:
                handleLoggerLoadAndSaveCommand(aMessage, 
                        Methods.REPLICATE_LOGGER_LOAD_PROFILE,
                        Methods.REPLICATE_LOGGER_SAVE_PROFILE);
                break;
            case CLI_REPLICATE_LOGGER_LOAD_PROFILE:
                handleLoggerLoadAndSaveCommand(aMessage, 
                        Methods.CLI_REPLICATE_LOGGER_LOAD_PROFILE,
                        Methods.CLI_REPLICATE_LOGGER_SAVE_PROFILE);
                break;
            case TRACER_FILTER_OPERATION:
                handleTraceFilterOperationCommand(aMessage);
                break;
            case TRACER_MASTER_TRANSACTIONS:
                handleMasterTransactionRequest(aMessage);
                break;
            case MAX_OF_ALL_TRACER_TABLE_ID:
                guiResponse = ManagerResponseHandler.createResponseMessage(aMessage);
                TracerMaxOfAllTablesIdsEvent idsEvent = new TracerMaxOfAllTablesIdsEvent();
                // The command's id selects which tables' maximum ids are asked for; the result
                // array goes straight into the event.
                idsEvent.setMaxIds(tracerNode.getMaxOfAll(((TracerMaxOfAllTablesIdsCommand)aMessage.getBody()).getId()));
                
                // for each trace collections it has to send initial master TS count as well 
                Vector<TraceCollection> tracerCollectionsData = tracerNode.getAllTC();
                // Builds a map from collection id to its current master transaction count, one
                // entry per stored collection, so the GUI starts each collection's counter from
                // the stored value.
                TraceCollection collection;
                for(int i=0; i< tracerCollectionsData.size(); i++)
                {
                    collection = tracerCollectionsData.elementAt(i);
                    idsEvent.getInitialMasterTransCountForTraceCollection().put(collection.getId(), 
                            tracerNode.getCountForTraceCollection(collection.getId()));
                }
                
                guiResponse.setBody(idsEvent);
                guiResponse.getHeader().setStatus(MessageStatus.OK);
                ManagerResponseHandler.getInstance().sendTracerCommandReply(guiResponse);
                break;
            case TRACER_MAP_INFORMATION:
                handleTracerMapInformationRequest(aMessage);
                break;
            case TRACER_MAP_DATA:
                handleTracerMapDataRequest(aMessage);
                break;
            case MASTER_TRANSACTION_OPERATION:
                // Only three operation types are handled; any other type leaves the switch without
                // sending a reply.
                if (((MasterTransactionOperationCommand)aMessage.getBody()).getSupportedOperation() == 
                    IMasterTransactionOperation.OperationType.SAVE_MASTER_TRANSACTION_AS_NEW_TC)
                {
                    handleSaveMasterTSOperation(aMessage);
                }
                else if (((MasterTransactionOperationCommand)aMessage.getBody()).getSupportedOperation() == 
                    IMasterTransactionOperation.OperationType.DELETE_MASTER_TRANSACTIONS_ON_EXISTING_TC)
                {
                    handleDeleteMasterTSOperation(aMessage);
                }
                else if (((MasterTransactionOperationCommand)aMessage.getBody()).getSupportedOperation() == 
                    IMasterTransactionOperation.OperationType.FILTER_MASTER_TRANSACTIONS)
                {
                 handleFilterMasterTSOperation(aMessage);    
                }
                break;
            case TRACE_COLLECTION_OPERATION:
                handleTraceCollectionOperationCommand(aMessage);
                break;
                
            case GET_DEPLOYED_NODE_INFO_ONLINE_TRACER:
                handleTracerNodeInfoOperation(aMessage);
                break;
                
            }// end of switch case
        }
        catch (Exception e) {
            // Prints the trace and the exception, then replaces any partly built response with a
            // fresh one so no half-filled body is sent.
            e.printStackTrace();
            System.out.println(e);
            guiResponse = ManagerResponseHandler.createResponseMessage(aMessage);
            guiResponse.getHeader().setStatus(MessageStatus.ERROR);
            // The sender stamps the client info on the body, so the reply needs one.
            ServerToManagerEvent failure = new ServerToManagerEvent(method);
            failure.setStatus(ServerToManagerEvent.Status.Failure);
            // The exception's toString, class name included, is the only error detail the GUI
            // receives.
            failure.setErrorMessage(e.toString());
            guiResponse.setBody(failure);
            ManagerResponseHandler.getInstance().sendTracerCommandReply(guiResponse);
        }
    }
    
    /**
     * Serves both the GUI and CLI variants; the two Methods arguments only decide which method the
     * reply event is tagged with. A command that is neither LOAD nor SAVE leaves the event null,
     * so the reply is sent with a null body.
     */
    private void handleLoggerLoadAndSaveCommand(Message aMessage, 
                                                Methods loggerLoadProfile,
                                                Methods loggerSaveProfile) {
        MM_Message guiResponse = ManagerResponseHandler.createResponseMessage(aMessage);
        GuiLogProfileCommand cmd           = (GuiLogProfileCommand) aMessage.getBody();
        LogProfileEvent      event         = null;
        
        // LOAD returns the node's current configuration and clears the online configs on the
        // event.
        if (LogProfileCommandEnum.LOAD == cmd.getCmd())
        {
            event     = new LogProfileEvent(loggerLoadProfile);
            event.setNodeConfiguration(tracerNode.getSystemSettings());
            event.setOnlineConfigs(null);
            guiResponse.setBody(event);
        }
        else if (LogProfileCommandEnum.SAVE == cmd.getCmd())
        {
            event = new LogProfileEvent(loggerSaveProfile);
            try 
            {
                final NodeConfiguration sysConfig = cmd.getNodeConfiguration();
                
                // With no configuration in the command, the SAVE only changes log levels of
                // loggers matching the command's pattern, starting from the node's stored
                // settings; otherwise the given configuration replaces the stored one as a whole.
                if (null == sysConfig)
                {
                    updateTracerLogLevels(event, tracerNode.getSystemSettings(), cmd);                                        
                }
                else
                {
                    tracerNode.setSystemSettings(sysConfig);
                    // The node is told to apply the new settings before the reply reports them
                    // back.
                    tracerNode.notifyUpdate();
                    event.setNodeConfiguration(sysConfig);                    
                }
            }
            catch (Exception e) 
            {
                // Any failure while saving, including a bad logger name pattern, is reported with
                // one fixed text; the exception's own message is not passed on.
                guiResponse.getHeader().setStatus(MessageStatus.ERROR);
                event.setErrorMessage("Could not save new server config info");
            }
        }
        
        // Limit HttpClient logging to errors:
        System.setProperty("org.apache.commons.logging.Log", "org.apache.commons.logging.impl.SimpleLog");
        System.setProperty("org.apache.commons.logging.simplelog.showdatetime", "true");
        System.setProperty("org.apache.commons.logging.simplelog.log.httpclient.wire", "ERROR");
        System.setProperty("org.apache.commons.logging.simplelog.log.org.apache.http", "ERROR");
        System.setProperty("org.apache.commons.logging.simplelog.log.org.apache.http.headers", "ERROR");
        
        // Set the body and send
        guiResponse.setBody(event);
        ManagerResponseHandler.getInstance().sendTracerCommandReply(guiResponse);
    }
    
    /**
     * This method is used to handle initial info request from the GUI
     * @param aMessage
     */
    private void handleInitialInfoCommand(Message aMessage) {
        
        // The incoming command object is filled in and returned as the reply body, so the GUI gets
        // back exactly the fields it sent, with values added.
        MM_Message guiResponse = ManagerResponseHandler.createResponseMessage(aMessage);
        TracerInitialInformationCommand initInfo = (TracerInitialInformationCommand)aMessage.getBody();
        try {
            initInfo.setJmsUrl(tracerNode.getBrokerServiceUrl());
            Vector<TraceCollection> tracerCollections = tracerNode.getAllTC();
            TraceCollection collection;
            for(int i=0; i< tracerCollections.size(); i++)
            {
                collection = tracerCollections.elementAt(i);
                // Collections are keyed by name and their counts by id; two collections with the
                // same name would keep only the later one in the name map.
                initInfo.getTraceCollections().put(collection.getName(), collection);
                initInfo.getInitialMasterTransCountForTraceCollection().put(collection.getId(), tracerNode.getCountForTraceCollection(collection.getId()));
            }
            
            initInfo.setActiveFiltersTraceColList(tracerNode.getActiveFiltersTraceColList());
            FilterSettings filter;
            Vector<FilterSettings> filters = tracerNode.getAllFilters();
            for(int i=0; i< filters.size(); i++)
            {
                filter = filters.elementAt(i);
                // Filters are keyed by filter name, so the last of any duplicates wins.
                initInfo.getFiltersettings().put(filter.getFilter_name(), filter);
            }
            
            // Only the table keys the GUI put in the map are filled; each put replaces the value
            // of an existing key, so the key set is not changed while it is being iterated.
            Set<String> keys = initInfo.getMaxOfAllTableIds().keySet();
            for(String key:keys)
            {
                initInfo.getMaxOfAllTableIds().put(key,tracerNode.getMaxOfAll(key));
            }
        } catch (ConnectionException e) { 
            // Whatever was filled before the failure stays on the command and is sent along with
            // the ERROR status.
            guiResponse.getHeader().setStatus(MessageStatus.ERROR);
            initInfo.setErrorMessage("Connection Error Occured: Initial Information Operation Failed" + e.getMessage());
        } catch (SQLException e) {
            guiResponse.getHeader().setStatus(MessageStatus.ERROR);
            initInfo.setErrorMessage(e.getMessage());
        }

        
        guiResponse.setBody(initInfo);
        ManagerResponseHandler.getInstance().sendTracerCommandReply(guiResponse);
    }
    
    /**
     * This method will handle the filter master transaction record operations
     * 
     * @param aMessage
     */
    private void handleFilterMasterTSOperation(Message aMessage) {
        
        // Returns the master transaction records of one collection that match the command's filter
        // query string.
        MM_Message guiResponse = ManagerResponseHandler.createResponseMessage(aMessage);
        MasterTransactionOperationEvent masterTransactionEvent = new MasterTransactionOperationEvent(IMasterTransactionOperation.OperationType.FILTER_MASTER_TRANSACTIONS) ;
        MasterTransactionOperationCommand cmd = (MasterTransactionOperationCommand)aMessage.getBody();
        try {
            Vector<MasterTransRecord> transactions = tracerNode.getFilteredMasterTransactionIds(cmd.getTraceCollectionName(), cmd.getFilterQueryString());            
            masterTransactionEvent.setFilteredRecords(transactions);
        } catch (Exception e) {
            // Any exception, not just database ones, becomes an ERROR reply with the exception's
            // message.
            guiResponse.getHeader().setStatus(MessageStatus.ERROR);
            masterTransactionEvent.setErrorMessage(e.getMessage());
        }

        guiResponse.setBody(masterTransactionEvent);
        ManagerResponseHandler.getInstance().sendTracerCommandReply(guiResponse);
    }
    
    /**
     * This is the trace collection handler method, which will handle the operations like 
     * export tc, import tc and delete tc. 
     * 
     * @param aMessage GUI Request Message 
     */
    private void handleTraceCollectionOperationCommand(Message aMessage) {
        // The body is read twice, once as the concrete command for its fields and once through the
        // interface for the operation type.
        TraceCollectionOperationCommand command = (TraceCollectionOperationCommand)aMessage.getBody();
        ITraceCollectionOperation.OperationType operation = ((ITraceCollectionOperation)aMessage.getBody()).getSupportedOperation();
        MM_Message guiResponse = ManagerResponseHandler.createResponseMessage(aMessage);
        TraceCollectionOperationEvent event = new TraceCollectionOperationEvent(operation);
        // The event is attached before the switch, so every branch and every caught exception
        // sends the same event object.
        guiResponse.setBody(event);

        try{
            switch(operation){
            case EXPORT_TC:                
                // Holds the export data of the collection itself; the map event data is collected
                // separately below.
                String dataToExport = tracerNode.getDataToExport(command.getTraceCollectionName());
                
                boolean isReq = true;
                int startIndex = 0;
                StringBuffer sbuf = new StringBuffer();
                
                // Reads map event data in batches: each call starts at startIndex, and the index
                // then moves on by the batch size the node reports. For example, with a batch size
                // of 100 the calls start at 0, 100, 200 and stop after the batch whose
                // isIterationRequired is false. The loop always makes at least one call.
                while(isReq)
                {
                    TraceData masterTransactionData = tracerNode.getMapEventData(command.getTraceCollectionName(), startIndex);
                    isReq = masterTransactionData.isIterationRequired();
                    sbuf.append(masterTransactionData.getData());
                    startIndex = startIndex + masterTransactionData.getBatchSize();
                }
                
                // The closing tag is appended after the last batch, so the batched data only forms
                // a complete Trace element once the loop has finished.
                String closingTag = "</Trace>";
                sbuf.append(closingTag);      
                
                event.setDataToExport(dataToExport);
                // Encoding as UTF-8 can throw UnsupportedEncodingException, an IOException, which
                // the IOException catch below handles.
                event.setMapEventData(sbuf.toString().getBytes("UTF-8"));                                
                event.setCurrentTraceCollectionName(command.getTraceCollectionName());  
                guiResponse.getHeader().setStatus(MessageStatus.OK);
                break;
                
            case GET_MAX_ALL_FOR_IMPORT:
                // Passes the fixed key "I" and returns the resulting array so the GUI can allocate
                // ids for the import.
                int[] maxIds = tracerNode.getMaxOfAll("I");
                event.setMaxIds(maxIds);
                event.setCurrentTraceCollectionName(command.getTraceCollectionName());  
                guiResponse.getHeader().setStatus(MessageStatus.OK);
                break;
                
            case IMPORT_TC: 
            	// Reset first so a count left from an earlier import never reaches this one.
            	masterCount = 0;
                String traceColName = command.getTraceCollectionName();
                List<String> mapEventStatements = command.getMapEventStatements();
                List<String> mapStatements = command.getMapStatements();
                String traceCollectionStatement = command.getTraceCollectionStatement();
                String masterTSStatement = command.getMasterTSStatement();
                String transactionStatement = command.getTransactionStatement();
                
                int traceMasterCount = command.getMasterTransactionListCount();
                
                // Statements are imported in a fixed order: trace collection (type 0), then master
                // transactions (1), transactions (2), map events (3) and maps (4). Only the type 0
                // call runs the capacity checks in importTC. If the trace collection statement is
                // empty, the import goes on without them.
                if(traceMasterCount > 0){
                	masterCount = traceMasterCount;
                	if(traceCollectionStatement != null && traceCollectionStatement.length() > 0){
                		// For example, a count of 50 makes importTC check that 50 more master
                		// transactions fit before anything is written.
                		importTC(traceCollectionStatement, traceColName, masterCount, 0);
                	}
                	importTC(masterTSStatement, traceColName, masterCount, 1);
                }
                else{
                	if(traceCollectionStatement != null && traceCollectionStatement.length() > 0){
                		importTC(traceCollectionStatement, traceColName, masterCount, 0);
                	}
                }
                if(transactionStatement != null && transactionStatement.length()>0){
                	importTC(transactionStatement, traceColName, masterCount, 2);
                }
                // Null lists are skipped. Each statement is imported on its own, and an exception
                // stops the remaining ones and goes to the catch blocks.
                if(mapEventStatements != null){                	
                	for(String statement : mapEventStatements)
                	{
                		importTC(statement.toString(), traceColName, masterCount, 3);
                	}
                }
                if(mapStatements != null){
                	for(String statement : mapStatements)
                	{
                		importTC(statement.toString(), traceColName, masterCount, 4);
                	}
                }
                
                
                
                // Reads the collection back by name so the reply carries the stored version.
                event.setCurrentTraceCollection(tracerNode.getTraceCollection(traceColName));
                event.setCurrentTraceCollectionName(traceColName);  
                guiResponse.getHeader().setStatus(MessageStatus.OK);
                break;
                
            case DELETE_ALL_TC:          
                    // Removes every trace collection with no capacity or existence check; success
                    // is reported unless an exception is thrown.
                    tracerNode.deleteAllTraceCollections();
                    guiResponse.getHeader().setStatus(MessageStatus.OK);
                break;
                
            case GET_DEFAULT_COPY_NAME:
                // Asks the node for a default name for copying the given collection, passing the
                // fixed suffix "Copy"; the original name and id are echoed so the GUI can match
                // the reply.
                String newName = tracerNode.getDefaultCopyName(command.getTraceCollectionName(), "Copy");
                event.setCurrentTraceCollectionName(command.getTraceCollectionName()); 
                event.setTraceCollID(command.getTraceCollID());
                event.setDefaultCopyName(newName);
                guiResponse.getHeader().setStatus(MessageStatus.OK);
                break;
                
            case COPY_TC:
                // handleTCCopy can throw RemoteException, which is an IOException and so reaches
                // the IOException catch below.
                handleTCCopy(command, guiResponse, event);
                break;
                
            case DELETE_TC:
                // A false result from the node becomes an ERROR reply naming the collection; only
                // a true result echoes the name as current.
                if(tracerNode.deleteTraceCollection(command.getTraceCollectionName())){
                    guiResponse.getHeader().setStatus(MessageStatus.OK);
                    event.setCurrentTraceCollectionName(command.getTraceCollectionName());
                }else{
                    guiResponse.getHeader().setStatus(MessageStatus.ERROR);
                    event.setErrorMessage("Fail to delete Trace Collection " + command.getTraceCollectionName());
                }
                break;
                
            // Unhandled operation types send the event unchanged, with no status set here.
            default:    
                break;
            }
        }
        catch (ConnectionException e) {
                guiResponse.getHeader().setStatus(MessageStatus.ERROR);
                event.setErrorMessage("Connection Error Occured: Trace Collection Operation Failed" + e.getMessage());
            } catch (SQLException e) {
                guiResponse.getHeader().setStatus(MessageStatus.ERROR);
                event.setErrorMessage("Database Error Occured: Trace Collection Operation Failed" + e.getMessage());
            } catch (IOException e) {
                guiResponse.getHeader().setStatus(MessageStatus.ERROR);
                event.setErrorMessage("Input Output Error Occured: Trace Collection Operation Failed" + e.getMessage());
            }
        
        ManagerResponseHandler.getInstance().sendTracerCommandReply(guiResponse);
    }

    /**
     * This method will handle trace collection copy method
     * @param command
     * @param guiResponse
     * @param event
     * @throws SQLException
     * @throws RemoteException
     * @throws ConnectionException
     */
    private void handleTCCopy(TraceCollectionOperationCommand command, MM_Message guiResponse, TraceCollectionOperationEvent event) throws SQLException, RemoteException, ConnectionException {
        // Checks run in order: database full, then capacity, then the copy itself. For example,
        // with a maximum of 1000, 900 stored and a source collection of 150, 1050 exceeds 1000 and
        // the reply says only 100 more fit. Error replies echo the source name and id.
        if(tracerNode.getDb_full()){
            guiResponse.getHeader().setStatus(MessageStatus.ERROR);
            event.setErrorMessage("Database is full. So, Copying of Trace Collection is not possible.");
            event.setCurrentTraceCollectionName(command.getTraceCollectionName()); 
            event.setTraceCollID(command.getTraceCollID());
        }else if(tracerNode.getMaxLimit() < (tracerNode.getMasterTransactionCount() + tracerNode.getCountForTraceCollection(command.getTraceCollID()))){
            guiResponse.getHeader().setStatus(MessageStatus.ERROR);
            event.setErrorMessage("Database can store only " + (tracerNode.getMaxLimit() - tracerNode.getMasterTransactionCount()) + " more transactions. ");
            event.setCurrentTraceCollectionName(command.getTraceCollectionName());
            event.setTraceCollID(command.getTraceCollID());
        }else if(tracerNode.copyTC(command.getTraceCollectionName(), command.getNewTraceCollectionName())){
            guiResponse.getHeader().setStatus(MessageStatus.OK);
            TraceCollection col = tracerNode.getTraceCollection(command.getNewTraceCollectionName());
            event.setCurrentTraceCollection(col);
            event.setTraceCollID(col.getId());
            event.setCurrentTraceCollectionName(command.getNewTraceCollectionName());
            
        }else{
            guiResponse.getHeader().setStatus(MessageStatus.ERROR);
            event.setCurrentTraceCollectionName(command.getTraceCollectionName());
            event.setTraceCollID(command.getTraceCollID());
            event.setErrorMessage("Duplicate Name");
        }
    }
    
    /**
     * Method call to import the selected trace collection statement
     * @param data
     * @param traceColName
     * @param masterTransactionCount
     * @param selectStmt
     * @throws SQLException
     * @throws ConnectionException
     * @throws RemoteException
     */
    public void importTC(String data, String traceColName,int masterTransactionCount, int selectStmt) throws SQLException, ConnectionException, RemoteException {
        
        // The database full and capacity checks run only for the trace collection statement (type
        // 0); the other statement types are passed to the node without them.
        if(selectStmt == 0 && tracerNode.getDb_full()){
            throw new SQLException("Database is full. So, File can not be imported.");
        }
        int limit = tracerNode.getMaxLimit();
        // For example, a limit of 1000 with 980 stored and 30 announced gives 1010, so the import
        // fails with "only 20 more".
        if(selectStmt == 0 && limit < (tracerNode.getMasterTransactionCount() + masterTransactionCount)){
            throw new SQLException("Database can store only " + (limit - tracerNode.getMasterTransactionCount()) + " more transactions. ");
        }
       // The node chooses how to run the data from the statement type; this method adds only the
       // checks above.
       tracerNode.importTC(data, selectStmt);
       tracerNode.getDb_full();
        
    }

    /**
     * This method will handle the deletion of the tracer master transactions
     * 
     * @param aMessage
     */
    private void handleDeleteMasterTSOperation(Message aMessage) {

        MM_Message guiResponse = ManagerResponseHandler.createResponseMessage(aMessage);
        MasterTransactionOperationEvent masterTransactionEvent = new MasterTransactionOperationEvent(IMasterTransactionOperation.OperationType.DELETE_MASTER_TRANSACTIONS_ON_EXISTING_TC) ;
        // The same ids are echoed back on success so the GUI can remove exactly those rows.
        Vector<Integer> ids = ((MasterTransactionOperationCommand)aMessage.getBody()).getIds();
        try {            
            // The master panel type from the command is passed along with the ids and decides
            // which master transactions the node deletes.
            tracerNode.deleteMasterTransIdsFromTC(ids,((MasterTransactionOperationCommand)aMessage.getBody()).getMasterPanelType());
            tracerNode.getDb_full();

            masterTransactionEvent.setDeletedIds(ids);
        } catch (Exception e) {
            guiResponse.getHeader().setStatus(MessageStatus.ERROR);
            masterTransactionEvent.setErrorMessage(e.getMessage());
        }

        guiResponse.setBody(masterTransactionEvent);
        ManagerResponseHandler.getInstance().sendTracerCommandReply(guiResponse);

    }
    
    /**
     * This method will handle the tracer map data request
     * 
     * @param aMessage
     */
    private void handleTracerMapDataRequest(Message aMessage) {

        // Reads two maps, each by its map event id and map type, so the GUI can show them side by
        // side.
        MM_Message guiResponse = ManagerResponseHandler.createResponseMessage(aMessage);
        TracerMapDataCommand mapDataCommand = (TracerMapDataCommand)aMessage.getBody();
        TracerMapDataEvent mapDataEvent = new TracerMapDataEvent();
        // The selected row range is copied from the command to the event unchanged, so the GUI can
        // match the reply to its selection.
        mapDataEvent.setMinSelecetedRowIndex(mapDataCommand.getMinSelecetedRowIndex());    
        mapDataEvent.setMaxSelectedRowIndex(mapDataCommand.getMaxSelectedRowIndex());
        
        try {
            mapDataEvent.setFirstData(tracerNode.getMap(mapDataCommand.getFirstMapEventId(), mapDataCommand.getFirstMapType()));
            mapDataEvent.setSecondData(tracerNode.getMap(mapDataCommand.getSecondMapEventId(), mapDataCommand.getSecondMapType()));
            guiResponse.getHeader().setStatus(MessageStatus.OK);
        } catch (SQLException e) {
            // Database and connection failures give the same fixed message, so the GUI cannot tell
            // them apart.
            guiResponse.getHeader().setStatus(MessageStatus.ERROR);
            mapDataEvent.setErrorMessage("Cannot read map data information from database.");

        } catch (ConnectionException e) {
            guiResponse.getHeader().setStatus(MessageStatus.ERROR);
            mapDataEvent.setErrorMessage("Cannot read map data information from database.");
        }

        guiResponse.setBody(mapDataEvent);
        ManagerResponseHandler.getInstance().sendTracerCommandReply(guiResponse);
    }

    /**
     * <p>This operation will handle the operation GET_DEPLOYED_NODE_INFO_ONLINE_TRACER,
     * which will retrieve the node information of tracer node</p>
     * 
     * @param aMessage
     */
    private void handleTracerNodeInfoOperation(Message aMessage)
    {
        MM_Message guiResponse = ManagerResponseHandler.createResponseMessage(aMessage);
        DeployedNodeInformation deployedServerInfo = null;
        // The host name is fetched before the try so the fallback below can still name the host.
        String hostName = DeployedNodesInfoUtil.getHostName();
        try
        {
            deployedServerInfo = DeployedNodesInfoUtil.getDeployedNodeInformation();
        }
        catch (Exception e)
        {
            // Any failure still produces a reply: node information with this host name and -1 for
            // both numeric fields.
            deployedServerInfo = new DeployedNodeInformation(hostName, -1, -1);
        }

        DeployedNodeInformationEventBody eventBody = new DeployedNodeInformationEventBody(
                Methods.GET_DEPLOYED_NODE_INFO_ONLINE_TRACER);
        eventBody.setOlDeployedNodeInformation(deployedServerInfo);
        guiResponse.setBody(eventBody);
        ManagerResponseHandler.getInstance().sendTracerCommandReply(guiResponse);
    }

    /**
     * This method will save the tracer master transactions by coping all the transactions associated with it 
     * to a new trace collection
     * 
     * @param aMessage
     */
    private void handleSaveMasterTSOperation(Message aMessage) {
        // Copies the chosen master transactions, and all transactions linked to them, into the
        // named trace collection after a capacity check.
        MM_Message guiResponse = ManagerResponseHandler.createResponseMessage(aMessage);
        MasterTransactionOperationEvent masterTransactionEvent = 
            new MasterTransactionOperationEvent(IMasterTransactionOperation.OperationType.SAVE_MASTER_TRANSACTION_AS_NEW_TC) ;
        Vector<Integer> ids = ((MasterTransactionOperationCommand)aMessage.getBody()).getIds();
        try {
            if(tracerNode.getDb_full()){
                throw new SQLException("Database is full. So, it can not save Trace colelction.");
            }else{
                int maxLimit = tracerNode.getMaxLimit();
                int transCount = tracerNode.getMasterTransactionCount();
                // For example, with a maximum of 500, 495 stored and 10 ids, 505 exceeds 500 and
                // the save fails with "only 5 more".
                if(maxLimit < (transCount + ids.size())){
                    throw new SQLException("Database can store only " + (maxLimit - transCount) + " more transactions. ");
                }
            }
            // The command's trace collection name and master panel type go to the node along with
            // the ids.
            tracerNode.saveMasterTransIdsToTC(ids , ((MasterTransactionOperationCommand)aMessage.getBody()).getTraceCollectionName(),((MasterTransactionOperationCommand)aMessage.getBody()).getMasterPanelType());
            tracerNode.getDb_full();
            // The collection is read back by name so the GUI gets the saved collection with its
            // contents.
            masterTransactionEvent.setTraceCollection(tracerNode.getTraceCollection(((MasterTransactionOperationCommand)aMessage.getBody()).getTraceCollectionName()));
        } catch (Exception e) {
            // Both the capacity errors thrown above and any failure of the node are turned into
            // the same ERROR reply carrying the exception's message.
            guiResponse.getHeader().setStatus(MessageStatus.ERROR);
            masterTransactionEvent.setErrorMessage(e.getMessage());
        }

        guiResponse.setBody(masterTransactionEvent);
        ManagerResponseHandler.getInstance().sendTracerCommandReply(guiResponse);

    }

    /**
     * This method will handle the request to get a map intormation from the datavbase
     * 
     * @param aMessage
     */
    private void handleTracerMapInformationRequest(MM_Message aMessage) {
        MM_Message guiResponse = ManagerResponseHandler.createResponseMessage(aMessage);
        TracerMapInformationCommand mapInformationCommand = (TracerMapInformationCommand)aMessage.getBody();
        TracerMapInformationEvent mapInformationEvent = new TracerMapInformationEvent();

        try {
            // The map information, master transaction id and master transaction type from the
            // command are passed to the node, and its trace items become the reply.
            mapInformationEvent.setTraceItems(tracerNode.internalGetMapInformation(mapInformationCommand.getMapInformation(),
                    mapInformationCommand.getMasterTransId(),mapInformationCommand.getMasterTransType()));
            guiResponse.getHeader().setStatus(MessageStatus.OK);
        } catch (SQLException e) {
            guiResponse.getHeader().setStatus(MessageStatus.ERROR);
            mapInformationEvent.setErrorMessage("Cannot read map information from database.");

        } catch (ConnectionException e) {
            guiResponse.getHeader().setStatus(MessageStatus.ERROR);
            mapInformationEvent.setErrorMessage("Cannot read map information from database.");
        }

        guiResponse.setBody(mapInformationEvent);
        ManagerResponseHandler.getInstance().sendTracerCommandReply(guiResponse);
    }

    /**
     * This is the master transaction request handler, which is responsible to handle
     * getting the master transaction id from the database and send them to the response
     * 
     * @param aMessage
     */
    private void handleMasterTransactionRequest(MM_Message aMessage) {
        
        MM_Message guiResponse = ManagerResponseHandler.createResponseMessage(aMessage);
        TracerMasterTransactionEvent masterTransactionEvent = new TracerMasterTransactionEvent();

        try {
            
           // Returns the master transaction records of one trace collection, selected by the
           // collection id in the command.
           masterTransactionEvent.setMasterTransRecs(tracerNode.getMasterTransactionIds(((TracerMasterTransactionListCommand)(aMessage.getBody())).getTraceCollId()));
           guiResponse.getHeader().setStatus(MessageStatus.OK);
        } catch (SQLException e) {
            guiResponse.getHeader().setStatus(MessageStatus.ERROR);
            masterTransactionEvent.setErrorMessage("Cannot read master transaction information from database.");
            
        } catch (ConnectionException e) {
            guiResponse.getHeader().setStatus(MessageStatus.ERROR);
            masterTransactionEvent.setErrorMessage("Cannot read master transaction information from database.");
        }
        
        guiResponse.setBody(masterTransactionEvent);
        ManagerResponseHandler.getInstance().sendTracerCommandReply(guiResponse);
    }

    /**
     * This operation will handle the tracer filter operations like (save filter settings, 
     * delete a filter etc)
     * 
     * @param aMessage
     */
    private void handleTraceFilterOperationCommand(MM_Message aMessage) {
        // The body is read once as the concrete command and once through the filter operation
        // interface for the operation type.
        TraceFiltersOperationCommand command = (TraceFiltersOperationCommand)aMessage.getBody();
        ITraceFilterOperation.OperationType operation = ((ITraceFilterOperation)aMessage.getBody()).getSupportedOperation();
        MM_Message guiResponse = ManagerResponseHandler.createResponseMessage(aMessage);
        TraceFiltersOperationEvent event = new TraceFiltersOperationEvent(operation);
        // The event is attached before the switch, so every branch and every caught exception
        // sends this same event.
        guiResponse.setBody(event);

        try {
            switch (operation) {
            // These read-only operations are not served here; the body is only printed and the
            // event goes back with no status set by this handler.
            case GET_ALL_FILTER__NAMES:
            case GET_ACTIVE_FILTERS:
            case LOAD_FILTER:
                System.out.println(command.getFilterName() + "this command should not have reached till here." + getClass());
                break;
            case SAVE_FILTER:
                // A false result from the node becomes an ERROR reply; on success the saved
                // settings and name are echoed.
                if(tracerNode.saveFilter(command.getFilterSettingstoSave())){
                    guiResponse.getHeader().setStatus(MessageStatus.OK);
                    event.setCurrentFilter(command.getFilterSettingstoSave());
                    event.setFilterName(command.getFilterName());
                }else{
                    guiResponse.getHeader().setStatus(MessageStatus.ERROR);
                    event.setErrorMessage("Not able to save the filter settings on Tracer node");
                }
                break;
            case DELETE_FILTER:
                if(tracerNode.deleteFilter(command.getFilterName())){
                    guiResponse.getHeader().setStatus(MessageStatus.OK);
                    event.setFilterName(command.getFilterName());
                }else{
                    guiResponse.getHeader().setStatus(MessageStatus.ERROR);
                    event.setErrorMessage("Not able to delete the filter settings on Tracer node");
                }
                break;
            case UPDATE_FILTER:
                // The node returns nothing here, so the reply is OK unless an exception is thrown.
                tracerNode.updateFilter(command.getFilterSettingstoSave());
                guiResponse.getHeader().setStatus(MessageStatus.OK);
                event.setCurrentFilter(command.getFilterSettingstoSave());
                event.setFilterName(command.getFilterName());
                break;
            case START_FILTER:
                handleStartTraceRequest(command, guiResponse, event);
                break;
            case STOP_FILTER:
                handleStopTraceRequest(command, guiResponse, event);
                break;
            case AUTO_STOP:
                handleAutoStopRequest(command, guiResponse, event);
                break;

            default:
                break;
            }
        } catch (ConnectionException e) {
            // The three catches cover the checked exceptions of the node calls; start, stop and
            // auto stop throw into them, except auto stop, which handles its own.
            guiResponse.getHeader().setStatus(MessageStatus.ERROR);
            event.setErrorMessage("Connection Error Occured: Filter Operation Failed" + e.getMessage());
        } catch (RemoteException e) {
            guiResponse.getHeader().setStatus(MessageStatus.ERROR);
            event.setErrorMessage("Remote Error Occured: Filter Operation Failed" + e.getMessage());
        } catch (SQLException e) {
            guiResponse.getHeader().setStatus(MessageStatus.ERROR);
            event.setErrorMessage("Database Error Occured: Filter Operation Failed" + e.getMessage());
        }

        ManagerResponseHandler.getInstance().sendTracerCommandReply(guiResponse);
    }

    /**
     * This method will handle the autoStop trace request operation, which will 
     * used to check whether the trace collection should be stopped or nor
     * 
     * @param command
     * @param guiResponse
     * @param event
     */
    private void handleAutoStopRequest(TraceFiltersOperationCommand command, MM_Message guiResponse, TraceFiltersOperationEvent event) {
        // Compares the collection's master transaction count with the filter's per-configuration
        // maximum. For example, a maximum of 200 and a count of 200 fill the event with the
        // filter, the collection and its id and set OK. Below the maximum nothing is added and the
        // status is left as it was.
        int maxLimit = 0;
        int count = 0;
        try {
            maxLimit = tracerNode.getFilterSettings(command.getFilterName()).getMaxNumberOfTransactionsPerConfig();
            count = tracerNode.getCountForTraceCollection(command.getTraceCollID());
            if(count >= maxLimit){
                event.setCurrentFilter(tracerNode.getFilterSettings(command.getFilterName()));
                event.setFilterName(command.getFilterName());
                event.setTraceCollection(tracerNode.getTraceCollection(command.getTraceCollectionName()));
                event.setTraceCollId(command.getTraceCollID());
                guiResponse.getHeader().setStatus(MessageStatus.OK);
            }
        } catch (SQLException e) {
            e.printStackTrace();
            guiResponse.getHeader().setStatus(MessageStatus.ERROR);
            event.setErrorMessage("Database Error Occured: Auto Stop Operation Failed" + e.getMessage());
        } catch (ConnectionException e) {
            e.printStackTrace();
            guiResponse.getHeader().setStatus(MessageStatus.ERROR);
            event.setErrorMessage("Connection Error Occured: Auto Stop Operation Failed" + e.getMessage());
        } catch (IOException e) {
           e.printStackTrace();
           guiResponse.getHeader().setStatus(MessageStatus.ERROR);
           event.setErrorMessage("Input Output Error Occured: Auto Stop Operation Failed" + e.getMessage());
        }
    }

    /**
     * @param command
     * @param guiResponse
     * @param event
     * @throws SQLException
     * @throws RemoteException
     * @throws ConnectionException
     */
    private void handleStartTraceRequest(TraceFiltersOperationCommand command, MM_Message guiResponse, TraceFiltersOperationEvent event) throws SQLException, RemoteException, ConnectionException {
        // Checks run in order: database full, filter missing, room for the filter's maximum
        // transactions, duplicate collection name. Each failure echoes the filter name with an
        // ERROR status.
        if(tracerNode.getDb_full()){
            guiResponse.getHeader().setStatus(MessageStatus.ERROR);
            event.setErrorMessage("Database is full. It can not start a new Trace Collection.");
            event.setFilterName(command.getFilterName());
        }else{
            FilterSettings filter = tracerNode.getFilterSettings(command.getFilterName());
            if (filter != null) {
                // The filter's whole maximum must fit in the remaining space. For example, a limit
                // of 1000 with 900 stored leaves 100, so a filter allowing 150 is refused.
                if (filter.getMaxNumberOfTransactionsPerConfig() > (tracerNode.getMaxLimit() - tracerNode.getMasterTransactionCount())) {
                    guiResponse.getHeader().setStatus(MessageStatus.ERROR);
                    event.setErrorMessage("Database can store only " + (tracerNode.getMaxLimit() - tracerNode.getMasterTransactionCount()) + " more transactions. ");
                    event.setFilterName(command.getFilterName());
                }else if ((command.isNameCheck())&&(tracerNode.getTraceCollection(command.getTraceCollectionName()) != null)) {
                    guiResponse.getHeader().setStatus(MessageStatus.ERROR);    
                    event.setErrorMessage("The trace collection with same name is already present in the database. So the filter cannot be started.");
                    event.setFilterName(command.getFilterName());
                }else {
                    // The first element of the array returned for key "T" becomes the new
                    // collection's id.
                    int collId = tracerNode.getMaxOfAll("T")[0];
                    tracerNode.insertNewTc(collId, command.getTraceCollectionName(), 
                            filter.getConfigName(), System.currentTimeMillis(), command.getFilterName(), 
                            filter.getConfigName().getCollectionID(),filter.getConfigName().getConfigCollection());
                    // Binds the filter to the new collection by name, then reads the collection
                    // back for the reply.
                    tracerNode.setTraceNameForFilter(command.getFilterName(), command.getTraceCollectionName());
                    TraceCollection col = tracerNode.getTraceCollection(command.getTraceCollectionName());
                    event.setCurrentFilter(filter);
                    event.setFilterName(command.getFilterName());
                    event.setTraceCollection(col);
                    // Without a name check the caller's collection id is echoed; with it, the id
                    // just used for the insert is returned.
                    if(!command.isNameCheck())
                    	event.setTraceCollId(command.getTraceCollID());
                    else{
                    	event.setTraceCollId(collId);
                    }
                    event.setcount(command.getCount());	
                    guiResponse.getHeader().setStatus(MessageStatus.OK);
                }  
            } else {
                guiResponse.getHeader().setStatus(MessageStatus.ERROR);
                event.setErrorMessage("Can not read filter Settings from database for filter: " + command.getFilterName());
                event.setFilterName(command.getFilterName());
            }
        }
    }
    
    
    /**
     * @param command
     * @param guiResponse
     * @param event
     * @throws SQLException
     * @throws RemoteException
     * @throws ConnectionException
     */
    private void handleStopTraceRequest(TraceFiltersOperationCommand command, MM_Message guiResponse, TraceFiltersOperationEvent event) throws SQLException, RemoteException, ConnectionException {
        // Filter name and settings are set first so every outcome, errors included, carries them.
        event.setFilterName(command.getFilterName());
        event.setCurrentFilter(command.getFilterSettingstoSave());
    	// A full database refuses even the stop, with an ERROR reply.
    	if(tracerNode.getDb_full()){
            guiResponse.getHeader().setStatus(MessageStatus.ERROR);
            event.setErrorMessage("Database is full. It can not stop a new Trace Collection.");
        }else{
            FilterSettings filter = tracerNode.getFilterSettings(command.getFilterName());
            if (filter != null) {
                // Stopping clears the filter's trace name to an empty string; the status is not
                // set here on success.
                tracerNode.setTraceNameForFilter(command.getFilterName(), "");
            } else {
                guiResponse.getHeader().setStatus(MessageStatus.ERROR);
                event.setErrorMessage("Can not read filter Settings from database for filter: " + command.getFilterName());
                event.setFilterName(command.getFilterName());
            }
        }
    }
    
    
    /**
     * Update the Tracer Log Levels depending on the GuiLogProfileCommand
     * 
     * @param logProfileEvent
     * @param config the node configuration fetched from the TMDB
     * @param command the command issued from the GUI.
     * @throws Exception 
     */
	private void updateTracerLogLevels(final LogProfileEvent logProfileEvent,
								       final NodeConfiguration   config,
			  final GuiLogProfileCommand command) throws Exception 
    {
      // Each leaf logger whose full name matches the command's regular expression gets the
      // requested severity appended to the profile's changed list. For example, with the pattern
      // a\..* and severity DEBUG, leaf a.b adds "a.b,DEBUG;" and the count becomes 1. The settings
      // are then stored and the node notified even when nothing matched.
      final LoggerProfile loggerProfile =  config.getProfile(LoggerProfile.class);
      // compile throws on an invalid pattern; the caller's SAVE branch turns that into an ERROR
      // reply.
      final Pattern       aPattern      = Pattern.compile(command.getLoggerName());
      final String        aSeverity     = command.getLoggerSeverity();
      int                 theChanges    = 0;  

      List<String[]> myLoggerInfoList = getLoggerProfileList(loggerProfile);
      for (String [] theLog:myLoggerInfoList)
      {
          // matches requires the whole logger name to fit the pattern, not just a part of it.
          if (aPattern.matcher(theLog[0]).matches())
          {        
              // Entries are appended after the existing text, so the changed list grows with each
              // SAVE and keeps every earlier entry.
              loggerProfile.changedString.setValueAsString(loggerProfile.changedString.getValueAsString() + theLog[0] + "," + aSeverity + ";");
              theChanges++;
          }
      }
      
      // Now set the config, notify and finish  
      tracerNode.setSystemSettings(config);
      tracerNode.notifyUpdate();
      logProfileEvent.setSuccessMessage("Tracer Logger Profile updated successfully");
      logProfileEvent.setNodeConfiguration(config);  
      logProfileEvent.setNumberOfLogLevelsUpdated(theChanges);  
      System.err.println("Number of log levels changes :" + theChanges);
    }
    
    /**
     * Parses the profile's tree string, entries of the form path,severity separated by ';', into
     * name and severity pairs, keeping only leaf loggers. Each entry needs a comma, or substring
     * is given an end index of -1 and throws.
     */
    private List<String[]> getLoggerProfileList(LoggerProfile myLoggerProfile) 
    {
        // Remove all nodes that have a more specific child node,
        // so that only the leaf loggers remain
        List<String[]> myLoggerInfoList          = new LinkedList<String[]>();
        // Example: "a,INFO;a.b,DEBUG;c,WARN" gives the paths [a], [a,b] and [c].
        String         cfgString                 = myLoggerProfile.treeString.getValueAsString();                    
        StringTokenizer cfgTok =  new StringTokenizer(cfgString, ";");
        List<String[]> theList = new ArrayList<String[]>();
        List<String> theStrList = new ArrayList<String>();

        while (cfgTok.hasMoreTokens())
        {
            String logNode = cfgTok.nextToken();
            // Everything up to the last comma is the logger path; dots split it into segments for
            // the parent test.
            String thePath = logNode.substring(0,logNode.lastIndexOf(','));
            if (thePath.indexOf('.') < 0)
               theList.add(new String[] {thePath});
            else
               theList.add(thePath.split("\\."));
            // theStrList keeps the raw entries in step with theList, so index i in one always
            // matches index i in the other.
            theStrList.add(logNode);
        }

        // An entry is dropped when its segments are a strict prefix of another entry's segments.
        // In the example [a] is a prefix of [a,b] and is removed, leaving a.b and c. Equal paths
        // are never removed, since the test needs a shorter length.
        for (int i=0;i<theList.size();i++)
        {
            String [] thePath1 = theList.get(i);
            for (int j=0;j<theList.size();j++)
            {  
                if (j==i)
                    continue;     
                String [] thePath2 = theList.get(j);
                if (thePath1.length < thePath2.length)
                {
                    // thePath1 may be a parent of thePath2
                    boolean theIsParent = true;
                    for (int k=0;k<thePath1.length;k++)
                    {
                        if (!thePath1[k].equals(thePath2[k]))
                        {
                            theIsParent = false;
                            break;
                        }
                    }    
                    if (theIsParent)
                    {
                        // Removing shifts later entries down, so i is decremented to test the
                        // entry that moved into this slot, and the inner loop stops.
                        theList.remove(i);
                        theStrList.remove(i);
                        i--;
                        break;
                    }
                }
            }
        }

        myLoggerInfoList = new LinkedList<String[]>();
        for (String logNode:theStrList)
        {
            // Entries that do not split into exactly two comma tokens become an empty name and
            // severity, which only a pattern matching the empty string can match.
            StringTokenizer firstTok = new StringTokenizer(logNode, ",");
            String theLoggerName       = "";
            String theSeverity         = "";
            if (firstTok.countTokens() == 2)
            {
                theLoggerName                      = firstTok.nextToken();
                theSeverity                        = firstTok.nextToken();
            }                            
            myLoggerInfoList.add(new String[] {theLoggerName,theSeverity});
        }
        return myLoggerInfoList;
    }
}
