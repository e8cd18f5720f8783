/*
 * Static builders that each make one new Command subclass and wire it through the Command setters
 * before returning it. All builders take the same four arguments: a source accessor and argument,
 * and a destination accessor and argument. The set, increase, append, decrease and move builders
 * attach both the source and the destination pair. The now and delete builders attach only the
 * destination, so those commands never see a source. Each call returns a fresh instance, so
 * commands are not shared between callers.
 */
package cmg.stdapp.parameterhandler.commands;

import cmg.stdapp.parameterhandler.accessors.Accessor;

/**
 * Creates commands.
 */
public class CommandFactory {

    /**
     * The command reads through the source pair and writes through the destination pair, so the
     * order of the two setter calls does not matter.
     */
    public static Command createSetCommand(Accessor sourceAccessor, Object sourceArg, Accessor destinationAccessor, Object destinationArg) {
        Command resultCommand = new SetCommand();
        resultCommand.setSourceAccessor(sourceAccessor, sourceArg);
        resultCommand.setDesinationAccesor(destinationAccessor, destinationArg);
        return resultCommand;

    }

    /**
     * Wired like the set command. IncreaseCommand then adds the source value to the current
     * destination value.
     */
    public static Command createIncreaseCommand(final Accessor sourceAccessor, final Object sourceArg,
                                                final Accessor destinationAccessor, final Object destinationArg) {
        Command rc = new IncreaseCommand();
        rc.setSourceAccessor(sourceAccessor, sourceArg);
        rc.setDesinationAccesor(destinationAccessor, destinationArg);
        return rc;
    }

    public static Command createAppendCommand(final Accessor sourceAccessor, final Object sourceArg,
                                              final Accessor destinationAccessor, final Object destinationArg) {
        Command rc = new AppendCommand();
        rc.setSourceAccessor(sourceAccessor, sourceArg);
        rc.setDesinationAccesor(destinationAccessor, destinationArg);
        return rc;
    }

    public static Command createDecreaseCommand(final Accessor sourceAccessor, final Object sourceArg,
                                                final Accessor destinationAccessor, final Object destinationArg) {
        Command rc = new DecreaseCommand();
        rc.setSourceAccessor(sourceAccessor, sourceArg);
        rc.setDesinationAccesor(destinationAccessor, destinationArg);
        return rc;
    }

    public static Command createNowCommand(final Accessor sourceAccessor, final Object sourceArg,
                                           final Accessor destinationAccessor, final Object destinationArg) {
        // The source accessor and argument passed in are not attached. The returned command only
        // knows where to write.
        Command rc = new NowCommand();
        rc.setDesinationAccesor(destinationAccessor, destinationArg);
        return rc;
    }

    public static Command createDeleteCommand(final Accessor sourceAccessor, final Object sourceArg,
                                              final Accessor destinationAccessor, final Object destinationArg) {
        // Only the destination is attached, which is all a delete needs to find the parameter to
        // remove.
        Command rc = new DeleteCommand();
        rc.setDesinationAccesor(destinationAccessor, destinationArg);
        return rc;
    }

    public static Command createMoveCommand(final Accessor sourceAccessor, final Object sourceArg,
                                            final Accessor destinationAccessor, final Object destinationArg) {
        Command rc = new MoveCommand();
        rc.setSourceAccessor(sourceAccessor, sourceArg);
        rc.setDesinationAccesor(destinationAccessor, destinationArg);
        return rc;
    }

}
