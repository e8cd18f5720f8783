/*
 * Wraps one received SMPP message together with the activity that started it, for the processing
 * engine. Every request returns the same static signature. Session data is created on first
 * request, and network element information is derived from the initiator's host and system id.
 */
package cmg.stdapp.smpp.smppFrontEnd;

import cmg.runtime.engine.processing.AbstractRequest;
import cmg.runtime.engine.processing.BasicRequestSignature;
import cmg.runtime.engine.processing.NetworkElementInfo;
import cmg.runtime.engine.processing.NetworkElementInfoImpl;
import cmg.runtime.engine.processing.ServiceInitiator;
import cmg.runtime.engine.processing.SignatureMetaData;
import cmg.runtime.engine.session.SessionDataHolder;
import cmg.runtime.engine.session.SessionOperationType;

import ie.ncl.msg.Message;

/**
 * Request carrying an SMPP message received by the SMPP front end.
 */
public class SmppRequest extends AbstractRequest
{

	private final ServiceInitiator si;
	private final Message message;

	public static final SignatureMetaData REQ_SIGNATURE_SMPP_FE = new BasicRequestSignature(
			"Request", "SMPP Request. ", 100, Integer.valueOf(1),
			"Deliver_SM");

	private SessionDataHolder sessionData = null;
	private final String mInitiatorActivityName;

	/**
	 * The initiator is expected to be a SmppFrontend, because getNetworkElementInfo casts to it.
	 * Any other ServiceInitiator fails there with ClassCastException.
	 */
	public SmppRequest(Message msg, ServiceInitiator initiator, String initiatorActivityName)
	{
		this.message = msg;
		this.si = initiator;
		mInitiatorActivityName = initiatorActivityName;
	}

	
	public ServiceInitiator getInitiator()
	{
		return si;
	}

	public Object getData()
	{
		return message;
	}

	public Integer getIdentifier()
	{
		return getSignatureMetaData().getIdentifier();
	}

	public SignatureMetaData getSignatureMetaData()
	{
		
		return REQ_SIGNATURE_SMPP_FE;
	}

	
	public SessionDataHolder getSessionData()
	{
		String id = "";

		// Created once per request with an empty id, the EVENT operation type and 0, then reused
		// on later calls.
		if (null == sessionData)
		{
			sessionData = new SessionDataHolder(id, SessionOperationType.EVENT, 0);
		}
		return sessionData;

	}

	public String getInitiatorActivityName()
	{
		return mInitiatorActivityName;
	}

	
	public NetworkElementInfo getNetworkElementInfo()
	{
		// Builds the name as host#sysId, so host "hostA" and system id "app1" give "hostA#app1". A
		// new object is built on each call.
		return new NetworkElementInfoImpl(((SmppFrontend) si).getHost() + "#"
				+ ((SmppFrontend) si).getSysId());
	}
	
	

}
