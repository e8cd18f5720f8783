package cmg.runtime.engine.processing;

import cmg.runtime.engine.session.SessionDataHolder;

/**
 * Base class of the requests of the activities.
 */
public abstract class AbstractRequest implements Request {

	/**
	 * @return null: the request is not counted per network element unless a subclass names one
	 */
	public NetworkElementInfo getNetworkElementInfo() {
		return null;
	}

	public StringBuilder addRequestInfo(StringBuilder bob) {
		final SignatureMetaData signature = getSignatureMetaData();
		bob.append(" REQ:").append(signature == null ? "?" : signature.getName());
		final SessionDataHolder session = getSessionData();
		if (session != null) {
			session.addSessionInfo(bob);
		}
		return addProtocolSpecificInfo(bob);
	}

	/**
	 * Appends what the request's protocol tells of it; nothing unless a subclass adds it.
	 */
	public StringBuilder addProtocolSpecificInfo(StringBuilder bob) {
		return bob;
	}
}
