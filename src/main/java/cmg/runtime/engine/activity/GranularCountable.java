/*
 * Adds the network element as a third key to the per-signature, per-outcome request counters, so
 * one signature and outcome can keep a separate counter for each peer.
 */
package cmg.runtime.engine.activity;

import cmg.runtime.engine.processing.NetworkElementInfo;
import cmg.runtime.engine.processing.RequestTypes;
import cmg.runtime.engine.processing.SignatureMetaData;
import cmg.services.counter.Counter;

/**
 * Keeps a counter per request signature, outcome and network element.
 */
public interface GranularCountable extends Countable {

	/**
	 * A request gives null, or an empty element, when its peer is not known.
	 */
	long incCounter(SignatureMetaData requestSignature, RequestTypes type, NetworkElementInfo neInfo);

	Counter getCounter(SignatureMetaData requestSignature, RequestTypes type, NetworkElementInfo neInfo);
}
