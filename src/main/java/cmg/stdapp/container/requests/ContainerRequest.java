package cmg.stdapp.container.requests;

import cmg.runtime.engine.processing.AbstractRequest;
import cmg.runtime.engine.processing.BasicRequestSignature;
import cmg.runtime.engine.processing.ServiceInitiator;
import cmg.runtime.engine.processing.SignatureMetaData;
import cmg.runtime.engine.session.SessionDataHolder;

/**
 * This class will be used as request for container entity expiry action.
 */

public class ContainerRequest extends AbstractRequest 
{
	private ServiceInitiator initiator;
	private final String mInitiatorActivityName;	// Name of the activity which is invoking this request.
	private boolean isPreExpiryAction;
	
	/** Request signature */
	public static final SignatureMetaData REQ_SIGNATURE_ENTITY_EXPIRED = new BasicRequestSignature("containerEntityExpired", "A container entity has expired and was removed.", 100, 0, "Expired_Send");
	public static final SignatureMetaData REQ_SIGNATURE_ENTITY_PRE_EXPIRED = new BasicRequestSignature("containerEntityPreExpired", "A container entity is about to be expired and will be removed.", 100, 0, "PreExpired_Send");
	
	/**
	 * Constructor
	 * 
	 * @param theInitiator	The service initiator which is association with the current transaction on which the expiry action occurred.
	 * @param initiatorActivityName	Name of the Activity which is invoking this request.
	 */
	public ContainerRequest(ServiceInitiator theInitiator, String initiatorActivityName, boolean preExpiryAction)
	{
		this.initiator = theInitiator;
		this.mInitiatorActivityName = initiatorActivityName;
		this.isPreExpiryAction = preExpiryAction;
	}
	
	/**
	 * @see cmg.runtime.engine.processing.AbstractRequest#getData()
	 */
	public Object getData() 
	{
		// This request carries no payload; the expiry is conveyed only by its signature, initiator
		// and activity name.
		return null;
	}

	/**
	 * @see cmg.runtime.engine.processing.AbstractRequest#getInitiator()
	 */
	public ServiceInitiator getInitiator() 
	{
		return this.initiator;
	}

	/**
	 * @see cmg.runtime.engine.processing.AbstractRequest#getSignatureMetaData()
	 */
	public SignatureMetaData getSignatureMetaData() 
	{
		// The flag fixed at construction picks the signature, and getIdentifier reads its
		// identifier from it, so pre-expiry and expiry requests are routed by different
		// identifiers.
		if (isPreExpiryAction)
		{
			return REQ_SIGNATURE_ENTITY_PRE_EXPIRED;
		}
		else
		{
			return REQ_SIGNATURE_ENTITY_EXPIRED;
		}
	}

	/**
	 * @see cmg.runtime.engine.processing.AbstractRequest#getIdentifier()
	 */
	public Integer getIdentifier() 
	{
		/*
		 * The identifier for which is used in the routing Profile
		 */
		return this.getSignatureMetaData().getIdentifier();
	}
	
	/* (non-Javadoc)
	 * @see cmg.runtime.engine.processing.AbstractRequest#getSessionData()
	 */
	public SessionDataHolder getSessionData()
	{
		// No session data is ever attached to this request.
		return null;
	}

	/**
	 * Overrides getInitiatorActivityName() method from AbstractRequest class.
	 * 
	 * @return Name of activity which is invoking this request.
	 */
	public String getInitiatorActivityName()
	{
		return this.mInitiatorActivityName;
	}

}
