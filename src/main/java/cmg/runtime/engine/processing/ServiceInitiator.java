package cmg.runtime.engine.processing;

/**
 * Identifies the service that initiated a request.
 */
public interface ServiceInitiator {

	String getIdentifier();
}
