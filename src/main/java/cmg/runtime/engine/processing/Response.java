package cmg.runtime.engine.processing;

/**
 * The answer carried back to the initiator of a request.
 */
public interface Response<T> {

	T getResponseObject();
}
