/*
 * Builds SQL for the Map table, which holds key/value entries with an operator type for each map
 * event, tagged with trace collection, master transaction and transaction ids. Rows are added
 * either by appending caller-built VALUES text to insertIntoTable or by INSERT ... SELECT copies
 * of existing rows, with the ids shifted by offsets taken from a maxIds array. The statement
 * factories prepare on the wrapped connection and return statements that have not run, while the
 * string builders return SQL text the caller must execute. The table has no primary key, so reads
 * use SELECT DISTINCT.
 */
package cmg.services.tracer.sqltables;

import cmg.services.tracer.TraceServerImpl;
import cmg.stdapp.commonpools.databasepool.ConnectionWrapper;

import java.sql.PreparedStatement;
import java.sql.SQLException;

public class SQLMap {
	
	public static String tableName = "Map";
	private static TracerDbType tracerDbType = TraceServerImpl.tracerDbType;
	
	/**
	 * The copy methods index maxIds with the literals 0, 1, 3 and 4, which equal TRACECOLINDEX,
	 * MASTERSEQINDEX, TRANSIDINDEX and MAPEVENTINDEX.
	 */
	public static final	int	TRACECOLINDEX	= 0;
	public static final	int	MASTERIDINDEX	= 2;  
	public static final	int	MASTERSEQINDEX	= 1;
	public static final	int	TRANSIDINDEX	= 3;
	public static final	int	MAPEVENTINDEX	= 4;  
	
	public static final	int	EVENTID			= 0;
	public static final	int	KEY				= 1;
	public static final	int	VALUE			= 2;  
	public static final	int	OPTYPE			= 3;
	public static final	int	TRACECOLID		= 4;
	public static final	int	MASTERID		= 5;  
	public static final	int	TRANSID			= 6;
	public static final	int TYPE            = 7;
	
	
	public static final String[] columnNames     = { 
		"MapEventId", 
		"MapKey", 
		"MapValue",
		"MapOperatorType",
		"TraceColId",
		"MasterTransId",
		"TransId",
		"Type"
	  };
	
	/**
	 * The composite foreign key requires each (MapEventId, Type) pair to exist in columns 0 and 8
	 * of SQLMapEvent's table. That table must therefore be created first, and map rows can only be
	 * inserted after their events.
	 */
	private static final String createTable =
		"CREATE TABLE " + tableName +
		" ( " +
		columnNames[EVENTID] + " " + tracerDbType.INTEGER + " , " +
		columnNames[KEY] + " " + tracerDbType.VARCHAR + "(400) , " +
		columnNames[VALUE] + " " + tracerDbType.VARCHAR + "(2000) , " +
		columnNames[OPTYPE] + " " + tracerDbType.VARCHAR + "(30) ," +
		columnNames[TRACECOLID] + " " + tracerDbType.INTEGER + " , " +
		columnNames[MASTERID] + " " + tracerDbType.INTEGER + " , " +
		columnNames[TRANSID] + " " + tracerDbType.INTEGER + " , " +
		columnNames[TYPE] + " " + tracerDbType.VARCHAR + "(20), " +
		"FOREIGN KEY (" + columnNames[EVENTID] + "," + columnNames[TYPE] + " ) " +
		"REFERENCES " + SQLMapEvent.tableName +
		"(" + SQLMapEvent.columnNames[0] + "," +
		SQLMapEvent.columnNames[8] + ") " + ")";
	
	/**
	 * Ends after the column list, with no VALUES or SELECT. getInsertIntoTableDefaultStmt appends
	 * " VALUES ", and the copy statements append a SELECT whose eight output columns must follow
	 * this order.
	 */
	public static final String insertIntoTable =
		"INSERT INTO " + tableName  + " ( " +
		columnNames[EVENTID]+ " , " +
		columnNames[KEY]+  " , " +
		columnNames[VALUE] + " , " +
		columnNames[OPTYPE] + " , " +
		columnNames[TRACECOLID] + " , " +
		columnNames[MASTERID] + " , " +
		columnNames[TRANSID] + " , " +
		columnNames[TYPE] + ")" ;
    
	
	private static final String selectFromMapForMapEventID =
		"SELECT DISTINCT " + columnNames[KEY] + " , " +
		columnNames[VALUE] + " , " +
		columnNames[OPTYPE] + " " +
		"FROM " + tableName + " " +
		"WHERE " + columnNames[EVENTID] +
		" = ? "  +
		" AND " + columnNames[TYPE] + " = ?";
	
	
	/**
	 * LIMIT and then OFFSET are bound from count and startIndex, in that order. With startIndex
	 * 200 and count 100, up to 100 rows are returned after 200 are skipped.
	 */
	private static final String selectFromMapForTraceColID =
		"SELECT DISTINCT " + columnNames[EVENTID] + " , " +
		columnNames[KEY] + " , " +
		columnNames[VALUE] + " , " +
		columnNames[OPTYPE] + " , " +
		columnNames[MASTERID] + " , " +
		columnNames[TRANSID] + " " + 
		"FROM " + tableName + " " +
		"WHERE " + columnNames[TRACECOLID] +" = ? LIMIT ? OFFSET ?";
	
	
	
	private static final String deleteFromMapForTraceColID =
		"DELETE FROM " + tableName  + " WHERE " + columnNames[TRACECOLID] + "=?";
		
	
	/**
	 * Ends at IN, so getDeleteStmtForSomeMasterIds must append a complete parenthesised id list.
	 */
	private static final String deleteStmtForSomeMasterIds = 
		"DELETE FROM " + tableName + " WHERE " + columnNames[MASTERID] + " IN ";
	
	private static final String deleteMaps = "DELETE  FROM " + tableName;
	
	/**
	 * Copies every row of one trace collection. With maxIds[0]=7, maxIds[1]=100, maxIds[3]=50 and
	 * maxIds[4]=1000, a row with MapEventId 3, MasterTransId 12 and TransId 4 becomes MapEventId
	 * 1003, TraceColId 7, MasterTransId 112, TransId 54, Type 'C'. The foreign key then requires a
	 * matching event row of type 'C'.
	 */
	private static final String copyFromMapForTraceColID =
		insertIntoTable +
			"SELECT DISTINCT " + columnNames[EVENTID] + "+? , " +
			columnNames[KEY] + " , " +
			columnNames[VALUE] + " , " +
			columnNames[OPTYPE] + " ," +
		"?, " + columnNames[MASTERID] + "+? , " +
			columnNames[TRANSID] + "+? ,"+ "'C' " +
		" FROM " + tableName +
		" WHERE " + columnNames[TRACECOLID] +"=?";
		
		
		
	/**
	 * Applies the same id shifts as the trace collection copy, but selects by master transaction
	 * ids and marks the copies 'S'. getCopyStmtForMasterTransactionId appends the IN list and a
	 * Type condition.
	 */
	private static final String copyFromMapForMasterTransId = 
		insertIntoTable +
		"SELECT DISTINCT " + columnNames[EVENTID] + "+? , " +
			       columnNames[KEY] + " , " +
			       columnNames[VALUE] + " , " +
			       columnNames[OPTYPE] + " , " +
		        "?," + columnNames[MASTERID] + "+? , " +
			       columnNames[TRANSID] + "+? ,"+ "'S' "+
		 " FROM " + tableName +
		" WHERE " + columnNames[MASTERID] + " IN ";
		
		
		
		private static final String dropTable =
				"drop table "+ tableName;
		
		
		public static PreparedStatement getCreateTableStmt (PreparedStatement preparedStatement, ConnectionWrapper conn) throws SQLException
		{
			preparedStatement = conn.getConnection ().prepareStatement (createTable);
			return preparedStatement;
		}
		
		
		
		public static String getInsertIntoTableDefaultStmt()throws SQLException
		{
			String stmt = insertIntoTable + " VALUES ";
			return stmt;
		}
		
		public static PreparedStatement getSelectStmtFromTableForMapEventID (PreparedStatement preparedStatement, ConnectionWrapper conn, int requestId,
				String type) throws SQLException
		{
			preparedStatement = conn.getConnection ().prepareStatement (selectFromMapForMapEventID);
			preparedStatement.setInt (1, requestId);
			preparedStatement.setString (2, type);
			return preparedStatement;
		}


		
		public static PreparedStatement getSelectStmtFromTableForTraceColId (PreparedStatement preparedStatement, ConnectionWrapper conn, int traceId, int startIndex, int count) throws SQLException
		{
			preparedStatement = conn.getConnection ().prepareStatement (selectFromMapForTraceColID);
			preparedStatement.setInt (1, traceId);
			preparedStatement.setInt (2, count);
			preparedStatement.setInt (3, startIndex);
			return preparedStatement;
		}
		
		public static PreparedStatement getDeleteStmtForTraceColID (PreparedStatement preparedStatement, ConnectionWrapper conn, int traceId) throws SQLException
		{
			preparedStatement = conn.getConnection ().prepareStatement (deleteFromMapForTraceColID);
			preparedStatement.setInt (1, traceId);
			return preparedStatement;
		}
		
		public static PreparedStatement getDeleteStmtForMaps (PreparedStatement preparedStatement, ConnectionWrapper conn) throws SQLException
		{
			preparedStatement = conn.getConnection ().prepareStatement (deleteMaps);
			return preparedStatement;
		}
		
		/**
		 * Returns SQL text rather than a statement. masterIds is inserted as given, for example
		 * "(4,9)", and quoteLiteral quotes type, so O'X becomes 'O''X'.
		 */
		public static String getDeleteStmtForSomeMasterIds (ConnectionWrapper conn, String masterIds, String type) throws SQLException
		{
			String stmt = deleteStmtForSomeMasterIds;
			stmt += masterIds;
			stmt += " AND " + columnNames[TYPE] + "='" + quoteLiteral(type) + "'";
			
			return stmt;
			
			
		}
		
		public static PreparedStatement getCopyStmtForTraceCollectionID (PreparedStatement preparedStatement, 
				ConnectionWrapper conn, int sourceTracerID, int[] maxIds) throws SQLException
		{
			preparedStatement = conn.getConnection ().prepareStatement (copyFromMapForTraceColID);
			// Placeholders in SQL order: event id offset, new TraceColId, master id offset, trans
			// id offset, then the source TraceColId to copy from.
			preparedStatement.setInt (1, maxIds[4]);
			preparedStatement.setInt (2, maxIds[0]);
			preparedStatement.setInt (3, maxIds[1]);
			
			preparedStatement.setInt (4, maxIds[3]);
			preparedStatement.setInt (5, sourceTracerID);
			return preparedStatement;
		}
		
		public static PreparedStatement getCopyStmtForMasterTransactionId (PreparedStatement preparedStatement, 
				ConnectionWrapper conn, String masterTransId, String type, int[] maxIds) throws SQLException
		{
			// masterTransId must be a parenthesised list. The type is the only placeholder after
			// it, so it is bound as parameter 5.
			String copyStmt = copyFromMapForMasterTransId + masterTransId +  " AND " + columnNames[TYPE] + "= ?";
			preparedStatement = conn.getConnection ().prepareStatement (copyStmt);
			preparedStatement.setInt (1, maxIds[4]);
			preparedStatement.setInt (2, maxIds[0]);
			preparedStatement.setInt (3, maxIds[1]);
			preparedStatement.setInt (4, maxIds[3]);
			preparedStatement.setString (5, type);
			return preparedStatement;
			
		}
		
		public static PreparedStatement getDropTableStmt (PreparedStatement preparedStatement, ConnectionWrapper conn) throws SQLException
		{
			preparedStatement = conn.getConnection ().prepareStatement (dropTable);
			return preparedStatement;
		}
		
		public static String alterTableCommand ()
		{
			return "";
		}
		
		private static String quoteLiteral (String value)
		{
			// Doubling each single quote keeps the value a single SQL string literal. A null type
			// comes back null, and string concatenation then turns it into the text null.
			return value == null ? null : value.replace ("'", "''");
		}

}
