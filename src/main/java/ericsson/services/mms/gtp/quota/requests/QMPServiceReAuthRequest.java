/*
 * Defines the service reauthorization request type on the shared QMP request base. The constructor
 * pairs a fresh header packet with a service reauth packet. Both getInstance factories build a new
 * object of this type that reuses the caller's logger, then fill it from either a map event or raw
 * bytes through prepareInstance. Incoming requests pass validation without checks. The outgoing
 * response is checked for its extension identifier and, when present, for a cause value drawn from
 * an allowed list.
 */
package ericsson.services.mms.gtp.quota.requests;

import cmg.protocols.gtp.IllegalTypeFormatException;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.MapEvent;

import ericsson.services.mms.gtp.quota.QMPConstants;
import ericsson.services.mms.gtp.quota.QMPValidationException;
import ericsson.services.mms.gtp.quota.packets.QMPHeaderPacket;
import ericsson.services.mms.gtp.quota.packets.QMPServiceReAuthPacket;

import java.util.logging.Logger;

public class QMPServiceReAuthRequest extends QMPBaseRequest
{

	@Override
	protected int getHeaderLength() 
	{
		// Requests use a four-length header, while responses use five, as returned by
		// getResponseHeaderLength.
		return 4;
	}
	
	@Override
	protected void validateRequest() throws QMPValidationException 
	{
		return;
	}

	@Override
	protected void validateResponse() throws QMPValidationException 
	{
		try
		{
			// 35: extension identifier element
			int extensionId = header.getOutgoingElementbyCode(QMPConstants.QMPExtensionID_Code).getIntValue();
			// The response header must carry extension identifier 35, and any other value rejects
			// the response.
			if (extensionId != 35)
			{
				throw new QMPValidationException("Received Extension ID  "+extensionId+"" +
						" in ServiceReAuth Response is invalid ");
			}
            // 17: cause element
            if (request.getOutgoingElementbyCode(QMPConstants.QMPCause_Code) != null)
            {
                // The cause element is optional and is read from the reauth packet, not the
                // header. When it is present, its value must equal at least one entry of
                // QMPConstants.ServiceAuthResponseCauseCodes.
                int cause = request.getOutgoingElementbyCode(QMPConstants.QMPCause_Code).getIntValue();
                boolean isvalid = false;
                for (int x : QMPConstants.ServiceAuthResponseCauseCodes)
                {
                        if (x==cause)
                        {
                                isvalid = true;
                        }
                }
                if (!isvalid)
                {
                        throw new QMPValidationException("Illegal Cause Code received while Sending Service Reauthorization Response : " + cause);
                }
            }
		}
		catch (IllegalTypeFormatException e)
		{
			// A decode failure in either element surfaces as a validation error without the
			// original exception.
			throw new QMPValidationException("Could not decode parameters while sending ServiceReAuth response. ");
		}
		return;
	}

	public QMPServiceReAuthRequest(Logger ownersClassLogger) {
		super("QMPServiceReAuthRequest", ownersClassLogger);
        header = new QMPHeaderPacket();
        request = new QMPServiceReAuthPacket();
	}
	


	@Override
	public QMPBaseRequest getInstance(MapEvent mapEvent)
			throws QMPValidationException {
		// Each call returns a separate object that shares only the logger, so the receiving
		// instance acts as a prototype and stays unfilled.
		QMPServiceReAuthRequest rval = new QMPServiceReAuthRequest(myLogger);
		rval.prepareInstance(mapEvent);
		return rval;
	}

	@Override
	public QMPBaseRequest getInstance(byte[] packet)
			throws QMPValidationException {
		QMPServiceReAuthRequest rval = new QMPServiceReAuthRequest(myLogger);
		rval.prepareInstance(packet);
		return rval;
	}

	@Override
	protected int getResponseHeaderLength() {
		return 5;
	}
	
	
}
