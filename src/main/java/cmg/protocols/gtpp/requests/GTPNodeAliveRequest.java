package cmg.protocols.gtpp.requests;

import cmg.protocols.gtpp.packets.GTPHeaderPacket;
import cmg.protocols.gtpp.packets.GTPNodeAlivePacket;

import java.util.logging.Logger;

/**
 * GTP' Node Alive Request, by which a CGF tells that it is up again.
 */
public class GTPNodeAliveRequest extends AbstractGTPSignallingMessage
{
	public GTPNodeAliveRequest(Logger logger)
	{
		super("GTPNodeAliveRequest", logger);
		header = new GTPHeaderPacket();
		packet = new GTPNodeAlivePacket();
	}
}
