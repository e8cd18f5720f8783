/*
 * Declares what one tracer node does against its database: reading and changing trace collections,
 * master transaction ids and filters, importing and exporting, and starting, stopping and closing
 * the database. It extends the configuration-management Node type. Many methods mirror
 * TraceManager, but most drop RemoteException, since they describe the server-side work rather
 * than the remote call. startDatabase receives every connection setting as an argument, so an
 * implementation does not need to read them from elsewhere.
 */
package cmg.services;

import cmg.services.trace.TraceCollection;
import cmg.services.trace.TraceData;
import cmg.services.trace.TraceItem;
import cmg.services.tracer.common.FilterSettings;
import cmg.services.tracer.common.MasterTransRecord;
import cmg.services.tracer.common.exception.ConnectionException;

import com.ericsson.cm.common.configurationmanagement.javabeans.ConfigRevId;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.Node;

import java.io.IOException;
import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;
import java.util.logging.Logger;

public interface TracerNode extends Node {

	/**
	 * This declares plain Exception, so callers must catch or rethrow the broadest checked type.
	 */
	public void initialize() throws Exception;

    /**
     * The value is a single semicolon; as an interface constant it is public, static, final and
     * inlined into callers at compile time.
     */
    public static final String DELIMITER = ";";

    public Vector<TraceItem> internalGetMapInformation(Vector<TraceItem> tiVector, int map_type, String node)
            throws SQLException, RemoteException, ConnectionException;

    public Vector<TraceCollection> getAllTC() throws SQLException, ConnectionException;

    public Vector<MasterTransRecord> getMasterTransactionIds(final int tc_id) throws SQLException, ConnectionException;

    public int[] getTransactionIds(int operation_id, String node) throws SQLException, ConnectionException;

    public FilterSettings getFilterSettings(final String filter_name) throws SQLException, ConnectionException;

    public Vector<String> getAllFiltersList() throws SQLException, ConnectionException;

    /**
     * Unlike TraceManager.getDefaultCopyName, this takes two names, the existing one and a
     * proposed copy name.
     */
    public String getDefaultCopyName(String old_name, String copyName) throws SQLException, ConnectionException;

    /**
     * The revision is passed as a ConfigRevId object rather than an int, and the creation time as
     * a long. The boolean result reports the outcome rather than an exception being thrown for
     * every failure.
     */
    public boolean insertNewTc(int user_id, String tcName, ConfigRevId configRevId, long creation_time,
            String description, int configFileId, String configName) throws SQLException, ConnectionException;

    public boolean saveFilter(final FilterSettings settings) throws SQLException, ConnectionException;

    public void updateFilter(FilterSettings settings) throws SQLException, ConnectionException;

    public String getDataToExport(String tc_name) throws SQLException, ConnectionException, IOException;

    public void importTC(String tc_name, int user_id) throws SQLException, ConnectionException;

    public int[] getMaxOfAll(String tcName) throws SQLException, ConnectionException;

    public boolean deleteFilter(String filterName) throws SQLException, ConnectionException;

    public boolean copyTC(String old_name, String new_name) throws SQLException, ConnectionException;

    public boolean deleteTraceCollection(String name) throws SQLException, ConnectionException;

    public TraceCollection getTraceCollection(String tcName) throws SQLException, ConnectionException, RemoteException;

    public boolean deleteMasterTransIdsFromTC(Vector<Integer> master_trans_ids, String tcName)
            throws ConnectionException, SQLException;

    public boolean saveMasterTransIdsToTC(Vector<Integer> master_trans_ids, String tcName, String traceId)
            throws ConnectionException, RemoteException, SQLException;

    public void close() throws ConnectionException, SQLException;

    public int getMasterTransactionCount() throws ConnectionException, SQLException;

    public Vector<MasterTransRecord> getFilteredMasterTransactionIds(String tc_name, String filter)
            throws ConnectionException, RemoteException, SQLException;

    public HashMap<String, Object> getMap(int map_type, String node) throws SQLException, ConnectionException;

    public int getCountForTraceCollection(int traceColId) throws SQLException, ConnectionException;

    public boolean deleteAllTraceCollections() throws SQLException, ConnectionException;

    public void stopDatabase() throws SQLException, ConnectionException;

    /**
     * The URL is given alongside separate ipAddress, port and dbName values. The loginTimeout and
     * port arrive as strings, db_size as an int, and the caller supplies the Logger the node is to
     * use.
     */
    public void startDatabase(String url, String username, String password, String loginTimeout, String ipAddress, String port, String dbName, int db_size, Logger logger) throws ConnectionException, SQLException, RemoteException;

    public boolean getDb_full() throws ConnectionException, SQLException;

    public int getMaxLimit() throws SQLException, ConnectionException;

    public String getBrokerServiceUrl() throws RemoteException ;

    /**
     * A Hashtable cannot hold null keys or values, so every entry returned must have both a
     * non-null key and a non-null value.
     */
    public Hashtable<String, String> getActiveFiltersTraceColList() throws SQLException, ConnectionException ;

    /**
     * This stores a pairing of a filter name with a trace name; getActiveFiltersTraceColList
     * returns a map from one string to another.
     */
    public void setTraceNameForFilter(String filterName, String traceName) throws SQLException, ConnectionException;

    public TraceData getMapEventData(String node,int id) throws SQLException, ConnectionException, IOException;

}
