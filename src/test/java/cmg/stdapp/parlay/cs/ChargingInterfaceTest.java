package cmg.stdapp.parlay.cs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import cmg.protocols.parlay.cs.IpChargingUtil;
import cmg.runtime.engine.activity.ControllableActivity;
import cmg.runtime.engine.transaction.Transaction;
import cmg.services.Activity;
import cmg.services.JobRun;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.MapEvent;
import com.ericsson.cm.common.util.IniFile;

import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.omg.CORBA.ORB;
import org.omg.CosNaming.NamingContextExt;
import org.omg.CosNaming.NamingContextExtHelper;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.POAHelper;
import org.telvivex.P_INVALID_AMOUNT;
import org.telvivex.P_INVALID_SESSION_ID;
import org.telvivex.TpAddress;
import org.telvivex.TpAddressPlan;
import org.telvivex.cs.IpAppChargingSessionHelper;
import org.telvivex.cs.IpAppChargingSessionPOA;
import org.telvivex.cs.IpChargingManager;
import org.telvivex.cs.IpChargingManagerHelper;
import org.telvivex.cs.IpChargingSession;
import org.telvivex.cs.TpAmount;
import org.telvivex.cs.TpApplicationDescription;
import org.telvivex.cs.TpChargingError;
import org.telvivex.cs.TpChargingParameter;
import org.telvivex.cs.TpChargingPrice;
import org.telvivex.cs.TpChargingSessionID;
import org.telvivex.cs.TpCorrelationID;
import org.telvivex.cs.TpMerchantAccountID;
import org.telvivex.cs.TpPriceVolume;
import org.telvivex.cs.TpSessionEndedCause;
import org.telvivex.cs.TpVolume;
import org.telvivex.fw.FrameworkGateway;

/**
 * The Parlay charging activity of a configuration signs in to the framework stand-in on this
 * machine and offers its charging service; an application obtains it there and runs a charging
 * session, whose requests go through the workflow to a rating activity and back.
 */
public class ChargingInterfaceTest {

	/**
	 * The port is both the gateway ORB's server port and the name service port that the profile
	 * and the corbaloc URL use.
	 */
	private static ORB gatewayOrb;
	private static ORB appOrb;
	private static int port;
	private static JobRun job;
	private static Activity parlay;
	/**
	 * App callbacks fill this queue on ORB threads and the test thread reads it; the blocking
	 * queue passes each answer across threads.
	 */
	private static final BlockingQueue<String> results = new LinkedBlockingQueue<String>();

	/**
	 * With a positive port the ORB listens there and also uses it as its initial port. With 0 both
	 * are left unset. ORB.run blocks, so it gets its own thread.
	 */
	private static ORB orb(int aPort) {
		Properties props = new Properties();
		props.put("org.omg.CORBA.ORBClass", "com.inprise.vbroker.orb.ORB");
		props.put("com.sun.corba.ee.ORBServerHost", "127.0.0.1");
		if (aPort > 0) {
			props.put("com.sun.corba.ee.ORBServerPort", Integer.toString(aPort));
			props.put("org.omg.CORBA.ORBInitialPort", Integer.toString(aPort));
		}
		final ORB orb = ORB.init(new String[0], props);
		new Thread(orb::run).start();
		return orb;
	}

	/** The rating side of the workflow: accepts each request and answers it. */
	private static void rater(Transaction transaction) {
		MapEvent event = transaction.getEvent();
		// ParlayAction must be present as an Integer; a missing value makes the unboxing throw
		// NullPointerException.
		int action = (Integer) event.getParameter("ParlayAction");
		// The reservation in the test asks for preferred 5 and minimum 1, so the grant is 5, shown
		// as "reserved 5E0 SEK".
		if (action == 0) // grants the preferred amount
			event.addParameter("ParlayAmount", event.getParameter("ParlayOptimalAmount"));
		// Action 11 is answered with 3.0 SEK, which the App records as "rated 3E0 SEK".
		if (action == 11) { // the price of a rating
			event.addParameter("ParlayAmount", 3.0);
			event.addParameter("ParlayCurrency", "SEK");
		}
		// The reservation left is ParlayOptimalAmount minus ParlayAmount, and both must be
		// Doubles. The test's debit of 2 is answered with "left 3E0".
		if (action == 2) // the reservation left
			event.addParameter("ParlayOptimalAmount",
					(Double) event.getParameter("ParlayOptimalAmount") - (Double) event.getParameter("ParlayAmount"));
		// Status defaults to 0 but keeps any value already set; ParlaySubscriberType is set to 1
		// on every answer.
		if (event.getParameter("ParlayStatus") == null)
			event.addParameter("ParlayStatus", 0);
		event.addParameter("ParlaySubscriberType", 1);
		// Sends the transaction back to the Parlay activity that started it, so the answer reaches
		// the application.
		transaction.setNextActivity(transaction.getMaster().getTransactionInitiator().getActivity());
	}

	@BeforeClass
	public static void start() throws Exception {
		System.setProperty("com.sun.corba.ee.ORBServerHost", "127.0.0.1");
		port = JobRun.freePort();
		gatewayOrb = orb(port);
		new FrameworkGateway(gatewayOrb).start("IpInitial");

		IniFile ini = new IniFile();
		ini.setValue("OVERALL_PROPERTIES", "systems", "Parlay,Rater");
		ini.setValue("SYSTEM Parlay", "type", "Parlay Charging");
		ini.setValue("SYSTEM Parlay", "out", "Rater");
		ini.setValue("SYSTEM Rater", "type", "Value Router");
		// The activity reaches the framework through the name service in gatewayOrb on port.
		ini.setValue("Parlay.ChargingProfile", "nameSrvHost", "127.0.0.1");
		ini.setValue("Parlay.ChargingProfile", "nameSrvPort", Integer.toString(port));
		ini.setValue("Parlay.ChargingProfile", "initialContactName", "IpInitial");
		ini.setValue("Parlay.ChargingProfile", "maxDebitAmount", "10");
		ini.setValue("Parlay.FrameworkProfile", "framework", "true");
		ini.setValue("Parlay.FrameworkProfile", "nameServiceByTCP", "false");
		ini.setValue("Parlay.FrameworkProfile", "serviceSupplierID", "cmg");
		job = new JobRun("ParlayJob", ini, false);
		// The rater method replaces Rater, so the answers depend only on the code above.
		job.standIn("Rater", ChargingInterfaceTest::rater);
		parlay = job.activity("Parlay");
		parlay.initialize();
		((ControllableActivity) parlay).activate();
		appOrb = orb(0);
	}

	@AfterClass
	public static void stop() {
		((ControllableActivity) parlay).deactivate();
		job.stop();
		appOrb.shutdown(false);
		gatewayOrb.shutdown(false);
	}

	/** The application's callback: each answer is put as text on the results queue. */
	static class App extends IpAppChargingSessionPOA {
		/**
		 * An amount prints as Number, "E", Exponent, so 5 with exponent 0 is "5E0". After the
		 * reservation sent with request number 0, next is 1.
		 */
		public void reserveAmountRes(int id, int req, TpChargingPrice amount, int left, int next) {
			results.add("reserved " + amount.Amount.Number + "E" + amount.Amount.Exponent + " " + amount.Currency + " next " + next);
		}
		/**
		 * The test's debit, sent with request number 1, is recorded as "debited 2E0 left 3E0 next
		 * 2".
		 */
		public void debitAmountRes(int id, int req, TpChargingPrice debited, TpChargingPrice left, int next) {
			results.add("debited " + debited.Amount.Number + "E" + debited.Amount.Exponent + " left " + left.Amount.Number + "E"
					+ left.Amount.Exponent + " next " + next);
		}
		/**
		 * Errors are recorded by the numeric value of the error enum.
		 */
		public void reserveAmountErr(int id, int req, TpChargingError error, int next) { results.add("reserve error " + error.value()); }
		public void debitAmountErr(int id, int req, TpChargingError error, int next) { results.add("debit error " + error.value()); }
		/**
		 * No answer is expected after release, so this line must not appear within the test's 500
		 * ms wait.
		 */
		public void sessionEnded(int id, TpSessionEndedCause reason) { results.add("ended " + reason.value()); }
		/**
		 * The tests use none of the callbacks below, so each one leaves nothing on the queue.
		 */
		public void reserveUnitRes(int id, int req, TpVolume[] v, int left, int next) { }
		public void reserveUnitErr(int id, int req, TpChargingError error, int next) { }
		public void debitUnitRes(int id, int req, TpVolume[] v, TpVolume[] left, int next) { }
		public void debitUnitErr(int id, int req, TpChargingError error, int next) { }
		public void directDebitAmountRes(int id, int req, TpChargingPrice p, int next) { }
		public void directDebitAmountErr(int id, int req, TpChargingError error, int next) { }
		public void directDebitUnitRes(int id, int req, TpVolume[] v, int next) { }
		public void directDebitUnitErr(int id, int req, TpChargingError error, int next) { }
		public void creditAmountRes(int id, int req, TpChargingPrice p, TpChargingPrice left, int next) { }
		public void creditAmountErr(int id, int req, TpChargingError error, int next) { }
		public void creditUnitRes(int id, int req, TpVolume[] v, TpVolume[] left, int next) { }
		public void creditUnitErr(int id, int req, TpChargingError error, int next) { }
		public void directCreditAmountRes(int id, int req, TpChargingPrice p, int next) { }
		public void directCreditAmountErr(int id, int req, TpChargingError error, int next) { }
		public void directCreditUnitRes(int id, int req, TpVolume[] v, int next) { }
		public void directCreditUnitErr(int id, int req, TpChargingError error, int next) { }
		/**
		 * Only the first price is read; an empty rates array throws
		 * ArrayIndexOutOfBoundsException.
		 */
		public void rateRes(int id, TpPriceVolume[] rates, int left) {
			results.add("rated " + rates[0].Price.Amount.Number + "E" + rates[0].Price.Amount.Exponent + " " + rates[0].Price.Currency);
		}
		public void rateErr(int id, TpChargingError error) { }
		public void extendLifeTimeRes(int id, int left) { }
		public void extendLifeTimeErr(int id, TpChargingError error) { }
	}

	/**
	 * Polls up to 100 times, 100 ms apart, before the AssertionError.
	 */
	private static IpChargingManager chargingManager() throws Exception {
		NamingContextExt naming = NamingContextExtHelper.narrow(
				appOrb.string_to_object("corbaloc:iiop:1.2@127.0.0.1:" + port + "/NameService"));
		for (int i = 0; i < 100; i++) {
			try {
				return IpChargingManagerHelper.narrow(naming.resolve_str("IpChargingManager"));
			} catch (org.omg.CosNaming.NamingContextPackage.NotFound e) {
				Thread.sleep(100); // announced, not yet obtained by the framework
			}
		}
		throw new AssertionError("The framework published no charging manager");
	}

	/**
	 * A missing callback yields null after 10 s, so the test fails on assertEquals instead of
	 * hanging.
	 */
	private static String result() throws InterruptedException {
		return results.poll(10, TimeUnit.SECONDS);
	}

	@Test
	public void anApplicationRunsAChargingSessionThroughTheWorkflow() throws Exception {
		// The root POA manager must be active before the App servant can receive callbacks. Each
		// test activates it itself, since either test may run first.
		POA poa = POAHelper.narrow(appOrb.resolve_initial_references("RootPOA"));
		poa.the_POAManager().activate();
		// The session is opened for E.164 address 46700000001 with correlation 1. The returned id
		// holds both the session reference and its number.
		TpChargingSessionID id = chargingManager().createChargingSession(
				IpAppChargingSessionHelper.narrow(poa.servant_to_reference(new App())), "Test session",
				new TpMerchantAccountID("merchant", 1), new TpAddress(TpAddressPlan.P_ADDRESS_PLAN_E164, "46700000001", "user"),
				new TpCorrelationID(1));
		IpChargingSession session = id.ChargingSessionReference;
		int sessionId = id.ChargingSessionID;
		TpApplicationDescription description = new TpApplicationDescription("game");

		// Preferred 5 SEK, minimum 1 SEK, request number 0.
		session.reserveAmountReq(sessionId, description, new TpChargingParameter[0],
				new TpChargingPrice("SEK", new TpAmount(5, 0)), new TpChargingPrice("SEK", new TpAmount(1, 0)), 0);
		assertEquals("reserved 5E0 SEK next 1", result());
		// A session id that is not this session's makes the call itself throw
		// P_INVALID_SESSION_ID; no callback arrives.
		try {
			session.debitAmountReq(sessionId + 1, description, new TpChargingPrice("SEK", new TpAmount(1, 0)), false, 1);
			fail("another session's id was taken");
		} catch (P_INVALID_SESSION_ID e) {
			// refused
		}
		// A debit of 6 is more than the 5 reserved, so the call throws P_INVALID_AMOUNT.
		try {
			session.debitAmountReq(sessionId, description, new TpChargingPrice("SEK", new TpAmount(6, 0)), false, 1);
			fail("a debit over the reservation was taken");
		} catch (P_INVALID_AMOUNT e) {
			// refused
		}
		// Request number 1 is still valid after both refused calls. The answer shows 2 debited
		// from the 5 reserved, with 3 left.
		session.debitAmountReq(sessionId, description, new TpChargingPrice("SEK", new TpAmount(2, 0)), false, 1);
		assertEquals("debited 2E0 left 3E0 next 2", result());
		// After release with request number 2, one poll after 500 ms must find nothing.
		session.release(sessionId, 2);
		Thread.sleep(500);
		assertEquals(null, results.poll());
	}

	@Test
	public void aRatingIsAnsweredWithThePriceThatTheWorkflowSet() throws Exception {
		POA poa = POAHelper.narrow(appOrb.resolve_initial_references("RootPOA"));
		poa.the_POAManager().activate();
		TpChargingSessionID id = chargingManager().createChargingSession(
				IpAppChargingSessionHelper.narrow(poa.servant_to_reference(new App())), "Rating",
				new TpMerchantAccountID("merchant", 1), new TpAddress(TpAddressPlan.P_ADDRESS_PLAN_E164, "46700000002", "user"),
				new TpCorrelationID(2));
		// A rating with no parameters reaches rater as action 11 and is answered with 3.0 SEK.
		id.ChargingSessionReference.rateReq(id.ChargingSessionID, new TpChargingParameter[0]);
		assertEquals("rated 3E0 SEK", result());
	}

	@Test
	public void anAmountOfAMillionWithCentsKeepsItsCents() {
		// 1234567.89 becomes 123456789 with exponent -2, so all digits including the cents are
		// kept.
		TpAmount amount = IpChargingUtil.convertAmountFromDouble(1234567.89);
		assertEquals("123456789E-2", amount.Number + "E" + amount.Exponent);
	}
}
