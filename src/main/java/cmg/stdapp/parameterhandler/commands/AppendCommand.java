package cmg.stdapp.parameterhandler.commands;

import cmg.stdapp.parameterhandler.accessors.Sources;

/**
 * Command that appends the text of the source to the text of a parameter. A missing value counts
 * as empty text.
 */
public class AppendCommand extends AbstractCommand {

	public void execute(Sources params) {
		Object current = this.destAccessor.get(this.destArgument, params);
		Object toAppend = this.srcAccessor.get(this.srcArgument, params);
		this.destAccessor.set(this.destArgument,
				(current == null ? "" : current.toString()) + (toAppend == null ? "" : toAppend.toString()), params);
	}

}
