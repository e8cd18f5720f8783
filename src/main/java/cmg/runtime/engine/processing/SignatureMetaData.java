package cmg.runtime.engine.processing;

/**
 * Describes a type of request (signature) that an activity handles: its name, its identifier,
 * the ratio of requests blocked when congested and the counter that counts it.
 */
public interface SignatureMetaData extends SignatureId {

	String getName();

	int getBlockingRatio();

	String getCounterName();
}
