package cmg.protocols.parlay.cs;

import cmg.protocols.parlay.ParlayRequestHandler;

/**
 * The request handler of the Parlay charging service: the limits and the session life time that
 * the charging manager and its sessions are given.
 */
public interface ParlayChargingRequestHandler extends ParlayRequestHandler {

	/**
	 * @return the life time of a session in seconds
	 */
	int getSessionLifeTime();

	SessionWatcher getWatcher();

	int getMaxDebitAmount();

	boolean matchingDebitRequired();

	/**
	 * @return rows of unit type and limit, both as text
	 */
	Object[][] getMaxDebitUnits();

	int getMaxCreditAmount();

	boolean matchingCreditRequired();

	/**
	 * @return rows of unit type and limit, both as text
	 */
	Object[][] getMaxCreditUnits();
}
