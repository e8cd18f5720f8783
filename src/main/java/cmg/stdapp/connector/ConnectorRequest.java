package cmg.stdapp.connector;

import cmg.runtime.engine.processing.AbstractRequest;
import cmg.runtime.engine.processing.BasicRequestSignature;
import cmg.runtime.engine.processing.ServiceInitiator;
import cmg.runtime.engine.processing.SignatureMetaData;
import cmg.runtime.engine.session.SessionDataHolder;

import com.ericsson.pps.diameter.rfcapi.base.message.DiameterRequest;

import java.util.Map;

/**
 * Request whose data is a Map with parameters, together with the original
 * Diameter request it was created from.
 */
public class ConnectorRequest extends AbstractRequest {

	/**
	 * The Map containing parameters forming the data for this request.
	 */
	private final Map<String, Object> data;

	/**
	 * The original Diameter request.
	 */
	private final DiameterRequest request;
	private final ServiceInitiator initiator;
	/**
	 * The initiator activity (the name) of origin for this request.
	 */
	private final String mInitiatorActivityName;
	/**
	 * One signature shared by every ConnectorRequest and returned by the back-end activity as its
	 * only supported signature.
	 */
	public static final SignatureMetaData REQUEST_SIGNATURE = new BasicRequestSignature(
			"Map", "Map request", 100, Integer.valueOf(4), "Map");
	public static final java.lang.String REQUEST_ID_KEY = "ConnectorRequestID";

	/**
	 * Constructor.
	 * 
	 * @param initiatorActivityName
	 *            of origin for the request.
	 */
	public ConnectorRequest(final Map<String, Object> data,
			final DiameterRequest request, final ServiceInitiator initiator,
			final String initiatorActivityName) {
		// The map is kept by reference, so later changes the caller makes to it show in getData().
		this.data = data;
		this.request = request;
		this.initiator = initiator;
		this.mInitiatorActivityName = initiatorActivityName;
	}

	@Override
	public Object getData() {
		return data;
	}

	@Override
	public ServiceInitiator getInitiator() {
		return initiator;
	}

	@Override
	public SessionDataHolder getSessionData() {
		// Requests of this type never carry session data.
		return null;
	}

	@Override
	public SignatureMetaData getSignatureMetaData() {
		return REQUEST_SIGNATURE;
	}

	@Override
	public Integer getIdentifier() {
		// Taken from the shared signature, so every ConnectorRequest has the same identifier.
		return getSignatureMetaData().getIdentifier();
	}

	@Override
	public String getInitiatorActivityName() {
		return mInitiatorActivityName;
	}

	public DiameterRequest getDiameterRequest() {
		return request;
	}
}
