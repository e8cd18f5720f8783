package cmg.protocols.gtpp.requests;

import cmg.protocols.gtpp.packets.GTPHeaderPacket;
import cmg.protocols.gtpp.packets.GTPPacketBase;

import java.util.logging.Logger;

/**
 * GTP' Echo Request: a header with no information elements.
 */
public class EchoRequest extends AbstractGTPSignallingMessage
{
	public EchoRequest(Logger logger)
	{
		super("EchoRequest", logger);
		header = new GTPHeaderPacket();
		packet = new GTPPacketBase()
		{
			@Override
			protected void init()
			{
				// an echo request carries no information elements
			}
		};
	}
}
