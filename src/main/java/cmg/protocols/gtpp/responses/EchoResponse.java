/*
 * Sets up a GTP' echo response with a GTPHeaderPacket header and a GTPEchoPacket body, whose
 * Recovery IE and Private Extension IE keys fix their wire order.
 */
package cmg.protocols.gtpp.responses;

import cmg.protocols.gtpp.packets.GTPEchoPacket;
import cmg.protocols.gtpp.packets.GTPHeaderPacket;
import cmg.protocols.gtpp.requests.AbstractGTPSignallingMessage;

import java.util.logging.Logger;

/**
 * GTP' Echo Response: a header and the Recovery IE.
 */
public class EchoResponse extends AbstractGTPSignallingMessage
{
	public EchoResponse(Logger logger)
	{
		super(EchoResponse.class.getSimpleName(), logger);
		header = new GTPHeaderPacket();
		packet = new GTPEchoPacket();
	}
}
