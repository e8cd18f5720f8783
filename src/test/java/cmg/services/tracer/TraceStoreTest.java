package cmg.services.tracer;

import static org.junit.Assert.assertEquals;

import cmg.services.Services;
import cmg.services.tracer.common.TraceRecord;

import com.ericsson.cm.common.configurationmanagement.javabeans.ConfigRevId;

import java.io.File;
import java.util.ArrayList;
import java.util.logging.Logger;

import javax.jms.Connection;
import javax.jms.Session;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.broker.BrokerService;
import org.junit.Assume;
import org.junit.Test;

/**
 * The tracer stores the trace record that a traced configuration sends to its queue in its
 * database. Needs a PostgreSQL server on this machine: CMG_TEST_DB_HOST, _PORT, _NAME, _USER and
 * _PASSWORD point at it; skipped when CMG_TEST_DB_HOST is unset.
 */
public class TraceStoreTest {

	private static final String URL = "jdbc:postgresql://<host>:<port>/<name>";

	private static String setting(String name, String defaultValue) {
		final String value = System.getenv("CMG_TEST_DB_" + name);
		return value == null ? defaultValue : value;
	}

	@Test
	public void aTraceRecordSentToTheQueueIsStored() throws Exception {
		Assume.assumeNotNull(System.getenv("CMG_TEST_DB_HOST"));
		String[] theDb = {setting("NAME", "postgres"), setting("HOST", "localhost"), setting("PORT", "5432"),
				setting("USER", "postgres"), setting("PASSWORD", "")};
		// The tracer's broker (the tracer node starts it on port 2071 of its host)
		System.setProperty("java.rmi.server.hostname", "127.0.0.1");
		BrokerService theBroker = new BrokerService();
		theBroker.setPersistent(false);
		theBroker.setUseJmx(false);
		theBroker.addConnector("tcp://127.0.0.1:2071");
		theBroker.start();
		Logger theLogger = Logger.getLogger("test");
		// The tracer notes the version of its tables in etc
		File theMigrations = new File(Services.getEtcPath(), "DbMigration.ini");
		boolean isKept = theMigrations.exists();
		TraceServerImpl theTracer = new TraceServerImpl("org.postgresql.Driver", theDb[0], theDb[1], theDb[2], URL,
				theDb[3], theDb[4], 5, theLogger);
		int theId = (int) (System.currentTimeMillis() % 1000000000);
		String theName = "test" + theId;
		theTracer.insertNewTc(theId, theName, new ConfigRevId("Example", 7, 1), System.currentTimeMillis(), "filter", 0, "");
		TraceHandlerServer theHandler = new TraceHandlerServer("org.postgresql.Driver", theDb[0], theDb[1], theDb[2], URL,
				theDb[3], theDb[4], 5, theLogger);
		Connection theConnection = new ActiveMQConnectionFactory("tcp://127.0.0.1:2071").createConnection();
		try {
			// The trace collection keeps the id of its configuration
			assertEquals(7, theTracer.getTCForName(theName).get(0).getConfigId());
			// As the traced configuration's TraceDatabaseHandler sends it
			TraceRecord theRecord = new TraceRecord();
			theRecord.masterTransactionNo = theId;
			theRecord.traceColId = theId;
			theRecord.masterTransactionState = "done";
			theRecord.singleTransaction = new ArrayList<TraceRecord.SingleTransactionRecord>();
			theRecord.singleTransaction.add(theRecord.new SingleTransactionRecord(1, 2, 1, "done", "a step"));
			theConnection.start();
			Session theSession = theConnection.createSession(false, Session.AUTO_ACKNOWLEDGE);
			theSession.createProducer(theSession.createQueue("TRACE.RECORDS")).send(theSession.createObjectMessage(theRecord));
			int theCount = 0;
			for (int i = 0; i < 50 && theCount == 0; i++) {
				Thread.sleep(100);
				theCount = theTracer.getMasterTransactionIds(theId).size();
			}
			assertEquals(1, theCount);
		} finally {
			theConnection.close();
			theHandler.close();
			theBroker.stop();
			theTracer.deleteTraceCollection(theName);
			theTracer.stopDatabase();
			if (!isKept) {
				theMigrations.delete();
			}
		}
	}
}
