package cmg.protocols.gtpp.requests;

import java.util.logging.Logger;

/**
 * The base class for all GTPP messages irrespective of them being a signalling or data packets
 * 
 *
 */
public abstract class AbstractGTPMessage implements GTPMessage
{

    /**
     * Set once by the constructor and returned by getName; subclasses pass either a fixed name or
     * the caller's.
     */
    protected final String name;

    protected Logger myLogger;

    /**
     * @param requestName
     * @param logger
     */
    public AbstractGTPMessage(String requestName, Logger logger)
    {
        this.name = requestName;
        myLogger = logger;
    }

    @Override
    public String getName()
    {
        return name;
    }

}
