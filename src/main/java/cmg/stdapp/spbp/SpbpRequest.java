/*
 * Represents an SPBP front-end request to the processing engine and ties a ServiceInitiator and an
 * activity name to one fixed signature.
 */
package cmg.stdapp.spbp;

import cmg.runtime.engine.processing.AbstractRequest;
import cmg.runtime.engine.processing.BasicRequestSignature;
import cmg.runtime.engine.processing.ServiceInitiator;
import cmg.runtime.engine.processing.SignatureMetaData;
import cmg.runtime.engine.session.SessionDataHolder;

public class SpbpRequest extends AbstractRequest {

	/**
	 * Shared by every SpbpRequest, and getIdentifier reads its identifier, so all instances report
	 * the same identifier.
	 */
	public static final SignatureMetaData SPBP_SIGNATURE_REQUEST_STATE = new BasicRequestSignature(
			"SPBP Request", "SPBP F-E request. [SPBP F-E = ]", 50, 1,
			"Request");

	/**
	 * Both fields are set in the constructor and returned unchanged by the initiator accessors.
	 */
	private final ServiceInitiator ownerInitiator;
	private final String initiatorActivityName;

	/**
	 * Constructor for SpbpRequest.
	 * 
	 * @param initiator
	 *            ServiceInitiator
	 * @param initiatorActivityName
	 *            name of the initiating activity
	 */
	public SpbpRequest(ServiceInitiator initiator, String initiatorActivityName) {
		super();
		this.ownerInitiator = initiator;
		this.initiatorActivityName = initiatorActivityName;
	}

	@Override
	public Integer getIdentifier() {
		return getSignatureMetaData().getIdentifier();
	}

	@Override
	public ServiceInitiator getInitiator() {
		return this.ownerInitiator;
	}

	@Override
	public SignatureMetaData getSignatureMetaData() {
		return SPBP_SIGNATURE_REQUEST_STATE;
	}

	@Override
	public String getInitiatorActivityName() {

		return initiatorActivityName;
	}

	/**
	 * No session data or payload travels with this request; both accessors return null.
	 */
	@Override
	public SessionDataHolder getSessionData() {
		return null;
	}

	@Override
	public Object getData() {
		return null;
	}
}
