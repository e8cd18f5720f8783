package cmg.stdapp.nokia_iacc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import IACC.IACCException;
import IACC.OneAttribute;
import IACC.Server;
import IACC.ServerHelper;
import IACC.Subscriber;

import cmg.runtime.engine.activity.ControllableActivity;
import cmg.runtime.engine.transaction.Transaction;
import cmg.services.Activity;
import cmg.services.JobRun;

import com.ericsson.cm.common.util.IniFile;

import java.util.Properties;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.omg.CORBA.ORB;
import org.omg.CosNaming.NamingContextExt;
import org.omg.CosNaming.NamingContextExtHelper;

/**
 * The IACC front end of a configuration binds its server in the name service on this machine; a
 * CORBA client's requests run through the workflow to the business logic and are answered.
 */
public class Nokia_IACC_FETest {

	private static ORB nameServiceOrb;
	private static ORB clientOrb;
	private static int port;
	private static JobRun job;
	private static Activity iacc;

	private static ORB orb(int aPort) {
		Properties props = new Properties();
		props.put("org.omg.CORBA.ORBClass", "com.inprise.vbroker.orb.ORB");
		props.put("com.sun.corba.ee.ORBServerHost", "127.0.0.1");
		if (aPort > 0)
			props.put("com.sun.corba.ee.ORBServerPort", Integer.toString(aPort));
		final ORB orb = ORB.init(new String[0], props);
		new Thread(orb::run).start();
		return orb;
	}

	/** The business logic: grants every request. */
	private static void logic(Transaction transaction) {
		// Status 0 grants the request. The transaction then goes back to the activity that started
		// it, the IACC front end, which sends the answer.
		transaction.getEvent().addParameter(Nokia_IACC_Util.IACC_STATUS, "0");
		transaction.setNextActivity(transaction.getMaster().getTransactionInitiator().getActivity());
	}

	@BeforeClass
	public static void start() throws Exception {
		System.setProperty("com.sun.corba.ee.ORBServerHost", "127.0.0.1");
		port = JobRun.freePort();
		nameServiceOrb = orb(port);
		// The name service lives inside nameServiceOrb and therefore listens on port. The cast
		// requires the ORB returned by init to be of that implementation type.
		new com.sun.corba.ee.impl.naming.cosnaming.TransientNameService((com.sun.corba.ee.spi.orb.ORB) nameServiceOrb);
		// These properties point ORBs created later in the JVM at the name service just started.
		System.setProperty("org.omg.CORBA.ORBInitialHost", "127.0.0.1");
		System.setProperty("org.omg.CORBA.ORBInitialPort", Integer.toString(port));

		IniFile ini = new IniFile();
		ini.setValue("OVERALL_PROPERTIES", "systems", "IACC,Logic");
		ini.setValue("SYSTEM IACC", "type", "IACC Front End");
		ini.setValue("SYSTEM IACC", "out", "Logic");
		ini.setValue("SYSTEM Logic", "type", "Value Router");
		// The front end registers in the same name service where server() looks up "IACC".
		ini.setValue("IACC.Nokia_IACC_FEProfile", "nameSrvHost", "127.0.0.1");
		ini.setValue("IACC.Nokia_IACC_FEProfile", "nameSrvPort", Integer.toString(port));
		job = new JobRun("IaccJob", ini, false);
		job.standIn("Logic", Nokia_IACC_FETest::logic);
		iacc = job.activity("IACC");
		iacc.initialize();
		((ControllableActivity) iacc).activate();
		// With port 0, the client ORB uses a port chosen by the ORB.
		clientOrb = orb(0);
	}

	@AfterClass
	public static void stop() {
		((ControllableActivity) iacc).deactivate();
		job.stop();
		clientOrb.shutdown(false);
		nameServiceOrb.shutdown(false);
	}

	private static Server server() throws Exception {
		NamingContextExt naming = NamingContextExtHelper.narrow(
				clientOrb.string_to_object("corbaloc:iiop:1.2@127.0.0.1:" + port + "/NameService"));
		// Up to 100 tries, 100 ms apart, gives about 10 s before the AssertionError.
		for (int i = 0; i < 100; i++) {
			try {
				return ServerHelper.narrow(naming.resolve_str("IACC"));
			} catch (org.omg.CosNaming.NamingContextPackage.NotFound e) {
				Thread.sleep(100); // not bound yet
			}
		}
		throw new AssertionError("The IACC server was not bound");
	}

	private static String text(Subscriber subscriber) {
		// The request id comes first, then " name=value" for each attribute. For example, request
		// 8 with one status attribute gives "8 IACC_STATUS=0".
		StringBuilder text = new StringBuilder(Integer.toString(subscriber.request_id));
		for (OneAttribute attribute : subscriber.info)
			text.append(' ').append(attribute.name).append('=').append(attribute.value);
		return text.toString();
	}

	@Test
	public void aReservationIsMadeAndCommittedThroughTheWorkflow() throws Exception {
		Server server = server();
		assertEquals("Running", server.isServerUp());
		// Request 7 carries AUDIT_INFO and MSISDN. The answer lists IACC_STATUS first and
		// RESERVATION_ID second, so info[1] holds the id used for the commit.
		Subscriber[] reserved = server.hasCredit2(new Subscriber[] {new Subscriber(new OneAttribute[] {
			new OneAttribute(0, "AUDIT_INFO", "order"), new OneAttribute(0, "MSISDN", "46700000001")}, 7)}, 1);
		String reservation = reserved[0].info[1].value;
		assertEquals("7 IACC_STATUS=0 RESERVATION_ID=" + reservation, text(reserved[0]));

		// The same array is sent twice under request 8. The first commit gives status 0. The
		// repeat finds no reservation and gives status 1, echoing the id.
		Subscriber[] commit = {new Subscriber(new OneAttribute[] {new OneAttribute(0, "RESERVATION_ID", reservation)}, 8)};
		assertEquals("8 IACC_STATUS=0", text(server.commitReservation2(commit)[0]));
		// It is gone once committed.
		assertEquals("8 IACC_STATUS=1 RESERVATION_ID=" + reservation, text(server.commitReservation2(commit)[0]));
		// A request with only MSISDN must be refused with IACCException instead of an answer.
		try {
			server.hasCredit2(new Subscriber[] {new Subscriber(new OneAttribute[] {new OneAttribute(0, "MSISDN", "1")}, 9)}, 1);
			fail("a request without AUDIT_INFO was taken");
		} catch (IACCException e) {
			// refused
		}
	}
}
