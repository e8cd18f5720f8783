package cmg.runtime.congestion.controller;

import cmg.runtime.congestion.model.Signature;
import cmg.runtime.engine.processing.Request;

/**
 * Traffic control for congestion control is based on ratio of blocking calls. 
 * The class keeps an counted of the discarded of events and comparing that to the
 * specified ratio of blocking. 
 */
public class RatioBasedInspector implements RequestInspector {
    /**
     * The current count of the discarded objects. 
     */
    private int discarded;
    
    /**
     * The nth discarded object.
     */
    private int discardNth = 0;
   
    /**
     * Exception that is thrown when a request should be discarded.
     */
    private static final CongestionException CONGESTION_EXCEPTION = 
        new CongestionException("Request not allowed to execute");

    /**
     * Constructor for class. A percentage of blocking should be provided.
     * The blocking recalculated into a 1/n where each n:th service request should be
     * blocked/discarded. 
     * @param signature The signature with the blocking rate set.
     */
    public RatioBasedInspector(Signature signature) {
        // The rate is a percentage turned into a period by integer division. For example, 25
        // blocks every 4th request and 30 blocks every 3rd. Any rate from 51 to 100 gives 1, which
        // blocks every request.
        int blockingRatio = signature.getBlockingRate().intValue();
        
        if (blockingRatio < 0 || blockingRatio > 100) {
            throw new IllegalArgumentException("Blocking ratio is out of range [0, 100]");
        }
        if (blockingRatio != 0) {
            discardNth = 100/blockingRatio;
        }
    }

    /* (non-Javadoc)
     * @see cmg.runtime.congestion.controller.RequestInspector#controlAccess(cmg.runtime.engine.processing.Request)
     */
    public void controlAccess(Request request) throws CongestionException {
        if (discardNth != 0) // If 0, no blocking at all, i.e. shortcut the count.
            if (++discarded == discardNth) {
                discarded = 0;
                throw CONGESTION_EXCEPTION;
            }
    }
}
