/*
 * Widens the Activities and Requests columns of FilterSettings to a 2000-character VARCHAR, taking
 * the type name from TraceServerImpl.tracerDbType; any SQL error is logged at FINER, and the
 * migration still reports success.
 */
package cmg.services.tracer.dbmigrate.v7_2;

import cmg.services.db.AbstractDbMigration;
import cmg.services.tracer.TraceServerImpl;
import cmg.stdapp.commonpools.databasepool.ConnectionWrapper;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Level;

public class HO86098Migrator extends AbstractDbMigration {

	public HO86098Migrator() {
		super("CXC_172_8170_R4G", 5000);
	}

	/* (non-Javadoc)
	 * @see cmg.services.db.AbstractDbMigration#migrateDb(cmg.stdapp.commonpools.databasepool.ConnectionWrapper)
	 */
	@Override
	public boolean migrateDb(ConnectionWrapper connection) {
		try (Statement statement = connection.getConnection()
					.createStatement()) {
			statement.executeUpdate("alter table FilterSettings modify Activities " //$NON-NLS-1$
				+ TraceServerImpl.tracerDbType.VARCHAR + "(2000)");//$NON-NLS-1$
			// Runs only if the first alter succeeded, because an exception skips straight to the
			// catch.
			statement.executeUpdate("alter table FilterSettings modify Requests " //$NON-NLS-1$
				+ TraceServerImpl.tracerDbType.VARCHAR + "(2000)");//$NON-NLS-1$
		} catch (SQLException e) {
			myLogger.log(Level.FINER,
					"Error occured while migrating data for tracer:", e);
		}
		// Returns true even when the catch ran.
		return true;
	}

}
