/*
 * Declares an activity that starts transactions and counts requests by signature and request type,
 * optionally for a network element. It is called back when one of its transactions finishes, fails
 * or times out, and isInitiator on Transaction tests an activity against it.
 */
package cmg.runtime.engine.transaction;

import cmg.runtime.engine.processing.NetworkElementInfo;
import cmg.runtime.engine.processing.RequestTypes;
import cmg.runtime.engine.processing.SignatureMetaData;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.ActivityMasterInterface;

/**
 * An activity that starts transactions; it counts their outcomes and is told how they end.
 */
public interface TransactionInitiator extends ActivityMasterInterface {

	ActivityMasterInterface getActivity();

	String getName();

	long incCounter(SignatureMetaData requestSignature, RequestTypes type);

	long incCounter(SignatureMetaData requestSignature, RequestTypes type, NetworkElementInfo neInfo);

	void transactionFinished(Transaction transaction);

	void transactionFailed(Transaction transaction);

	void transactionTimeout(Transaction transaction);
}
