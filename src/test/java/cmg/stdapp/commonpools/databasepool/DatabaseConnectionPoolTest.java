/*
 * Builds a database pool against a PostgreSQL server and borrows one connection from it. It checks
 * that the pool starts full, that a statement runs on the borrowed connection, and that validation
 * follows the current validation query. The connection is returned and the pool closed even when
 * an assertion fails.
 */
package cmg.stdapp.commonpools.databasepool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.sql.ResultSet;
import java.util.logging.Logger;

import org.junit.Test;

/**
 * Needs a PostgreSQL server on this machine; CMG_TEST_DB_HOST, _PORT, _NAME, _USER and
 * _PASSWORD point at it (by default localhost:5432, database and user postgres).
 */
public class DatabaseConnectionPoolTest {

	/**
	 * An unset CMG_TEST_DB_<name> variable falls back to the given default.
	 */
	private static String setting(String name, String defaultValue) {
		final String value = System.getenv("CMG_TEST_DB_" + name);
		return value == null ? defaultValue : value;
	}

	@Test
	public void aPoolLendsValidatedConnectionsBuiltFromTheUrlTemplate() throws Exception {
		// The URL template's <host>, <port> and <name> placeholders are filled from the host, port
		// and database name passed alongside it.
		DatabasePoolObjectFactory factory = new DatabasePoolObjectFactory("org.postgresql.Driver",
				setting("USER", "postgres"), setting("PASSWORD", ""), setting("HOST", "localhost"),
				setting("PORT", "5432"), "jdbc:postgresql://<host>:<port>/<name>", setting("NAME", "postgres"),
				Logger.getLogger("test"));
		factory.setValidationQuery("SELECT 1");
		DatabaseConnectionPool pool = new DatabaseConnectionPool();
		pool.setFactory(factory);
		pool.initialize("test-pool", 5);
		// A pool of five is prefilled with five connections.
		assertEquals(5, pool.getNumIdle());
		ConnectionWrapper connection = (ConnectionWrapper) pool.borrowObject();
		try {
			ResultSet rs = connection.getStatement("SELECT 41 + 1").executeQuery();
			assertTrue(rs.next());
			assertEquals(42, rs.getInt(1));
			assertTrue(factory.validateObject(connection));
			// A validation query that returns no rows makes validateObject report the connection
			// as not valid.
			factory.setValidationQuery("SELECT 1 WHERE 1 = 0");
			assertFalse(factory.validateObject(connection));
		} finally {
			pool.returnObject(connection);
			pool.close();
		}
	}
}
