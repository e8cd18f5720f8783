/*
 * Subtracts the value read through the source from the value read through the destination and
 * stores the Double result at the destination. A missing value counts as 0, so an absent
 * destination minus a source of 3 stores -3.0.
 */
package cmg.stdapp.parameterhandler.commands;

import cmg.stdapp.parameterhandler.accessors.Sources;

/**
 * Command that decrease the value of a parameter.
 */
public class DecreaseCommand extends AbstractCommand {

    public void execute(Sources params) {
        double toStore = getValueAsDouble(this.destAccessor, this.destArgument, params);
        double toDecrease = getValueAsDouble(this.srcAccessor, this.srcArgument, params);
        this.destAccessor.set(this.destArgument, new Double(toStore - toDecrease), params);
    }

}
