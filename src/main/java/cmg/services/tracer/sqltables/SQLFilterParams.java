package cmg.services.tracer.sqltables;

import cmg.services.tracer.TraceServerImpl;
import cmg.stdapp.commonpools.databasepool.ConnectionWrapper;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Vector;

/**
 * For the optimizing of fetching filters from database and their 
 * corresponding parameters from the database two tables
 * Will be maintained namely filter and their parameters.  
 * This is the filterparameters table.
 */
public class SQLFilterParams {
	
	/**
	 * The SQL strings below are built once at class load from this name and tracerDbType, so later
	 * changes to this field do not reach them.
	 */
	public static String tableName = "FilterParameters"; // name of table
	
	/**
	 * Database type used for the column definitions.
	 */
	private static TracerDbType tracerDbType = TraceServerImpl.tracerDbType;	
	
	/**
	 * Indexes into columnNames; they must follow the array's order.
	 */
	public final static int FILTER_NAME = 0;
	public final static int SOURCE_DEST = 1;
	public final static int ACTIVITY = 2;
	public final static int KEY = 3;
	public final static int OPERATOR = 4;
	public final static int VALUE = 5;	
	
	/**
	 * Column names for filter parameters table
	 */
	private final static String[] columnNames =
	{
		"FilterName",
		"SourceOrDest",
		"Activity",
		"ParameterName",
		"ParamOperator",
		"ParamValue"
	};
	
	/**
	 * Create Table string.
	 */
	private final static String createTable = "CREATE TABLE " + tableName + " ("
		+ columnNames[FILTER_NAME] + " " + tracerDbType.VARCHAR + "(100) NOT NULL, " 
		+ columnNames[SOURCE_DEST] + " " + tracerDbType.VARCHAR + "(1) , "
		+ columnNames[ACTIVITY] + " " + tracerDbType.VARCHAR + "(100) , "				
		+ columnNames[KEY] + " " + tracerDbType.VARCHAR + "(400) ,"
		+ columnNames[OPERATOR] + " " + tracerDbType.VARCHAR + "(100) ,"
		+ columnNames[VALUE] + " " + tracerDbType.VARCHAR + "(400) " +
		")"; 
			
	
	/**
	 * Insert into table string.
	 */
	private final static String insertIntoTable = 
		"INSERT INTO " + tableName
			+ " ( "
			+ columnNames[FILTER_NAME] + " , " +
			columnNames[SOURCE_DEST] + " , " +
			columnNames[ACTIVITY] + " , " +		
			columnNames[KEY] + " , " +
			columnNames[OPERATOR] + " , " +
			columnNames[VALUE] + 
			")"
			+ "VALUES ";
	
	/**
	 * Delete from table.
	 */
	private final static String deleteParamsForFilterName = "DELETE FROM "
		+ tableName + " WHERE " + columnNames[FILTER_NAME] + " = ?";    	
		
	/**
	 * select a list of filters for a particular filter name.
	 */
	private final static String selectListOfParametersForFilter = "SELECT "
		+ columnNames[SOURCE_DEST] + " , "
		+ columnNames[ACTIVITY] + " , "				
		+ columnNames[KEY] + " ,"
		+ columnNames[OPERATOR] + " ,"
		+ columnNames[VALUE] + " FROM "
		+ tableName
		+ " WHERE "
		+ columnNames[FILTER_NAME]
		+ "=?";	    
	
	/**
	 * Drop the table.
	 */
	private final static String dropTable = "drop table " + tableName;
    
    /**
     * Get the create table statement.
     * @param statement
     * @param connection
     * @return
     * @throws SQLException
     */
    public static PreparedStatement getCreateTableStmt(PreparedStatement statement,
		ConnectionWrapper connection) throws SQLException
	{
		// The statement argument is overwritten and never used; the caller gets a newly prepared
		// statement to execute and close.
		statement = connection.getConnection().prepareStatement( 
			createTable
		);
		return statement;
	}
    
    /**
     * Get insert into table statement.
     * @param statement
     * @param connection
     * @param paramsTable
     * @param filterName
     * @return
     * @throws SQLException
     */
    public static PreparedStatement getInsertIntoTableStmt(PreparedStatement statement,
		ConnectionWrapper connection,
		Vector< String[] > paramsTable,
		String filterName) throws SQLException
	{
    	// Builds a single multi-row INSERT with six placeholders per row, so two rows bind twelve
    	// values.
    	StringBuffer sb = new StringBuffer(300);
    	// values bound to the placeholders, in order
    	Vector<String> values = new Vector<String>();
    	sb.append(insertIntoTable);
    	for (int i=0; i < paramsTable.size(); i++) {
    		// Rows whose first element is null add no values row.
    		if (paramsTable.get(i)[0]!=null) {
        		sb.append("(?,?,?,?,?,?),");
        		values.add(String.valueOf(filterName));
        		// Stores "Y" when the first element starts with "Source", otherwise "N", which
        		// fits the VARCHAR(1) column.
        		values.add(paramsTable.get(i)[0].startsWith("Source") ?"Y" : "N");
        		// A null activity is stored as an empty string, like the three
        		// columns below.
        		values.add(paramsTable.get(i)[1] != null ? paramsTable.get(i)[1] : "");
        		if (paramsTable.get(i)[2] != null) {
        			values.add(paramsTable.get(i)[2]);
        		} else {
        			values.add("");
        		}
        		if (paramsTable.get(i)[3] != null) {
        			values.add(paramsTable.get(i)[3]);
        		} else {
        			values.add("");        			
        		}
        		if (paramsTable.get(i)[4] != null) {
        			values.add(paramsTable.get(i)[4]);
        		} else {
        			values.add("");        			
        		}        		
    		}
    	}
    	// Removes the trailing comma after the last row; with no qualifying rows it removes the
    	// space after VALUES instead, leaving no value rows.
    	sb.deleteCharAt(sb.length() - 1);
		statement = connection.getConnection().prepareStatement(
    		
    		new String(sb));
		// JDBC parameters are 1-based; values was filled in column order for each row, so index j
		// maps to placeholder j + 1.
		for (int j = 0; j < values.size(); j++) {
			statement.setString(j + 1, values.get(j));
		}
			
		return statement;
	}

    /**
     * Statement to get the list of parameters for a filter name from 
     * the filterparameters table.
     * @param statement
     * @param connection
     * @param filterName
     * @return
     * @throws SQLException
     */
    public static PreparedStatement getSelectStmtFilterFromFilters(
		PreparedStatement statement,
		ConnectionWrapper connection,
		String filterName) throws SQLException
	{
	    statement = connection.getConnection().prepareStatement(
	    	selectListOfParametersForFilter);
	    statement.setString(1, filterName);
	    
	    
		return statement;
	}

    
    /**
     * Delete the parameters for filter name.
     * @param statement
     * @param connection
     * @param filterName
     * @return
     * @throws SQLException
     */
    public static PreparedStatement getDeleteStmtFilterFromFilters(
		PreparedStatement statement,
		ConnectionWrapper connection,
		String filterName) throws SQLException
	{
	    statement = connection.getConnection().prepareStatement(
	    	deleteParamsForFilterName);
	    
	    statement.setString(1, filterName);
		return statement;
	}

    /**
     * Drop table statement.
     * @param statement
     * @param connection
     * @return
     * @throws SQLException
     */
    public static PreparedStatement getDropTableStmt(PreparedStatement statement,
		ConnectionWrapper connection) throws SQLException
	{
		statement = connection.getConnection().prepareStatement( 
			dropTable
		);
		return statement;
	}    
}
