/*
 * Runs database lookup jobs against a PostgreSQL server chosen by environment settings. Each test
 * calls start, which sets the node's database pool subscribers and builds a job whose systems all
 * run the same query. Events then run through the system Lookup or through a multiple-row system.
 * The first test also opens an admin connection of its own to build the table and function and to
 * cut the pool's connections. @After stops the job and closes that connection, each only if it was
 * made.
 */
package cmg.stdapp.lookups.databaselookup;

import static org.junit.Assert.assertEquals;


import cmg.services.JobRun;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.MapEvent;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.commonpools.databasepool.DatabasePoolProfile;
import com.ericsson.cm.common.util.IniFile;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.After;
import org.junit.Test;

/**
 * The database lookup in a job, on the PostgreSQL server of the tests (CMG_TEST_DB_HOST, _PORT,
 * _NAME, _USER and _PASSWORD; by default localhost:5432, database and user postgres).
 */
public class DatabaseLookupTest {

	private JobRun job;
	private Connection admin;

	/**
	 * Reads CMG_TEST_DB_ plus the name from the environment, so HOST reads CMG_TEST_DB_HOST; an
	 * unset variable gives the default, while one set to an empty string is kept.
	 */
	private static String setting(String name, String defaultValue) {
		String value = System.getenv("CMG_TEST_DB_" + name);
		return value == null ? defaultValue : value;
	}

	@After
	public void stop() throws Exception {
		if (job != null) {
			job.stop();
		}
		if (admin != null) {
			admin.close();
		}
	}

	/**
	 * Starts the lookup job with the query, on a pool of the test server, in the system Lookup and
	 * in each system named after it, whose query may give several rows.
	 */
	private void start(String query, String... multipleRowLookups) throws Exception {
		// The list starts with the id subscribers, which every system's poolId names, then driver,
		// host, port, database, user and password. The URL is given as a pattern with <host>,
		// <port> and <name>, and the list ends with SELECT 1;.
		JobRun.nodePool(DatabasePoolProfile.class).parameterList.setValueAsString("subscribers,org.postgresql.Driver,"
				+ setting("HOST", "localhost") + "," + setting("PORT", "5432") + "," + setting("NAME", "postgres") + ","
				+ setting("USER", "postgres") + "," + setting("PASSWORD", "") + ",jdbc:postgresql://<host>:<port>/<name>,2,30,SELECT 1;");
		IniFile ini = new IniFile();
		// Lookup always comes first; the multiple-row systems are appended and get
		// enableMultipleRows, which Lookup never gets.
		String systems = "Lookup";
		for (String system : multipleRowLookups) {
			systems += "," + system;
			ini.setValue(system + ".DatabaseLookupProfile", "enableMultipleRows", "true");
		}
		ini.setValue("OVERALL_PROPERTIES", "systems", systems);
		for (String system : systems.split(",")) {
			ini.setValue("SYSTEM " + system, "type", "Database Lookup");
			ini.setValue(system + ".DatabaseLookupProfile", "poolId", "subscribers");
			// Every system gets the same query, hex-encoded as its editor text.
			ini.setValue(system + ".DatabaseLookupEditorProfile", "textEditorString",
					cmg.services.config.TextEditorProperty.toHexString(query.getBytes()));
		}
		job = new JobRun("LookupJob", ini);
	}

	/**
	 * Amount goes in as an int, read by the query's ${Amount}:Integer: placeholder, and Msisdn
	 * through ${Msisdn}:String:.
	 */
	private MapEvent lookup(String msisdn, int amount) throws Exception {
		Map<String, Object> event = new HashMap<String, Object>();
		event.put("Msisdn", msisdn);
		event.put("Amount", amount);
		return job.run("Lookup", event);
	}

	@Test
	public void aRowIsReadAndChangedByTheQueryAndMissingRowsAndLostConnectionsTakeTheirPaths() throws Exception {
		String host = setting("HOST", "localhost");
		String port = setting("PORT", "5432");
		String name = setting("NAME", "postgres");
		String user = setting("USER", "postgres");
		String password = setting("PASSWORD", "");
		// A connection apart from the pool, used to prepare the data and later to cut the pool's
		// connections.
		admin = DriverManager.getConnection("jdbc:postgresql://" + host + ":" + port + "/" + name, user, password);
		try (Statement statement = admin.createStatement()) {
			statement.execute("DROP TABLE IF EXISTS cmg_test_subscriber");
			statement.execute("CREATE TABLE cmg_test_subscriber (msisdn VARCHAR(20) PRIMARY KEY, name VARCHAR(40), balance INTEGER)");
			// cmg_test_charge lowers the subscriber's balance by the amount and returns the new
			// balance, so each lookup both reads and changes the row.
			statement.execute("CREATE OR REPLACE FUNCTION cmg_test_charge(VARCHAR, INTEGER) RETURNS INTEGER AS "
					+ "'UPDATE cmg_test_subscriber SET balance = balance - $2 WHERE msisdn = $1 RETURNING balance' LANGUAGE SQL");
		}
		try (PreparedStatement insert = admin.prepareStatement("INSERT INTO cmg_test_subscriber VALUES (?, ?, ?)")) {
			insert.setString(1, "4670123");
			insert.setString(2, "Alice");
			insert.setInt(3, 100);
			insert.execute();
		}
		// Each lookup charges its amount: 4670123 starts at 100, so charging 30 gives 70.
		start("SELECT name, cmg_test_charge(msisdn, ${Amount}:Integer:) AS balance\nFROM cmg_test_subscriber "
				+ "WHERE msisdn = ${Msisdn}:String:");

		MapEvent found = lookup("4670123", 30);
		assertEquals(0, found.getParameter("DbLookUpResultCode"));
		assertEquals("Alice", found.getParameter("name"));
		assertEquals(70, found.getParameter("balance"));
		// No row has msisdn 4670999, so the query gives no row and the result code is 1.
		assertEquals(1, lookup("4670999", 30).getParameter("DbLookUpResultCode"));
		// The pool's connections are cut; the lookup gets a new one.
		try (PreparedStatement cut = admin.prepareStatement(
				"SELECT pg_terminate_backend(pid) FROM pg_stat_activity WHERE datname = ? AND pid <> pg_backend_pid()")) {
			cut.setString(1, name);
			cut.execute();
		}
		// Must succeed on a fresh connection, and 70 - 20 = 50 shows the earlier charge was kept.
		found = lookup("4670123", 20);
		assertEquals(0, found.getParameter("DbLookUpResultCode"));
		assertEquals(50, found.getParameter("balance"));
	}

	@Test
	public void fractionsTimesOfDayAndTimesAreReadAsTheColumnsHoldThem() throws Exception {
		// One row from a VALUES list, so no table is needed; the columns must come back as
		// BigDecimal, Timestamp and Time holding the values written in the query.
		start("SELECT CAST(12.50 AS NUMERIC(6,2)) AS price, TIMESTAMP '2024-01-02 10:30:00' AS since, "
				+ "TIME '10:30:00' AS at FROM (VALUES (1)) AS one (n) WHERE n = 1");
		MapEvent found = job.run("Lookup", new HashMap<String, Object>());
		assertEquals(0, found.getParameter("DbLookUpResultCode"));
		assertEquals(new BigDecimal("12.50"), found.getParameter("price"));
		assertEquals(Timestamp.valueOf("2024-01-02 10:30:00"), found.getParameter("since"));
		assertEquals(Time.valueOf("10:30:00"), found.getParameter("at"));
	}

	@Test
	public void eachLookupKeepsItsOwnMultipleRowSettingAndEachEventItsOwnRows() throws Exception {
		// generate_series gives the ten rows 1 to 10 to both systems.
		start("SELECT n FROM generate_series(1, 10) AS s (n) WHERE n > 0", "Rows");
		// Lookup lacks enableMultipleRows, so ten rows make its result code 1, while Rows in the
		// same job takes them.
		assertEquals(1, job.run("Lookup", new HashMap<String, Object>()).getParameter("DbLookUpResultCode"));
		// Events looked up at the same time
		ExecutorService events = Executors.newFixedThreadPool(2);
		List<Future<MapEvent>> found = new ArrayList<Future<MapEvent>>();
		for (int i = 0; i < 100; i++) {
			found.add(events.submit(() -> job.run("Rows", new HashMap<String, Object>())));
		}
		for (Future<MapEvent> rows : found) {
			assertEquals(Arrays.asList(1, 2, 3, 4, 5, 6, 7, 8, 9, 10), rows.get().getParameter("n"));
		}
		events.shutdown();
	}
}
