/*
 * Holds the SQL text for the Transaction trace table and hands out statements built from it on a
 * caller-supplied pooled connection. Every SQL string is assembled once, when the class
 * initializes, from the column names indexed by the int constants and the column types of the
 * TracerDbType dialect read from the trace server at that moment. Most methods prepare a new
 * PreparedStatement, bind its placeholders in order and return it for the caller to execute and
 * close; two return plain strings instead. Rows are keyed by transaction id together with a type
 * value, and the copy statements write the type 'C' or 'S'.
 */
package cmg.services.tracer.sqltables;

import cmg.services.tracer.TraceServerImpl;
import cmg.stdapp.commonpools.databasepool.ConnectionWrapper;

import java.sql.PreparedStatement;
import java.sql.SQLException;

public class SQLTransaction {
	public static String tableName = "Transaction";
	/**
	 * Read once at class initialization; all DDL below is built from this value, so changing the
	 * dialect after the class loads does not change those strings.
	 */
	private static TracerDbType tracerDbType = TraceServerImpl.tracerDbType;

	/**
	 * Indexes into columnNames; every SQL string refers to its columns through these, so they must
	 * stay in step with the array order.
	 */
	public static final int ID = 0;
	public static final int DESC = 1;
	public static final int STATE = 2;
	public static final int DELTATIME = 3;
	public static final int TOTALTIME = 4;
	public static final int SEQNO = 5;
	public static final int MASTERTRANNSID = 6;
	public static final int TRACECOLID = 7;
	public static final int TYPE = 8;

	public static final String columnNames[] = { "TransactionId", "TransDesc", "TransState", "StateDeltaTime ","Totaltime",
			"SequenceNumber", "MasterTransactionId", "TraceColId", "Type" };

	/**
	 * The primary key is id plus type. The first foreign key pairs master transaction id and type
	 * with two columns of the master transaction table chosen by index, and the second ties the
	 * trace collection id to the first column of the trace collection table.
	 */
	public static final String createTable = "CREATE TABLE " + tableName + " ( " + columnNames[ID] + " "
			+ tracerDbType.INTEGER + " NOT NULL ," + columnNames[DESC] + " " + tracerDbType.VARCHAR + "(100) , "
			+ columnNames[STATE] + " " + tracerDbType.VARCHAR + "(100) , "
			+ columnNames[DELTATIME] + " " + tracerDbType.BIGINT + " , "
			+ columnNames[TOTALTIME] + " " + tracerDbType.BIGINT + " , "
			+ columnNames[SEQNO] + " " + tracerDbType.INTEGER + " , "
			+ columnNames[MASTERTRANNSID] + " " + tracerDbType.INTEGER + " , "
			+ columnNames[TRACECOLID] + " " + tracerDbType.INTEGER + " , "
			+ columnNames[TYPE] + " " + tracerDbType.VARCHAR + "(20) , "
			+ "PRIMARY KEY(" + columnNames[ID]+","+columnNames[TYPE]+")," + "FOREIGN KEY ("
			+ columnNames[MASTERTRANNSID] + ","+columnNames[TYPE]+") REFERENCES " + SQLMasterTransaction.tableName + "("
			+ SQLMasterTransaction.columnNames[9] + "," + SQLMasterTransaction.columnNames[11]+") ," 
			+ "FOREIGN KEY ("
			+ columnNames[TRACECOLID] + ") REFERENCES " + SQLTraceCollection.tableName + "("
			+ SQLTraceCollection.columnNames[0] + ") )";

	/**
	 * Column list only, with no VALUES, so it can be finished either by a VALUES clause or by an
	 * INSERT ... SELECT as in the copy statements below.
	 */
	public static final String insertIntoTable = "INSERT INTO " + tableName + " ( " + columnNames[ID] + " , "
			+ columnNames[DESC] + " , " + columnNames[STATE] + " , " + columnNames[DELTATIME] + " , "
			+ columnNames[TOTALTIME] + " , " + columnNames[SEQNO] + " , " +

			columnNames[MASTERTRANNSID] + " , " + columnNames[TRACECOLID] + " , " + columnNames[TYPE] + ")";

	/**
	 * Placeholder 1 is the master transaction id and placeholder 2 the type.
	 */
	private static final String selectForMasterTransId = 
			"SELECT DISTINCT " + columnNames[ID] + " , " + columnNames[DESC] + " , " 
			+ columnNames[STATE] + " , " + columnNames[DELTATIME] + " , " 
			+ columnNames[TOTALTIME] + " , " + columnNames[SEQNO] + "  " + " FROM " + tableName + " WHERE "
					+ columnNames[MASTERTRANNSID] + " = ?" +
					" AND "+columnNames[TYPE] + "=?";

	/**
	 * Filters on trace collection id alone, so rows of every type are returned.
	 */
	private static final String selectForTraceColId = "SELECT DISTINCT " + tableName + "." + columnNames[ID] + " , "
			+ tableName + "." + columnNames[DESC] + " , " + tableName + "." + columnNames[STATE] + " , "
			+ tableName + "." + columnNames[DELTATIME] + " , " + tableName + "." + columnNames[TOTALTIME] + " , "
			+ tableName + "." + columnNames[SEQNO] + " , " + tableName + "." + columnNames[MASTERTRANNSID] + "  "
			+ " FROM " + tableName + " WHERE " + columnNames[TRACECOLID] + " = ?";

	/**
	 * Left open after IN so getDeleteStmtForSomeMasterIds can append the id list and a type
	 * condition.
	 */
	private static final String deleteStmtForSomeMasterIds = "DELETE FROM " + tableName + " WHERE " + columnNames[MASTERTRANNSID]
			+ " IN ";

	private static final String deleteStmtForTraceColId = "DELETE FROM " + tableName + " WHERE "
			+ columnNames[TRACECOLID] + "=?";

	private static final String deleteTransactions = "DELETE  FROM " + tableName;

	/**
	 * Placeholder 1 is the type; MAX gives SQL NULL when that type has no rows.
	 */
	private static final String selectMaxTransNo = "SELECT MAX(" + columnNames[ID] + ") FROM " + tableName
			+ " WHERE " + columnNames[TYPE]+"=?";

	/**
	 * Placeholder 1 is the type and placeholder 2 the trace collection id; MIN gives SQL NULL when
	 * no row matches.
	 */
	private static final String selectMinTransId = "SELECT MIN(" + columnNames[ID] + ") FROM " + tableName + " WHERE "
			+ columnNames[TYPE]+"=? AND " + columnNames[TRACECOLID] + "=? ";

	/**
	 * Copies every row of one trace collection with shifted ids: placeholders 1 and 2 are offsets
	 * added to the transaction and master transaction ids, 3 is the new trace collection id, 4 the
	 * source collection, and each copy gets type 'C'. With an offset of 100, TransactionId 5 is
	 * copied as 105.
	 */
	private static final String copyTransactionsForTraceColID = insertIntoTable + " SELECT DISTINCT "
			+ columnNames[ID] + "+? , " + columnNames[DESC] + " , " + columnNames[STATE] + " , "
			+ columnNames[DELTATIME] + " , " + columnNames[TOTALTIME] + " , " + columnNames[SEQNO] + " , "
			+ columnNames[MASTERTRANNSID] + "+? , ?, 'C' " + " FROM " + tableName + " WHERE "
			+ columnNames[TRACECOLID] + "=?";

	/**
	 * Ends with IN so the caller's master id list and a type filter are appended at run time; each
	 * copy gets type 'S'.
	 */
	private static final String copyTransactionsForMasterTransID = 
			insertIntoTable + " SELECT DISTINCT "
					+ columnNames[ID] + "+? , " + columnNames[DESC] + " , " + columnNames[STATE] + " , "
					+ columnNames[DELTATIME] + " , " + columnNames[TOTALTIME] + " , " + columnNames[SEQNO] + " , "
					+ columnNames[MASTERTRANNSID] + "+? , ?, 'S' " + " FROM "
			+ tableName + " WHERE " + columnNames[MASTERTRANNSID]+" IN ";
	
	private static final String maxId = "SELECT MAX("+columnNames[ID]+") from "+tableName;
	
	private static final String dropTable = "drop table " + tableName;

	public static PreparedStatement getCreateTableStmt(PreparedStatement statement, ConnectionWrapper connection)
			throws SQLException {
		statement = connection.getConnection().prepareStatement(createTable);
		return statement;
	}

	/**
	 * Returns the insert text followed by VALUES; the caller appends the value tuples.
	 */
	public static String getInsertIntoTableDefaultStmt() throws SQLException {
	 return insertIntoTable + " VALUES ";
	}

	public static PreparedStatement getSelectStmtFromTableForMTransID(PreparedStatement statement, ConnectionWrapper connection,
			int mTransactionId, String type) throws SQLException {
		statement = connection.getConnection().prepareStatement(selectForMasterTransId);
		statement.setLong(1, mTransactionId);
		statement.setString(2, type);
		return statement;
	}

	public static PreparedStatement getSelectStmtFromTableForTraceColId(PreparedStatement statement, ConnectionWrapper connection, int traceId)
			throws SQLException {
		statement = connection.getConnection().prepareStatement(selectForTraceColId);
		statement.setInt(1, traceId);
		return statement;
	}

	public static PreparedStatement getSelectStmtForMaxTransNo(PreparedStatement statement, ConnectionWrapper connection, String type)
			throws SQLException {
		statement = connection.getConnection().prepareStatement(selectMaxTransNo);
		statement.setString(1, type);
		return statement;
	}

	public static PreparedStatement getMinTransId(PreparedStatement statement, ConnectionWrapper connection, String type, int traceId)
			throws SQLException {
		statement = connection.getConnection().prepareStatement(selectMinTransId);
		statement.setString(1, type);
		statement.setInt(2, traceId);
		return statement;
	}

	/**
	 * traceId is the collection being copied; maxIds must have at least four entries, and indexes
	 * 0, 1 and 3 are bound.
	 */
	public static PreparedStatement getCopyStmtForTraceCollectionID(PreparedStatement statement, ConnectionWrapper connection, int traceId, int[] maxIds)
			throws SQLException {
		statement = connection.getConnection().prepareStatement(copyTransactionsForTraceColID);
		statement.setInt(1, maxIds[3]); // offset added to TransactionId
		statement.setInt(2, maxIds[1]); // offset added to MasterTransactionId
		statement.setInt(3, maxIds[0]); // new TraceColId
		statement.setInt(4, traceId);
		return statement;
	}

	/**
	 * masterIds is appended verbatim after IN, so it must be a parenthesized list such as (4,9);
	 * placeholder 4 then limits the source rows to the given type, and maxIds needs at least four
	 * entries.
	 */
	public static PreparedStatement getCopyStmtForMasterTransactionId(PreparedStatement statement, ConnectionWrapper connection, String masterIds,
			String type, int[] maxIds) throws SQLException {
		String copyStmt = copyTransactionsForMasterTransID;
		copyStmt += masterIds+" AND "+columnNames[TYPE]+"=?";
		statement = connection.getConnection().prepareStatement(copyStmt);
		statement.setInt(1, maxIds[3]); // offset added to TransactionId
		statement.setInt(2, maxIds[1]); // offset added to MasterTransactionId
		statement.setInt(3, maxIds[0]); // new TraceColId
		statement.setString(4, type);
		return statement;
	}

	/**
	 * Builds the text without preparing it. With masterIds (4,9) and type S the result ends in IN
	 * (4,9) AND Type='S'; a null type puts the literal 'null' into the text.
	 */
	public static String getDeleteStmtForSomeMasterIds(ConnectionWrapper connection, String masterIds, 
			String type) throws SQLException {
		String stmt = deleteStmtForSomeMasterIds;
		stmt += masterIds;
		// quotes are doubled so the type value cannot end the SQL literal
		String escapedType = type == null ? null : type.replace("'", "''");
		stmt += " AND "+columnNames[TYPE]+"='"+escapedType+"'" ;
		return stmt;
	}

	/**
	 * Has no WHERE clause, so executing it removes every row of the table.
	 */
	public static PreparedStatement getDeleteStmtForTransactions(PreparedStatement statement, ConnectionWrapper connection) throws SQLException {
		statement = connection.getConnection().prepareStatement(deleteTransactions);
		return statement;
	}

	public static PreparedStatement getDeleteStmtForTraceColID(PreparedStatement statement, ConnectionWrapper connection, int traceColId)
			throws SQLException {
		statement = connection.getConnection().prepareStatement(deleteStmtForTraceColId);
		statement.setLong(1, traceColId);
		return statement;
	}	
	
	 public static PreparedStatement getDropTableStmt(PreparedStatement statement, ConnectionWrapper connection) throws SQLException {
		 statement = connection.getConnection().prepareStatement(dropTable);
	 return statement;
	 }
	 
	 /**
	  * Highest TransactionId over all types, unlike getSelectStmtForMaxTransNo, which is limited
	  * to one type.
	  */
	 public static PreparedStatement getMaxId(PreparedStatement statement, ConnectionWrapper connection) throws SQLException {
		 statement = connection.getConnection().prepareStatement(maxId);
		 return statement;
	 }
}
