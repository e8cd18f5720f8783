package cmg.runtime.congestion.controller;

import cmg.runtime.congestion.model.Signature;
import cmg.runtime.engine.processing.SignatureId;

/**
 * Retrievs the identifier of the supplied <code>Signature</code>.
 */
public class SignatureIdKey implements SignatureId {

    /**
     * References the <code>Signature</code> used to build this
     * object.
     */
    private Signature signatureRef;

    /**
     * Create a new instance that wraps the supplied signature instance.
     *
     * @param signature The object reference to use as an underlying source.
     */
    public SignatureIdKey(Signature signature) {
        signatureRef = signature;
    }

    /**
     * Overrides {@linkplain SignatureId#getIdentifier()}. Retrieve the
     * identifier of the wrapped signature.
     *
     * @see SignatureId#getIdentifier()
     */
    public Integer getIdentifier() {
        // This Integer is the key that CongestionLevelState stores inspectors under. A request
        // finds its inspector only when its identifier equals this value.
        return Integer.valueOf(signatureRef.getIdentifier());
    }
}
