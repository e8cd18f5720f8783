/*
 * Wraps a received RADIUS packet as a processing-engine request and classifies it as start, stop
 * or interim by its Acct-Status-Type attribute. The identifier comes from that classification.
 * Session data is keyed by the packet id, and network element info comes from the constructor
 * value.
 */
package cmg.stdapp.scapr;

import cmg.protocols.radius.InvalidPacketException;
import cmg.protocols.radius.RadiusPacket;
import cmg.protocols.radius.RadiusPacketAttr;
import cmg.runtime.engine.processing.AbstractRequest;
import cmg.runtime.engine.processing.BasicRequestSignature;
import cmg.runtime.engine.processing.NetworkElementInfo;
import cmg.runtime.engine.processing.NetworkElementInfoImpl;
import cmg.runtime.engine.processing.ServiceInitiator;
import cmg.runtime.engine.processing.SignatureMetaData;
import cmg.runtime.engine.session.SessionDataHolder;
import cmg.runtime.engine.session.SessionOperationType;

import java.util.Enumeration;

public class SCAPRRequest  extends AbstractRequest
{
	/**
	 * Each signature's description adds its status value and a closing bracket to this prefix,
	 * giving for example "Accounting start request. [Code=4], [Acct-Status-Type[40]=1]".
	 */
	private static final String RADIUS_PROTOCOL_INFO = "[Code=4], [Acct-Status-Type[40]=";

	/**
	 * Each signature carries its status value (1, 2 or 3) as the identifier that getIdentifier
	 * returns.
	 */
	public static final SignatureMetaData REQ_SIGNATURE_ACCOUNTING_START = new BasicRequestSignature("Accounting Start", "Accounting start request. " + RADIUS_PROTOCOL_INFO + "1]", 100, Integer.valueOf(1), "Initial");
	public static final SignatureMetaData REQ_SIGNATURE_ACCOUNTING_STOP = new BasicRequestSignature("Accounting Stop", "Accounting stop request. " + RADIUS_PROTOCOL_INFO + "2]", 0, Integer.valueOf(2), "Termination");
	public static final SignatureMetaData REQ_SIGNATURE_ACCOUNTING_INTERIM = new BasicRequestSignature("Accounting Interim", "Accounting interim request. " + RADIUS_PROTOCOL_INFO + "3]", 0, Integer.valueOf(3), "Update");

	private final RadiusPacket myData;
	private final ServiceInitiator ownerInitator;
	private SessionDataHolder sessionData;
	private final String mInitiatorActivityName;
	private final String networkElement;
	
	public SCAPRRequest(final RadiusPacket packet, final ServiceInitiator initiator, final String initiatorActivityName, final String networkElement)
	{
		myData = packet;
		ownerInitator = initiator;
		mInitiatorActivityName = initiatorActivityName;
		this.networkElement = networkElement;
	}

	@Override
	public ServiceInitiator getInitiator() 
	{
		return(ownerInitator);
	}

	@Override
	public Integer getIdentifier()
	{
		// The signature is worked out again on every call by scanning the attributes; -1 means no
		// recognised Acct-Status-Type was found.
		SignatureMetaData signatureMetaData = getSignatureMetaData();
		if(null != signatureMetaData)
		{
			return(signatureMetaData.getIdentifier());
		}
		return(Integer.valueOf(-1));
	}

	@Override
	public RadiusPacket getData() 
	{
		return myData;
	}

	/**
	 * Derives the signature from the first Acct-Status-Type (40) attribute of the packet.
	 */
	@Override
	public SignatureMetaData getSignatureMetaData()
	{
		try 
		{
			Enumeration<RadiusPacketAttr> attributes = myData.getAttributes();
			while(attributes.hasMoreElements())
			{
				RadiusPacketAttr attr = attributes.nextElement();
				// Vendor-specific attributes are skipped, so a vendor attribute that also has type
				// 40 is not taken for the status type.
				if(attr.getVendorId() == 0)
				{
					if(attr.getType() == 40)
					{
						// The first matching attribute decides: any value other than 1, 2 or 3
						// returns null at once without looking at later attributes.
						int val = attr.getIntValue();
						if(val == 1)
						{
							return(REQ_SIGNATURE_ACCOUNTING_START);
						}
						else if(val == 2)
						{
							return(REQ_SIGNATURE_ACCOUNTING_STOP);
						}
						else if(val == 3)
						{
							return(REQ_SIGNATURE_ACCOUNTING_INTERIM);
						}
						else
						{
							return null;
						}
					}
				}
			}
		} 
		catch (InvalidPacketException e) 
		{
			// A packet whose attributes cannot be read is treated the same as one with no status
			// type.
			return null;
		}
		
		return null;
	}

	@Override
	public SessionDataHolder getSessionData() {
		if (null == sessionData) {
			// The holder is created on the first call and reused after that, keyed by the packet
			// identifier as text, so a packet with id 17 gets session key "17" of type EVENT.
			sessionData = new SessionDataHolder(Integer.toString(myData.getId()), SessionOperationType.EVENT, 0);
		}
		return sessionData;
	}

	@Override
	public String getInitiatorActivityName()
	{
		return mInitiatorActivityName;
	}

	@Override
	public NetworkElementInfo getNetworkElementInfo()
	{
		// A null network element becomes an empty string, and a new info object is built on every
		// call.
		String networkElementInfo = (networkElement == null) ? "" : networkElement;
		return new NetworkElementInfoImpl(networkElementInfo);
	}
}
