package cmg.stdapp.parameterhandler.commands;

import cmg.stdapp.parameterhandler.accessors.Accessor;
import cmg.stdapp.parameterhandler.accessors.Sources;

/**
 * Abstract command implementation that takes care of the common
 * part for the different concrete commands.
 */
abstract class AbstractCommand implements Command {
    /**
     * Commands that ignore a source leave these two fields null.
     */
    protected Accessor srcAccessor;
    protected Accessor destAccessor;
    protected Object srcArgument;
    protected Object destArgument;

    public void setSourceAccessor(Accessor accessor, Object argument) {
        this.srcAccessor = accessor;
        this.srcArgument = argument;
    }

    public void setDesinationAccesor(Accessor accessor, Object argument) {
        this.destAccessor = accessor;
        this.destArgument = argument;
    }

    /**
     * Replaces only the argument and keeps the accessor set earlier.
     */
    public void setSourceArgument(Object argument) {
        this.srcArgument = argument;
    }

    public void setDestinationArgument(Object argument) {
        this.destArgument = argument;
    }

    /**
     * Get a value from an accessor as a double.
     *
     * @param accessor   The accessor.
     * @param argument   Argument to identify the value
     * @param params     Source for parameters.
     * @return The value
     * @throws NumberFormatException If the value could not be converted to double.
     */
    protected double getValueAsDouble(final Accessor accessor, final Object argument, final Sources params)
            throws NumberFormatException {
        // A missing value (null) counts as 0, so arithmetic on an absent parameter starts from
        // zero.
        double value = 0;
        Object currentValue = accessor.get(argument, params);
        if (currentValue != null) {
            if (currentValue instanceof Number) {
                value = ((Number) currentValue).doubleValue();
            } else {
                // Non-numeric values are parsed from their text, e.g. the string "2.5" gives 2.5.
                // Text such as "abc" throws NumberFormatException, and nothing is written.
                value = Double.parseDouble(currentValue.toString());
            }
        }
        return value;
    }

}
