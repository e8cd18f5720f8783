/*
 * Builds the SQL text for the MapEvent table and hands out JDBC prepared statements for creating,
 * querying, copying, deleting and dropping its rows. The column index constants address
 * columnNames, and every SQL string is concatenated from those names once, when the class is
 * initialised, using the type names read through TraceServerImpl.tracerDbType at that moment. Each
 * getter prepares its SQL on the connection taken from the given ConnectionWrapper, binds the
 * arguments and returns the new statement; the caller runs and closes it. The statement argument
 * passed in is replaced and never read. Master id lists are rebuilt as a parenthesised list of
 * parsed integers by toIdList before being appended to SQL text.
 */
package cmg.services.tracer.sqltables;

import cmg.services.tracer.TraceServerImpl;
import cmg.stdapp.commonpools.databasepool.ConnectionWrapper;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/*
	Table for Map Events.
 */
public class SQLMapEvent{
    //change the name of table ,column names and column number.
    public static String tableName = "MapEvent";
    /**
     * Read once, during class initialisation; the static strings below are built from it then, so
     * a later change to TraceServerImpl.tracerDbType does not alter them.
     */
    private static TracerDbType tracerDbType = TraceServerImpl.tracerDbType;
    /**
     * Zero-based positions into columnNames, also the column order of insertIntoTable; they are
     * not JDBC parameter indexes, which start at 1.
     */
    public static final int ID = 0 ;
    public static final int TRANSID = 1 ;
    public static final int SEQNO = 2 ;
    public static final int SOURCE = 3 ;
    public static final int DEST = 4 ;
    public static final int TIME = 5 ;
    public static final int TRACECOLID = 6 ;
    public static final int MASTERID = 7 ;
    public static final int TYPE = 8 ;
    public static final int COUNT = 9 ;
    public static final int CONFIGNAME = 10 ;
    /**
     * Order must match the index constants above, e.g. columnNames[TYPE] is "Type" and
     * columnNames[COUNT] is "ParamCount".
     */
    public static final String[] columnNames ={"MapEventId","TransactionId","SequenceNumber","Source","Destination",
                                                "TimeOfMapEvent","TraceColId","MasterTransId","Type","ParamCount",
                                                "ConfigName"};
    /**
     * The primary key is the pair (MapEventId, Type), so one id can occur once per type value; the
     * foreign keys point at the transaction, master transaction and trace collection tables, which
     * must already exist when this statement runs.
     */
    private static final String createTable = "CREATE TABLE " + tableName +" ( " + columnNames[ID] + " "
                        + tracerDbType.INTEGER + " ," + columnNames[TRANSID] + " "+ tracerDbType.INTEGER + " , "
                        + columnNames[SEQNO] + " " + tracerDbType.INTEGER + " , " + columnNames[SOURCE] + " "
                        + tracerDbType.VARCHAR + "(100) , " + columnNames[DEST] + " " + tracerDbType.VARCHAR + "(100) , "
                        + columnNames[TIME] + " " + tracerDbType.BIGINT + ", " + columnNames[TRACECOLID] + " " + tracerDbType.INTEGER + " , "
                        + columnNames[MASTERID] + " " + tracerDbType.INTEGER + " , " + columnNames[TYPE] + " " + tracerDbType.VARCHAR
                        + "(20) ,"+ columnNames[COUNT] + " " + tracerDbType.INTEGER + " , "
                        + columnNames[CONFIGNAME] + " " + tracerDbType.VARCHAR + "(100) , "
                        + "PRIMARY KEY(" + columnNames[ID] + "," + columnNames[TYPE] + "), "
                        + "FOREIGN KEY (" + columnNames[TRANSID] + ","+ columnNames[TYPE] + ") REFERENCES "
                        + SQLTransaction.tableName + "(" + SQLTransaction.columnNames[0] + "," + SQLTransaction.columnNames[8] + ") ,"
                        + "FOREIGN KEY (" + columnNames[MASTERID] + "," + columnNames[TYPE] + ") REFERENCES "
                        + SQLMasterTransaction.tableName + "(" + SQLMasterTransaction.columnNames[9] + ","
                        + SQLMasterTransaction.columnNames[11] + ") ,"
                        + "FOREIGN KEY (" + columnNames[TRACECOLID] + ") REFERENCES "
                        + SQLTraceCollection.tableName + "("+SQLTraceCollection.columnNames[0] +") )";

    //String used to insert tuples into table Map Event.
    public static final String insertIntoTable = "INSERT INTO " + tableName + " ( "
                                                + columnNames[ID] + " ,"
                                                + columnNames[TRANSID] + " , "
                                                + columnNames[SEQNO] + " , "
                                                + columnNames[SOURCE] + " , "
                                                + columnNames[DEST] + " , "
                                                + columnNames[TIME] + " , "
                                                + columnNames[TRACECOLID] + " , "
                                                + columnNames[MASTERID]+ " , "
                                                + columnNames[TYPE] + " , "
                                                + columnNames[COUNT] + " , "
                                                + columnNames[CONFIGNAME] + ")";

    //select map events of a master transaction and type, ordered by id
    private static final String selectFromMapEventForMTransId = "SELECT DISTINCT " + SQLMapEvent.tableName +
                                                                    "." + SQLMapEvent.columnNames[ID] + " , " +
                                                                    SQLMapEvent.tableName + "." +
                                                                    SQLMapEvent.columnNames[TRANSID] + " , " +
                                                                    SQLMapEvent.tableName + "." +
                                                                    SQLMapEvent.columnNames[SEQNO] + " , " +
                                                                    SQLMapEvent.tableName + "." +
                                                                    SQLMapEvent.columnNames[SOURCE] + " , " +
                                                                    SQLMapEvent.tableName + "." +
                                                                    SQLMapEvent.columnNames[DEST] + " , " +
                                                                    SQLMapEvent.tableName + "." +
                                                                    SQLMapEvent.columnNames[TIME] + ", " +
                                                                    SQLMapEvent.tableName + "." +
                                                                    SQLMapEvent.columnNames[COUNT] + " , " +
                                                                    SQLMapEvent.tableName + "." +
                                                                     SQLMapEvent.columnNames[CONFIGNAME] +
                                                                        " FROM " + SQLMapEvent.tableName +
                                                                        " WHERE " + SQLMapEvent.columnNames[MASTERID] +
                                                                        " =? " + " AND " + SQLMapEvent.columnNames[TYPE] +"=?" +
                                                                        " ORDER BY " + SQLMapEvent.columnNames[ID] ;
    //select map events of a trace collection
    private static final String selectFromMapForTraceColID = "SELECT DISTINCT " + SQLMapEvent.tableName +
                                                                    "." + SQLMapEvent.columnNames[ID] + " , " +
                                                                    SQLMapEvent.tableName + "." +
                                                                    SQLMapEvent.columnNames[TRANSID] + " , " +
                                                                    SQLMapEvent.tableName + "." +
                                                                    SQLMapEvent.columnNames[SEQNO] + " , " +
                                                                    SQLMapEvent.tableName + "." +
                                                                    SQLMapEvent.columnNames[SOURCE] + " , " +
                                                                    SQLMapEvent.tableName + "." +
                                                                    SQLMapEvent.columnNames[DEST] + " , " +
                                                                    SQLMapEvent.tableName + "." +
                                                                    SQLMapEvent.columnNames[TIME] + ", " +
                                                                    SQLMapEvent.tableName + "." +
                                                                    SQLMapEvent.columnNames[MASTERID] + " , " +
                                                                    SQLMapEvent.tableName + "." +
                                                                    SQLMapEvent.columnNames[COUNT] + " , " +
                                                                    SQLMapEvent.tableName + "." +
                                                                    SQLMapEvent.columnNames[CONFIGNAME] +
                                                                        " FROM " + SQLMapEvent.tableName +
                                                                       " WHERE " + SQLMapEvent.columnNames[TRACECOLID] +
                                                                        " =? " ;

    //get the max event no
    private static final String selectMaxEventNo = "SELECT MAX("+ columnNames[ID] + ") FROM " +
                                                                tableName + " WHERE " + columnNames[TYPE] + "=?";
    //get min map event id
    private static final String selectMinEventId = "SELECT MIN("+ columnNames[ID] + ") FROM " + tableName +
                                                                                        " WHERE " + columnNames[TYPE] + "=? AND " +
                                                                                             columnNames[TRACECOLID] +"=? ";
    //for deleting from map event
    private static final String deleteFromMapEventForTraceColId = "DELETE FROM " + tableName + " WHERE " +
                                                                        columnNames[TRACECOLID] + "=?";
    //delete stmt for value specification
    private static final String deleteStmtForSomeMasterIds = "DELETE FROM " + tableName + " WHERE " +
                                                            columnNames[MASTERID] + " IN ";
    //delete stmt for deleting all tuples from Map Event
    private static final String deleteMapEvents = "DELETE  FROM " + tableName;

    /**
     * Duplicates all rows of one trace collection with shifted ids and the literal type 'C'.
     * Parameters in order: 1 is added to MapEventId, 2 to TransactionId, 3 becomes the new
     * TraceColId, 4 is added to MasterTransId, 5 picks the source TraceColId.
     */
    public static final String copyTableForTraceCollectionID = insertIntoTable + " SELECT DISTINCT " +
                                                            columnNames[ID] + "+? ," +
                                                            columnNames[TRANSID] + "+? , " +
                                                            columnNames[SEQNO] + " , " +
                                                            columnNames[SOURCE] + " , " +
                                                            columnNames[DEST] + " , " +
                                                            columnNames[TIME] + " , " +
                                                            "? ,"+
                                                            columnNames[MASTERID] + "+? , " +
                                                            "'C' , "+
                                                            columnNames[COUNT] + " , " +
                                                            columnNames[CONFIGNAME] +
                                                            " FROM " + tableName +
                                                            " WHERE " + columnNames[TRACECOLID] + "=?";
    //copies map events of the master transactions listed after IN
    public static final String copyTableForMasterTransIDs = insertIntoTable + " SELECT DISTINCT "+
                                                            columnNames[ID] + "+?" +" ," +
                                                            columnNames[TRANSID] + "+?"+" , " +
                                                            columnNames[SEQNO] + " , " +
                                                            columnNames[SOURCE] + " , " +
                                                            columnNames[DEST] + " , " +
                                                            columnNames[TIME] + " , " +
                                                            "? ,"+
                                                            columnNames[MASTERID] + "+?" + " , " +
                                                            "'S' , "+
                                                            columnNames[COUNT] + " , " +
                                                            columnNames[CONFIGNAME] +
                                                            " FROM " + tableName +
                                                            " WHERE "+ columnNames[MASTERID] + " IN ";
    //for dropping the Map Event table
    private static final String dropTable = "drop table " + tableName;

    /**
     * Every member except getDropTableStmt is static, so an instance is needed only for that
     * method.
     */
    public SQLMapEvent(){}

    /**
     * The prepared CREATE TABLE uses the type names captured in createTable; the statement
     * argument is overwritten, so callers must use the returned object.
     */
    public static PreparedStatement getCreateTableStmt(PreparedStatement statement,
                                                                ConnectionWrapper connection)
                                                                                    throws SQLException{
        statement = connection.getConnection().prepareStatement(createTable);
        return statement;
    }

    /**
     * Returns the column-listed INSERT ending in " VALUES "; the caller appends value tuples whose
     * fields follow the columnNames order. Nothing here throws, despite the throws clause.
     */
    public static String getInsertIntoTableDefaultStmt() throws SQLException{
        return insertIntoTable + " VALUES ";
    }

    /**
     * Parameter 1 is the master transaction id and 2 the type. Result columns are MapEventId,
     * TransactionId, SequenceNumber, Source, Destination, TimeOfMapEvent, ParamCount, ConfigName,
     * so ParamCount is column 7; rows come back sorted by MapEventId.
     */
    public static PreparedStatement getSelectStmtFromTableForMTransID(PreparedStatement statement,
                                                                        ConnectionWrapper connection,
                                                                        int mTransactionId, String type)
                                                                                                throws SQLException{
        statement = connection.getConnection().prepareStatement(selectFromMapEventForMTransId);
        statement.setInt(1,mTransactionId);
        statement.setString(2,type);
        return statement;
    }

    /**
     * Matches rows of every type in the trace collection, with MasterTransId as result column 7,
     * ParamCount 8 and ConfigName 9. The query has no ORDER BY, so row order is left to the
     * database.
     */
    public static PreparedStatement getSelectStmtFromTableForTraceColId(PreparedStatement statement,
                                                                        ConnectionWrapper connection,
                                                                        int traceId)
                                                                                    throws SQLException{
        statement = connection.getConnection().prepareStatement(selectFromMapForTraceColID);
        statement.setInt(1,traceId);
        return statement;
    }

    /**
     * Yields one row holding the largest MapEventId for the type; with no rows of that type SQL
     * MAX gives NULL, which JDBC getInt reads as 0.
     */
    public static PreparedStatement getMaxId(PreparedStatement statement, ConnectionWrapper connection,
                                                                                String type)
                                                                                        throws SQLException{
        statement = connection.getConnection().prepareStatement(selectMaxEventNo);
        statement.setString(1,type);
        return statement;
    }

    /**
     * Parameter 1 is the type and 2 the trace collection id; as with MAX, an empty match gives
     * NULL, read by getInt as 0.
     */
    public static PreparedStatement getMinMapEventId(PreparedStatement statement,
                                                ConnectionWrapper connection, String type, int traceId)
                                                                                            throws SQLException{
        statement = connection.getConnection().prepareStatement(selectMinEventId);
        statement.setString(1,type);
        statement.setInt(2,traceId);
        return statement;
    }

    /**
     * Binds ids[4] as the MapEventId offset, ids[3] as the TransactionId offset, ids[0] as the new
     * TraceColId and ids[1] as the MasterTransId offset; ids[2] is not used, and an array shorter
     * than five throws ArrayIndexOutOfBoundsException. Example: ids {7, 40, x, 10, 100} and a
     * source row with id 3, transaction 2 and master 5 give a copy with id 103, transaction 12,
     * TraceColId 7, master 45 and type 'C'.
     */
    public static PreparedStatement getCopyStmtForTraceCollectionID( PreparedStatement statement,
                                                                     ConnectionWrapper connection,
                                                                     int traceId, int[] ids)
                                                                                        throws SQLException{
        statement = connection.getConnection().prepareStatement(copyTableForTraceCollectionID);
        statement.setInt(1, ids[4]);
        statement.setInt(2, ids[3]);
        statement.setInt(3, ids[0]);
        statement.setInt(4, ids[1]);
        statement.setInt(5, traceId);
        return statement;
    }

    /**
     * Appends the parsed id list and a type filter, e.g. masterIds "(3, 4)" gives "... IN (3,4)
     * AND Type= ?". Parameters 1 to 4 bind from maxIds exactly as in the trace collection copy,
     * parameter 5 is the type of the source rows, and the copies get type 'S'. A blank masterIds
     * gives "IN ()".
     */
    public static PreparedStatement getCopyStmtForMasterTransactionId( PreparedStatement statement,
                                                                        ConnectionWrapper connection,
                                                                        String masterIds, String type,
                                                                                            int[] maxIds)
                                                                                        throws SQLException{
        String copyStmt = copyTableForMasterTransIDs + toIdList(masterIds) + " AND " + columnNames[TYPE] + "= ?";
        statement = connection.getConnection().prepareStatement(copyStmt);
        statement.setInt(1, maxIds[4]);
        statement.setInt(2, maxIds[3]);
        statement.setInt(3, maxIds[0]);
        statement.setInt(4, maxIds[1]);
        statement.setString(5, type);
        return statement;
    }

    /**
     * Removes the collection's rows of every type, since Type is not part of the condition.
     */
    public static PreparedStatement getDeleteStmtForTraceColID(PreparedStatement statement,
                                                                ConnectionWrapper connection, int traceId)
                                                                                        throws SQLException{
        statement = connection.getConnection().prepareStatement(deleteFromMapEventForTraceColId);
        statement.setInt(1, traceId);
        return statement;
    }

    /**
     * The prepared DELETE has no WHERE clause, so running it empties the whole table.
     */
    public static PreparedStatement getDeleteStmtForMapEvents(PreparedStatement statement,
                                                            ConnectionWrapper connection)
                                                                            throws SQLException{
        statement = connection.getConnection().prepareStatement(deleteMapEvents);
        return statement;
    }

    /**
     * Returns SQL text rather than a statement, and the connection argument is not used. Example:
     * masterIds "1,2" and type "C" give "DELETE FROM MapEvent WHERE MasterTransId IN (1,2) AND
     * Type='C'". A null type becomes the text 'null', because String.valueOf yields "null".
     */
    public static String getDeleteStmtForSomeMasterIds(ConnectionWrapper connection, String masterIds,
                                                    String type) throws SQLException{
        String stmt = deleteStmtForSomeMasterIds;
        stmt = stmt + toIdList(masterIds) ;
        // quotes in the type are doubled so it stays a single SQL literal
        stmt = stmt + " AND " + columnNames[TYPE] + "='" + String.valueOf(type).replace("'", "''") +"'";
        return stmt;
    }

    /**
     * Accepts a comma-separated id string with optional surrounding parentheses and returns it as
     * "(a,b,...)" built only from parsed ints, e.g. " (12, 7 ) " becomes "(12,7)". A null argument
     * becomes "null" and fails parsing, so it raises SQLException.
     */
    private static String toIdList(String masterIds) throws SQLException{
        String list = String.valueOf(masterIds).trim();
        // Both brackets must be present for stripping; "(1,2" keeps its "(" and then fails
        // parsing.
        if (list.startsWith("(") && list.endsWith(")")) {
            list = list.substring(1, list.length() - 1);
        }
        StringBuilder ids = new StringBuilder("(");
        // A blank or "()" input skips the loop and yields "()".
        if (list.trim().length() > 0) {
            // split drops trailing empty strings, so "1,2," gives "(1,2)", while an inner empty
            // part as in "1,,2" fails parsing.
            String[] parts = list.split(",");
            for (int i = 0; i < parts.length; i++) {
                if (i > 0) {
                    ids.append(",");
                }
                try {
                    // Appending the parsed int rather than the raw text normalises values such as
                    // "007" to 7. Text that is not an int, or lies outside the int range, ends in
                    // the SQLException below.
                    ids.append(Integer.parseInt(parts[i].trim()));
                } catch (NumberFormatException e) {
                    throw new SQLException("Invalid master transaction id: " + parts[i].trim());
                }
            }
        }
        ids.append(")");
        return ids.toString();
    }

    /**
     * Unlike the other getters this one is an instance method, so it needs a SQLMapEvent object.
     */
    public PreparedStatement getDropTableStmt(PreparedStatement statement,
                                                            ConnectionWrapper connection)throws SQLException{
        statement = connection.getConnection().prepareStatement(dropTable);
        return statement;
    }
}
