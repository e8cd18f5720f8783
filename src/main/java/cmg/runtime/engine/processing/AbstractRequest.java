package cmg.runtime.engine.processing;

/**
 * Base class of the requests of the activities.
 */
public abstract class AbstractRequest implements Request {

	/**
	 * @return null: the request is not counted per network element unless a subclass names one
	 */
	public NetworkElementInfo getNetworkElementInfo() {
		return null;
	}
}
