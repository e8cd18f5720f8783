package cmg.stdapp.generic;

import static org.junit.Assert.assertEquals;

import cmg.services.JobRun;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.MapEvent;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.generic.profiles.GenericProfile;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;

import org.junit.Test;

/**
 * A Generic job serves a client on this machine over TCP: each line that the client sends is
 * decoded into a map event, answered by the workflow's business logic and sent back on the same
 * connection.
 */
public class GenericTest {

	@Test
	public void aClientsRequestIsAnsweredThroughTheWorkflow() throws Exception {
		JobRun job = new JobRun("GenericJob", "[OVERALL_PROPERTIES]\nname=GenericJob\nsystems=Generic,Logic\n"
				+ "[SYSTEM Generic]\ntype=Generic\nout=Logic\n[SYSTEM Logic]\ntype=Value Router\n");
		job.standIn("Logic", transaction -> {
			MapEvent event = transaction.getEvent();
			event.addParameter("XMLResponse.ok@msisdn", event.getParameter("XMLRequest.balance@msisdn"));
			event.addParameter("XMLResponse.ok@balance", "100");
			transaction.setNextActivity(transaction.getMaster().getTransactionInitiator().getActivity());
		});
		int port = JobRun.freePort();
		GenericProfile profile = job.config.getSystemByName("Generic").getProfile(GenericProfile.class);
		profile.genericPort.setIntValue(port);
		Generic generic = job.activity("Generic");
		generic.initialize();
		generic.activate();
		try (Socket client = new Socket(InetAddress.getLoopbackAddress(), port)) {
			client.setSoTimeout(5000);
			OutputStream out = client.getOutputStream();
			// a request may arrive in pieces: it ends with its line feed
			out.write("<balance msisdn=\"46701\"".getBytes("US-ASCII"));
			out.flush();
			Thread.sleep(200);
			out.write("/>\n".getBytes("US-ASCII"));
			BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), "US-ASCII"));
			assertEquals("<ok balance=\"100\" msisdn=\"46701\"/>", in.readLine());
		} finally {
			job.stop();
		}
	}
}
