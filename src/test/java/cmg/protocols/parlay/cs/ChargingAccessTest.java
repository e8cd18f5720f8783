/*
 * Builds ChargingAccess from one P_OPERATION_SET property listing two operations as
 * interface.operation texts. It checks that both pass and that each of two operations outside the
 * set throws TpCommonExceptions.
 */
package cmg.protocols.parlay.cs;

import static org.junit.Assert.fail;

import org.junit.Test;
import org.telvivex.TpCommonExceptions;
import org.telvivex.fw.TpServiceProperty;

/**
 * A service provider may call the operations that its P_OPERATION_SET names, and no others.
 */
public class ChargingAccessTest {

	@Test
	public void onlyTheOperationsOfTheSetAreAllowed() throws Exception {
		ChargingAccess access = new ChargingAccess(new TpServiceProperty[] {new TpServiceProperty("P_OPERATION_SET",
				new String[] {"IpChargingSession.debitAmountReq", "IpChargingManager.createSplitChargingSession"})});
		access.check(ChargingAccess.DEBIT_AMOUNT_REQ);
		access.check(ChargingAccess.CREATE_SPLIT_CHARGING_SESSION);
		// Each check in this loop must throw; reaching fail means an operation outside the set was
		// allowed.
		for (int method : new int[] {ChargingAccess.CREDIT_UNIT_REQ, ChargingAccess.RESERVE_UNIT_REQ}) {
			try {
				access.check(method);
				fail("operation " + method + " was allowed");
			} catch (TpCommonExceptions e) {
				// refused
			}
		}
	}
}
