package cmg.runtime.engine.processing;

/**
 * Identifies the network element (peer) that a request came from or goes to; granular
 * counters are kept per network element.
 */
public interface NetworkElementInfo {

	String getNetworkElementInfo();
}
