/*
 * A redirection request that pairs the fixed header with a redirect body.
 */
package cmg.protocols.gtpp.requests;

import cmg.protocols.gtpp.packets.GTPHeaderPacket;
import cmg.protocols.gtpp.packets.GTPRedirectPacket;

import java.util.logging.Logger;

/**
 * GTPP Redirection Request
 * 
 *
 */
public class GTPPRedirectionRequest extends AbstractGTPSignallingMessage
{

    /**
     * @param name
     * @param logger
     */
    public GTPPRedirectionRequest(String name, Logger logger)
    {
        // This constructor assigns no header or packet model; only the logger-only constructor
        // below sets both, after delegating here.
        super(name, logger);
    }

    /**
     * @param myLogger
     */
    public GTPPRedirectionRequest(Logger myLogger)
    {
        this("GTPPRedirectionRequest", myLogger);
        header = new GTPHeaderPacket();
        packet = new GTPRedirectPacket();
    }

}
