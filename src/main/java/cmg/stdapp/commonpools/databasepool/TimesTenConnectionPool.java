/*
 * A TimesTen database connection pool that adds replication control and background health
 * monitoring on top of DatabaseConnectionPool. initialize schedules setupMonitors after a delay.
 * Once a borrowed connection works, setupMonitors swaps in a fresh executor and schedules a
 * free-space watcher plus a pace check for each local replication. When no replication is found or
 * setup fails, it reschedules itself every 60 s. The replication methods each borrow one
 * connection, run TimesTen built-in procedure calls or DDL through execute, and return the
 * connection in finally. Info messages are buffered per level in the logs map and flushed by
 * dumpLog.
 */
package cmg.stdapp.commonpools.databasepool;

import cmg.mgmt.notification.DefaultNotificationHandler;
import cmg.mgmt.notification.NotificationHandler;
import cmg.runtime.engine.activity.ActivitySetupException;
import cmg.services.counter.Counter;
import cmg.services.counter.CounterHandler;
import cmg.services.counter.ValueType;
import cmg.services.replication.Replication;
import cmg.services.replication.ReplicationCheckRunnable;
import cmg.services.replication.ReplicationDAO;
import cmg.services.replication.TimesTenSpaceWatcher;
import cmg.stdapp.database.DbUtils;

import com.ericsson.cm.common.logging.LoggerFactory;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

public class TimesTenConnectionPool extends DatabaseConnectionPool {

	/**
	 * Only a replication scheme with this name and owner REPL_USR, both compared
	 * case-insensitively, is extended by addTableToReplicationScheme.
	 */
	private static final String REPL_ONLINE = "ONLINE";

	private static final String REPL_USR = "OGW";

	/**
	 * Identifier of Counter generating measurement data from replication chek.
	 */
	private static final String RETAINED_LOG_FILES = "replication.retained";

	/**
	 * Notifier id.
	 */
	private static final String INSUFFICIENT_REPLICATION_PACE = "INSUFFICIENT_REPLICATION_PACE";

	/**
	 * Logger for replication check, log the retained log files for
	 * replication master and subscriber(s).
	 */
	Logger logger = LoggerFactory.createLogger("module.Services.Replication Watcher");

	/**
	 * default seconds between rechecking for the replications or missing
	 * replications if none were found.
	 */
	private final static long NO_REPLICATION_CHECK_INT = 60;

	/**
	 * Default interval of rechecking free space in TimesTen.
	 */
	private final static long FREE_SPACE_CHECK_INT = 15;

	/**
	 * Default interval of rechecking replication pace.
	 */
	private final static long REPLICATION_PACE_CHECK_INT = 10;

	/**
	 * Delay before doing first check of TimesTen health.
	 */
	private final static long INITIAL_DELAY = 10;

	/**
	 * Executor for scheduled monitoring.
	 */
	ScheduledExecutorService executor = Executors.newScheduledThreadPool(1);

	/**
	 * Raised when no replication is found or monitor setup fails, and ceased once replications are
	 * found.
	 */
	private NotificationHandler noReplicationNotifier;

	/**
	 * Stops the monitors with shutdownNow after the pool itself is closed; nulling the field makes
	 * a later close or cleanup skip the shutdown.
	 */
	@Override
	public synchronized void close() throws Exception {
		super.close();
		if (executor != null) {
			executor.shutdownNow();
			executor = null;
		}
	}

	@Override
	protected void cleanup(String id) {
		super.cleanup(id);
		if (executor != null) {
			executor.shutdownNow();
			executor = null;
		}
	}

	@Override
	public void initialize(String poolId, int maxActive) throws ActivitySetupException {
		// The pool never has fewer than 5 connections: maxActive 2 becomes 5, while 8 stays 8.
		super.initialize(poolId, maxActive < 5 ? 5 : maxActive);

		noReplicationNotifier = new DefaultNotificationHandler("ReplicationWatcher-" + getMyPoolName(), "TT_NO_REPLICATION");

		Runnable r = new Runnable() { @Override public void run() { setupMonitors(); } };
		// The first monitor setup runs 10 s after initialize on the initial single-thread
		// executor.
		executor.schedule(r, INITIAL_DELAY, TimeUnit.SECONDS);
	}

	/**
	 * Check if the pool is ok for use.
	 *
	 * @return <code>true</code> if pool is operating correctly.
	 */
	private boolean poolOk() {
		// True only if borrowObject hands back a non-null connection without throwing; the
		// connection is returned at once, and any error from returning it is ignored.
		boolean isOk = false;
		ConnectionWrapper wrapper = null;
		try {
			wrapper = (ConnectionWrapper) borrowObject();
			if (wrapper == null) {
				return isOk;
			}
			isOk = true;
		} catch (Exception e) {
			return isOk;
		} finally {
			try {
				if (wrapper != null) {
					returnObject(wrapper);
				}
			} catch (Exception e2) {
			}
		}
		return isOk;
	}

	/**
	 * :NOTE: Important to stay try { } catch (Throwable t) { }
	 * since in cases it is scheduled with this method as runnable
	 * exceptions raised in scheduled threads will cause repeated
	 * invokation to fail.
	 */
	private void setupMonitors() {
		// If the pool is not usable, no monitor is set up and the setup is tried again in 60 s.
		if (!poolOk()) {
			Runnable r = new Runnable() { @Override public void run() { setupMonitors(); } };
			executor.schedule(r, NO_REPLICATION_CHECK_INT, TimeUnit.SECONDS);
			return;
		}
		try {
			// Shutting down the old executor cancels its pending tasks, including retries from
			// earlier rounds, so a successful rerun does not leave duplicate monitors; everything
			// from this round goes on the new executor.
			if (executor != null) {
				executor.shutdownNow();
			}
			executor = Executors.newScheduledThreadPool(1);
			monitorReplications(executor);
			monitorFreeSpace(executor);
		} catch (Throwable e) {
			try {
				String msg = "Failed to set up replication monitor for '" + getMyPoolName() + "': " + e.getMessage();
				logger.log(Level.SEVERE, msg, e);
				noReplicationNotifier.raise(msg);
				Runnable r = new Runnable() { @Override public void run() { setupMonitors(); } };
				executor.schedule(r, NO_REPLICATION_CHECK_INT, TimeUnit.SECONDS);
			} catch (Throwable t) {
				// swallow this error since what shall being logged failes...
			}
		}
	}

	/**
	 * Both notifiers share one id per pool; the watcher first runs 10 s after scheduling, then
	 * every 15 s.
	 */
	private void monitorFreeSpace(ScheduledExecutorService executor) {
		String id = "FreeSpaceWatcher-" + getMyPoolName();
		NotificationHandler firstLevelNotifier = new DefaultNotificationHandler(id, "TT_FIRST_LIMITED_SPACE_LEVEL");
		NotificationHandler secondLevelNotifier = new DefaultNotificationHandler(id, "TT_SECOND_LIMITED_SPACE_LEVEL");
		TimesTenSpaceWatcher watcher = new TimesTenSpaceWatcher(this, firstLevelNotifier, secondLevelNotifier, logger);
		executor.scheduleAtFixedRate(watcher, INITIAL_DELAY, FREE_SPACE_CHECK_INT, TimeUnit.SECONDS);
	}

	private void monitorReplications(ScheduledExecutorService executor) {
		final ReplicationDAO dao = new ReplicationDAO(this, logger);
		Set<Replication> replications = dao.getReplications();
		// With no replication the free-space watcher is still scheduled afterwards, and the retry
		// 60 s later replaces the whole executor and sets everything up again.
		if (replications.size() == 0) {
			String msg = "No replication found for database pool '" + getMyPoolName() + "'";
			if (logger.isLoggable(Level.INFO)) {
				logger.info(msg);
			}
			noReplicationNotifier.raise(msg);
			Runnable r = new Runnable() { @Override public void run() { setupMonitors(); } };
			executor.schedule(r, NO_REPLICATION_CHECK_INT, TimeUnit.SECONDS);
		} else {
			String msg = "Replication(s) found : " + replications;
			if (logger.isLoggable(Level.INFO)) {
				logger.info(msg);
			}
			noReplicationNotifier.cease(msg);
			for (Replication re : replications) {
				// Each local replication gets its own counter and notifier, both keyed by
				// replication and pool name, checked every 10 s after an initial 10 s delay.
				if (re.isLocal()) { // only local replication
					String id = "Replication-" + re + "-" + getMyPoolName();
					Counter cnt = CounterHandler.getInstance().createCounter(id, RETAINED_LOG_FILES,
							256, ValueType.LEVEL, RETAINED_LOG_FILES);
					NotificationHandler notifier = new DefaultNotificationHandler(id, INSUFFICIENT_REPLICATION_PACE);
					ReplicationCheckRunnable r = new ReplicationCheckRunnable(dao, re, notifier, cnt, logger);
					executor.scheduleAtFixedRate(r, INITIAL_DELAY, REPLICATION_PACE_CHECK_INT, TimeUnit.SECONDS);
				}
			}
		}
	}

	@Override
	public void disableReplication() throws IllegalStateException {
		ConnectionWrapper wrapper = null;
		try {
			wrapper = (ConnectionWrapper) borrowObject();
			Connection connection = wrapper.getConnection();

			TTRepPolicy policy = ttRepPolicyGet(connection);
			// Policies always and unknown are switched to manual before the stop; manual and
			// norestart are left as they are.
			switch (policy) {
			case always:
			case unknown:
				ttRepPolicySet(connection, TTRepPolicy.manual);
				break;
			case manual:
			case norestart:
				break;
			}
			ttRepStop(connection);
		} catch (IllegalStateException e) {
			throw e;
		} catch (Exception e) {
			throw new IllegalStateException("Failed to disable replication: " + e.getMessage());
		} finally {
			// No need to close the connection, will be done by pool!
			try {
				// Runs even when borrowObject failed and wrapper is still null; any exception from
				// returning is swallowed.
				returnObject(wrapper);
			} catch (Exception e2) {
			}
		}
	}

	@Override
	public void enableReplication() throws IllegalStateException {
		ConnectionWrapper wrapper = null;
		try {
			wrapper = (ConnectionWrapper) borrowObject();
			Connection connection = wrapper.getConnection();
			TTRepPolicy policy = ttRepPolicyGet(connection);

			// For any policy other than always, the agent is started first and only then is the
			// policy set to always.
			switch (policy) {
			case always:
				break;
			case unknown:
			case manual:
			case norestart:
				ttRepStart(connection);
				ttRepPolicySet(connection, TTRepPolicy.always);
				break;
			}
		} catch (IllegalStateException e) {
			throw e;
		} catch (Exception e) {
			throw new IllegalStateException("Failed to enable replication: " + e.getMessage());
		} finally {
			// No need to close the connection, will be done by pool!
			try {
				returnObject(wrapper);
			} catch (Exception e2) {
			}
		}
	}

	@Override
	public void addTableToReplicationScheme(String table) {
		ConnectionWrapper wrapper = null;
		String alter = ""; // If exception raise not get stale info
		try {
			wrapper = (ConnectionWrapper) borrowObject();
			Connection connection = wrapper.getConnection();

			// Get replication configuration from TimesTen replication scheme...
			ReplicationDAO dao = new ReplicationDAO(this, logger);
			Set<Replication> replications = dao.getReplications();
			Replication local = null;
			Replication remote= null;
			for (Replication re : replications) {
				// If several rows match, the last local and the last remote row in the set's
				// iteration order win.
				if (REPL_ONLINE.equalsIgnoreCase(re.getName()) && REPL_USR.equalsIgnoreCase(re.getOwner())) {
					if (re.isLocal()) {
						local = re;
					} else {
						remote = re;
					}
				}
			}
			// Both sides are required; with either missing, the table is left unchanged and only
			// an info message is buffered, which finally flushes.
			if (local == null || remote == null) {
				info("No replication scheme found for '" + REPL_USR + "'");
				return;
			}

			// Add the table to the replication scheme in both directions...
			alter =
					"alter replication " + local.getName() + "\n" +
						" add " +
						"   element " + table + "_12 table " + table + "\n" +
						"   master     " + local.getStore() + " on \"" + local.getHost() + "\"\n" +
						"   subscriber " + remote.getStore() + " on \"" + remote.getHost() + "\"\n" +
						" add " +
						"   element " + table + "_21 table " + table + "\n" +
						"   master     " + remote.getStore() + " on \"" + remote.getHost() + "\"\n" +
						"   subscriber " + local.getStore() + " on \"" + local.getHost() + "\"";
			// For table T the statement adds element T_12 (local master to remote subscriber) and
			// T_21 (remote master to local subscriber).
			execute(connection, alter);
		} catch (IllegalStateException e) {
			throw e;
		} catch (SQLException e) {
			throw new IllegalStateException("Failed to enable replication: '" + alter + "'\n" + DbUtils.sqlError(e), e);
		} catch (Exception e) {
			throw new IllegalStateException("Failed to enable replication: '" + alter + "'\n" + e.getMessage(), e);
		} finally {
			// No need to close the connection, will be done by pool!
			try {
				returnObject(wrapper);
			} catch (Exception e2) {
			}
			// Flushes buffered info, such as the executed statement, after the connection has been
			// returned.
			dumpLog();
		}
	}

	private void ttRepPolicySet(Connection connection, TTRepPolicy policy) {
		try {
			execute(connection, "call ttRepPolicySet('" + policy + "')");
		} catch (SQLException e) {
			String msg = "Failed set replication policy to '" + policy + "': " + DbUtils.sqlError(e);
			// Error code 8191 is treated as non-fatal: it is buffered at info level and the call
			// returns normally.
			if (e.getErrorCode() == 8191) {
				info(msg);
				return;
			}
			logger.log(Level.SEVERE, msg, e);
			throw new IllegalStateException(msg, e);
		} finally {
			dumpLog();
		}

	}

	private void ttRepStart(Connection connection) {
		try {
			execute(connection, "call ttRepStart()");
		} catch (SQLException e) {
			String msg = "Failed to start replication: " + DbUtils.sqlError(e);
			// These three error codes are buffered as a non-fatal info message instead of
			// throwing.
			if (e.getErrorCode() == 10012 ||
				e.getErrorCode() == 12026 ||
				e.getErrorCode() == 8191) {
				info("Non-fatal error\n" + msg);
				return;
			}
			logger.log(Level.SEVERE, msg, e);
			throw new IllegalStateException(msg, e);
		} finally {
			dumpLog();
		}
	}

	private void ttRepStop(Connection connection) {
        try {
			execute(connection, "call ttRepStop()");
		} catch (SQLException e) {
			// Error code 12027 is reported as the replication already being stopped and is not
			// treated as a failure.
			if (e.getErrorCode() == 12027) {
				info("Replication already stopped");
				return;
			}
			String msg = "Failed to stop replication: " + DbUtils.sqlError(e);
			logger.log(Level.SEVERE, msg, e);
			throw new IllegalStateException(msg, e);
		} finally {
			dumpLog();
		}
	}

	/**
	 * Constant names must match the strings TimesTen returns and accepts, because toString feeds
	 * ttRepPolicySet and valueOf parses ttRepPolicyGet.
	 */
	private enum TTRepPolicy {
		unknown, always, manual, norestart
	}

	private TTRepPolicy ttRepPolicyGet(Connection connection) {
		TTRepPolicy policy = TTRepPolicy.unknown;
		try {
			ResultSet rs = execute(connection, "call ttRepPolicyGet()");
			// With no row the policy stays unknown; an unmatched string makes valueOf throw
			// IllegalArgumentException, which the generic catch turns into IllegalStateException.
			if (rs != null && rs.next()) {
                String strPolicy = rs.getString(1);
                policy = TTRepPolicy.valueOf(strPolicy);
			}
			if (info()) info("returned " + policy);
			return policy;
		} catch (SQLException e) {
			String msg = "Failed to get replication policy: " + DbUtils.sqlError(e);
			logger.log(Level.SEVERE, msg, e);
			throw new IllegalStateException(msg, e);
		} catch (Exception e) {
			String msg = "Failed to get replication policy: " + e.getMessage();
			logger.log(Level.SEVERE, msg, e);
			throw new IllegalStateException(msg, e);
		} finally {
			dumpLog();
		}
	}

	/**
	 * Pending messages, one accumulated text per level, waiting for dumpLog.
	 */
	Map<Logs, String > logs = new HashMap<Logs, String>();
	enum Logs { SEVERE(Level.SEVERE), WARNING(Level.WARNING),
			INFO(Level.INFO), CONFIG(Level.CONFIG),
			FINE(Level.FINE), FINER(Level.FINER), FINEST(Level.FINEST); // Keep the order, 'cos it's used in dump
		private final Level level;
		Logs(Level lvl) { this.level = lvl; }
		Level getLevel() { return this.level; }
	}
	Level[] levels = { Level.SEVERE, Level.WARNING, Level.INFO, Level.CONFIG, Level.FINE, Level.FINER, Level.FINEST };

	/**
	 * Walks levels in declaration order, SEVERE first, and removes each entry so every buffered
	 * message is logged once.
	 */
	private void dumpLog() {
		for (Logs l : Logs.values()) {
			if (logs.containsKey(l)) {
				String msg = logs.remove(l);
				switch (l) {
				case SEVERE: logger.severe(msg); break;
				case WARNING: logger.warning(msg); break;
				case INFO: logger.info(msg); break;
				case CONFIG: logger.config(msg); break;
				case FINE: logger.fine(msg); break;
				case FINER: logger.finer(msg); break;
				case FINEST: logger.finest(msg); break;
				}
			}
		}
	}

	private boolean info() {
		return logger.isLoggable(Level.INFO);
	}

	private void info(String msg) {
		log(Logs.INFO, msg);
	}

	private void log(Logs log, String msg) {
		// Appends to any pending text at the same level: info("a") then info("b") leaves "a\nb".
		msg = (logs.containsKey(log) ? logs.get(log) + "\n" : "") + msg;
		logs.put(log, msg);
	}

	/**
	 * The command is buffered at info before it runs; a ResultSet is returned only when execute
	 * reports one, otherwise null, as for DDL or calls without output.
	 */
	private ResultSet execute(Connection connection, String cmd) throws SQLException {
		Statement stmnt = connection.createStatement();
		if (info()) info("'" + cmd +"'");
		ResultSet rs = null;
		if (stmnt.execute(cmd)) {
			rs = stmnt.getResultSet();
		}
		return rs;
	}
}
