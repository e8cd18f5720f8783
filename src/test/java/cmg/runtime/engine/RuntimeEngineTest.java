/*
 * Each test starts a RuntimeEngine for its own ConfigId with a given transaction timeout and
 * builds its activities as dynamic proxies. run drives one transaction: the front activity starts
 * a master transaction, routes it to the processing activity and blocks in beginAndHold. The block
 * ends once the front gets the transaction back and resumes the master with the event's out value.
 * Outcomes are read from this ConfigId's counters and from the call names that the proxies record.
 * stop shuts the engine down after each test.
 */
package cmg.runtime.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cmg.runtime.congestion.controller.CongestionException;
import cmg.runtime.congestion.controller.RequestInspector;
import cmg.runtime.engine.processing.ProcessingResults;
import cmg.runtime.engine.processing.Request;
import cmg.runtime.engine.processing.RequestTypes;
import cmg.runtime.engine.processing.Response;
import cmg.runtime.engine.processing.ResponseHolder;
import cmg.runtime.engine.processing.UnmanagedRequest;
import cmg.runtime.engine.transaction.MasterTransaction;
import cmg.runtime.engine.transaction.Transaction;
import cmg.runtime.engine.transaction.TransactionHandler;
import cmg.runtime.engine.transaction.TransactionInitiator;
import cmg.services.Activity;
import cmg.services.counter.CounterHandler;
import cmg.services.mapevent.MapEventFactory;

import com.ericsson.cm.common.configurationmanagement.javabeans.online.ConfigId;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.BaseSystem;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.JobProfile;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.MapEvent;
import com.ericsson.cm.common.logging.LoggerFactory;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A front activity hands a map event to a processing activity through the runtime engine and
 * gets its answer back when the transaction returns to it.
 */
public class RuntimeEngineTest {

	/**
	 * JUnit makes a new instance per test, so each test takes the next number above 9000 for its
	 * ConfigId. Counter reads of one test are therefore kept apart from another's, as the expected
	 * counts of 1 require.
	 */
	private static final AtomicInteger IDS = new AtomicInteger(9000);

	private final ConfigId id = new ConfigId(IDS.incrementAndGet(), "engine-test", 1);
	private RuntimeEngine engine;

	/** What the processing activity does with a transaction */
	interface Step {
		ProcessingResults process(Transaction transaction) throws Exception;
	}

	/** An activity of the workflow; the front one also records the calls it gets as initiator. */
	static Object activity(final String name, final Step step, final List<String> calls) {
		final BaseSystem system = new BaseSystem(name);
		// One proxy implements both Activity and TransactionInitiator, so run can cast the same
		// object either way. Each proxy gets its own BaseSystem, which getSystem returns.
		return Proxy.newProxyInstance(RuntimeEngineTest.class.getClassLoader(),
				new Class<?>[] { Activity.class, TransactionInitiator.class }, new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
						final String m = method.getName();
						// The rejected test passes a null step, which works only because that
						// transaction never reaches process.
						if (m.equals("process")) {
							return step.process((Transaction) args[0]);
						}
						// && binds before ||, so every method starting with transaction is
						// recorded, and incCounter only when its second argument is not
						// RequestTypes.REQUEST. incCounter is recorded as that argument's text,
						// such as SUCCESS, FAILED, TIMEOUT or REJECTED. Recording does not return,
						// so the call goes on to the checks below.
						if (m.startsWith("transaction") || m.equals("incCounter") && args[1] != RequestTypes.REQUEST) {
							calls.add(m.equals("incCounter") ? String.valueOf(args[1]) : m);
						}
						// Returning the proxy itself lets getTransactionInitiator().getActivity()
						// in a processing step route back to the front.
						if (m.equals("getActivity")) {
							return proxy;
						}
						if (m.equals("getSystem")) {
							return system;
						}
						// equals and hashCode go by identity; toString falls to the String branch
						// and returns the name.
						if (m.equals("equals")) {
							return proxy == args[0];
						}
						if (m.equals("hashCode")) {
							return System.identityHashCode(proxy);
						}
						if (method.getReturnType() == String.class) {
							return name;
						}
						// Only long and boolean primitives get a value here. A method returning
						// another primitive would get null, which Proxy turns into a
						// NullPointerException.
						if (method.getReturnType() == long.class) {
							return 0L;
						}
						if (method.getReturnType() == boolean.class) {
							// Traced, so a transaction traced at FINER carries its event
							return m.equals("isTraceEnabled");
						}
						return null;
					}
				});
	}

	/**
	 * The timeout goes into the job profile before the engine is built, and the engine is kept in
	 * the field so stop can shut it down.
	 */
	private RuntimeEngine start(int timeoutMillis) throws Exception {
		JobProfile profile = new JobProfile(new BaseSystem("job"));
		profile.transactionTimeout.setIntValue(timeoutMillis);
		engine = new RuntimeEngine(id, profile);
		engine.startup();
		return engine;
	}

	@BeforeClass
	public static void settings() {
		// A failed transaction raises a notification, which is queued while no manager is connected.
		System.setProperty("cmg.notificationqueue.size", "100");
		System.setProperty("cmg.path.var", System.getProperty("java.io.tmpdir"));
	}

	@After
	public void stop() {
		if (engine != null) {
			engine.shutDown();
		}
	}

	/**
	 * Reads the named counter of this test's ConfigId.
	 */
	private long counter(String name) {
		return CounterHandler.getInstance().getCounter(id, name).getValue();
	}

	/**
	 * The front activity starts a transaction for the request, routes it to the processing
	 * activity and waits for the answer, which it gives when the transaction comes back to it.
	 */
	private Response run(Object processing, List<String> calls) throws Exception {
		// One-element arrays let the front's Step read values assigned after it is created.
		// master[0] is set before beginAndHold, so it is there when the front's process runs.
		final Object[] front = new Object[1];
		final MasterTransaction[] master = new MasterTransaction[1];
		front[0] = activity("Front", new Step() {
			public ProcessingResults process(Transaction transaction) {
				// Hands the event's out parameter to the master as the answer, and a null next
				// activity ends the routing.
				master[0].resumeAfterProcessing(new ResponseHolder<Object>(transaction.getEvent().getParameter("out")));
				transaction.setNextActivity(null);
				return ProcessingResults.SUCCESS;
			}
		}, calls);
		Request request = new UnmanagedRequest();
		master[0] = engine.createTransaction((TransactionInitiator) front[0], request);
		Transaction transaction = master[0].createTransaction();
		// The front enters the trace before the processing activity is named as next.
		transaction.pushTrace((Activity) front[0]);
		transaction.setNextActivity((Activity) processing);
		MapEvent event = MapEventFactory.createDummyMapEvent();
		// in is 41, and the first test's processing step answers 41 + 1 = 42.
		event.addParameter("in", 41);
		// Blocks until the master is resumed, then returns the Response; the failure and timeout
		// tests expect null here.
		return master[0].beginAndHold(event);
	}

	@Test
	public void theMapEventComesBackToTheFrontWithTheAnswerOfTheProcessingActivity() throws Exception {
		start(5000);
		List<String> calls = new CopyOnWriteArrayList<String>();
		Object processing = activity("Processing", new Step() {
			public ProcessingResults process(Transaction transaction) {
				transaction.getEvent().addParameter("out", (Integer) transaction.getEvent().getParameter("in") + 1);
				transaction.setNextActivity(transaction.getMaster().getTransactionInitiator().getActivity());
				return ProcessingResults.SUCCESS;
			}
		}, calls);
		Response response = run(processing, calls);
		assertEquals(42, response.getResponseObject());
		// Counters and recorded calls are checked after a short pause rather than the moment
		// beginAndHold returns.
		Thread.sleep(100);
		assertEquals(1, counter("transactions.success"));
		assertTrue(calls.toString(), calls.contains("SUCCESS") && calls.contains("transactionFinished"));
	}

	@Test
	public void aLogFilterWithAnExpressionAndNoSourceLogsTheTransactionWhoseEventMatches() throws Exception {
		start(5000);
		final List<LogRecord> records = new CopyOnWriteArrayList<LogRecord>();
		Logger logger = LoggerFactory.getTranasctionLogger(id);
		logger.setLevel(Level.FINER);
		logger.addHandler(new Handler() {
			public void publish(LogRecord record) {
				records.add(record);
			}

			public void flush() {
			}

			public void close() {
			}
		});
		((TransactionHandler) engine.getTransactionHandler()).enableFilterForTransactionLogging("FINER", -1, "", "out==42");
		List<String> calls = new CopyOnWriteArrayList<String>();
		Object processing = activity("Processing", new Step() {
			public ProcessingResults process(Transaction transaction) {
				transaction.getEvent().addParameter("out", 42);
				transaction.setNextActivity(transaction.getMaster().getTransactionInitiator().getActivity());
				return ProcessingResults.SUCCESS;
			}
		}, calls);
		assertEquals(42, run(processing, calls).getResponseObject());
		Thread.sleep(100);
		assertEquals(1, records.size());
	}

	@Test
	public void aFailingActivityFailsTheTransactionAndTellsTheFront() throws Exception {
		start(5000);
		List<String> calls = new CopyOnWriteArrayList<String>();
		Object processing = activity("Processing", new Step() {
			public ProcessingResults process(Transaction transaction) throws Exception {
				throw new IllegalStateException("broken");
			}
		}, calls);
		assertNull(run(processing, calls));
		Thread.sleep(100);
		assertEquals(1, counter("transactions.failed"));
		assertTrue(calls.toString(), calls.contains("FAILED") && calls.contains("transactionFailed"));
	}

	@Test
	public void aTransactionThatDoesNotComeBackInTimeTimesOut() throws Exception {
		// A 200 ms timeout, and the step only suspends, so nothing but the timeout can end the
		// transaction.
		start(200);
		List<String> calls = new CopyOnWriteArrayList<String>();
		Object processing = activity("Processing", new Step() {
			public ProcessingResults process(Transaction transaction) {
				// Waits for an answer that never comes.
				transaction.suspend();
				return ProcessingResults.SUSPEND;
			}
		}, calls);
		assertNull(run(processing, calls));
		Thread.sleep(200);
		assertEquals(1, counter("transactions.timeout"));
		assertTrue(calls.toString(), calls.contains("TIMEOUT") && calls.contains("transactionTimeout"));
	}

	@Test
	public void aRequestThatAnInspectorRefusesIsRejectedBeforeItRuns() throws Exception {
		start(5000);
		engine.addInspector(new RequestInspector() {
			public void controlAccess(Request request) throws CongestionException {
				throw new CongestionException("congested");
			}
		});
		List<String> calls = new CopyOnWriteArrayList<String>();
		try {
			engine.createTransaction((TransactionInitiator) activity("Front", null, calls), new UnmanagedRequest());
			fail("expected CongestionException");
		} catch (CongestionException e) {
			assertEquals(1, counter("transactions.rejected"));
			// Only the REJECTED increment is recorded: no transaction callback runs for a request
			// refused at createTransaction.
			assertEquals("[REJECTED]", calls.toString());
		}
	}
}
