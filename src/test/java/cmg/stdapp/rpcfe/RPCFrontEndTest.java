package cmg.stdapp.rpcfe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cmg.runtime.engine.activity.ActivitySetupException;
import cmg.runtime.engine.transaction.Transaction;
import cmg.services.Activity;
import cmg.services.JobRun;
import cmg.services.mapevent.MapEventFactory;
import cmg.stdapp.rpc.RPCRequestExecutor;
import cmg.stdapp.rpc.remotetea.GSAmsgPtr;
import cmg.stdapp.rpc.remotetea.msgnode;
import cmg.stdapp.rpc.remotetea.rpcSvcClient;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.MapEvent;
import com.ericsson.cm.common.util.IniFile;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import org.acplt.oncrpc.OncRpcProtocols;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The RPC front end of a job serves ONC RPC calls (SDP and OCI operations) through the workflow
 * to a business logic on this machine, and the charging system RPC client calls it as its
 * charging system.
 */
public class RPCFrontEndTest {

	/**
	 * Shared by every test and set once in `start`.
	 */
	private static JobRun job;
	private static Activity frontEnd;

	/** The business logic: a balance of 150.0 in currency 1, from which an UPDATE subtracts. */
	private static void logic(Transaction transaction) {
		MapEvent event = transaction.getEvent();
		event.addParameter("Result-Code", "0");
		event.addParameter("response_date_time", "2026-12-17T10:00:00");
		event.addParameter("currency", "1");
		event.addParameter("account_balance", "150.0");
		event.addParameter("number_of_units", "42.5");
		// four dedicated accounts, a repeated group of the answer: 10 follows 1, and 3 has no expiry date
		event.addParameter("dedicated_account_id", "1;2;10;3");
		// Balances and expiry dates pair with the ids by position: id 2 gets 20 and 2027-02-28.
		event.addParameter("dedicated_balance", "10;20;30;40");
		event.addParameter("dedicated_expiry_date", "2027-01-31;2027-02-28;2027-03-31;");
		if (event.getParameter("amount") != null)
			event.addParameter("new_account_balance",
					Double.toString(150 - Double.parseDouble((String) event.getParameter("amount"))));
		// Returns the transaction to the activity that started it, which is the front end, so the
		// caller gets the answer.
		transaction.setNextActivity(transaction.getMaster().getTransactionInitiator().getActivity());
	}

	@BeforeClass
	public static void start() throws Exception {
		int port = JobRun.freePort();
		IniFile ini = new IniFile();
		ini.setValue("OVERALL_PROPERTIES", "systems", "RPCFE,Logic,RPC");
		ini.setValue("SYSTEM RPCFE", "type", "RPC Front End");
		ini.setValue("SYSTEM RPCFE", "out", "Logic");
		ini.setValue("SYSTEM Logic", "type", "Value Router");
		ini.setValue("SYSTEM RPC", "type", "Charging System RPC");
		ini.setValue("RPCFE.RPCFrontendProfile", "port", Integer.toString(port));
		job = new JobRun("RpcJob", ini, false);
		// Replaces the Logic system's activity with the `logic` method.
		job.standIn("Logic", RPCFrontEndTest::logic);
		frontEnd = job.activity("RPCFE");
		// Only the front end is initialized here; the RPC client system's start is tried in the
		// test.
		frontEnd.initialize();
	}

	@AfterClass
	public static void stop() {
		job.stop();
	}

	/**
	 * Opens a new TCP client to program 0x20000200 version 1 on loopback for each call, and closes
	 * it in finally.
	 */
	private static List<String> call(String... items) throws Exception {
		rpcSvcClient client = new rpcSvcClient(InetAddress.getLoopbackAddress(), 0x20000200, 1, OncRpcProtocols.ONCRPC_TCP);
		try {
			GSAmsgPtr request = new GSAmsgPtr();
			GSAmsgPtr last = request;
			// Each node's next holder is where the following item goes. The last holder keeps a
			// null value, which ends the list.
			for (String item : items) {
				last.value = new msgnode();
				last.value.msg_item.value = item;
				last = last.value.next;
			}
			List<String> answer = new ArrayList<String>();
			// Walks the answer list until a holder with a null value.
			for (msgnode node = client.send_gsa_msg_1(request).value; node != null; node = node.next.value)
				answer.add(node.msg_item.value);
			return answer;
		} finally {
			client.close();
		}
	}

	/**
	 * A request with all four parameters the logic and executor use; tests remove one to provoke a
	 * fault.
	 */
	private static MapEvent request(String action) {
		MapEvent event = MapEventFactory.createDummyMapEvent();
		event.addParameter("action", action);
		event.addParameter("CUST_TEL_NO", "46701234567");
		event.addParameter("transaction_id", "7");
		event.addParameter("amount", "10");
		return event;
	}

	@Test
	public void theChargingSystemClientGetsItsAnswersFromTheFrontEnd() throws Exception {
		// The client system's start must fail on the licence. The rest of the test drives its
		// executor directly instead.
		Activity client = job.activity("RPC");
		try {
			client.initialize();
			fail("started without a licence");
		} catch (ActivitySetupException e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith("Failed to get License for BSS"));
		}
		// behind the licence check: the client's executor, as each of its worker threads has one
		RPCRequestExecutor executor = new RPCRequestExecutor("127.0.0.1", "2", "RPC.ConnectionThread_0",
				Logger.getLogger("rpc.test"), "");
		// Expects result code 0 and the logic's balance of 150.0.
		MapEvent balance = executor.sendRequest(request("1"));
		assertEquals(0, balance.getParameter("RPC_RESULT_CODE"));
		assertEquals("150.0", balance.getParameter("account_balance"));
		MapEvent debit = executor.sendRequest(request("3"));
		assertEquals(0, debit.getParameter("RPC_RESULT_CODE"));
		// The amount of 10 from `request` gives 150 - 10.
		assertEquals("140.0", debit.getParameter("new_account_balance"));
		MapEvent dedicated = executor.sendRequest(request("5"));
		// Each id gets its own parameters. Ids 1, 2 and 3 keep their own balances even though 10
		// comes between 2 and 3 in the list.
		assertEquals("20", dedicated.getParameter("dedicated_account_id_2_balance"));
		assertEquals("2027-02-28", dedicated.getParameter("dedicated_account_id_2_expiry_date"));
		assertEquals("10", dedicated.getParameter("dedicated_account_id_1_balance"));
		assertEquals("40", dedicated.getParameter("dedicated_account_id_3_balance"));
		MapEvent missing = request("1");
		missing.remove("transaction_id");
		// Without a transaction id the executor reports result code 2.
		assertEquals(2, executor.sendRequest(missing).getParameter("RPC_RESULT_CODE"));
		executor.closeConnection();
	}

	@Test
	public void ociAndSdpCallsAreServedOrRefusedForMissingParameters() throws Exception {
		// A GET_BALANCE answer starts with SUCCESS, then "FIELDS:", then the fields returned.
		assertEquals("[SUCCESS, FIELDS:, number_of_units=42.5, currency=1]",
				call("operation=GET_BALANCE", "CUST_TEL_NO=46701234567").toString());
		assertEquals("[SUCCESS]", call("operation=UPDATE_BALANCE", "CUST_TEL_NO=46701234567", "action=ADD", "amount=5").toString());
		// an OCI amount out of range and an SDP request without its subscriber are parameter faults
		assertEquals("FAILURE", call("operation=UPDATE_BALANCE", "CUST_TEL_NO=4670", "action=ADD", "amount=-5").get(0));
		List<String> fault = call("operation=GETACCOUNTINFO", "version=20", "transaction_id=9");
		assertEquals("FAILURE", fault.get(0));
		// In a failure answer, the item at index 4 holds the fault code.
		assertEquals("002", fault.get(4));
		// an SDP update that names a dedicated account without its amount is served
		assertEquals("SUCCESS", call("operation=UPDATE", "version=20", "CUST_TEL_NO=46701234567", "origin_node_type=EXT",
				"origin_node_id=n", "transaction_id=9", "transaction_date_time=t", "dedicated_account_id=1").get(0));
		// a call without an operation gets an empty answer
		assertEquals("[]", call("CUST_TEL_NO=46701234567").toString());
	}
}
