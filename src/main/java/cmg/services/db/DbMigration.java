package cmg.services.db;

import cmg.stdapp.commonpools.databasepool.ConnectionWrapper;

/**
 * One step of the migration of a database to a newer revision.
 */
public interface DbMigration {

	/**
	 * @return true when the database was migrated
	 */
	boolean migrateDb(ConnectionWrapper conn);
}
