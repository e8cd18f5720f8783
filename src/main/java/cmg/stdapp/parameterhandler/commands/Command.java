package cmg.stdapp.parameterhandler.commands;

import cmg.stdapp.parameterhandler.accessors.Accessor;
import cmg.stdapp.parameterhandler.accessors.Sources;

/**
 * One row of the parameter handler's matrix: takes a value through its source accessor and
 * stores the result through its destination accessor.
 */
public interface Command {

	void setSourceAccessor(Accessor accessor, Object argument);

	void setDesinationAccesor(Accessor accessor, Object argument);

	void execute(Sources params);
}
