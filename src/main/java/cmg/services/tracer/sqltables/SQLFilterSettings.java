/*
 * Builds the SQL for the FilterSettings table, where each row stores one named trace filter keyed
 * by its name, and hands out JDBC prepared statements for it. Column positions come from the index
 * constants into columnNames, and every SQL string is assembled once, at class initialization,
 * from those names and the type names in the shared TracerDbType. Each factory method prepares a
 * statement on the connection wrapped by the given ConnectionWrapper, binds any parameters and
 * returns it unexecuted, so running and closing it is up to the caller. The incoming
 * PreparedStatement argument is overwritten and never read, so only the returned statement
 * matters.
 */
package cmg.services.tracer.sqltables;

import cmg.services.tracer.TraceServerImpl;
import cmg.services.tracer.common.FilterSettings;
import cmg.stdapp.commonpools.databasepool.ConnectionWrapper;

import java.sql.PreparedStatement;
import java.sql.SQLException;

public class SQLFilterSettings {
	
	/**
	 * Every SQL string below copies this value when the class initializes, so assigning a new name
	 * later does not change the generated statements.
	 */
	public static String tableName = "FilterSettings";
	/**
	 * Read once when this class initializes, and the type names it supplies are built into
	 * createTable, so TraceServerImpl.tracerDbType must already be set for the target database
	 * before this class is first used.
	 */
	private static TracerDbType tracerDbType = TraceServerImpl.tracerDbType;
	
	/**
	 * Each constant is an index into columnNames; for example, columnNames[TRACE_LEVEL] is
	 * columnNames[16], which is "TraceLevel". The indexes 0 to 16 must stay in step with the
	 * array's order.
	 */
	public static final	int	NAME				= 0;
	public static final	int	REQUEST				= 1;  
	public static final	int	ACTIVITIES			= 2;
	public static final	int	FULLTRANSACTION		= 3;
	public static final	int	MAXNUMOFTRANSPERCOLL= 4;
	public static final	int	TIMETAKENLESSTHAN	= 5;
	public static final	int	TIMETAKENMORETHAN	= 6;
	public static final	int	CONFIG_NAME			= 7;  
	public static final	int	SERVER_NAME			= 8;  
	public static final	int	TRACE_COL_NAME		= 9;  
	public static final	int REFRESHINTERVAL		=10;
	public static final	int NTHTRANSACTION 		=11;
	public static final	int CONFIGID			=12;
	public static final	int CONFIGCOLLECTIONID	=13;
	public static final	int CONFIGCOLLECTIONNAME		=14;
	public static final	int CONFIG_REVISION			=15;
	public static final	int TRACE_LEVEL			= 16;
		
	/**
	 * Column names in index order. Only createTable lists all 17, because TraceColName is written
	 * only by updateTraceColName and read only by activeFiltersList.
	 */
	public static final String[] columnNames     = { 
		"Name", 
		"Requests",
		"Activities", 
		"FullTransaction",        
		"MaxTransactions",
		"TimeTakenLessThan",
		"TimeTakenGreaterThan",
		"ConfigName",
		"ServerName",
		"TraceColName",
		"RefreshInterval",
		"NthTransaction",
		"ConfigId",
		"ConfigCollectionID",
		"ConfigCollectionName",
		"ConfigRevision",
		"TraceLevel"
		};
	
	/**
	 * Name is the primary key, so the table holds at most one row per filter name, and inserting a
	 * name that already exists fails with a constraint error. FullTransaction is a one-character
	 * flag, and ConfigId is the only BIGINT column.
	 */
	private static final String createTable =
				"CREATE TABLE " + tableName + " (" +
				columnNames[NAME] + " " + tracerDbType.VARCHAR + "(100) NOT NULL, " +
				columnNames[REQUEST] + " " + tracerDbType.VARCHAR + "(2000) , " +
				columnNames[ACTIVITIES] + " " + tracerDbType.VARCHAR + "(2000) , " +
				columnNames[FULLTRANSACTION] + " " + tracerDbType.VARCHAR + "(1) ," +
				columnNames[MAXNUMOFTRANSPERCOLL] + " " + tracerDbType.INTEGER + " , " +
				columnNames[TIMETAKENLESSTHAN] + " " + tracerDbType.INTEGER + " , " +
				columnNames[TIMETAKENMORETHAN] + " " + tracerDbType.INTEGER + ", "+ 
				columnNames[CONFIG_NAME] + " " + tracerDbType.VARCHAR + "(100), " +
				columnNames[SERVER_NAME] + " " + tracerDbType.VARCHAR + "(100), " +
				columnNames[TRACE_COL_NAME] +"  "+ tracerDbType.VARCHAR + "(100) ," +
				columnNames[REFRESHINTERVAL] + " " + tracerDbType.INTEGER + " , " +
				columnNames[NTHTRANSACTION] + " " + tracerDbType.INTEGER + " , " +
				columnNames[CONFIGID] +" "+ tracerDbType.BIGINT +" , "+
				columnNames[CONFIGCOLLECTIONID] +" "+ tracerDbType.INTEGER + " ," + 
				columnNames[CONFIGCOLLECTIONNAME] +" "+tracerDbType.VARCHAR + "(100) ,"+
				columnNames[CONFIG_REVISION] + " "+tracerDbType.INTEGER + " ,"+
				columnNames[TRACE_LEVEL] + " "+tracerDbType.VARCHAR + "(20) ,"+
				"PRIMARY KEY(" + columnNames[NAME] + "))";
		
		/**
		 * Lists 16 of the 17 columns and leaves out TraceColName, so a new row has no trace
		 * collection name until updateTraceName sets one. The 16 placeholders bind in the listed
		 * order.
		 */
		private static final String insertIntoTable =
				"INSERT INTO " + tableName  + " ( " + 
				columnNames[NAME]+ " , " +
				columnNames[REQUEST]+  " , " +
				columnNames[ACTIVITIES] + " , " +
				columnNames[FULLTRANSACTION] + " , " +
				columnNames[MAXNUMOFTRANSPERCOLL] + " , " +
				columnNames[TIMETAKENLESSTHAN] + " , " +
				columnNames[TIMETAKENMORETHAN] + " , " +
				columnNames[CONFIG_NAME] + " , " +
				columnNames[SERVER_NAME] + " , " +  
				columnNames[REFRESHINTERVAL] + " , " +
				columnNames[NTHTRANSACTION] + " , " +
				columnNames[CONFIGID] +" , "+
				columnNames[CONFIGCOLLECTIONID] +" , "+ 
				columnNames[CONFIGCOLLECTIONNAME] +" , "+				
				columnNames[CONFIG_REVISION] +" , "+
				columnNames[TRACE_LEVEL] +
				")VALUES( " + 
				"?" + " , " +
				"?" + " , " +
				"?" + " , " +
				"?" + " , " +
				"?" + " , " +
				"?" + " , " +
				"?" + " , " +
				"?" + " , " +   
				"?" + " , " +
				"?" + " , " +
				"?" + ", " +
				"?" + ", " +
				"?" + ", " +
				"?" + ", " +
				"?" + ", " +
				"?" + " )";
		
		/**
		 * Because Name is the primary key, the count is 0 or 1, which tells whether a row for the
		 * name already exists.
		 */
		private static final String getCountFiltersStmtForFilterName =
				"SELECT COUNT(*) FROM " + 
				tableName	+  " WHERE " +
				columnNames[NAME] + "=?";
				
		/**
		 * Rewrites every column except Name and TraceColName, so updating a filter keeps its
		 * current trace collection name. The 15 SET placeholders come first, and the name is the
		 * 16th.
		 */
		private static final String updateTable = 
				"UPDATE " + tableName + " SET " +
				columnNames[REQUEST] + "=?, " +
				columnNames[ACTIVITIES] + "=?, " +
				columnNames[FULLTRANSACTION] + "=?, " +
				columnNames[MAXNUMOFTRANSPERCOLL] + "=?, " +
				columnNames[TIMETAKENLESSTHAN] + "=?, " +
				columnNames[TIMETAKENMORETHAN] + "=?, " +
				columnNames[CONFIG_NAME] + "=?, "+ 
				columnNames[SERVER_NAME] + "=?, " + 
				columnNames[REFRESHINTERVAL] + "=?, " +
				columnNames[NTHTRANSACTION] + "=?, " +
				columnNames[CONFIGID] +"=?, "+  
				columnNames[CONFIGCOLLECTIONID] +"=?, "+ 
				columnNames[CONFIGCOLLECTIONNAME] +"=?, "+
				columnNames[CONFIG_REVISION] +"=?, "+
				columnNames[TRACE_LEVEL] +"=? "+
				" WHERE " + columnNames[NAME] + "=? ";
				
		 /**
		  * Returns 15 columns, starting with Requests. Name and TraceColName are not selected, so
		  * from RefreshInterval on the result positions differ from the index constants:
		  * RefreshInterval is result column 9 while REFRESHINTERVAL is 10, and TraceLevel is
		  * column 15 rather than 16.
		  */
		 private static final String selectFilterForFilterName =
		 		"SELECT " + columnNames[REQUEST] + " , " +
		 		columnNames[ACTIVITIES] + " , " +
		 		columnNames[FULLTRANSACTION] + " , "  +
		 		columnNames[MAXNUMOFTRANSPERCOLL] + " , " +
		 		columnNames[TIMETAKENLESSTHAN] + " , " +
		 		columnNames[TIMETAKENMORETHAN] + " , " +
		 		columnNames[CONFIG_NAME] +" , "+
		 		columnNames[SERVER_NAME] +" , "+
		 		columnNames[REFRESHINTERVAL] + " , " +
		 		columnNames[NTHTRANSACTION] + " , " +
				columnNames[CONFIGID] +" , "+  
				columnNames[CONFIGCOLLECTIONID] +" , "+ 
				columnNames[CONFIGCOLLECTIONNAME] +" , "+				
				columnNames[CONFIG_REVISION] +" , "+
				columnNames[TRACE_LEVEL] +
		 		" FROM " +tableName+ 
		 		" WHERE " +columnNames[NAME]+" = ?";
		 
		 private static final String deleteFilterForFilterName = 
		 		"DELETE FROM " + tableName + " WHERE " +
		 		columnNames[NAME] + " = ?";
		 
		 /**
		  * Compares ConfigName with the exact string passed in. For rows written by this class,
		  * that column holds the toString() form of the filter's config name object.
		  */
		 private static final String selectListOfFiltersForConfigName =
		 		"SELECT DISTINCT " + columnNames[NAME] +
		 			" FROM " +tableName+
		 			" WHERE "+columnNames[CONFIG_NAME]+"=?";
		 
		 private static final String selectListOfAllFilters =
			 	"SELECT DISTINCT " + columnNames[NAME] +
			 		" FROM " +tableName;
		 
		 private static final String updateTraceColName =
			 	"UPDATE " +tableName+ 
			 	" SET " +columnNames[TRACE_COL_NAME] + " = ?"+
			 	" WHERE " +columnNames[NAME]+ "=?";
		 
		 /**
		  * Lists the name and trace collection name of filters whose TraceColName compares unequal
		  * to the empty literal. Under SQL three-valued logic, rows where it is NULL, as right
		  * after an insert, do not match either.
		  */
		 private static final String activeFiltersList =
			 	"SELECT " +columnNames[NAME] +","+ columnNames[TRACE_COL_NAME]+
			 	" FROM " +tableName+
			 	" WHERE "+columnNames[TRACE_COL_NAME]+"!=''";
		
		private static final String dropTable =
				"drop table "+ tableName;
		
		/**
		 * Adds NthTransaction as INT to an existing table. On a table built from createTable,
		 * which already has that column, the database rejects it with an SQLException when the
		 * statement runs.
		 */
		private static final String alterTableForAddingNthTransactionColumn = 
			"ALTER TABLE " + tableName + " ADD " + columnNames[NTHTRANSACTION] +" INT";
		
		/**
		 * Only prepares the DDL; the table is created when the caller executes the returned
		 * statement, and that fails if the table already exists.
		 */
		public static PreparedStatement getCreateTableStmt (PreparedStatement preparedStatement, ConnectionWrapper conn) throws SQLException
		{
			preparedStatement = conn.getConnection ().prepareStatement (createTable);
			return preparedStatement;
		}
		
		// Parameter positions follow the column order of insertIntoTable (TraceColName is not inserted)
		public static PreparedStatement getInsertIntoTableStmt (PreparedStatement preparedStatement, ConnectionWrapper conn, FilterSettings filterSettings) throws SQLException
		{
			preparedStatement = conn.getConnection ().prepareStatement(insertIntoTable);
			preparedStatement.setString(1, filterSettings.getFilter_name());
			preparedStatement.setString(2, filterSettings.getRequestsAsString());
			preparedStatement.setString(3, filterSettings.getActivitiesAsString());
			// FullTransaction is always stored as "Y", whatever the filter settings passed in.
			preparedStatement.setString(4,"Y");
			preparedStatement.setInt(5, filterSettings.getMaxNumberOfTransactionsPerConfig());
			preparedStatement.setInt(6, filterSettings.getTimeLessThan());
			preparedStatement.setInt(7, filterSettings.getTimeGreaterThan());
			// getConfigName() must not be null here. Its toString() form is stored as ConfigName,
			// while its id, collection ID, collection name and revision fill parameters 12 to 15
			// below.
			preparedStatement.setString(8, filterSettings.getConfigName().toString());
			preparedStatement.setString(9, filterSettings.getServerName());
			preparedStatement.setInt(10, filterSettings.getTraceColRefreshRate());	
			preparedStatement.setInt(11, filterSettings.getValueOfNthTransaction());
			preparedStatement.setInt(12, filterSettings.getConfigName().getConfigId().getId());
			preparedStatement.setInt(13, filterSettings.getConfigName().getCollectionID());
			preparedStatement.setString(14, filterSettings.getConfigName().getConfigCollection());
			preparedStatement.setInt(15, filterSettings.getConfigName().getRevision());
			
			preparedStatement.setString(16, filterSettings.getTraceLevel());
			return preparedStatement;
		}
		
		// Parameter positions follow the SET order of updateTable; the filter name is the WHERE parameter
		public static PreparedStatement getUpdateTableStmt (PreparedStatement preparedStatement, ConnectionWrapper conn, FilterSettings filterSettings) throws SQLException
		{
			preparedStatement = conn.getConnection ().prepareStatement (updateTable);
			preparedStatement.setString(1, filterSettings.getRequestsAsString());
			preparedStatement.setString(2, filterSettings.getActivitiesAsString());
			// As on insert, FullTransaction is set to "Y" on every update.
			preparedStatement.setString(3,"Y");
			preparedStatement.setInt(4, filterSettings.getMaxNumberOfTransactionsPerConfig());
			preparedStatement.setInt(5, filterSettings.getTimeLessThan());
			preparedStatement.setInt(6, filterSettings.getTimeGreaterThan());
			preparedStatement.setString(7, filterSettings.getConfigName().toString());
			preparedStatement.setString(8, filterSettings.getServerName());			
			preparedStatement.setInt(9, filterSettings.getTraceColRefreshRate());	
			preparedStatement.setInt(10, filterSettings.getValueOfNthTransaction());
			preparedStatement.setInt(11, filterSettings.getConfigName().getConfigId().getId());
			preparedStatement.setInt(12, filterSettings.getConfigName().getCollectionID());
			preparedStatement.setString(13, filterSettings.getConfigName().getConfigCollection());
			preparedStatement.setInt(14, filterSettings.getConfigName().getRevision());
			preparedStatement.setString(15, filterSettings.getTraceLevel());
			// The WHERE parameter. If no row has this name, the update changes nothing and raises
			// no error.
			preparedStatement.setString(16, filterSettings.getFilter_name());
			return preparedStatement;
		}
		
		public static PreparedStatement getSelectStmtFilterFromFilters (PreparedStatement preparedStatement, ConnectionWrapper conn, String filterName) throws SQLException
		{
			preparedStatement = conn.getConnection ().prepareStatement (selectFilterForFilterName);
			preparedStatement.setString (1, filterName);
			return preparedStatement;
		}

		public static PreparedStatement getCountFiltersStmtForFilterName(PreparedStatement preparedStatement, ConnectionWrapper conn, String filterName) throws SQLException
		{
			preparedStatement = conn.getConnection().prepareStatement(getCountFiltersStmtForFilterName);
			preparedStatement.setString (1, filterName);
			return preparedStatement;
		}
		
		/**
		 * Removes at most one row, because Name is the primary key.
		 */
		public static PreparedStatement getDeleteStmtFilterFromFilters (PreparedStatement preparedStatement, ConnectionWrapper conn, String filterName) throws SQLException
		{
			preparedStatement = conn.getConnection ().prepareStatement (deleteFilterForFilterName);
			preparedStatement.setString (1, filterName);
			return preparedStatement;
		}
		
		/**
		 * Drops the whole table, with every stored filter, once executed.
		 */
		public static PreparedStatement getDropTableStmt (PreparedStatement preparedStatement, ConnectionWrapper conn) throws SQLException
		{
			preparedStatement = conn.getConnection ().prepareStatement (dropTable);
			return preparedStatement;
		}

		public static PreparedStatement getSelectListOfFiltersStmtForConfigName(PreparedStatement preparedStatement, ConnectionWrapper conn, String configName)throws SQLException
		{
			preparedStatement = conn.getConnection ().prepareStatement (selectListOfFiltersForConfigName);
			preparedStatement.setString (1, configName);
			return preparedStatement;
		}

		public static PreparedStatement getSelectListOfFiltersStmt(PreparedStatement preparedStatement, ConnectionWrapper conn)throws SQLException
		{
			preparedStatement = conn.getConnection ().prepareStatement (selectListOfAllFilters);
			return preparedStatement;
		}

		public static PreparedStatement getActiveFilterList(	PreparedStatement preparedStatement,ConnectionWrapper conn) throws SQLException
		{
			preparedStatement = conn.getConnection().prepareStatement(activeFiltersList);
			return preparedStatement;
		}
		
		/**
		 * newTraceName is bound first, into the SET clause, and filterName second, into WHERE.
		 * Swapping them would update the wrong row or none.
		 */
		public static PreparedStatement updateTraceName(PreparedStatement preparedStatement,ConnectionWrapper conn,String filterName, String newTraceName) throws SQLException
		{
			preparedStatement = conn.getConnection().prepareStatement(updateTraceColName);
			preparedStatement.setString(1, newTraceName);
			preparedStatement.setString(2,filterName);
			return preparedStatement;
		}
		
		public static PreparedStatement addNthTransactionColumn(PreparedStatement prepareStatement, ConnectionWrapper conn) throws SQLException
		{
			prepareStatement = conn.getConnection().prepareStatement(alterTableForAddingNthTransactionColumn);
			return prepareStatement;
			
		}
}
