/*
 * Runs an HTTP Back End job against two servers on the loopback address: an HTTP server whose
 * /echo context answers with the request's query, and an XML-RPC server that serves Calculator.
 * The node's HTTP connection pool gets four connections before the job is built. Two of them, down
 * and secure, point at free ports where nothing listens. The test runs initialize twice: it must
 * fail for lack of a licence, then succeed once the configuration is protected. Meanwhile a helper
 * thread feeds the alarm manager empty active alarm lists. Each event then goes through send with
 * one connection id, and its result parameters are checked.
 */
package cmg.stdapp.http.backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cmg.runtime.engine.activity.ActivitySetupException;
import cmg.services.JobRun;
import cmg.services.Services;
import cmg.services.config.TextEditorProperty;
import cmg.stdapp.http.backend.connection.xmlrpc.HttpXmlRpcSpecificationFactory;
import cmg.stdapp.http.validation.HttpXML_RPC_ProtocolDefinitionParser;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.MapEvent;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.http.backend.profiles.HttpConnectionPoolProfile;
import com.ericsson.cm.common.faultmanagement.alarm.Alarm;
import com.ericsson.cm.common.faultmanagement.alarm.model.activealarm.ActiveAlarmListResponseCommand;
import com.ericsson.cm.common.messagingframework.javabeans.Message;
import com.ericsson.cm.common.messagingframework.javabeans.MessageFactory;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import javax.net.ssl.HttpsURLConnection;

import org.apache.xmlrpc.server.PropertyHandlerMapping;
import org.apache.xmlrpc.webserver.WebServer;
import org.junit.After;
import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * An HTTP back end job against servers on this machine: a map event becomes an HTTP GET whose
 * answer comes back in HttpResponse, and an XML-RPC call whose result comes back in the output
 * parameter of the protocol definition; a connection of the pool that cannot connect fails the
 * event with result code 1.
 */
public class HttpBackendTest {

	/** The XML-RPC handler of the test server */
	public static class Calculator {
		/**
		 * Reached over XML-RPC as Calculator.add, because the handler is registered under the name
		 * Calculator and the protocol definition names the same method.
		 */
		public int add(int a, int b) {
			return a + b;
		}
	}

	/**
	 * Declares a, b and sum as int parameters and maps Calculator.add so that a and b go out as
	 * its arguments and its result comes back in sum; the job's editor profile holds it
	 * hex-encoded.
	 */
	private static final String PROTOCOL = "<Protocol name=\"calc\"><Parameters><Param name=\"a\" type=\"int\"/>"
			+ "<Param name=\"b\" type=\"int\"/><Param name=\"sum\" type=\"int\"/></Parameters><Methods>"
			+ "<Method name=\"Calculator.add\"><Request><Args paramName=\"a\"/><Args paramName=\"b\"/></Request>"
			+ "<Response><Output paramName=\"sum\"/></Response></Method></Methods></Protocol>";

	private JobRun job;
	private HttpServer web;
	private WebServer rpc;

	@After
	public void stop() {
		// Stops the job first, so its connections end before the HTTP server (with no delay) and
		// the XML-RPC server go away.
		job.stop();
		web.stop(0);
		rpc.shutdown();
	}

	/**
	 * keyValues alternate key and value, so an odd count throws ArrayIndexOutOfBoundsException at
	 * the last key; a pair keyed HTTPBEConnectionId would replace the connection id set first.
	 */
	private MapEvent send(String connection, Object... keyValues) throws Exception {
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("HTTPBEConnectionId", connection);
		for (int i = 0; i < keyValues.length; i += 2) {
			parameters.put((String) keyValues[i], keyValues[i + 1]);
		}
		// Runs the event through the system Back and returns it as the system left it, holding the
		// result parameters.
		return job.run("Back", job.event(parameters));
	}

	/**
	 * Answers the requests of the pools for the active alarms as the manager does, with none.
	 */
	private static Thread answerActiveAlarmLists() {
		// Every 20 ms hands the alarm manager an event message whose body is an empty active alarm
		// list; an interrupt ends the loop at its check or during the sleep.
		Thread manager = new Thread() {
			public void run() {
				while (!isInterrupted()) {
					Message answer = MessageFactory.createEventMessage();
					answer.setBody(new ActiveAlarmListResponseCommand(new ArrayList<Alarm>()));
					Services.getAlarmManager().updateActiveAlarmList(answer);
					try {
						Thread.sleep(20);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		};
		// A daemon thread, so it cannot keep the JVM alive if the test fails before interrupting
		// it.
		manager.setDaemon(true);
		manager.start();
		return manager;
	}

	@Test
	public void eventsAreSentOverHttpAndXmlRpcAndAConnectionThatFailsReportsIt() throws Exception {
		// Port 0 lets the system pick a free loopback port, read back with getAddress for the
		// pool's web connection.
		web = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		web.createContext("/echo", new HttpHandler() {
			public void handle(HttpExchange exchange) throws java.io.IOException {
				// Answers with the raw query, so the request for name=alice gives "echo
				// name=alice"; a request without a query would give "echo null".
				byte[] answer = ("echo " + exchange.getRequestURI().getQuery()).getBytes("UTF-8");
				exchange.sendResponseHeaders(200, answer.length);
				OutputStream out = exchange.getResponseBody();
				out.write(answer);
				out.close();
			}
		});
		web.start();
		// The XML-RPC WebServer takes a fixed port, so a free one is picked first and used both
		// here and in the rpc connection.
		int rpcPort = JobRun.freePort();
		rpc = new WebServer(rpcPort, InetAddress.getLoopbackAddress());
		PropertyHandlerMapping handlers = new PropertyHandlerMapping();
		handlers.addHandler("Calculator", Calculator.class);
		rpc.getXmlRpcServer().setHandlerMapping(handlers);
		rpc.start();

		// the settings that a server's start sets, and its node settings with the pool's connections
		System.setProperty("cmg.manager.host", "127.0.0.1");
		System.setProperty("cmg.manager.responseTimeout", "120000");
		System.setProperty("cmg.manager.retryInterval", "30000");
		System.setProperty("cmg.manager.invalidhost.retryInterval", "86400000");
		// The node's HTTP connection pool profile is filled before the job is built, so the back
		// end finds these connections.
		HttpConnectionPoolProfile pool = JobRun.nodePool(HttpConnectionPoolProfile.class);
		// The JDK's own cacerts file, with its standard password, serves as the truststore.
		pool.truststore.setValueAsString(System.getProperty("java.home") + "/lib/security/cacerts");
		pool.password.setValueAsString("changeit");
		pool.myConnectionProperty
				.setMatrixValue(new Object[][] {
					{"web", "127.0.0.1", "/echo", "" + web.getAddress().getPort(), "HTTP", "Base HTTP", "1", "5", "5", "false"},
					{"rpc", "127.0.0.1", "/RPC2", "" + rpcPort, "HTTP", "XML-RPC", "1", "5", "5", "false"},
					{"down", "127.0.0.1", "/", "" + JobRun.freePort(), "HTTP", "Base HTTP", "1", "5", "5", "false"},
					{"secure", "127.0.0.1", "/RPC2", "" + JobRun.freePort(), "HTTPS", "XML-RPC", "1", "5", "5", "false"}});
		// The job has one system of type HTTP Back End, whose editor profile holds the protocol
		// definition as a hex string.
		job = new JobRun("Back", "[OVERALL_PROPERTIES]\nname=Back\nsystems=Back\n[SYSTEM Back]\ntype=HTTP Back End\n"
				+ "[Back.HttpBackendEditorProfile]\ntextEditorString=" + TextEditorProperty.toHexString(PROTOCOL.getBytes("UTF-8")) + "\n");
		HttpBackend backend = job.activity("Back");
		// Started before initialize, so the pools' requests for active alarms get an answer while
		// it runs.
		Thread manager = answerActiveAlarmLists();
		try {
			// Without a protected configuration, initialize must end in an ActivitySetupException
			// about the licence; reaching fail means it did not.
			backend.initialize();
			fail("started without a licence for its support system");
		} catch (ActivitySetupException e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith("Failed to get License for BSS"));
		}
		// a protected configuration runs without that licence
		job.config.setProtected(true);
		backend.initialize();
		// Initialization is over, so the alarm thread is stopped.
		manager.interrupt();
		// an HTTPS pool leaves the check of the certificate's host names on, for every connection
		assertFalse(HttpsURLConnection.getDefaultHostnameVerifier().verify("127.0.0.1", null));

		// web is a Base HTTP connection: the query goes to /echo, and the echo server's body and
		// status come back with result code 0.
		MapEvent event = send("web", "HttpReqParams", "name=alice");
		assertEquals(0, event.getParameter("HttpResultCode"));
		assertEquals("echo name=alice", event.getParameter("HttpResponse"));
		assertEquals(200, event.getParameter("HttpStatusCode"));

		// a and b are given as strings, and sum comes back as the Integer 42, that is 40 + 2 from
		// Calculator.add.
		event = send("rpc", "HttpMethodName", "Calculator.add", "a", "40", "b", "2");
		assertEquals(0, event.getParameter("HttpResultCode"));
		assertEquals(42, event.getParameter("sum"));

		// down points at a free port with nothing listening; String.valueOf lets the check pass
		// whether the result code is held as a number or a string.
		event = send("down", "HttpReqParams", "name=bob");
		assertEquals("1", String.valueOf(event.getParameter("HttpResultCode")));
		assertEquals("Time Out", event.getParameter("HttpResponse"));

		// a definition whose root is not Protocol gives no specification, as one that cannot be read
		Logger logger = Logger.getLogger("test");
		// The parser reads a definition whose root is Parameters, and prepare must then give null.
		assertNull(new HttpXmlRpcSpecificationFactory(logger).prepare(HttpXML_RPC_ProtocolDefinitionParser.parseFile(
				"<Parameters><Param name=\"a\" type=\"int\"/></Parameters>".getBytes("UTF-8"), logger)));
	}
}
