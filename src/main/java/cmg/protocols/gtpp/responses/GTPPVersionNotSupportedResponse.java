package cmg.protocols.gtpp.responses;

import cmg.protocols.gtpp.packets.GTPHeaderPacket;
import cmg.protocols.gtpp.requests.AbstractGTPSignallingMessage;

import java.util.logging.Logger;

/**
 * GTP' Version Not Supported: a header alone, so the body packet stays null.
 */
public class GTPPVersionNotSupportedResponse extends AbstractGTPSignallingMessage
{
	public GTPPVersionNotSupportedResponse(Logger logger)
	{
		super(GTPPVersionNotSupportedResponse.class.getSimpleName(), logger);
		header = new GTPHeaderPacket();
	}
}
