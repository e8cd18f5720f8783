package cmg.runtime.engine.activity;

import cmg.runtime.engine.processing.RequestTypes;
import cmg.runtime.engine.processing.SignatureMetaData;
import cmg.services.counter.Counter;

/**
 * Keeps a counter per request signature and outcome.
 */
public interface Countable {

	long incCounter(SignatureMetaData requestSignature, RequestTypes type);

	Counter getCounter(SignatureMetaData requestSignature, RequestTypes type);
}
