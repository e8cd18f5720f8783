package cmg.stdapp.parameterhandler.commands;

import cmg.stdapp.parameterhandler.accessors.Sources;

/**
 * Command that sets a parameter to the value of the source.
 */
public class SetCommand extends AbstractCommand {

	public void execute(Sources params) {
		this.destAccessor.set(this.destArgument, this.srcAccessor.get(this.srcArgument, params), params);
	}

}
