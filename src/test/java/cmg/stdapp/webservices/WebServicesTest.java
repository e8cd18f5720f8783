/*
 * Runs a job whose front end compiles the FRONT_END tree into a web application on a free port,
 * and whose back end compiles the BACK_END tree into a client. A SOAP call to Greeter.greet enters
 * the workflow through WebServiceFEMapper and passes to the back end. The back end's client posts
 * the name to a local HttpServer and stores the returned greeting, then the transaction returns to
 * the front end. greet answers with the request's state and that greeting. Back must be
 * initialised before front, and front activated last; teardown deactivates the front end before
 * stopping the job and the local server.
 */
package cmg.stdapp.webservices;

import static org.junit.Assert.assertEquals;

import cmg.runtime.engine.activity.ControllableActivity;
import cmg.services.Activity;
import cmg.services.JobRun;
import cmg.services.config.TextEditorProperty;
import cmg.stdapp.webservices.frontend.WebServicesFE;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.Scanner;

import javax.xml.namespace.QName;

import org.apache.axis.client.Call;
import org.apache.axis.client.Service;
import org.junit.After;
import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * A web services job: a SOAP call of the front end's web service (an Axis service compiled from
 * the front end's tree into a war) runs through the workflow to the back end, whose client
 * (compiled from its tree) calls a SOAP service on this machine; its greeting comes back as the
 * front end's answer.
 */
public class WebServicesTest {

	private static final String FRONT_END = "<tree><folder name=\"WEB-INF\"><file name=\"web.xml\"><![CDATA["
			+ "<web-app><filter><filter-name>context</filter-name><filter-class>"
			+ "cmg.stdapp.webservices.frontend.util.WebServiceContextFilter</filter-class></filter>"
			+ "<filter-mapping><filter-name>context</filter-name><url-pattern>/*</url-pattern></filter-mapping>"
			+ "<servlet><servlet-name>axis</servlet-name><servlet-class>org.apache.axis.transport.http.AxisServlet"
			+ "</servlet-class></servlet><servlet-mapping><servlet-name>axis</servlet-name><url-pattern>/services/*"
			+ "</url-pattern></servlet-mapping></web-app>]]></file><file name=\"server-config.wsdd\"><![CDATA["
			+ "<deployment xmlns=\"http://xml.apache.org/axis/wsdd/\" xmlns:java=\"http://xml.apache.org/axis/wsdd/providers/java\">"
			+ "<handler name=\"URLMapper\" type=\"java:org.apache.axis.handlers.http.URLMapper\"/>"
			+ "<service name=\"Greeter\" provider=\"java:RPC\"><parameter name=\"className\" value=\"greeter.Greeter\"/>"
			+ "<parameter name=\"allowedMethods\" value=\"greet\"/></service><transport name=\"http\"><requestFlow>"
			+ "<handler type=\"URLMapper\"/></requestFlow></transport></deployment>]]></file></folder>"
			+ "<folder name=\"src\"><folder name=\"greeter\"><file name=\"Greeter.java\"><![CDATA["
			+ "package greeter;\nimport cmg.stdapp.webservices.frontend.mapper.WebServiceFEMapper;\n"
			+ "import cmg.stdapp.webservices.frontend.request.WebServiceRequest;\nimport java.util.HashMap;\n"
			+ "public class Greeter {\n public String greet(String name) {\n"
			+ "  HashMap<String, Object> call = new HashMap<String, Object>();\n  call.put(\"name\", name);\n"
			+ "  WebServiceRequest done = WebServiceFEMapper.getFrontEnd(\"greeter\").processWebServiceRequest(call);\n"
			+ "  return done.getState() + \" \" + done.getMyParameters().get(\"greeting\");\n }\n}\n"
			+ "]]></file></folder></folder></tree>";

	/**
	 * ENDPOINT is replaced by the local server's URL before the tree is hex-encoded. remoteCall
	 * posts a small envelope holding the name, reads the whole answer, and stores the text between
	 * the greeting tags as "greeting".
	 */
	private static final String BACK_END = "<tree><folder name=\"src\"><folder name=\"com\"><folder name=\"ericsson\">"
			+ "<folder name=\"webapps\"><file name=\"WebServiceClient.java\"><![CDATA["
			+ "package com.ericsson.webapps;\nimport cmg.stdapp.javaformatter.DataObject;\n"
			+ "import java.net.HttpURLConnection;\nimport java.net.URL;\n"
			+ "public class WebServiceClient extends cmg.stdapp.webservices.backend.external.AbstractWebServiceClient {\n"
			+ " private URL url;\n public void clientInit() throws Exception {\n  url = new URL(\"ENDPOINT\");\n }\n"
			+ " public DataObject remoteCall(DataObject data) throws Exception {\n"
			+ "  HttpURLConnection c = (HttpURLConnection) url.openConnection();\n  c.setDoOutput(true);\n"
			+ "  c.setRequestProperty(\"Content-Type\", \"text/xml; charset=utf-8\");\n"
			+ "  c.getOutputStream().write((\"<Envelope><Body><hello><name>\" + data.getValue(\"name\")"
			+ " + \"</name></hello></Body></Envelope>\").getBytes(\"UTF-8\"));\n"
			+ "  String answer = new java.util.Scanner(c.getInputStream(), \"UTF-8\").useDelimiter(\"\\\\A\").next();\n"
			+ "  data.setValue(\"greeting\", answer.replaceAll(\"(?s).*<greeting>(.*)</greeting>.*\", \"$1\"));\n"
			+ "  return data;\n }\n}\n]]></file></folder></folder></folder></folder></tree>";

	private JobRun job;
	private HttpServer hello;

	@After
	public void stop() {
		((WebServicesFE) job.activity("Front")).deactivate();
		job.stop();
		hello.stop(0);
	}

	private static String hex(String text) throws Exception {
		// Tree profiles take their text as hex of its UTF-8 bytes.
		return TextEditorProperty.toHexString(text.getBytes("UTF-8"));
	}

	@Test
	public void aSoapCallIsAnsweredThroughTheWorkflowAndTheWebServiceThatTheBackEndCalls() throws Exception {
		// Set before the job is built, so the activities find the etc directory under the working
		// directory.
		System.setProperty("cmg.path.etc", new File("etc").getAbsolutePath());
		// Port 0 takes a free loopback port; a backlog of 0 leaves the system default.
		hello = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		hello.createContext("/hello", new HttpHandler() {
			public void handle(HttpExchange exchange) throws java.io.IOException {
				// The \A delimiter makes the whole request body a single token.
				String call = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A").next();
				// The regex keeps the text between the name tags, so "world" becomes "Hello
				// world".
				byte[] answer = ("<Envelope><Body><helloResponse><greeting>Hello " + call.replaceAll("(?s).*<name>(.*)</name>.*", "$1")
						+ "</greeting></helloResponse></Body></Envelope>").getBytes("UTF-8");
				exchange.sendResponseHeaders(200, answer.length);
				OutputStream out = exchange.getResponseBody();
				out.write(answer);
				out.close();
			}
		});
		hello.start();
		// The front end's listenPort; the call's URL below adds the deployContext /greeter and
		// /services/Greeter, the path that web.xml and the wsdd map.
		int port = JobRun.freePort();
		job = new JobRun("Ws", "[OVERALL_PROPERTIES]\nname=Ws\nsystems=Front,Back\n"
				+ "[SYSTEM Front]\ntype=Web Services Front End\nout=Back\n[SYSTEM Back]\ntype=Web Services Back End\nout=Front\n"
				+ "[Front.WebServicesFEGeneralProfile]\nlistenPort=" + port + "\ndeployContext=/greeter\napplicationName=greeter\n"
				+ "[Front.WebServicesFETreeProfile]\ntree=" + hex(FRONT_END) + "\n[Back.WebServicesBETreeProfile]\ntree="
				+ hex(BACK_END.replace("ENDPOINT", "http://127.0.0.1:" + hello.getAddress().getPort() + "/hello")) + "\n");
		// a protected configuration runs without a licence for the back end's support system
		job.config.setProtected(true);
		((Activity) job.activity("Back")).initialize();
		// Initialised after Back, then activated, before any call is made.
		WebServicesFE front = job.activity("Front");
		front.initialize();
		((ControllableActivity) front).activate();

		Call call = (Call) new Service().createCall();
		call.setTargetEndpointAddress(new URL("http://127.0.0.1:" + port + "/greeter/services/Greeter"));
		call.setOperationName(new QName("Greeter", "greet"));
		// "FINISHED" is the request's state after the workflow, and "Hello world" is the greeting
		// that the back end fetched from the local server.
		assertEquals("FINISHED Hello world", call.invoke(new Object[] {"world"}));
	}
}
