package cmg.services.performance;

import cmg.services.counter.Counter;

import java.util.Map;

class PlusValue extends NumericValue {
	
	/**
     * Creates a new instance of the <code>PlusValue</code> class.
     * @param name Value name.
	 */
	public PlusValue(String name)
    {
		super(name);
	}
	
	/** {@inheritDoc} */
	@Override
	public double evaluate(double d, Map<String, Counter> counters) 
    {
	    // Adds this value, as resolved from counters, to the running result d.
	    return getValue(counters) + d;
	}
}
