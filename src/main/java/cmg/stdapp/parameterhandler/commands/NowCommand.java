package cmg.stdapp.parameterhandler.commands;

import cmg.stdapp.parameterhandler.accessors.Sources;

/**
 * Command that sets a parameter to the current time in milliseconds.
 */
public class NowCommand extends AbstractCommand {

	public void execute(Sources params) {
		this.destAccessor.set(this.destArgument, Long.valueOf(System.currentTimeMillis()), params);
	}

}
