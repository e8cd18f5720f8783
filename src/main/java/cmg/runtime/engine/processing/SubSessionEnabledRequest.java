package cmg.runtime.engine.processing;

import cmg.runtime.engine.session.SessionDataHolder;
import cmg.runtime.engine.session.SessionOperationException;

/**
 * A request that carries sub sessions besides its main session.
 */
public interface SubSessionEnabledRequest extends Request {

	SessionDataHolder[] getSubSessionData() throws SessionOperationException;

	char getSeparatorChar();
}
