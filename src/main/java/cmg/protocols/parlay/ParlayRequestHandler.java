package cmg.protocols.parlay;

import cmg.runtime.congestion.controller.CongestionException;
import cmg.runtime.engine.processing.Request;
import cmg.runtime.engine.transaction.MasterTransaction;

/**
 * The activity that the Parlay servants hand their requests to. It prepares the transaction of
 * each request and names the keys of the map events it gets.
 */
public interface ParlayRequestHandler {

	/**
	 * @return false once the activity is stopping; no new session is taken then
	 */
	boolean isReady();

	MasterTransaction prepareTransaction(Request request) throws CongestionException;

	void executeTransaction(MasterTransaction transaction);

	String getKeyPrefix();

	/**
	 * @return the text that ends an array key in the map event
	 */
	String getSeparator();
}
