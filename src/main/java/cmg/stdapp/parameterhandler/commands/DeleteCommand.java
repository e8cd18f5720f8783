/*
 * Removes the destination parameter through its accessor; execute never reads the source accessor.
 */
package cmg.stdapp.parameterhandler.commands;

import cmg.stdapp.parameterhandler.accessors.Sources;

/**
 * Command that removes a parameter.
 */
public class DeleteCommand extends AbstractCommand {

	public void execute(Sources params) {
		this.destAccessor.delete(this.destArgument, params);
	}

}
