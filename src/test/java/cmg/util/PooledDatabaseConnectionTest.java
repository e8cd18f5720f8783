/*
 * Checks two recovery paths of the database wrappers against a live PostgreSQL server reached
 * through the CMG_TEST_DB_* settings. The first test uses a second pooled connection to end the
 * server process behind the first, then expects PooledDatabaseConnection.select to still return a
 * row through the dead connection. The second test makes DatabaseConnection.select fail on a bad
 * column. It then counts the wrapper's sessions by application name, expecting exactly one to stay
 * open.
 */
package cmg.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.junit.Test;

/**
 * Needs a PostgreSQL server on this machine; CMG_TEST_DB_HOST, _PORT, _NAME, _USER and
 * _PASSWORD point at it (by default localhost:5432, database and user postgres).
 */
public class PooledDatabaseConnectionTest {

	/**
	 * An unset variable gives the default, but a variable set to an empty string is returned as
	 * empty.
	 */
	private static String setting(String name, String defaultValue) {
		final String value = System.getenv("CMG_TEST_DB_" + name);
		return value == null ? defaultValue : value;
	}

	@Test
	public void aSelectOnAConnectionThatWasCutRunsAgainOnANewOne() throws Exception {
		PooledDatabaseConnection database = new PooledDatabaseConnection(setting("HOST", "localhost"),
				Integer.parseInt(setting("PORT", "5432")), setting("NAME", "postgres"), setting("USER", "postgres"),
				setting("PASSWORD", ""), 5, "org.postgresql.Driver", "jdbc:postgresql://<host>:<port>/<name>", 2);
		Connection connection = database.getConnection();
		Connection other = database.getConnection();
		try {
			// pg_backend_pid returns the server process behind connection; the other connection
			// ends that process with pg_terminate_backend, so connection is already cut when
			// select receives it.
			ResultSet pid = connection.prepareStatement("SELECT pg_backend_pid()").executeQuery();
			assertTrue(pid.next());
			PreparedStatement cut = other.prepareStatement("SELECT pg_terminate_backend(?)");
			cut.setInt(1, pid.getInt(1));
			cut.execute();
			other.close();

			// The statement handed in was prepared on the cut connection, so 42 can only come back
			// if select runs the SQL text again on another connection.
			ResultSet rows = database.select("SELECT 41 + 1", connection, connection.prepareStatement("SELECT 41 + 1"));
			assertTrue(rows.next());
			assertEquals(42, rows.getInt(1));
		} finally {
			// In finally so the pool is shut down even when an assertion fails.
			database.closeConnection(connection);
			database.shutdown();
		}
	}

	@Test
	public void aSelectThatFailsClosesTheConnectionItRanOnBeforeItConnectsAgain() throws Exception {
		String host = setting("HOST", "localhost"), port = setting("PORT", "5432"), name = setting("NAME", "postgres");
		String user = setting("USER", "postgres"), password = setting("PASSWORD", "");
		// The ApplicationName parameter tags every session this wrapper opens, so pg_stat_activity
		// can count them apart from the admin session.
		DatabaseConnection database = new DatabaseConnection(host, Integer.parseInt(port), name, user, password,
				"org.postgresql.Driver", "jdbc:postgresql://<host>:<port>/<name>?ApplicationName=cmg-select-retry");
		database.connectForSelectOnly();
		// admin is opened with a plain URL without the tag, so it never adds to the count.
		try (Connection admin = DriverManager.getConnection("jdbc:postgresql://" + host + ":" + port + "/" + name, user, password)) {
			try {
				database.select("SELECT no_such_column");
				fail();
			} catch (SQLException expected) {
			}
			PreparedStatement count = admin.prepareStatement(
					"SELECT count(*) FROM pg_stat_activity WHERE application_name = 'cmg-select-retry'");
			// The server process of a closed connection may take a moment to end.
			int open = 0;
			// Polls at most 50 times, 100 ms apart (about 5 s), until exactly one tagged session
			// remains: the one opened again, with the failed one closed.
			for (int i = 0; i < 50 && open != 1; i++, Thread.sleep(100)) {
				ResultSet rows = count.executeQuery();
				rows.next();
				open = rows.getInt(1);
			}
			assertEquals(1, open);
		} finally {
			database.close();
		}
	}
}
