/*
 * Declares the master transaction that a request starts: it holds the request and its response,
 * creates and holds the branch transactions that carry the request's map event through the
 * workflow, and ends once all of them have ended. It also keeps trace settings, sequence numbers,
 * the session, the description text and flags for the back end and for where the response is sent.
 */
package cmg.runtime.engine.transaction;

import cmg.runtime.engine.processing.Request;
import cmg.runtime.engine.processing.Response;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.MapEvent;

import java.util.List;
import java.util.logging.Level;

/**
 * The transaction that a request starts; it holds the transactions (branches) that carry the
 * request's map event through the workflow and ends when all of them have ended.
 */
public interface MasterTransaction extends Comparable<MasterTransaction> {

	/**
	 * As the interface extends Comparable, every implementation must also order master
	 * transactions among themselves.
	 */
	long getId();

	long getGlobalId();

	TransactionInitiator getTransactionInitiator();

	Request getRequest();

	Response getResponse();

	long getStartTime();

	void timeout();

	List<Transaction> getTransactions();

	TransactionHandlerInterface getHandler();

	void append(Transaction transaction);

	/**
	 * Called as a branch ends; the master ends only after every branch has ended.
	 */
	void subTransactionEnded();

	Transaction createTransaction();

	void begin(MapEvent event);

	void reject();

	void terminate();

	void discard();

	/**
	 * Unlike begin, gives a Response back to the caller.
	 */
	Response beginAndHold(MapEvent event);

	void resumeAfterProcessing(Response response);

	boolean isTraceEnabled();

	Level getTraceLevel();

	void initiatorReachedOk(Transaction transaction);

	String getState();

	String getDescriptionText();

	void setDescriptionText(String descriptionText);

	String getSession();

	void setSession(String session);

	boolean isStateInitiator();

	long getNextSequence();

	void setTraceSequence(long sequence);

	long getTransactionSequence();

	StringBuilder addTransactionInfo(StringBuilder bob);

	boolean isBackEndPresent();

	void setBackEndPresent(boolean isBackEndPresent);

	boolean isResponseSendFromFrontEnd();

	void setResponseSendFromFrontEnd(boolean isResponseSendFromFrontEnd);

	void setPricingParameterCounterType(String counterName);
}
