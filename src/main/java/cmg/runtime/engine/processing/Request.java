package cmg.runtime.engine.processing;

import cmg.runtime.engine.session.SessionDataHolder;

/**
 * A request that enters the runtime and is carried through a workflow by a transaction.
 */
public interface Request {

	Object getData();

	ServiceInitiator getInitiator();

	SignatureMetaData getSignatureMetaData();

	Integer getIdentifier();

	SessionDataHolder getSessionData();

	String getInitiatorActivityName();

	/**
	 * @return the network element the request came from, null or empty when not known
	 */
	NetworkElementInfo getNetworkElementInfo();

	/**
	 * Appends the request's signature and session to a log line, e.g. " REQ:Request SID:s1 OP:BEGIN".
	 */
	StringBuilder addRequestInfo(StringBuilder bob);
}
