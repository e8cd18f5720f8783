package cmg.stdapp.diameterscap;

import cmg.runtime.engine.processing.AbstractRequest;
import cmg.runtime.engine.processing.NetworkElementInfo;
import cmg.runtime.engine.processing.NetworkElementInfoImpl;
import cmg.runtime.engine.processing.ServiceInitiator;
import cmg.runtime.engine.processing.SignatureMetaData;
import cmg.runtime.engine.session.SessionDataHolder;
import cmg.runtime.engine.session.SessionOperationType;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.diameterscap.SCAPDiameterAdapterInfo;
import com.ericsson.pps.diameter.api.base.AvpDataException;
import com.ericsson.pps.diameter.api.scap.SCAPAcr;

/**
 * SCAP DIAMETER Request
 * 
 * 
 */
public class SCAPDiameterRequest extends AbstractRequest
{
	/**
	 * The content of this request
	 */
	private final SCAPAcr myData;

	/**
	 * Session data for this request
	 */
	private final SessionDataHolder mySessionData;

	/**
	 * The initiator of the request
	 */
	private final ServiceInitiator ownerInitator;

	/**
	 * The name of the ACP Service Activity that has initiated the request.
	 */
	private final String mInitiatorActivityName;
	
	/**
	 * AVP code for the Origin Host identity.
	 */
	public static final int ORIGIN_HOST = 264;
	
	/**
	 * The address of the local interface that received
	 * the indication.
	 */
	private String localAddress = null;

	/**
	 * Constructor
	 * 
	 * @param acr
	 * @param initiator
	 * @param initiatorActivityName
	 *            - The name of the ACP Service Activity that has initiated the
	 *            request.
	 */
	public SCAPDiameterRequest(SCAPAcr acr, ServiceInitiator initiator, String initiatorActivityName)
	{
		// myData and ownerInitator must be set before createSessionData and the local address
		// lookup, because both of them read these fields.
		myData = acr;
		ownerInitator = initiator;
		mySessionData = createSessionData();
		mInitiatorActivityName = initiatorActivityName;
		
		// The initiator must be a SCAPDiameterActivity. Any other ServiceInitiator makes this cast
		// throw ClassCastException.
		localAddress = ((SCAPDiameterActivity)ownerInitator).getLocalIpAddress();
	}

	@Override
	public ServiceInitiator getInitiator()
	{
		return ownerInitator;
	}

	@Override
	public Integer getIdentifier()
	{
		// Returns -1 when the Accounting-Record-Type is outside 1 to 4 or cannot be read.
		SignatureMetaData signatureMetaData = getSignatureMetaData();
		if (null != signatureMetaData)
		{
			return signatureMetaData.getIdentifier();
		}

		return -1;
	}

	@Override
	public SCAPAcr getData()
	{
		return myData;
	}

	@Override
	/**
	 * return the SignatureMetaData matching the Accounting-Record-Type of the request,
	 * null if the type is unknown or cannot be read
	 */
	public SignatureMetaData getSignatureMetaData()
	{
		try
		{	
			// Keep this mapping in step with createSessionData, which maps the same four record
			// types to session operations.
			int val = myData.getAccountingRecordType();		
					
			if (val == 2)//Start
			{
				return SCAPDiameterAdapterInfo.REQ_SIGNATURE_ACCOUNTING_START;
			
			}
			else if (val == 4)//Stop
			{
				return SCAPDiameterAdapterInfo.REQ_SIGNATURE_ACCOUNTING_STOP;
			}
			else if (val == 3)//Interim
			{
				return SCAPDiameterAdapterInfo.REQ_SIGNATURE_ACCOUNTING_INTERIM;
			
			}
			else if(val == 1)//Event
			{
				return SCAPDiameterAdapterInfo.REQ_SIGNATURE_ACCOUNTING_EVENT;
			}
			
			
		}
		catch (AvpDataException e)
		{
			// A read failure is only printed, and the caller then receives null.
			e.printStackTrace();
		}
		
		return null;
	}

	@Override
	public SessionDataHolder getSessionData()
	{
		return mySessionData;
	}

	private SessionDataHolder createSessionData()
	{

		try
		{
			String id = myData.getSessionId();
			String host = myData.getOriginHostId();
			final SessionOperationType result;

			// A record type other than 1 to 4 gives UNKNOWN rather than an error.
			switch (myData.getAccountingRecordType())
			{
				case 1: // Event
					result = SessionOperationType.EVENT;
					break;

				case 2: // Start
					result = SessionOperationType.BEGIN;
					break;

				case 3: // Interim
					result = SessionOperationType.CONTINUE;
					break;

				case 4: // Stop
					result = SessionOperationType.END;
					break;

				default:
					result = SessionOperationType.UNKNOWN;
					break;
			}

			SessionDataHolder data = new SessionDataHolder(id, result, myData.getAccountingRecordNumber());
			data.setOriginHost(host);

			return data;
		}
		catch (AvpDataException e)
		{
			// If any AVP cannot be read, the request has no session data and getSessionData
			// returns null.
			return null;
		}
	}

	@Override
	public String getInitiatorActivityName()
	{
		return mInitiatorActivityName;
	}

	@Override
	public NetworkElementInfo getNetworkElementInfo()
	{	
		String EMPTY_STRING = "";
		String originHostName = EMPTY_STRING;
		String neInfo = EMPTY_STRING;
		try {
			originHostName = myData.getOriginHostId();
		} catch (AvpDataException e) {
			 e.printStackTrace();
		}
		  
		// The format is the local address, then '#', then the origin host. If Origin-Host cannot
		// be read, nothing follows the '#'. A null local address appears as the text null.
		neInfo = localAddress + "#" + originHostName;
		
		return new NetworkElementInfoImpl(neInfo);

	}

}
