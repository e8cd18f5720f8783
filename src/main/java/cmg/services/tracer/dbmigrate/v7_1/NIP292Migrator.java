package cmg.services.tracer.dbmigrate.v7_1;

import cmg.services.db.AbstractDbMigration;
import cmg.stdapp.commonpools.databasepool.ConnectionWrapper;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Level;

/**
 * Class implementing the AbstractDbMigartion for migrating 
 * TraceCollection table 
 * TraceCollection$CreationTime column data type changed to BIGINT from Timestamp
 * MasterTransaction$LogTime column data type changed to BIGINT from Timestamp
 * MasterTransaction$StartTime column data type changed to BIGINT from Timestamp
 * MasterTransaction$EndTime column data type changed to BIGINT from Timestamp
 * MapEvent$TimeOfMapEvent column data type changed to BIGINT from Timestamp

*/

public class NIP292Migrator extends AbstractDbMigration {
	/**
	 * Holds the result of the latest column-type check; each check below replaces it with a fresh
	 * result set.
	 */
	private ResultSet rs;

	/**
	 * Constructor to set the changeid for the editor,
	 * CXC_172_8170_R4A
	 */
	public NIP292Migrator() {
		super("CXC_172_8170_R4A", 2001);
	}

	/* (non-Javadoc)
	 * @see cmg.services.db.AbstractDbMigration#migrateDb(cmg.stdapp.commonpools.databasepool.ConnectionWrapper)
	 	Migration code.
	 	
	 */
	@Override
	public boolean migrateDb(ConnectionWrapper connection) {
		// Stays false unless all five column checks and conversions finish without an
		// SQLException.
		boolean isMigrateDb = false;

		try (Statement statement = connection.getConnection()
					.createStatement()) {
			// The current catalog name filters information_schema, so each check looks only at
			// this database's tables.
			String dbName = connection.getConnection().getCatalog();
			
			//Query to check whether the column is already migrated 
			String queryString = "SELECT data_type FROM information_schema.columns WHERE LOWER(table_schema) ='" +dbName + "'" +" AND LOWER(table_name) = 'tracecollection' AND column_name = 'creationtime'";
			this.rs = statement.executeQuery(queryString);
			// Converts only when the column is not already BIGINT, so a rerun skips columns
			// already done; a query that returns no rows also counts as not converted. A backup
			// column still there was left by a run that failed after its rename: the rerun goes
			// on from it, without renaming again, and adds the column only if it is missing.
			boolean isConverted = isSameDataTypeForColumnPresent(rs);
			boolean isRenamed = isColumnPresent(connection, dbName, "tracecollection", "creation_bac");
			if(!isConverted || isRenamed){
				// The timestamp column is renamed to a backup first, so the new BIGINT column can
				// take the original name and be filled from the backup before the backup is
				// dropped.
				if(!isRenamed){
					statement.executeUpdate("Alter table TraceCollection change CreationTime creation_bac timestamp");
					// Each step is committed on its own, so the steps are not rolled back together.
					connection.commit();
				}
				if(!isConverted){
					statement.executeUpdate("Alter table TraceCollection add column CreationTime BIGINT");
					connection.commit();
				}
				// UNIX_TIMESTAMP gives seconds and the factor 1000 stores milliseconds, for
				// example 1700000000 seconds becomes 1700000000000.
				statement.executeUpdate("update TraceCollection set CreationTime=UNIX_TIMESTAMP(creation_bac)*1000");
				connection.commit();
				statement.executeUpdate("Alter table TraceCollection drop column creation_bac");
				connection.commit();
			}
			
			
			// Same rename, add, copy and drop sequence for MasterTransaction.LogTime.
			queryString="SELECT data_type FROM information_schema.columns WHERE LOWER(table_schema) ='" +dbName + "'" +" AND LOWER(table_name) = 'mastertransaction' AND column_name = 'logtime'";
			this.rs = statement.executeQuery(queryString);
			isConverted = isSameDataTypeForColumnPresent(rs);
			isRenamed = isColumnPresent(connection, dbName, "mastertransaction", "log_bac");
			if(!isConverted || isRenamed){
				if(!isRenamed){
					statement.executeUpdate("Alter table MasterTransaction change LogTime log_bac timestamp");
					connection.commit();
				}
				if(!isConverted){
					statement.executeUpdate("Alter table MasterTransaction add column LogTime BIGINT");
					connection.commit();
				}
				statement.executeUpdate("update MasterTransaction set LogTime=UNIX_TIMESTAMP(log_bac)*1000");
				connection.commit();
				statement.executeUpdate("Alter table MasterTransaction drop column log_bac");
				connection.commit();
			}
			

			queryString="SELECT data_type FROM information_schema.columns WHERE LOWER(table_schema) ='" +dbName + "'" +" AND LOWER(table_name) = 'mastertransaction' AND column_name = 'starttime'";
			this.rs = statement.executeQuery(queryString);
			isConverted = isSameDataTypeForColumnPresent(rs);
			isRenamed = isColumnPresent(connection, dbName, "mastertransaction", "start_bac");
			if(!isConverted || isRenamed){
				if(!isRenamed){
					statement.executeUpdate("Alter table MasterTransaction change StartTime start_bac timestamp");
					connection.commit();
				}
				if(!isConverted){
					statement.executeUpdate("Alter table MasterTransaction add column StartTime BIGINT");
					connection.commit();
				}
				statement.executeUpdate("update MasterTransaction set StartTime=UNIX_TIMESTAMP(start_bac)*1000");
				connection.commit();
				statement.executeUpdate("Alter table MasterTransaction drop column start_bac");
				connection.commit();		
			}

			queryString="SELECT data_type FROM information_schema.columns WHERE LOWER(table_schema) ='" +dbName + "'" +" AND LOWER(table_name) = 'mastertransaction' AND column_name = 'endtime'";
			this.rs = statement.executeQuery(queryString);
			isConverted = isSameDataTypeForColumnPresent(rs);
			isRenamed = isColumnPresent(connection, dbName, "mastertransaction", "endtime_bac");
			if(!isConverted || isRenamed){
				if(!isRenamed){
					statement.executeUpdate("Alter table MasterTransaction change EndTime endtime_bac timestamp");
					connection.commit();
				}
				if(!isConverted){
					statement.executeUpdate("Alter table MasterTransaction add column EndTime BIGINT");
					connection.commit();
				}
				statement.executeUpdate("update MasterTransaction set EndTime=UNIX_TIMESTAMP(endtime_bac)*1000");
				connection.commit();
				statement.executeUpdate("Alter table MasterTransaction drop column endtime_bac");
				connection.commit();		
			}
			
			queryString="SELECT data_type FROM information_schema.columns WHERE LOWER(table_schema) ='" +dbName + "'" +" AND LOWER(table_name) = 'mapevent' AND column_name = 'timeofmapevent'";
			this.rs = statement.executeQuery(queryString);
			isConverted = isSameDataTypeForColumnPresent(rs);
			isRenamed = isColumnPresent(connection, dbName, "mapevent", "endtime_bac");
			if(!isConverted || isRenamed){
				// The backup name only has to be unique within MapEvent, so reusing the
				// MasterTransaction backup name does no harm.
				if(!isRenamed){
					statement.executeUpdate("Alter table MapEvent change TimeOfMapEvent endtime_bac timestamp");
					connection.commit();
				}
				if(!isConverted){
					statement.executeUpdate("Alter table MapEvent add column TimeOfMapEvent BIGINT");
					connection.commit();
				}
				statement.executeUpdate("update MapEvent set TimeOfMapEvent=UNIX_TIMESTAMP(endtime_bac)*1000");
				connection.commit();
				statement.executeUpdate("Alter table MapEvent drop column endtime_bac");
				connection.commit();		
			}

			
			
			isMigrateDb = true;

		} catch (SQLException e) {
			// A failure is only logged at FINER; the caller learns of it from the false return.
			myLogger.log(Level.FINER,
					"Error occured while migrating data for tracer:", e);
		}

		return isMigrateDb;
	}
	
	
	/**
	 * This method is for checking whether migrateion is already applied.
	 * It will check based on data type.
	 * @param rs
	 * @return
	 * @throws SQLException
	 */
	public static boolean isSameDataTypeForColumnPresent(ResultSet rs) throws SQLException {
		boolean isPresent = false;
		String columnDataType = null;
		while (rs.next()) {
			columnDataType = rs.getString(1);
			if (columnDataType.equalsIgnoreCase("bigint")) {
				isPresent = true;
			}
		}

		return isPresent;
	}

	/**
	 * Tells whether the table of this database has the column, as the check queries above look
	 * for it.
	 */
	private static boolean isColumnPresent(ConnectionWrapper connection, String dbName, String table, String column)
			throws SQLException {
		try (PreparedStatement check = connection.getConnection().prepareStatement("SELECT data_type FROM "
				+ "information_schema.columns WHERE LOWER(table_schema) = ? AND LOWER(table_name) = ? AND column_name = ?")) {
			check.setString(1, dbName);
			check.setString(2, table);
			check.setString(3, column);
			return check.executeQuery().next();
		}
	}
}
