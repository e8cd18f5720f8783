package cmg.stdapp.airnable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import cmg.services.JobRun;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.MapEvent;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.airnable.profiles.AirNAble_PrePaid_FEProfile;

import java.io.DataInputStream;
import java.net.InetAddress;
import java.net.Socket;

import org.junit.Test;

/**
 * An AIR front end job answers the prepay invokes of a client on this machine through the
 * workflow: the business logic's result code comes back in the result message of the invoke's
 * operation reference.
 */
public class AirNAble_PrePaid_FETest {

	@Test
	public void anInvokeIsAnsweredThroughTheWorkflow() throws Exception {
		JobRun job = new JobRun("AirJob", "[OVERALL_PROPERTIES]\nname=AirJob\nsystems=AIR,Logic\n"
				+ "[SYSTEM AIR]\ntype=AIR Front End\nout=Logic\n[SYSTEM Logic]\ntype=Value Router\n");
		job.standIn("Logic", transaction -> {
			MapEvent event = transaction.getEvent();
			// not enough credit for a submission, granted otherwise
			event.addParameter("ResultCode", Integer.valueOf(1).equals(event.getParameter("IsSubmission")) ? 1 : 0);
			transaction.setNextActivity(transaction.getMaster().getTransactionInitiator().getActivity());
		});
		int port = JobRun.freePort();
		AirNAble_PrePaid_FEProfile profile = job.config.getSystemByName("AIR").getProfile(AirNAble_PrePaid_FEProfile.class);
		profile.port.setIntValue(port);
		profile.hostList.setMatrixValue(new Object[][] { { "127.0.0.1" } });
		((AirNAble_PrePaid_FE) job.activity("AIR")).initialize();
		try (Socket client = new Socket(InetAddress.getLoopbackAddress(), port)) {
			client.setSoTimeout(5000);
			DataInputStream in = new DataInputStream(client.getInputStream());
			for (int charging : new int[] { 4, 0 }) {
				// header: start marker, operation reference, invoke, result 0, body length 135 (low byte first)
				byte[] invoke = new byte[10 + 135];
				byte[] header = { (byte) 0xAA, (byte) 0xAA, 1, 2, 3, (byte) charging, 0, 0, (byte) 135, 0 };
				System.arraycopy(header, 0, invoke, 0, 10);
				invoke[10] = 1; // PPTAP version
				invoke[10 + 22] = (byte) charging; // charging information: bit 2 is a submission
				client.getOutputStream().write(invoke);
				byte[] result = new byte[10];
				in.readFully(result);
				assertArrayEquals(new byte[] { (byte) 0xAA, (byte) 0xAA, 1, 2, 3, (byte) charging, 1 }, java.util.Arrays.copyOf(result, 7));
				assertEquals(charging == 4 ? 1 : 0, result[7]);
			}
		} finally {
			job.stop();
		}
	}

	/** The job with its business logic granting every invoke, its front end listening on the port */
	private static JobRun grantingJob(int port, String profile) throws Exception {
		JobRun job = new JobRun("AirJob", "[OVERALL_PROPERTIES]\nname=AirJob\nsystems=AIR,Logic\n"
				+ "[SYSTEM AIR]\ntype=AIR Front End\nout=Logic\n[SYSTEM Logic]\ntype=Value Router\n"
				+ "[AIR.AirNAble_PrePaid_FEProfile]\nport=" + port + "\nhostList=127.0.0.1;\n" + profile);
		job.standIn("Logic", transaction -> {
			transaction.getEvent().addParameter("ResultCode", 0);
			transaction.setNextActivity(transaction.getMaster().getTransactionInitiator().getActivity());
		});
		((AirNAble_PrePaid_FE) job.activity("AIR")).initialize();
		return job;
	}

	/** Sends an invoke of PPTAP version 1 in the given parts and gives back the type of its answer */
	private static int answerType(int port, int... parts) throws Exception {
		byte[] invoke = new byte[10 + 135];
		System.arraycopy(new byte[] { (byte) 0xAA, (byte) 0xAA, 1, 2, 3, 4, 0, 0, (byte) 135, 0 }, 0, invoke, 0, 10);
		invoke[10] = 1;
		try (Socket client = new Socket(InetAddress.getLoopbackAddress(), port)) {
			client.setSoTimeout(5000);
			int offset = 0;
			for (int part : parts) {
				client.getOutputStream().write(invoke, offset, part);
				client.getOutputStream().flush();
				offset += part;
				Thread.sleep(200);
			}
			byte[] result = new byte[10];
			new DataInputStream(client.getInputStream()).readFully(result);
			return result[6];
		}
	}

	@Test
	public void anInvokeWhoseHeaderArrivesInTwoPartsIsAnswered() throws Exception {
		int port = JobRun.freePort();
		JobRun job = grantingJob(port, "");
		try {
			assertEquals(1, answerType(port, 5, 140));
		} finally {
			job.stop();
		}
	}

	@Test
	public void aRequestRateBelowOnePerSecondStartsTheJob() throws Exception {
		int port = JobRun.freePort();
		JobRun job = grantingJob(port, "setRequestRate=true\nmaxRequestRate=0.5\n");
		try {
			assertEquals(1, answerType(port, 145));
		} finally {
			((AirNAble_PrePaid_FE) job.activity("AIR")).deactivate();
			job.stop();
		}
	}
}
