/*
 * Defines the service stop request type on the QMP base. The constructor pairs a header packet
 * with a stop packet. The getInstance factories create a new instance that shares the logger and
 * fill it through prepareInstance from a map event or from bytes. Only the incoming side is
 * checked, by testing an optional cause element against QMPStopCauseCodes. No reply is built:
 * encode and getOutputPacket return null, decoding a receiver response yields a dummy map event,
 * and the response header length is zero.
 */
package ericsson.services.mms.gtp.quota.requests;

import cmg.protocols.gtp.GTPPayLoadValidationException;
import cmg.protocols.gtp.IllegalTypeFormatException;
import cmg.services.mapevent.MapEventFactory;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.MapEvent;

import ericsson.services.mms.gtp.quota.QMPConstants;
import ericsson.services.mms.gtp.quota.QMPValidationException;
import ericsson.services.mms.gtp.quota.packets.QMPHeaderPacket;
import ericsson.services.mms.gtp.quota.packets.QMPServiceStopPacket;

import java.util.logging.Logger;

public class QMPServiceStopRequest extends QMPBaseRequest
{

	@Override
	public byte[] encode(MapEvent inputMapEvent)
			throws GTPPayLoadValidationException 
	{
		
		return null;
	}

	@Override
	protected int getHeaderLength() {
		return 4;
	}

	@Override
	protected void validateRequest() throws QMPValidationException {
		try
		{
			// 17: cause element
			if (request.getIncomingElementbyCode(QMPConstants.QMPCause_Code)!=null)
			{
				int cause = request.getIncomingElementbyCode(QMPConstants.QMPCause_Code).getIntValue();
				for (int x : QMPConstants.QMPStopCauseCodes)
				{
					if (x==cause)
					{
						return;
					}
				}
				throw new QMPValidationException("Received Cause Code " + cause + " for Stop Request is invalid ");
			}
		}
		catch (IllegalTypeFormatException e)
		{
			// Any failure to decode the cause value is reported as a validation error, dropping
			// the underlying exception.
			throw new QMPValidationException("Could not decode cause code for Stop request properly. ");
		}
		return;
	}

	@Override
	protected void validateResponse() throws QMPValidationException {
		return;
	}

	public QMPServiceStopRequest(Logger ownersClassLogger) {
		super("QMPServiceStopRequest", ownersClassLogger);
        header = new QMPHeaderPacket();
        request = new QMPServiceStopPacket();
	}

	@Override
	public QMPBaseRequest getInstance(MapEvent mapEvent)
			throws QMPValidationException {
		// A new object is built on each call, and the receiving instance only supplies its logger.
		QMPServiceStopRequest rval = new QMPServiceStopRequest(myLogger);
		rval.prepareInstance(mapEvent);
		return rval;
	}

	@Override
	public QMPBaseRequest getInstance(byte[] packet)
			throws QMPValidationException {
		QMPServiceStopRequest rval = new QMPServiceStopRequest(myLogger);
		rval.prepareInstance(packet);
		return rval;
	}

	@Override
	public byte[] getOutputPacket() {
		return null;
	}

	@Override
	public MapEvent decodeReceiverResponse(byte[] packet)
			throws QMPValidationException 
	{
		//Returns only a DUMMY mapEvent
		return MapEventFactory.createDummyMapEvent();
	}

	@Override
	protected int getResponseHeaderLength() {
		return 0;
	}
	
	
}
