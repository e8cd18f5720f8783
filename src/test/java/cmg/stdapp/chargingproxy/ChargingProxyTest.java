/*
 * Starts a Charging Proxy job that is built from an IniFile and talks to it over a loopback
 * socket. The proxy splits each fixed-width text message into the configured header fields. A
 * reservation goes through the Java Formatter, which sets Result-Petition from the Tariff field
 * and hands the event back to the proxy. The exchange helper writes one message and reads an
 * answer of a known length. The job and the client socket live in fields, so that @After can close
 * them even when an assertion fails.
 */
package cmg.stdapp.chargingproxy;

import static org.junit.Assert.assertEquals;

import cmg.services.JobRun;
import cmg.services.config.TextEditorProperty;

import com.ericsson.cm.common.util.IniFile;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;

import org.junit.After;
import org.junit.Test;

/**
 * The charging proxy in a job with a container for reservations and a Java Formatter that
 * answers, and a client on this machine's loopback.
 */
public class ChargingProxyTest {

	/**
	 * Both fields are set by the test and released in stop(), the client first.
	 */
	private JobRun job;
	private Socket client;

	@After
	public void stop() throws Exception {
		if (client != null) {
			client.close();
		}
		if (job != null) {
			job.stop();
		}
	}

	/**
	 * readFully blocks until exactly answerLength bytes arrive. A slower or shorter answer ends in
	 * a SocketTimeoutException after the 5 s set on the client.
	 */
	private String exchange(String message, int answerLength) throws Exception {
		OutputStream out = client.getOutputStream();
		out.write(message.getBytes());
		out.flush();
		byte[] answer = new byte[answerLength];
		new DataInputStream(client.getInputStream()).readFully(answer);
		return new String(answer);
	}

	@Test
	public void aReservationPassesThroughTheWorkflowAndKeepAlivesAndBadFieldsAreAnsweredAtOnce() throws Exception {
		int port = JobRun.freePort();
		IniFile ini = new IniFile();
		ini.setValue("OVERALL_PROPERTIES", "systems", "Reservations,Proxy,Answer");
		ini.setValue("SYSTEM Reservations", "type", "Container");
		ini.setValue("SYSTEM Proxy", "type", "Charging Proxy");
		ini.setValue("SYSTEM Proxy", "out", "Answer");
		ini.setValue("Proxy.ChargingProxyProfile", "port", String.valueOf(port));
		ini.setValue("Proxy.ChargingProxyProfile", "containerName", "Reservations");
		// Each entry is a name and a width. The widths add up to 4+3+3+21+16+5+3+2 = 57, which is
		// the "0057" length of the commands. The answers add the two characters of
		// Result-Petition, giving 59.
		ini.setValue("Proxy.ChargingProxyProfile", "headerFields", "Length,4;Command/Response,3;Transaction-Type,3;"
				+ "Transaction-Number,21;Msisdn,16;Tariff,5;Carrier,3;Policy,2;");
		ini.setValue("SYSTEM Answer", "type", "Java Formatter");
		ini.setValue("SYSTEM Answer", "out", "Proxy");
		// The formatter answers "00" for Tariff "00050" and "30" for any other tariff.
		ini.setValue("Answer.JavaFormatterEditorProfile", "textEditorString", TextEditorProperty.toHexString((
				"public class JavaFormatterTempClass {\n public void initialize() {}\n"
				+ " public void format(DataObject data) throws Exception {\n"
				+ "  data.setValue(\"Result-Petition\", \"00050\".equals(data.getValue(\"Tariff\")) ? \"00\" : \"30\");\n }\n}\n")
				.getBytes()));
		job = new JobRun("ChargingProxyJob", ini);
		// The socket connects as soon as the JobRun constructor returns, so the proxy's listener
		// has to be up by then.
		client = new Socket(InetAddress.getLoopbackAddress(), port);
		client.setSoTimeout(5000);

		String fields = "000000000000000000123" + String.format("%-16s", "+46701234567") + "00050SMSCP";
		assertEquals("0059RSPRSV" + fields + "00", exchange("0057CMDRSV" + fields, 59));
		// The keep-alive is answered with a fixed seven-character reply.
		assertEquals("0007KRP", exchange("0007KPA", 7));
		// A Msisdn without its "+" is refused with Result-Petition 24, without a transaction.
		String noPlus = fields.replace('+', '0');
		assertEquals("0059RSPDEB" + noPlus + "24", exchange("0057CMDDEB" + noPlus, 59));
		// stopping the job closes the client's connection
		job.stop();
		// Cleared so that stop() does not stop the job a second time.
		job = null;
		assertEquals(-1, client.getInputStream().read());
	}
}
