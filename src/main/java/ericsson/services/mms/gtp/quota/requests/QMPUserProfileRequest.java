/*
 * Defines the user profile request type on the QMP base. The constructor pairs a header packet
 * with a user profile packet. The getInstance factories build and fill a new instance from a map
 * event or raw bytes via prepareInstance. Incoming requests are accepted without checks, while an
 * outgoing response must carry extension identifier 33.
 */
package ericsson.services.mms.gtp.quota.requests;

import cmg.protocols.gtp.IllegalTypeFormatException;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.MapEvent;

import ericsson.services.mms.gtp.quota.QMPConstants;
import ericsson.services.mms.gtp.quota.QMPValidationException;
import ericsson.services.mms.gtp.quota.packets.QMPHeaderPacket;
import ericsson.services.mms.gtp.quota.packets.QMPUserProfilePacket;

import java.util.logging.Logger;

public class QMPUserProfileRequest extends QMPBaseRequest
{

	@Override
	protected int getHeaderLength() 
	{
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
			// Only the value 33 is accepted, and any other identifier throws.
			if (extensionId != 33)
			{
				throw new QMPValidationException("Received Extension ID  "+extensionId+"" +
						" in UserProfile Response is invalid ");
			}
		}
		catch (IllegalTypeFormatException e)
		{
			// A decoding failure of the identifier becomes a validation error without the
			// underlying cause.
			throw new QMPValidationException("Could not decode Extension ID while sending UserProfile response. ");
		}
		return;
	}

	public QMPUserProfileRequest(Logger ownersClassLogger) 
	{
		super("QMPUserProfileRequest", ownersClassLogger);
        header = new QMPHeaderPacket();
        request = new QMPUserProfilePacket();
	}
	
	@Override
	public QMPBaseRequest getInstance(MapEvent mapEvent)
			throws QMPValidationException {
		QMPUserProfileRequest rval = new QMPUserProfileRequest(myLogger);
		rval.prepareInstance(mapEvent);
		return rval;
	}

	@Override
	public QMPBaseRequest getInstance(byte[] packet)
			throws QMPValidationException {
		QMPUserProfileRequest rval = new QMPUserProfileRequest(myLogger);
		rval.prepareInstance(packet);
		return rval;
	}

	@Override
	protected int getResponseHeaderLength() {
		// The response header length is five, one more than the request's four.
		return 5;
	}
	
	
}
