/*
 * Represents an amount of a charging unit whose kind is one of the UNIT_TYPE_ constants. A helper
 * adds or subtracts one unit array into another in place.
 */
package cmg.protocols.parlay.cs;

import java.io.Serializable;

public final class ChargingUnit implements Serializable {

    private static final long serialVersionUID = -3179533342715239300L;
    public static final int UNIT_TYPE_UNDEFINED = 0;
    public static final int UNIT_TYPE_NUMBER = 1;
    public static final int UNIT_TYPE_OCTETS = 2;
    public static final int UNIT_TYPE_SECONDS = 3;
    public static final int UNIT_TYPE_MINUTES = 4;
    public static final int UNIT_TYPE_HOURS = 5;
    public static final int UNIT_TYPE_DAYS = 6;

    public double amount;
    public int type;

    /**
     * Matches delta entries to original by position, or, when the types differ, by searching
     * original for the first entry of the same type. A delta type with no match is skipped.
     * original is changed and returned, and must be at least as long as delta. For example,
     * original [1:10, 3:60] with delta [3:5] and add true gives [1:10, 3:65].
     */
    public static ChargingUnit[] calculateUnits(ChargingUnit[] original, ChargingUnit[] delta, boolean add) {

        for (int i = 0; i < delta.length; i++) {

            if (delta[i].type != original[i].type) {
                // We need to change the original array
                for (int j = 0; j < original.length; j++) {
                    if (delta[i].type == original[j].type) {
                        if (add) {
                            original[j].amount += delta[i].amount;
                        } else {
                            original[j].amount -= delta[i].amount;
                        }
                        break;
                    }
                }
            } else { // Same type
                if (add) {
                    original[i].amount += delta[i].amount;
                } else {
                    original[i].amount -= delta[i].amount;
                }
            }
        }
        return original;
    }

    public static String allAsString(ChargingUnit[] units) {
        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < units.length; i++) {
            sb.append("[" + units[i].toString() + "]");
            if (i < units.length - 1) {
                sb.append(' ');
            }
        }
        return sb.toString();
    }

    public String toString() {
        // The amount is printed as a float, so an amount of 2 with type 3 shows as 3:2.0.
        return type + ":" + (float) amount;
    }
}
