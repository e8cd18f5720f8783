/*
 * Builds the SQL text and JDBC prepared statements for the MasterTransaction table: creating and
 * dropping it, counting, selecting, deleting, and copying rows into new rows marked 'C' or 'S'.
 * Every SQL string is assembled once, at class initialization, from columnNames and the column
 * types in tracerDbType. Each getter prepares a fresh statement on the given connection, binds its
 * parameters and returns it to the caller, who runs and closes it. Several getters take raw SQL
 * fragments (id lists, a filter) and append them unchanged, so those fragments must already be
 * valid SQL.
 */
package cmg.services.tracer.sqltables;

import cmg.services.tracer.TraceServerImpl;
import cmg.stdapp.commonpools.databasepool.ConnectionWrapper;

import java.sql.PreparedStatement;
import java.sql.SQLException;

public class  SQLMasterTransaction {
	/**
	 * Reassigning this public field later has no effect on this class, because TABLE_NAME and
	 * every SQL string below were already built from its initial value.
	 */
	public static String tableName = "MasterTransaction";
	private static final String TABLE_NAME = tableName;
	/**
	 * Read once when the class is initialized, so the column types in createTable follow whatever
	 * TraceServerImpl held at that moment.
	 */
	private static TracerDbType  tracerDbType = TraceServerImpl.tracerDbType;

	public static final int ID = 0;               // index of the id column 
	public static final int DESC = 1;             // index of the description column
	public static final int STATE = 2;            // index of the state column 
	public static final int INIT = 3;             // index of the initiator column
	public static final int LOGTIME = 4;          // index of the logTime column
	public static final int SESSIONID = 5;        // index of the sessionId column
	public static final int REQ = 6;              // index of the request column
	public static final int STARTTIME = 7;        // index of the startTime column
	public static final int ENDTIME = 8;          // index of the endTime column
	public static final int SEQNO = 9;            // index sef number for whole tracer table(not for every trace collection)
	public static final int TRACECOLLECTIONID = 10;// index of the traceCollectionId column
	public static final int TYPE = 11;            // index of the type , 'C' for copied / 'S' for splitted


	//memebers of this array are the names of the columns and the following int represents the position of a column
	public static final String columnNames[] = { "MasterTransactionId","Description","State",
		"Initiator","LogTime","SessionId",
		"Request","StartTime","EndTime",
		"SeqNo","TraceCollectionId",
		"Type"};

	/**
	 * The primary key is (SeqNo, Type), so the same SeqNo may appear once as a copied row and once
	 * as a split row. Example: (5,'C') and (5,'S') can both exist, but a second (5,'C') is
	 * rejected. TraceCollectionId must match column 0 of the trace collection table.
	 */
	private static final String createTable = 
		"CREATE TABLE " + TABLE_NAME + " ( "
		+ columnNames[ID]           + " " + tracerDbType.INTEGER + " NOT NULL, " 
		+ columnNames[DESC]         + " " + tracerDbType.VARCHAR + "(100), "  
		+ columnNames[STATE]        + " " + tracerDbType.VARCHAR + "(100), "  
		+ columnNames[INIT]         + " " + tracerDbType.VARCHAR + "(100), "  
		+ columnNames[LOGTIME]      + " " + tracerDbType.BIGINT + ", " 
		+ columnNames[SESSIONID]    + " " + tracerDbType.VARCHAR + "(256) , " 
		+ columnNames[REQ]          + " " + tracerDbType.VARCHAR + "(100) , " 
		+ columnNames[STARTTIME]    + " " + tracerDbType.BIGINT + ", "  
		+ columnNames[ENDTIME]      + " " + tracerDbType.BIGINT + ", "  
		+ columnNames[SEQNO]        + " " + tracerDbType.INTEGER + " , "
		                                  + columnNames[TRACECOLLECTIONID] + " " + tracerDbType.INTEGER + " , "
			+ columnNames[TYPE]         + " " + tracerDbType.VARCHAR + "(20) ,"
		+ "PRIMARY KEY (" + columnNames[SEQNO] + "," + columnNames[TYPE] + ")," 
	    + "FOREIGN KEY (" + columnNames[TRACECOLLECTIONID] + ") REFERENCES " + SQLTraceCollection.tableName + "(" + SQLTraceCollection.columnNames[0] + ") )";
	
	/**
	 * Has no VALUES or SELECT tail; it is the shared prefix for getInsertIntoTableDefaultStmt and
	 * both copy statements. Any SELECT appended to it must return its columns in this same order.
	 */
	public static final  String insertIntoTable =
		"INSERT INTO " + TABLE_NAME + " ( " 
		+ columnNames[ID]          + " , "
		+ columnNames[DESC]        + " , "
		+ columnNames[STATE]       + " , "  
		+ columnNames[INIT]        + " , "  
		+ columnNames[LOGTIME]     + " , "  
		+ columnNames[SESSIONID]   + " , "  
		+ columnNames[REQ]         +  " , " 
		+ columnNames[STARTTIME]   + " , "  
		+ columnNames[ENDTIME]     + " , "  
		+ columnNames[SEQNO]       + " , " 
		+ columnNames[TRACECOLLECTIONID] + " , " 
		+ columnNames[TYPE]  + ")";

	private static final String countStmt = 
		"SELECT COUNT(*) FROM " +
		TABLE_NAME;
	
	private static final String countStmtForTraceCollection = 
		"SELECT COUNT(*) FROM " +
		TABLE_NAME + " WHERE " + 
		columnNames[TRACECOLLECTIONID] + "=?" ;
	
	/**
	 * Qualifies every column with the table name and returns SeqNo first, then the other six
	 * columns, ordered by SeqNo for one trace collection.
	 */
	private static final String selectSomeMTransactionsForTraceCollection =
		"SELECT DISTINCT "+ 
		TABLE_NAME+"."       + columnNames[SEQNO] +"," +
		TABLE_NAME+"."        + columnNames[REQ]+"," + 
		TABLE_NAME+"."        + columnNames[DESC]+"," +
		TABLE_NAME+"."  +columnNames[STARTTIME]+"," +
		TABLE_NAME+"."   +columnNames[ENDTIME]+"," +
		TABLE_NAME+"."    +columnNames[SESSIONID]+","+
		TABLE_NAME+"."       +columnNames[TYPE]+" FROM "+
		TABLE_NAME + " WHERE "+ 
		columnNames[TRACECOLLECTIONID]+" = ?"+" ORDER BY "+columnNames[SEQNO];
		
	/**
	 * Unlike the statement above, it returns Id, State, Initiator and LogTime but not Type, still
	 * ordered by SeqNo.
	 */
	private static final String selectMTransactionsForTraceCollection = 
		"SELECT DISTINCT "            + columnNames[ID]+ " , " + columnNames[DESC] 
		+ " , "+ columnNames[STATE]+ " , " + columnNames[INIT] +" , " + columnNames[LOGTIME] 
		+ ", "+ columnNames[SESSIONID]+ " , "+ columnNames[REQ]+" , " 
		+  columnNames[STARTTIME] + ", " + columnNames[ENDTIME]+ " , " + columnNames[SEQNO] 
		+" FROM "+TABLE_NAME + " WHERE " + columnNames[TRACECOLLECTIONID]+" = ?" +" ORDER BY "
		+ columnNames[SEQNO];
	/**
	 * SeqNo and Type together form the primary key, so at most one TraceCollectionId comes back.
	 */
	private static final String selectTraceColId = 
		"SELECT DISTINCT " + columnNames[TRACECOLLECTIONID]+
		" FROM " + TABLE_NAME + " WHERE "+ columnNames[SEQNO] + " = ? "+ " AND "
		+ columnNames[TYPE]+"=?";
	
	/**
	 * Joins five tables in a chain: trace collection (its column 1 bound to the trace name) to
	 * this table, this table's SeqNo to column 6 of the transaction table, transaction to map
	 * event, and map event to map. DISTINCT collapses the repeats that the one-to-many joins
	 * produce.
	 */
	private static final String selectFilteredMTransactionsForTraceCollection = 
		"SELECT DISTINCT " + 
		TABLE_NAME+"."+columnNames[SEQNO] + "," +
		TABLE_NAME+"."+columnNames[REQ] + "," + 
		TABLE_NAME+"."+columnNames[DESC] + "," +
		TABLE_NAME+"."+columnNames[STARTTIME] + "," +
		TABLE_NAME+"."+columnNames[ENDTIME]  + "," +
		TABLE_NAME+"."+columnNames[SESSIONID]+ ","+
		TABLE_NAME+"."+columnNames[TYPE]+" FROM " + 
		SQLTraceCollection.tableName +
		" ,"+ TABLE_NAME +" ,"+SQLTransaction.tableName+" ,"+
		SQLMapEvent.tableName +" ,"+ SQLMap.tableName + " WHERE "+
		SQLTraceCollection.tableName+"." + SQLTraceCollection.columnNames[1] + "= ? "+ " AND "+
		SQLTraceCollection.tableName+"."+SQLTraceCollection.columnNames[0] + "=" + TABLE_NAME+"."+columnNames[TRACECOLLECTIONID] + " AND " +
		TABLE_NAME+"."+columnNames[SEQNO] + "=" + SQLTransaction.tableName+"."+SQLTransaction.columnNames[6] +" AND " +
		SQLTransaction.tableName+"."+SQLTransaction.columnNames[0]+ "=" + SQLMapEvent.tableName+"." +SQLMapEvent.columnNames[1] + " AND " +
		SQLMapEvent.tableName+"." +SQLMapEvent.columnNames[0]+ "=" + SQLMap.tableName+"." +SQLMap.columnNames[0] ;
	
	/**
	 * Ends in "IN ", so the caller appends a parenthesized list. Parameter 1 is added to each
	 * copied SeqNo and parameter 2 becomes the TraceCollectionId. Every new row gets Type 'S', and
	 * the Id column is copied unchanged.
	 */
	private static final String copyMTransactionsForMasterTransIDs = 
		insertIntoTable
		+" SELECT " + columnNames[ID] + " , " + columnNames[DESC] 
		+ " , "+ columnNames[STATE]+ " , " + columnNames[INIT] +" , " + columnNames[LOGTIME] 
		+ " , "+ columnNames[SESSIONID]+ " , "+ columnNames[REQ]+" , " 
		+  columnNames[STARTTIME] + " , " + columnNames[ENDTIME]+ " , " + columnNames[SEQNO] + "+? , ?"
		+ " ,'S' "
		+" FROM "+TABLE_NAME + " WHERE " + columnNames[SEQNO]+" IN " ;
	
	/**
	 * Same column mapping as the statement above, but it copies every row of the trace collection
	 * given as parameter 3 and marks the new rows 'C'.
	 */
	private static final String copyMTransactionsForTraceColID = 
		insertIntoTable
		+" SELECT " + columnNames[ID] + " , " + columnNames[DESC] 
		+ " , "+ columnNames[STATE]+ " , " + columnNames[INIT] +" , " + columnNames[LOGTIME] 
		+ " , "+ columnNames[SESSIONID]+ " , "+ columnNames[REQ]+" , " 
		+  columnNames[STARTTIME] + " , " + columnNames[ENDTIME]+ " , " + columnNames[SEQNO] + "+? , ?"
		+ " ,'C' "
		+" FROM "+TABLE_NAME + " WHERE " + columnNames[TRACECOLLECTIONID]+"=?" ;
	
	private static final String countingMTransactionsForTraceCollectionId = 
		"SELECT COUNT(*) FROM "+TABLE_NAME +" WHERE "
		+ columnNames[TRACECOLLECTIONID]+"=?";
	
	/**
	 * Both maxima are taken over rows of one Type only; when that Type has no rows, SQL returns
	 * NULL for both.
	 */
	private static final String maxSeqNoId = 
		"SELECT  MAX("+ columnNames[SEQNO]+ "), "+ " MAX(" + columnNames[ID] +")"
		+ " FROM " + tableName + " WHERE " + columnNames[TYPE] + " =?";
	
	private static final String minSeqNo = 
		"SELECT  MIN("+ columnNames[SEQNO]+ ") "+ " FROM "
		+ TABLE_NAME + " WHERE " + columnNames[TYPE] + " =? AND "
		+ columnNames[TRACECOLLECTIONID] + "=?";
	
	private static final String deleteMTransForTraceColId = 
		"DELETE FROM " + TABLE_NAME + " WHERE " 
		+ columnNames[TRACECOLLECTIONID] +" = ? " ;
	
	/**
	 * No WHERE clause: removes every row in the table.
	 */
	private static final String deleteMasterTransactions =
		"DELETE  FROM " + TABLE_NAME;
	
	private static final String deleteStmtForSomeMasterIds = 
		"DELETE FROM " + TABLE_NAME + " WHERE " + columnNames[SEQNO]+" IN ";
	/**
	 * Unlike maxSeqNoId, this takes the maximum over both types.
	 */
	private static final String selectMaxMTransNo = 
		"SELECT MAX(" + columnNames[SEQNO] + ") FROM " +TABLE_NAME;

	
	private static final String dropTable = 
		"drop table " + TABLE_NAME;

	/*-------------------------------------------------------------------------------------------------*/

	public static PreparedStatement getCreateTableStmt(PreparedStatement stmt, ConnectionWrapper conn) throws SQLException {
		// The stmt argument is overwritten and never used, as in the other getters, so any
		// statement the caller passed in is neither reused nor closed here.
		stmt = conn.getConnection().prepareStatement(createTable);
		return stmt;
	}

	public static String getInsertIntoTableDefaultStmt() throws SQLException {
		// The caller must append the value tuples itself; no placeholders are bound.
		return insertIntoTable+" VALUES ";
	}
	
	public static PreparedStatement getSelectMTransIdStmtFromTableForTCID(ConnectionWrapper conn,long traceCollectionId) throws SQLException {
		PreparedStatement stmt = conn.getConnection().prepareStatement(selectSomeMTransactionsForTraceCollection);
		// Binds the trace collection id to the single "?" in the WHERE clause.
		stmt.setLong(1, traceCollectionId);
		return stmt;
	}
	
	public static PreparedStatement getCountOfMTransForTraceCollId(
			PreparedStatement stmt, ConnectionWrapper conn, long traceCollId) throws SQLException {
		stmt = conn.getConnection().prepareStatement(countingMTransactionsForTraceCollectionId);
		stmt.setLong(1,traceCollId);
		return stmt;
		
	}
	
	public static PreparedStatement getSelectStmtForMaxMTransNo(PreparedStatement stmt,ConnectionWrapper conn) throws SQLException {
		stmt = conn.getConnection().prepareStatement(selectMaxMTransNo);
		return stmt;
	}

	public static PreparedStatement getDeleteStmtForTraceColID(PreparedStatement stmt,ConnectionWrapper conn,int traceCollectionId) throws SQLException {
		stmt = conn.getConnection().prepareStatement(deleteMTransForTraceColId);
		// The int id is widened to long for binding; the value is unchanged.
		stmt.setLong(1, traceCollectionId);
		return stmt;
	}

	public static PreparedStatement getDeleteStmtForMasterTransactions(PreparedStatement stmt,ConnectionWrapper conn) throws SQLException {
		stmt = conn.getConnection().prepareStatement(deleteMasterTransactions);
		return stmt;
	}
	
	public static String getDeleteStmtForSomeMasterIds(ConnectionWrapper conn, String masterIds, String type) throws SQLException {
		String stmt = deleteStmtForSomeMasterIds ;
		// masterIds is appended as written, so it must include its own parentheses, e.g. "(3,7)".
		stmt = stmt +masterIds;
		// quotes in the type are doubled so it stays a single SQL literal
		String safeType = type == null ? null : type.replace("'", "''");
		// Example: masterIds "(3,7)" and type "S" give "...WHERE SeqNo IN (3,7) AND Type='S'". A
		// null type is concatenated as the text null, giving Type='null'.
		stmt=stmt+ " AND " + columnNames[TYPE] + "=" +"'"+safeType+"'"; 
		return stmt;
	}

	public static PreparedStatement getDropTableStmt(PreparedStatement stmt, ConnectionWrapper conn) throws SQLException {
		stmt = conn.getConnection().prepareStatement(dropTable);
		return stmt;
	}
	
	public static PreparedStatement getMaxSeqNoAndId(
			PreparedStatement stmt, ConnectionWrapper conn,String type) throws SQLException {
		stmt = conn.getConnection().prepareStatement(maxSeqNoId);
		// Parameter 1 is the Type filter, so the result row holds MAX(SeqNo) then
		// MAX(MasterTransactionId) for that type.
		stmt.setString(1, type);
		return stmt;
		
	}
	
	public static PreparedStatement getMinSeqNo( PreparedStatement stmt,ConnectionWrapper conn,String type,int traceId) throws SQLException{
		stmt = conn.getConnection().prepareStatement(minSeqNo);
		stmt.setString(1,type);
		// Returns the lowest SeqNo of one type within one trace collection, or NULL if there is
		// none.
		stmt.setInt(2, traceId);
		return stmt;
	
	}

	public static PreparedStatement getCopyStmtForTraceCollectionID(
			PreparedStatement stmt,ConnectionWrapper conn, int  traceId,int[] maxIds
	) throws SQLException {
		stmt = conn.getConnection().prepareStatement(copyMTransactionsForTraceColID);
		// Tracing the placeholders: maxIds[1] is the offset added to SeqNo, maxIds[0] is stored as
		// the new TraceCollectionId, and traceId selects the source rows. Example: maxIds {9, 100}
		// with source SeqNo 4 inserts SeqNo 104 under collection 9.
		stmt.setInt(1, maxIds[1]);
		stmt.setInt(2, maxIds[0]);
		stmt.setInt(3, traceId);
		return stmt;
	}
	
	public static PreparedStatement getCopyStmtForMasterTransactionId(
			PreparedStatement stmt, ConnectionWrapper conn,  String masterIds,String type,int[] maxIds
	)throws SQLException{
		// The list is spliced in before the Type placeholder, so its text must not contain "?"
		// characters, or the parameter indexes below would shift.
		String copystmt =copyMTransactionsForMasterTransIDs+masterIds+" AND " + columnNames[TYPE]+"=?"; 
		stmt = conn.getConnection().prepareStatement(copystmt);
		stmt.setInt(1, maxIds[1]);
		stmt.setInt(2, maxIds[0]);
		stmt.setString(3, type);
		return stmt;
	}
	
	/**
	 * Same statement and bindings as the other getCopyStmtForTraceCollectionID; only the order of
	 * the maxIds and traceId arguments differs.
	 */
	public static PreparedStatement getCopyStmtForTraceCollectionID(
			PreparedStatement stmt,ConnectionWrapper conn, int[] maxIds, int traceId
	) throws SQLException {
		stmt = conn.getConnection().prepareStatement(copyMTransactionsForTraceColID);
		stmt.setInt(1, maxIds[1]);
		stmt.setInt(2, maxIds[0]);
		stmt.setInt(3, traceId);
		return stmt;
	}
	
	public static PreparedStatement getSelectStmtFromTableForTraceColId(PreparedStatement stmt,
			ConnectionWrapper conn, int traceColId) throws SQLException {
		stmt = conn.getConnection().prepareStatement(selectMTransactionsForTraceCollection);
		stmt.setInt(1,traceColId);
		return stmt;
	}
	
	public static PreparedStatement getSelectTraceColId(PreparedStatement stmt,
			ConnectionWrapper conn, int masterTransSeqNo ,String type) throws SQLException{
		stmt = conn.getConnection().prepareStatement(selectTraceColId);
		stmt.setInt(1,masterTransSeqNo);
		stmt.setString(2, type);
		return stmt;
	}

	public static PreparedStatement getSelectCountStmt(PreparedStatement stmt, ConnectionWrapper conn) throws SQLException {
		stmt = conn.getConnection().prepareStatement(countStmt);
		return stmt;
	}

	public static PreparedStatement getFilteredMasterTransactionIdsStmt
	(PreparedStatement stmt, ConnectionWrapper conn, String tracename, String query) throws SQLException {
		// query is wrapped in parentheses and appended after the join conditions, so its own OR
		// terms cannot loosen those joins; only the trace name is bound.
		stmt = conn.getConnection().prepareStatement(selectFilteredMTransactionsForTraceCollection+" AND ("+query+")");
		stmt.setString(1, tracename);
		return stmt;
	}

	public static PreparedStatement getCountStmtForTraceCollection(
			PreparedStatement stmt, ConnectionWrapper conn, int traceColId) throws SQLException{
		// Produces the same count as getCountOfMTransForTraceCollId, but takes an int id and binds
		// it with setInt.
		stmt = conn.getConnection().prepareStatement(countStmtForTraceCollection);
		stmt.setInt(1, traceColId);
		return stmt ;
	}


}
