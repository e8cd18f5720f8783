package cmg.services.performance;

/**
 *
 * Percentage calculation
 */
class PercentageCalculation implements Calculate {
    /**
     * calculate reads currentValue[0] as the part and currentValue[1] as the total. For example, 1
     * and 4 give 25.0. lastValue is not read.
     */
    public static final String CALC_TYPE="CALC_PERC";

    /**
     * Calculate percentage
     *
     * @return double percentage, 0 if the total is not positive
     */
    public double calculate(double[] currentValue,double[] lastValue) {
        //total > 0
        if(currentValue[1]>0)
            return ((currentValue[0]/currentValue[1])*100); 
        else
            return 0.0;
    }


    /**
     * Return the precision
     */
    public int getPrecision() {
        return 3;
    }
    
    public String getUnit() {
        // The leading space separates the unit from the number.
        return " %";
    }
}
