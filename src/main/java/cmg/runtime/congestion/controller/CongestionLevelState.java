package cmg.runtime.congestion.controller;

import cmg.runtime.congestion.model.Activity;
import cmg.runtime.congestion.model.CongestionLevel;
import cmg.runtime.congestion.model.Signature;
import cmg.runtime.engine.processing.Request;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * State holder class for CongestionLevel. The holder stores the current trigger
 * levels for the congestion level, the level of blocking for each possible initiator in
 * the congestion level configuration.
 */
class CongestionLevelState<E> extends HashSet<E> implements RequestInspector {
    private static final long serialVersionUID = -4498668025248882416L;

    /**
     * The owner of this state.
     */
    private CongestionLevel owner;

    /**
     * The priority that this level is subscribed for.
     */
    private Integer prio;
    
    private Map<String, Map<Integer, RequestInspector>> possibleInitators;

    /**
     * A constructor for congestion level state. Stores the possible initiators and their signatures.
     * @param congestionLevel The congestion level to store the state for.
     * @param priority The priority that this congestion level is subscribed for.
     */
    public CongestionLevelState(CongestionLevel congestionLevel, Integer priority) {
        // The set itself holds the trigger levels that are currently above threshold for this
        // congestion level. The controller drops this state once the set becomes empty.
        super();
        
        owner = congestionLevel;
        prio = priority;

        List<Activity> initiators = congestionLevel.getActivity();
        possibleInitators = new HashMap<String, Map<Integer, RequestInspector>>();
        for (Activity activity : initiators) {
            List<Signature> availableSignatures = activity.getSignature();
            // Each signature gets its own RatioBasedInspector, so discard counts are kept per
            // activity and signature. They restart at zero whenever a new state is built.
            Map<Integer, RequestInspector> signatureStateHolder = new HashMap<Integer, RequestInspector>();
            for (Signature signature : availableSignatures) {
                signatureStateHolder.put(new SignatureIdKey(signature).getIdentifier(),
                    new RatioBasedInspector(signature));
            }

            // A later activity with the same name replaces the signatures of the earlier one.
            possibleInitators.put(activity.getName(), signatureStateHolder);
        }
    }

    /**
     * Used for controlling access to system actions. The access to system actions is done
     * by calling the same function on the corresponding signature state object for the
     * action initiator.
     *
     * @see RequestInspector#controlAccess(Request)
     */
    public void controlAccess(Request request) throws CongestionException {
        // The lookup is by activity name, but the refusal message names the initiator's
        // identifier. An initiator that is not configured for this level is always refused while
        // the level is active.
        Map<Integer, RequestInspector> signatures = possibleInitators.get(request.getInitiatorActivityName());
        if (signatures != null) {
            RequestInspector inspector = signatures.get(request.getIdentifier());
            if (inspector == null) {
                throw new CongestionException("Unknown signature: " + request.getIdentifier());
            }
            inspector.controlAccess(request);
        } else {
            throw new CongestionException("Unknown initiator: "
                + request.getInitiator().getIdentifier());
        }
    }

    /**
     * @return The owner of this state.
     */
    public CongestionLevel getStateOwner() {
        return owner;
    }

    /**
     * @return the priority that this level is subscribed for.
     */
    public Integer getPriority() {
        return prio;
    }
    
    
}
