package cmg.stdapp.http.server;

import static org.junit.Assert.assertEquals;

import cmg.runtime.engine.activity.ControllableActivity;
import cmg.services.JobRun;
import cmg.services.config.TextEditorProperty;

import com.ericsson.cm.common.util.IniFile;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import org.junit.After;
import org.junit.Test;

/**
 * An HTTP server job: a request to the server's port runs through the workflow (a Java
 * formatter greets the name parameter in HttpResponse) and the answer carries the result; a POST
 * of a content type that the server does not take is refused with 501.
 */
public class HttpServerTest {

	private JobRun job;

	@After
	public void stop() {
		((HttpServer) job.config.getSystemByName("Front").getActivity()).deactivate();
		job.stop();
	}

	private static HttpURLConnection open(int port, String query) throws Exception {
		return (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/charge" + query).openConnection();
	}

	@Test
	public void aRequestIsAnsweredWithWhatTheWorkflowComputedAndAnUnsupportedPostIsRefused() throws Exception {
		System.setProperty("cmg.path.etc", new File("etc").getAbsolutePath());
		int port = JobRun.freePort();
		IniFile ini = new IniFile();
		ini.setValue("OVERALL_PROPERTIES", "systems", "Front,Greet");
		ini.setValue("SYSTEM Front", "type", "HTTP Server");
		ini.setValue("SYSTEM Front", "out", "Greet");
		ini.setValue("Front.HttpServerProfile", "tomcatPort", String.valueOf(port));
		ini.setValue("SYSTEM Greet", "type", "Java Formatter");
		ini.setValue("SYSTEM Greet", "out", "Front");
		ini.setValue("Greet.JavaFormatterEditorProfile", "textEditorString", TextEditorProperty.toHexString((
				"public class JavaFormatterTempClass {\n public void initialize() {}\n"
				+ " public void format(DataObject data) throws Exception {\n"
				+ "  data.setValue(\"HttpResponse\", \"hello \" + data.getValue(\"name\"));\n }\n}\n").getBytes()));
		job = new JobRun("Http", ini);
		((ControllableActivity) job.config.getSystemByName("Front").getActivity()).activate();

		HttpURLConnection connection = open(port, "?name=world");
		assertEquals(200, connection.getResponseCode());
		InputStream in = connection.getInputStream();
		assertEquals("hello world", new Scanner(in, "UTF-8").useDelimiter("\\A").next());
		// An encoded '&' or '=' stays inside the value.
		in = open(port, "?name=Tom%26Jerry%3D").getInputStream();
		assertEquals("hello Tom&Jerry=", new Scanner(in, "UTF-8").useDelimiter("\\A").next());
		// The length set for an unchunked answer counts the bytes that are sent.
		connection = open(port, "?name=J%C3%B6rg&HttpChunked=false");
		connection.setReadTimeout(5000);
		assertEquals("hello J\u00f6rg", new String(connection.getInputStream().readAllBytes(), "ISO-8859-1"));

		connection = open(port, "");
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "application/json");
		OutputStream out = connection.getOutputStream();
		out.write("{}".getBytes("UTF-8"));
		out.close();
		assertEquals(501, connection.getResponseCode());
	}
}
