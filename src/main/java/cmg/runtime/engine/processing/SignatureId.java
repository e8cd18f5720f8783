package cmg.runtime.engine.processing;

/**
 * Key of a request signature.
 */
public interface SignatureId {

	Integer getIdentifier();
}
