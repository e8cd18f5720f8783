package cmg.stdapp.smsserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import cmg.services.JobRun;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.smsserver.profiles.SmppSmscFrontendProfile;


import org.junit.After;
import org.junit.Test;
import org.smpp.Data;
import org.smpp.Session;
import org.smpp.TCPIPConnection;
import org.smpp.pdu.BindTransciever;
import org.smpp.pdu.DeliverSM;
import org.smpp.pdu.PDU;
import org.smpp.pdu.SubmitSM;
import org.smpp.pdu.SubmitSMResp;
import org.smpp.util.ByteBuffer;

/**
 * An SMS server of a configuration whose next activity answers each submit_sm; an ESME on this
 * machine binds to it.
 */
public class SmsServerTest {

	private JobRun job;

	/**
	 * A job of an SMS server on a free port of this machine that ESME "esme1" binds to with password
	 * "secret"; $port in the other systems' text stands for that port.
	 */
	public static JobRun smsc(String systems, String more) throws Exception {
		int port = JobRun.freePort();
		return new JobRun("Sms", "[OVERALL_PROPERTIES]\nname=Sms\nsystems=Smsc" + systems + "\n[SYSTEM Smsc]\ntype=SMS Server\n"
				+ "[Smsc.SmppSmscFrontendProfile]\nport=" + port + "\nesmeList=esme1,secret;\nencodingType=US-ASCII\n" + more.replace("$port", String.valueOf(port)));
	}

	public static int port(JobRun job) {
		return job.config.getSystemByName("Smsc").getProfile(SmppSmscFrontendProfile.class).port.getValue();
	}

	@After
	public void stop() {
		job.stop();
	}

	private Session bind(String password, int status) throws Exception {
		Session esme = new Session(new TCPIPConnection("127.0.0.1", port(job)));
		BindTransciever bind = new BindTransciever();
		bind.setSystemId("esme1");
		bind.setPassword(password);
		assertEquals(password, status, esme.bind(bind).getCommandStatus());
		return esme;
	}

	private static SubmitSM submit(String text) throws Exception {
		SubmitSM submit = new SubmitSM();
		submit.setSourceAddr("4670123");
		submit.setDestAddr("4670999");
		submit.setShortMessage(text, Data.ENC_ASCII);
		submit.setDataCoding((byte) 1);
		return submit;
	}

	/** A segment of a long message: a user data header with the concatenation element, then the text. */
	private static SubmitSM segment(int sequence, String text) throws Exception {
		SubmitSM submit = submit("");
		submit.setEsmClass((byte) 0x40);
		ByteBuffer data = new ByteBuffer(new byte[] { 5, 0, 3, 7, 2, (byte) sequence });
		data.appendString(text, Data.ENC_ASCII);
		submit.setShortMessageData(data);
		return submit;
	}

	private NextActivity start() throws Exception {
		job = smsc("", "");
		NextActivity next = new NextActivity(job.config.getSystemByName("Smsc"));
		((SmsServer) job.activity("Smsc")).initialize();
		return next;
	}

	@Test
	public void anEsmeBindsSubmitsGetsTheWorkflowsAnswerAndTakesADeliverSm() throws Exception {
		NextActivity next = start();
		bind("wrong", Data.ESME_RINVPASWD);
		Session esme = bind("secret", Data.ESME_ROK);

		SubmitSMResp resp = esme.submit(submit("Hello"));
		assertEquals(0, resp.getCommandStatus());
		assertEquals("MHello", resp.getMessageId());
		assertEquals("Hello", next.take().getParameter("short_message"));

		assertEquals("0", esme.submit(segment(1, "Long messages come ")).getMessageId());
		assertEquals("0", esme.submit(segment(2, "in parts")).getMessageId());
		assertEquals("Long messages come in parts", next.take().getParameter("short_message"));

		new Thread(() -> {
			try {
				job.run("Smsc", NextActivity.deliverSm("esme1", "Hi back"));
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}).start();
		PDU pdu = esme.receive(5000);
		assertTrue(String.valueOf(pdu), pdu instanceof DeliverSM);
		assertEquals("Hi back", ((DeliverSM) pdu).getShortMessage());
		esme.respond(((DeliverSM) pdu).getResponse());
		// the answer resumes the transaction, which goes on to the next activity
		assertEquals(5, next.take().getParameter("command_id"));
		esme.unbind();
	}

	@Test
	public void aSubmitSmThatBreaksARuleIsAnsweredWithItsErrorCode() throws Exception {
		start();
		SubmitSM submit = submit("Hello");
		// a segment reference without the number of segments and the segment's number
		submit.setSarMsgRefNum((short) 7);
		assertEquals(Data.ESME_RMISSINGOPTPARAM, bind("secret", Data.ESME_ROK).submit(submit).getCommandStatus());
	}
}
