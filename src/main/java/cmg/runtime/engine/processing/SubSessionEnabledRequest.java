package cmg.runtime.engine.processing;

import cmg.runtime.engine.session.SessionDataHolder;

/**
 * A request that carries sub sessions besides its main session.
 */
public interface SubSessionEnabledRequest extends Request {

	SessionDataHolder[] getSubSessionData();

	char getSeparatorChar();
}
