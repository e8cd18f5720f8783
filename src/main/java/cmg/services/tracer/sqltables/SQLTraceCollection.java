/*
 * Builds the SQL text for the TraceCollection table once, as static strings assembled from
 * tableName, the columnNames array and the type names in tracerDbType when the class initializes.
 * Every public method except getInsertIntoTableDefaultStmt prepares one of these strings on
 * conn.getConnection(), binds its positional parameters and returns the statement unexecuted.
 * Executing, reading and closing it is left to the caller. The incoming stmt argument is never
 * read; each method prepares a fresh statement instead. Queries that read results by index must
 * follow each query's own column order, which differs between some selects.
 */
package cmg.services.tracer.sqltables;

import cmg.services.tracer.TraceServerImpl;
import cmg.stdapp.commonpools.databasepool.ConnectionWrapper;

import com.ericsson.cm.common.configurationmanagement.javabeans.ConfigRevId;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * 
 * SQLTraceCollection.java class serves as an interface to TraceCollection table stored in local database. 
 * All the general methods for database access are provided here.
 * All methods should be static
 * 
 *
 */

public class SQLTraceCollection {

    /**
     * Every SQL string below is built from this value while the class initializes, so assigning a
     * new name later leaves the already built statements pointing at the old table.
     */
    public static String tableName = "TraceCollection";

    /**
     * Copied once during class initialization. Because static fields initialize in declaration
     * order, this is set before createTable is assembled from its type names.
     */
    private static TracerDbType tracerDbType = TraceServerImpl.tracerDbType;
	
	
    /**
     * These constants index columnNames. A 1-based JDBC parameter position in the full-column
     * insert is the constant plus one, so CONFIGID (2) is bound as parameter 3 and
     * CONFIGCOLLECTIONNAME (7) as parameter 8.
     */
    public final static int TRACECOLLECTIONID             = 0;
    public final static int TRACECOLLECTIONNAME           = 1;
    public final static int CONFIGID                      = 2;
    public final static int CONFIGNAME                    = 3;
    public final static int CREATIONTIME                  = 4;
    public final static int FILTERNAME                    = 5;
    public final static int CONFIGCOLLECTIONID            = 6;
    public final static int CONFIGCOLLECTIONNAME          = 7;


    /**
     * The entry order must match the index constants above, because every statement looks names up
     * through them. The names are inserted into SQL unquoted.
     */
    public static final String[] columnNames = new String[]{
        "CollectionId",     //  0
        "CollectionName",   //1
        "ConfigId",         //2
        "ConfigName",
        "CreationTime",
        "FilterName",
        "ConfigCollectionID",
        "ConfigCollectionName"
    };

    /**
     * Returns the PreparedStatement for creating the table.
     */
    public static PreparedStatement getCreateTableStmt(PreparedStatement stmt, ConnectionWrapper conn) throws SQLException {
        // createTable is declared further down but is already initialized by the time any static
        // method runs. The stmt argument plays no part in the result.
        return conn.getConnection().prepareStatement(createTable);

    }


  	/**This is used to create a table where in the colName and datatype are specified 
    *
    */
   private static final String createTable="CREATE TABLE "         +   tableName           + " ( " 
                                                                   +   columnNames[TRACECOLLECTIONID]        +  " " +  tracerDbType.INTEGER            + " NOT NULL , "
                                                                   +   columnNames[TRACECOLLECTIONNAME]      +  " " +  tracerDbType.VARCHAR   + "(100) , "
                                                                   +   columnNames[CONFIGID]                 +  " " +  tracerDbType.BIGINT              + " , "
                                                                   +   columnNames[CONFIGNAME]               +  " " +  tracerDbType.VARCHAR   + "(100) , "
                                                                   +   columnNames[CREATIONTIME]             +  " " +  tracerDbType.BIGINT              + " , "
                                                                   +   columnNames[FILTERNAME]               +  " " +  tracerDbType.VARCHAR + "(100) , "
                                                                   +   columnNames[CONFIGCOLLECTIONID]       +  " " +  tracerDbType.INTEGER             + " ,"
                                                                   +   columnNames[CONFIGCOLLECTIONNAME]     +  " " +  tracerDbType.VARCHAR   + "(100) ," 
                                                                   +   "PRIMARY KEY("                        +  columnNames[TRACECOLLECTIONID] + "))"  ; 


    /**
     * Insert statement with a placeholder for every column.
     */
    private static final String insertIntoTable = "INSERT INTO " + tableName   +   " ( " 
                                                                                 +   columnNames[TRACECOLLECTIONID]    + " , "
                                                                                 +   columnNames[TRACECOLLECTIONNAME]  + " , "
                                                                                 +   columnNames[CONFIGID]             + " , "
                                                                                 +   columnNames[CONFIGNAME]           + " , "
                                                                                 +   columnNames[CREATIONTIME]         + " , "
                                                                                 +   columnNames[FILTERNAME]            + " , "
                                                                                 +   columnNames[CONFIGCOLLECTIONID]   + " , "
                                                                                 +   columnNames[CONFIGCOLLECTIONNAME] + ")"
                                                                                 +   "VALUES( ? , ? , ? , ? , ? , ?, ?, ?)" ;


    /**
     * This insert prefix ends at VALUES with no value list, so it is not complete SQL on its own.
     * Whoever uses it must append value tuples in the eight-column order listed here.
     */
    private static final String defInsertIntoTable = "INSERT INTO " + tableName   +   " ( " 
    																								  +   columnNames[TRACECOLLECTIONID]    + " , "
    																								  +   columnNames[TRACECOLLECTIONNAME]  + " , "
    																								  +   columnNames[CONFIGID]             + " , "
    																								  +   columnNames[CONFIGNAME]           + " , "
    																								  +   columnNames[CREATIONTIME]         + " , "
    																								  +   columnNames[FILTERNAME]           + " , "
    																								  +   columnNames[CONFIGCOLLECTIONID]   + " , "
    																								  +   columnNames[CONFIGCOLLECTIONNAME] + ")"
    																								  + "VALUES" ;

    /**
     * Returns the shared prefix string only; nothing here touches the database, although
     * SQLException is declared.
     */
    public static String getInsertIntoTableDefaultStmt() throws SQLException
    {
    	return defInsertIntoTable;	
    }
    /**
     * This function returns the PreparedStatement for inserting data in a table
     * This functions gets connection instance from the ConnectionWrapper class 
     * This function sets the values required for Insert Statement
     * 
     * @throws SQLException
     */
    public static PreparedStatement getInsertIntoTableStmt(PreparedStatement stmt, ConnectionWrapper conn, int traceCollId, 
            String traceCollName, 
            ConfigRevId configName,
            long creationTime, 
            String filter_name,
            int configCollectionId,
            String configcollectionName
    ) throws SQLException {
        // Placeholders follow the column list of insertIntoTable, so the bound positions 1 to 8
        // run from CollectionId through ConfigCollectionName.
        stmt = conn.getConnection().prepareStatement(insertIntoTable);
        // CollectionId is the primary key, so executing with an id that already exists fails with
        // an SQLException at execute time, not here.
        stmt.setInt(1 , traceCollId);
        stmt.setString(2, traceCollName);
        // ConfigId holds the id of the configuration and ConfigName its toString() text, so a
        // null configName throws NullPointerException before the statement is returned.
        stmt.setInt(3 , configName.getId());
        stmt.setString(4, configName.toString());
        // creationTime goes into a BIGINT column as a full long value, so no narrowing happens.
        stmt.setLong(5, creationTime);
        stmt.setString(6, filter_name);
        // The config collection id and name are stored side by side and are not checked against
        // each other.
        stmt.setInt(7, configCollectionId);
        stmt.setString(8, configcollectionName);
        return stmt;
    }

    /**Selects the trace collection name for a given trace collection id
 *
 */
    private static final String selectTraceNameForId ="SELECT "  + columnNames[TRACECOLLECTIONNAME]
            + " FROM "               + tableName                      
            + " WHERE "              + columnNames[TRACECOLLECTIONID]  + "=?";

    /**
     * Because CollectionId is the primary key, the result has at most one row, with the name in
     * column 1, or no rows for an unknown id.
     */
    public static PreparedStatement getSelectTraceNameForId(PreparedStatement stmt, ConnectionWrapper conn,   int traceCollectionId) throws SQLException {

        stmt = conn.getConnection().prepareStatement(selectTraceNameForId);
        stmt.setInt(1, traceCollectionId);
        return stmt;
    }




    /** Selects a TraceCollection for a given traceCollection id
     */
    private static final String selectTraceCollectionFromTable = "SELECT "          
            +columnNames[TRACECOLLECTIONNAME]+" , "
            +columnNames[CONFIGID]           +" , "
            +columnNames[CONFIGNAME]         +" , "
            +columnNames[CREATIONTIME]       +", "
            +columnNames[FILTERNAME]         +" , "
            +columnNames[CONFIGCOLLECTIONID] +" , "
            +columnNames[CONFIGCOLLECTIONNAME]+
            " FROM "+tableName+" WHERE "+columnNames[TRACECOLLECTIONID]+" = ? ";

    /**
     * Result columns come back in the order name, ConfigId, ConfigName, CreationTime, FilterName,
     * ConfigCollectionID, ConfigCollectionName, so name is column 1 and CreationTime column 4. The
     * id is not returned because the caller already has it.
     */
    public static PreparedStatement getSelectStmtForTraceCollection(PreparedStatement stmt, ConnectionWrapper conn,int traceCollectionId) throws SQLException {

        stmt = conn.getConnection().prepareStatement(selectTraceCollectionFromTable);
        stmt.setInt(1, traceCollectionId);
        return stmt;
    }


    /** Selects a TraceCollection for a given traceCollection name
     */
    private static final String selectTraceCollectionFromTableForName = "SELECT "          
            + tableName    + "."+columnNames[TRACECOLLECTIONID] + " , "  
            + tableName    + "."+columnNames[TRACECOLLECTIONNAME]+" , "
            + tableName    + "."+columnNames[CONFIGID]+" , "
            + tableName    + "."+columnNames[CONFIGNAME]+" , "
            + tableName    + "."+columnNames[FILTERNAME]+" , "
            + tableName    + "."+columnNames[CREATIONTIME]+" , "
            + columnNames[CONFIGCOLLECTIONID] +" , "
            + columnNames[CONFIGCOLLECTIONNAME]
            + " FROM "+tableName       
            + " WHERE "+ columnNames[TRACECOLLECTIONNAME] +" = ? ";


    /**This is used  to select a TraceCollection  for a given trace collection name
     * @param  stmt
     * @param  conn
     * @param traceColName
     * @return
     * @throws SQLException
     */
    public static PreparedStatement getSelectStmtForTraceCollection(PreparedStatement stmt,
            ConnectionWrapper conn,
            String traceColName ) throws SQLException {

        // Unlike the by-id select, this result starts with CollectionId, and FilterName (column 5)
        // comes before CreationTime (column 6). The table places no uniqueness constraint on
        // CollectionName, so more than one row can match.
        stmt = conn.getConnection().prepareStatement(selectTraceCollectionFromTableForName);
        stmt.setString(1, traceColName);
        return stmt;
    }

    /** Selects the TraceCollectionID for the given TraceCollectionName
     */
    private static final String selectTraceCollectionID = 
            "SELECT "+ columnNames[TRACECOLLECTIONID] 
            +" from "+ tableName 
            +" where "+ columnNames[TRACECOLLECTIONNAME] + " = ? ";

    /**This is used  to select the TraceCollection id for a given trace collection name
     * @param  stmt
     * @param  conn
     * @param traceColName
     * @return
     * @throws SQLException
     */
    public static PreparedStatement getSelectStmtForTraceCollectionID(PreparedStatement stmt,
            ConnectionWrapper conn,
            String traceColName ) throws SQLException {

        // Uses the same SQL shape as getTraceCollectionIdForName. A name shared by several rows
        // yields one id per row.
        stmt = conn.getConnection().prepareStatement(selectTraceCollectionID);
        stmt.setString(1, traceColName);
        return stmt;
    }

    /**
     * MAX returns exactly one row. On an empty table its value is SQL NULL, which ResultSet.getInt
     * reads as 0. With ids 1, 4 and 7 it returns 7.
     */
    private static final String selectMaxTraceCollectionIdFromTable = "SELECT MAX("+  columnNames[TRACECOLLECTIONID]  + ") "
            + "FROM "+tableName;

    public static PreparedStatement getSelectMaxTraceCollectionIdFromTable(PreparedStatement stmt, ConnectionWrapper conn) throws SQLException {

        stmt = conn.getConnection().prepareStatement(selectMaxTraceCollectionIdFromTable);
        return stmt;
    }

    /** Selects all TraceCollections ordered by id.
     */
    private static final String selectAllTraceCollections = "SELECT "          
            + tableName    + "."+columnNames[TRACECOLLECTIONID] + " , "  
            + tableName    + "."+columnNames[TRACECOLLECTIONNAME]+" , "
            + tableName    + "."+columnNames[CONFIGID]+" , "
            + tableName    + "."+columnNames[CONFIGNAME]+" , "  
            + tableName    + "."+columnNames[FILTERNAME]+" , "
            + tableName    + "."+columnNames[CREATIONTIME]+" , "
            + columnNames[CONFIGCOLLECTIONID] + " , "
            + columnNames[CONFIGCOLLECTIONNAME]
            + " FROM "+tableName
            + " ORDER BY "+tableName+"."+ columnNames[TRACECOLLECTIONID] ;

    /**
     * Rows come back in ascending CollectionId order, with columns ordered like the by-name
     * select: FilterName before CreationTime.
     */
    public static PreparedStatement selectAllTraceCollections(PreparedStatement stmt, ConnectionWrapper conn) throws SQLException {

        stmt = conn.getConnection().prepareStatement(selectAllTraceCollections);
        return stmt;
    }


    /**Counts the TraceCollections that use the given config and config collection.
     */
    private static final String selectTraceCollCountForConfigId =
            "SELECT COUNT(*) FROM "+ tableName +
            " WHERE "+ columnNames[CONFIGID]+" = ? "+ 
            " AND "+columnNames[CONFIGCOLLECTIONID]+" = ? ";

    /**
     * Both conditions must hold, so a row with the same ConfigId under a different config
     * collection is not counted. The ConfigId column is BIGINT but is bound here as an int.
     */
    public static PreparedStatement getCountTraceCollectionStmtForConfigId(
            PreparedStatement stmt,
            ConnectionWrapper conn,
            int configId, int configCollectionId
    ) throws SQLException{

        stmt = conn.getConnection().prepareStatement(selectTraceCollCountForConfigId);

        stmt.setInt(1,configId);
        stmt.setInt(2,configCollectionId);

        return stmt;
    }

    /**
     * Always yields one row holding the count. A count of 0 means no row carries that name.
     */
    private static final String countTraceCollectionStmtForTraceColName = 
            "SELECT COUNT(*) FROM "+ tableName +
            " WHERE "+ columnNames[TRACECOLLECTIONNAME]+" = ? ";


    public static PreparedStatement getCountTraceCollectionStmtForTraceColName(
            PreparedStatement stmt,
            ConnectionWrapper conn,
            String traceColName
    ) throws SQLException{

        // Only exact matches on CollectionName are counted. The comparison rules, including case,
        // are whatever the database applies to VARCHAR equality.
        stmt = conn.getConnection().prepareStatement(countTraceCollectionStmtForTraceColName);

        stmt.setString(1,traceColName);

        return stmt;
    }

    /**Selects the TraceCollection id referenced by the given master transaction.
     */
    private static final String selectStmtForMasterId = "SELECT "
            + tableName + "." + columnNames[TRACECOLLECTIONID]
            + " FROM " + tableName + "," + SQLMasterTransaction.tableName +
            " WHERE " + SQLMasterTransaction.tableName + "." + SQLMasterTransaction.columnNames[9] + "=?" +
            " AND " + SQLMasterTransaction.tableName + "." + SQLMasterTransaction.columnNames[10] + "=" + tableName + "." + columnNames[TRACECOLLECTIONID];

    /**
     * The query joins the master transaction table by position in that class's columnNames: its
     * entry 9 is compared with the bound masterId, and entry 10 must equal CollectionId.
     * Reordering that array changes what this query matches.
     */
    public static PreparedStatement getSelectStmtForMasterId(PreparedStatement stmt, ConnectionWrapper conn, int masterId) throws SQLException {
        stmt = conn.getConnection().prepareStatement(selectStmtForMasterId);
        stmt.setInt(1, masterId);
        return stmt;
    }

    /**Counts the TraceCollections that use a given filter.
     */
    private static final String selectTraceCollCountForFilterName =
            "SELECT COUNT(*) FROM "+ tableName +
            " WHERE "+ columnNames[FILTERNAME]+" = ? ";

    /**
     * Counts rows whose FilterName equals the argument. A row stored with a null FilterName never
     * matches, because SQL equality with NULL is not true.
     */
    public static PreparedStatement getCountTraceCollectionStmtForFilterName(
            PreparedStatement stmt,
            ConnectionWrapper conn,
            String filterName
    ) throws SQLException{

        stmt = conn.getConnection().prepareStatement(selectTraceCollCountForFilterName);

        stmt.setString(1,filterName);

        return stmt;
    }   

    /** Deletes the TraceCollection for a given traceCollection id
     */
    private static final String deleteTraceCollectionForTraceCollId = "DELETE FROM "
            + tableName   
            + " WHERE "+ tableName+"."+columnNames[TRACECOLLECTIONID] + "= ? ";


    /**
     * Removes at most one row, since the id is the primary key. Deleting an unknown id affects
     * zero rows and raises no error.
     */
    public static PreparedStatement getDeleteStmtForTraceCollectionId(PreparedStatement stmt, ConnectionWrapper conn,
            int traceCollectionId) throws SQLException {
        stmt = conn.getConnection().prepareStatement(deleteTraceCollectionForTraceCollId);
        stmt.setInt(1, traceCollectionId);
        return stmt;
    }


    /**Deletes the TraceCollection for a given Trace Collection Name
     */
    private static final String deleteTraceCollectionForTraceCollName = "DELETE " 
    + tableName+ ".* " 
    + " FROM " + tableName
    + " WHERE " + tableName+ "."+ columnNames[TRACECOLLECTIONNAME] + "= ? ";


    /**
     * Removes every row carrying the name, which can be several because names are not constrained
     * to be unique.
     */
    public static PreparedStatement getDeleteStmtForTraceCollectionName(PreparedStatement stmt, ConnectionWrapper conn,
            String traceColName) throws SQLException {
        stmt = conn.getConnection().prepareStatement(deleteTraceCollectionForTraceCollName);
        stmt.setString(1, traceColName);
        return stmt;
    }

    /** Deletes all TraceCollections
     */
    private static final String deleteTraceCollections = "DELETE "  
            + " FROM " + tableName  ;

    /**
     * Empties the table but keeps its definition, unlike getDropTableStmt.
     */
    public static PreparedStatement getDeleteStmtForTraceCollections(PreparedStatement stmt, ConnectionWrapper conn) throws SQLException {
        stmt = conn.getConnection().prepareStatement(deleteTraceCollections);
        return stmt;
    }

    /** Drops the TraceCollection table
     */
    private static final String dropTable = "drop table "+ tableName;

    /**
     * After the table is dropped, the statement from getCreateTableStmt is needed before any other
     * statement here can run.
     */
    public static PreparedStatement getDropTableStmt(PreparedStatement stmt , ConnectionWrapper conn) throws SQLException {
        stmt = conn.getConnection().prepareStatement(dropTable);
        return stmt;
    }


    /**Copies an existing TraceCollection under a new id and traceCollectionName
     */
    private static final String copyStmtFortraceCollection = "INSERT INTO "   
            + tableName  + "("
            +   columnNames[TRACECOLLECTIONID]                     + " , "
            +   columnNames[TRACECOLLECTIONNAME]                   + " , "
            +   columnNames[CONFIGID]                              + " , "
            +   columnNames[CONFIGNAME]                            + " , "
            +   columnNames[CREATIONTIME]                          + " , "
            +   columnNames[FILTERNAME]                             + " , "
            +   columnNames[CONFIGCOLLECTIONID]                    + " , "
            +   columnNames[CONFIGCOLLECTIONNAME]+") "
            +"SELECT ?, "
            +"?,"
            + columnNames[CONFIGID]           + " , "
            + columnNames[CONFIGNAME]         + " , "
            + columnNames[CREATIONTIME]       + " , "
            + columnNames[FILTERNAME]         + " , "
            + columnNames[CONFIGCOLLECTIONID] + " , "
            + columnNames[CONFIGCOLLECTIONNAME]
            + " FROM " + tableName +" WHERE "+ columnNames[TRACECOLLECTIONNAME] + "=?";
    /**This methods return the PreparedStatement for copy of existing TraceCollection with new traceColletionName
     * 
     * @param stmt
     * @param conn
     * @param oldtraceCollectionName
     * @param newTraceColName
     * @param traceColId
     * @return PreparedStatement
     * @throws SQLException
     */
    public static PreparedStatement getCopyStmtForTraceCollection(
            PreparedStatement stmt,
            ConnectionWrapper conn,
            String oldtraceCollectionName, String newTraceColName, int traceColId) throws SQLException {
        // Parameter 1 is the new id, 2 the new name and 3 the source name. The other six columns
        // are copied as stored, including CreationTime. For example, copying "A" to "B" with id 12
        // inserts one row (12, "B", A's values). No matching source row inserts nothing. If
        // several rows match, they all receive id 12, and the primary key then rejects the
        // statement.
        stmt = conn.getConnection().prepareStatement(copyStmtFortraceCollection);
        stmt.setInt(1, traceColId);
        stmt.setString(2, newTraceColName);
        stmt.setString(3,oldtraceCollectionName);
        return stmt;
    }

    /**Get Trace Collection ID for TraceCollectionName */
    private static final String traceCollectionIdForName =
            "SELECT "+ columnNames[TRACECOLLECTIONID]+ 
            " FROM "+ tableName +
            " WHERE "+ columnNames[TRACECOLLECTIONNAME]+" =?";


    /**
     * Returns one row per row carrying the given name, holding only its CollectionId, or no rows
     * if the name is absent.
     */
    public static PreparedStatement getTraceCollectionIdForName(PreparedStatement stmt,ConnectionWrapper conn, String traceName) throws SQLException{

        stmt = conn.getConnection().prepareStatement(traceCollectionIdForName);

        stmt.setString(1, traceName);

        return stmt;
    }
}
