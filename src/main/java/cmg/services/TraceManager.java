/*
 * Declares the operations a client calls on the trace service through Java RMI. They cover trace
 * collections, master transaction and transaction ids, saved filters, starting and stopping
 * traces, and import and export. Because the interface extends Remote, a caller reaches the server
 * through a stub. Methods that declare RemoteException can therefore fail in transport, not only
 * with the SQLException or ConnectionException the server side raises. Most operations have a
 * same-named counterpart in TracerNode, which declares no RemoteException on most of them.
 */
package cmg.services;

import cmg.services.trace.TraceCollection;
import cmg.services.trace.TraceData;
import cmg.services.trace.TraceItem;
import cmg.services.tracer.common.FilterSettings;
import cmg.services.tracer.common.MasterTransRecord;
import cmg.services.tracer.common.exception.ConnectionException;

import com.ericsson.cm.common.configurationmanagement.javabeans.ConfigRevId;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.ServiceNotAvailableException;
import com.ericsson.cm.common.util.PermissionException;

import java.io.IOException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Vector;

public interface TraceManager extends Remote {


    /**
     * Interface fields are implicitly public static final, and these three hold the distinct
     * values 1, 2 and 3; as compile-time constants they are inlined into callers, so changing one
     * means recompiling every class that reads it.
     */
    public final static int TRACE_COLLECTION = 1;
    public final static int MASTER_TRANSACTION = 2;
    public final static int TRANSACTION = 3;

    public Vector<TraceItem> getMapInformation(int map_type, String node) throws RemoteException, SQLException, ConnectionException;

    /**
     * This takes the same map_type and node arguments as getMapInformation, plus a caller-supplied
     * vector. TracerNode declares the same three parameters, so an implementation can hand the
     * call straight to a node.
     */
    public Vector<TraceItem> internalGetMapInformation(Vector<TraceItem> tiVector, int map_type, String node) throws RemoteException, SQLException, ConnectionException ;

    public Vector<TraceCollection> getAllTC() throws RemoteException, SQLException, ConnectionException;

    public Vector<MasterTransRecord> getMasterTransactionIds(int id) throws RemoteException, SQLException, ConnectionException;

    public int[] getTransactionIds(int master_trans_id , String node) throws RemoteException, SQLException, ConnectionException;

    public FilterSettings getFilterSettings(String name) throws RemoteException, SQLException, ConnectionException;

    public Vector<String> getAllFiltersList() throws RemoteException, SQLException, ConnectionException;

    /**
     * Unlike TracerNode.importTC, which takes only a collection name and a user id, this takes the
     * config id, a path, a config revision id and a component list id. An implementation therefore
     * has to map these onto node calls rather than pass them through.
     */
    public void importTC(String configId, String path, int configRevId, int compListId) throws SQLException, ConnectionException, RemoteException;

    public String getConfigName(int configRevId) throws RemoteException, SQLException, ConnectionException;

    public String getDefaultCopyName(String name) throws RemoteException, SQLException, ConnectionException;

    public String startTrace(String traceName, String interfaceNames) throws RemoteException, SQLException, ConnectionException, ServiceNotAvailableException, PermissionException;

    public boolean saveFilter(FilterSettings settings) throws RemoteException, SQLException, ConnectionException;

    public void updateFilter(FilterSettings settings) throws RemoteException, SQLException, ConnectionException;

    /**
     * Neither stopTrace overload declares SQLException or ConnectionException, so callers handle
     * only transport failures and ServiceNotAvailableException here.
     */
    public String stopTrace(String traceName) throws RemoteException, ServiceNotAvailableException;

    /**
     * This overload is keyed by filter name instead of trace name and carries a flag telling the
     * implementation whether the stop follows a timeout.
     */
    public String stopTrace(String filterName, boolean isAfterTimeout) throws RemoteException, ServiceNotAvailableException;

    public String getDataToExport(String tcName) throws RemoteException, SQLException, ConnectionException, IOException;

    public boolean deleteFilter(String filterName) throws RemoteException, SQLException, ConnectionException;

    public boolean copyTC(String old_name, String new_name, int user_id) throws RemoteException, SQLException, ConnectionException;

    public void deleteTraceCollection(String name) throws RemoteException, SQLException, ConnectionException;

    public int[] getMaxOfAll(String node) throws SQLException, RemoteException, ConnectionException;

    /**
     * From here to getActiveFilters, the methods declare only RemoteException, so a database
     * failure cannot reach the caller as a checked SQLException.
     */
    public boolean isLicensePresent() throws RemoteException;

    /**
     * When called through an RMI stub, the returned set is serialized and arrives as a copy, so
     * changes the client makes to it do not reach the server; the same holds for the sets and maps
     * returned below.
     */
    public HashSet<ConfigRevId> getActiveConfigNames() throws RemoteException;

    public HashSet<String> getActiveTraceCollections() throws RemoteException;

    public HashMap<String, String[]> getActiveFilters() throws RemoteException;

    public boolean traceWithNameExists(String name) throws RemoteException, SQLException, ConnectionException;

    public TraceCollection getTraceCollectionWithName(String name) throws ConnectionException, RemoteException, SQLException;

    public boolean deleteMasterTransIdsFromTC(Vector<Integer> master_trans_ids, String tcName) throws ConnectionException,RemoteException, SQLException ;

    public boolean saveMasterTransIdsToTC(Vector<Integer> master_trans_ids, String node, String traceId) throws ConnectionException,RemoteException, SQLException;

    public Vector<MasterTransRecord> getFilteredMasterTransactionIds(String tc_name, String filter) throws ConnectionException,RemoteException, SQLException ;

    public HashMap<String,Object> getMap(int map_type, String node) throws SQLException, RemoteException, ConnectionException;

    public String getUrl() throws RemoteException ;

    public int getCountForTraceCollection(int traceColId) throws ConnectionException, RemoteException, SQLException;

    public void deleteAllTraceCollections() throws RemoteException, ConnectionException, SQLException;

    public void reloadTree() throws RemoteException;

    public boolean isTCInDeleteList(String traceCollectionName) throws RemoteException;

    public void startOldActiveFilters() throws RemoteException, ServiceNotAvailableException, SQLException, ConnectionException;

    public TraceData getMapEventData(String node,int in_id) throws SQLException, ConnectionException, IOException;

}
