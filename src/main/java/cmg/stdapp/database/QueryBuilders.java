package cmg.stdapp.database;

import cmg.stdapp.lookups.databaselookup.exceptions.ParameterError;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.MapEvent;

import java.sql.Time;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Each parameters row holds the map value ([0], a constant or ${name}), the column name ([1]), the
 * type name ([2]) and, for updates, "Yes" or "No" ([3]) marking a WHERE column.
 */
class QueryBuilders {
    private static final String AND = " AND ";
    private static final String COMMA = ", ";
    private static final String DELETE_FROM = "DELETE FROM ";
    private static final String EQUALS = "=?";
    private static final String WHERE = " WHERE ";
    private static final String INSERT_INTO = "INSERT INTO ";
    private static final String UPDATE = "UPDATE ";
    private static final String SET = " SET ";
    private static final String VALUES = ") VALUES(";

    /**
     *
     * @param myMapEvent The map event that is passed to the Database Activity.
     * @param parameters This is the table a user has entered in the Map Value field in the Database Activity in DP Modeler.
     * @param sqlData This is the 2d array that will contain the data to be inserted
     * @param dateFormat The SimpleDateFormat object that will be used to convert a constant date entered into the Map Value
     *        field in the DP Modeler Database Activity.
     * @throws ParameterError 
     */
    static void populateSqlData(MapEvent myMapEvent, Object [][] parameters, Object [][] sqlData,
                                SimpleDateFormat dateFormat) throws ParameterError {
        // sqlData has two rows indexed like parameters: row 0 holds the type name, row 1 the value
        // to bind. Both need at least parameters.length slots.
        for (int rowIndex = 0; rowIndex < parameters.length; rowIndex++) {
            sqlData[0][rowIndex] = String.valueOf(parameters[rowIndex][2]);
            sqlData[1][rowIndex] = getParameterColumnValue(parameters, rowIndex, myMapEvent, dateFormat);
        } // for (int rowIndex = 0; rowIndex < parameters.length; rowIndex++)
    } // populateSqlData

    /**
     * This method creates a delete query string from the input parameters.
     * @param parameters
     * @param dbTable
     * @return The query String
     */
    static String createDeleteQueryString(Object[][] parameters, String dbTable) {
        StringBuilder sqlQuery = new StringBuilder (DELETE_FROM).append(dbTable).append(WHERE);
        String columnName;
        for (int rowIndex = 0; rowIndex < parameters.length; rowIndex++) {
            // first evaluate the where clause
            columnName = String.valueOf(parameters[rowIndex][1]);
            // Rows with a blank or "null" column name add no condition.
            if (columnName != null && !columnName.trim().equals("") && !columnName.trim().equals("null")) {
                if (!sqlQuery.toString().endsWith(WHERE)) {
                    sqlQuery.append(AND);
                }
                sqlQuery.append(columnName).append(EQUALS);
            } // if (columnName != null && !columnName.trim().equals("") && !columnName.trim().equals("null"))
        } // for (int rowIndex = 0; rowIndex < parameters.length; rowIndex++)
        return sqlQuery.toString();
    } // createDeleteQueryString


    /**
     * Every row adds one column and one placeholder, in row order, matching populateSqlData.
     * Example: columns A, B on table T give "INSERT INTO T (A, B) VALUES(?, ?)".
     */
    static String createInsertQueryString(Object[][] parameters, String dbTable) {
        StringBuilder sqlQuery = new StringBuilder (INSERT_INTO).append(dbTable).append(" (");
        String columnName;
        for (int rowIndex = 0; rowIndex < parameters.length; rowIndex++) {
            columnName = String.valueOf(parameters [rowIndex][1]);
            if (rowIndex > 0) {
                sqlQuery.append(COMMA);
            }
            sqlQuery.append(columnName);
        } // for (int rowIndex = 0; rowIndex < parameters.length; rowIndex++)
        sqlQuery.append(VALUES);
        for (int rowIndex = 0; rowIndex < parameters.length; rowIndex++) {
            sqlQuery.append( (rowIndex == 0) ? "?" : ", ?");
        }
        sqlQuery.append(")");
        return sqlQuery.toString();
    } // createInsertQueryString


    /**
     * SET lists the "No" rows and WHERE lists the "Yes" rows, each in row order. Rows with any
     * other flag are left out. Example: A(No), B(Yes), C(No) on T give "UPDATE T SET A=?, C=?
     * WHERE B=?".
     */
    static String createUpdateQueryString(Object[][] parameters, String dbTable) {
        StringBuilder sqlQuery = new StringBuilder (UPDATE).append(dbTable).append(SET);
        // first process the not where clause columns in the string builder
        boolean parameterFound = false;
        String columnName;
        String identifier;
        for (int rowIndex = 0; rowIndex < parameters.length; rowIndex++) {
            identifier = String.valueOf(parameters[rowIndex][3]);
            if (identifier.equals("No")) {
                if (parameterFound) {
                    sqlQuery.append(COMMA);
                }
                parameterFound = true;
                columnName = String.valueOf(parameters[rowIndex][1]);
                sqlQuery.append(columnName).append(EQUALS);
            } // if (identifier.equals("No"))
        } // for (int rowIndex = 0; rowIndex < parameters.length; rowIndex++)
        // finally process the where clause
        sqlQuery.append(WHERE);
        parameterFound = false;
        for (int rowIndex = 0; rowIndex < parameters.length; rowIndex++) {
            identifier = String.valueOf(parameters[rowIndex][3]);
            if (identifier.equals("Yes")) {
                if (parameterFound) {
                    sqlQuery.append(AND);
                }
                parameterFound = true;
                columnName = String.valueOf(parameters[rowIndex][1]);
                sqlQuery.append(columnName).append(EQUALS);
            } // if (identifier.equals("Yes"))
        } // for (int rowIndex = 0; rowIndex < parameters.length; rowIndex++)
        return sqlQuery.toString();
    } // createUpdateQueryString


    /**
     * Fills sqlData in the same order createUpdateQueryString writes placeholders: all "No" rows
     * first, then all "Yes" rows. Slot i therefore binds placeholder i+1.
     */
    static void populateUpdateSqlData(MapEvent myMapEvent, Object [][] parameters, 
                                      Object [][] sqlData, SimpleDateFormat dateFormat) throws ParameterError {
        int sqlDataLocation = 0;
        String identifier;
        for (int rowIndex = 0; rowIndex < parameters.length; rowIndex++) {
            identifier = String.valueOf(parameters[rowIndex][3]);
            if (identifier.equals("No")) {
                sqlData[0][sqlDataLocation] = String.valueOf(parameters[rowIndex][2]);
                sqlData[1][sqlDataLocation++] = getParameterColumnValue(parameters, rowIndex, myMapEvent, dateFormat);
            } // if (identifier.equals("No"))
        } // for (int rowIndex = 0; rowIndex < parameters.length; rowIndex++)
        for (int rowIndex = 0; rowIndex < parameters.length; rowIndex++) {
            identifier = String.valueOf(parameters[rowIndex][3]);
            if (identifier.equals("Yes")) {
                // where clause
                sqlData[0][sqlDataLocation] = String.valueOf(parameters[rowIndex][2]);
                sqlData[1][sqlDataLocation++] = getParameterColumnValue(parameters, rowIndex, myMapEvent, dateFormat);
            }
        } // for (int rowIndex = 0; rowIndex < parameters.length; rowIndex++)
    } // populateUpdateSqlData

    /**
     * A value that is exactly ${name} is read from the map event. Anything else is a constant: it
     * is parsed with dateFormat for Date, Time and Timestamp, and passed on as text for any other
     * type.
     */
    private static Object getParameterColumnValue (Object [][] parameters, int rowIndex, 
                                                   MapEvent myMapEvent, SimpleDateFormat dateFormat) throws ParameterError {
        String parameter = String.valueOf(parameters[rowIndex][0]);
        String type = String.valueOf(parameters[rowIndex][2]);
        Object returnValue;
        int beginIndex = parameter.indexOf("${"), endIndex = parameter.lastIndexOf("}");
        // The value must start with "${" and its last "}" must be the final char. Example:
        // "${msisdn}" reads "msisdn", while "x${a}" is taken as a constant.
        if (beginIndex == 0 && endIndex == (parameter.length() - 1)) {
            String parameterName = parameter.substring(beginIndex + "${".length(), endIndex);
            if (myMapEvent.getParameter(parameterName) == null) {
                throw new ParameterError("Unable to find the Map Event Parameter " + parameterName + 
                                         " defined on row = " + (rowIndex + 1), parameterName);
            }
            if (type.equals("Date")) {
                // For the date types the event value is cast to java.util.Date, so the event must
                // hold a Date there.
                long timeAsLong = ((Date)myMapEvent.getParameter(parameterName)).getTime();
                returnValue = new java.sql.Date(timeAsLong);
            } else  if (type.equals("Time")) {
                long timeAsLong = ((Date)myMapEvent.getParameter(parameterName)).getTime();
                returnValue = new Time(timeAsLong);
            } else if (type.equals("Timestamp")) {
                long timeAsLong = ((Date)myMapEvent.getParameter(parameterName)).getTime();
                returnValue = new Timestamp(timeAsLong);
            } else {
                returnValue = String.valueOf(myMapEvent.getParameter(parameterName));
            }
            // Only the text branch can match here, for a value whose text is "null". The error
            // reports a 1-based row number.
            if (returnValue.equals("null")) {
                throw new ParameterError("Unable to find the Map Event Parameter " + parameterName + 
                                         " defined on row = " + (rowIndex + 1), parameterName);
            } // if (returnValue.equals("null"))
        } else if (type.equals("Date") || type.equals("Time") || type.equals("Timestamp")) {
            try {
                long timeAsLong = dateFormat.parse(parameter).getTime();
                if (type.equals("Date")) {
                    returnValue = new java.sql.Date(timeAsLong);
                } else  if (type.equals("Time")) {
                    returnValue = new Time(timeAsLong);
                } else {
                    returnValue = new Timestamp(timeAsLong);
                } 
            } catch (ParseException e) {
                // The offending constant is passed along with the message.
                throw new ParameterError("Unable to parse the " + type + ". Either the format entered in the property " +
                                         "Date Format or the entered Constant value is wrong. Error message = " + 
                                         e.getMessage(), parameter);
            } // try
        } else { // type is a String
            returnValue = parameter;
        }
        return returnValue;
    } // getParameterColumnValue
    
} // QueryBuilders
