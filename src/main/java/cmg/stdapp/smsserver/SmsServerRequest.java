package cmg.stdapp.smsserver;

import cmg.protocols.smpp.SMSCSession;
import cmg.runtime.engine.processing.AbstractRequest;
import cmg.runtime.engine.processing.BasicRequestSignature;
import cmg.runtime.engine.processing.NetworkElementInfo;
import cmg.runtime.engine.processing.NetworkElementInfoImpl;
import cmg.runtime.engine.processing.ServiceInitiator;
import cmg.runtime.engine.processing.SignatureMetaData;
import cmg.runtime.engine.session.SessionDataHolder;
import cmg.runtime.engine.session.SessionOperationType;

import com.logica.smpp.pdu.Request;

import java.util.Arrays;
import java.util.Collection;

/**
 * Class to represent the submit_sm requests coming in to the SMS server. SMS server uses this
 * class to submit a request to be handled in the load server.
 *
 */
public class SmsServerRequest extends AbstractRequest 
{
    /**
     * Must be an SmsServer, because the constructor casts it to one to read the session map and
     * the local address.
     */
    private ServiceInitiator si;
    private Request request;
    /** Meta data information about the submit_sm signature received from SMSC */
    public static final SignatureMetaData REQ_SIGNATURE_SMPP_SMSC_FE=new BasicRequestSignature("submit_sm",
                                                                                      // Description of the request.
					                              "SMS Server Submit_Sm.",
    								      // Rank/priority of the request.
                                                                      100,
    								      // Side number on which this signature originates.
    								      1,
								      // Name of the request [short/brief].
                                                                      "Request");
    private SessionDataHolder sessionData =null ;

    /** Activity name of service initiator provide by AS to service initiator */
    private final String mInitiatorActivityName;
    
    private SMSCSession smscSession = null;
    
    private String localAddress = null;
    
    /**
     * This member variable holds the request meta data signatures.
     */
    private static final SignatureMetaData[] supportedSignatures = {REQ_SIGNATURE_SMPP_SMSC_FE};
    
    /**
     * used to get the request meta data signatures supported by this initiator.
     * 
     */
    public static Collection<SignatureMetaData> listSupportedSignatures() 
    {
    	// Fixed-size list backed by the static array, so callers cannot add or remove entries.
    	return Arrays.asList(supportedSignatures);
    }
                                                                                    
    /**
     * Class constructor
     * 
     * @param request  the request received from the SMPP subsystem
     * 
     * @param initiator service initiator.
     */
    public SmsServerRequest(Request request, ServiceInitiator initiator,  String initiatorActivityName) 
    {
        this.request =request;
        si = initiator;
        mInitiatorActivityName = initiatorActivityName;
        // Looks up the SMSC session using the request object as the key. The result stays null
        // when the request is not in the map.
        smscSession = ((SmsServer)si).getRequestSessionMap().get(request);
        // Read once here, so later changes on the server do not affect this request.
        localAddress = ((SmsServer)si).getLocalIpAddress();
    }

    /**
     * This method returns the service initiator of the request.
     */    
    public ServiceInitiator getInitiator() 
    {
        return si;
    }
    
    /**
     * Returns the actual Request object.
     */
    public Object getData() 
    {
        return request;
    }
        
    /**
     * This method is used to get the identifier value for this request.
     */
    public Integer getIdentifier() 
    {
    	// Taken from the one fixed signature, so every instance reports the same identifier.
    	return this.getSignatureMetaData().getIdentifier();
    }
    
    /**
     * This method is used to locate the appropriate theme for the request.
     * It is expected that appl designers define signatures for their requests
     * depending on the fe and be identifiers. AS APIs will use this signature's
     * metadata for locating the appropriate theme.
     */
    public SignatureMetaData getSignatureMetaData() 
    {
    	// Always the same static signature, whatever the content of the request.
    	return REQ_SIGNATURE_SMPP_SMSC_FE;
    }

    /**
     * This method returns the session data holder.
     */
    public SessionDataHolder getSessionData() 
    {
        // Created on first call and reused afterwards. The holder has no session key, unlike the
        // SNMP request, which uses the trap request id.
        if( null == sessionData)
    	{
    		sessionData =new SessionDataHolder(null,SessionOperationType.EVENT,0);
    	}    			
    	return sessionData;
    }
    	

    /**
     * This method will be called by the activity server to get the initiators
     * activity name to which the result has to be sent when the request is 
     * completed.
     * 
     */
    public String getInitiatorActivityName() 
    {
        return mInitiatorActivityName;
    }   
    
    /**
     * This method will return the NetworkElementInfo for this request. Used for
     * counting number of incoming and outgoing messages.
     * @return <code>NetworkElementInfo</code> for this request object.
     */
    public NetworkElementInfo getNetworkElementInfo()
    {
    	// The element id is the local address, then "#", then the session's system ID. It returns
    	// null when no session was found at construction.
    	if (smscSession != null)
    		return new NetworkElementInfoImpl(localAddress+"#" + smscSession.getSessionInfo().getSystemID());
    	else
    		return null;
    }
}
