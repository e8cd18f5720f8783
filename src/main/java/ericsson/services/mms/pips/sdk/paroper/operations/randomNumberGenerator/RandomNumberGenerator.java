/*
 * Reads a datatype and an integer Min/Max pair from an XML configuration node in init, and rejects
 * any datatype but "Integer" and any range where Min is not below Max. execute then returns a
 * random integer in the half-open range [Min, Max), drawn from a Random seeded once per instance.
 * toJava emits source text instead: it registers a Random member and a helper method with the
 * renderer, each only if its key is absent, and prints a statement storing the helper's result
 * under this operation's parameter name. The setters overwrite the configured values without
 * repeating init's checks.
 */
package ericsson.services.mms.pips.sdk.paroper.operations.randomNumberGenerator;

import cmg.stdapp.formatter.xml2java.JavaFormatterRenderer;

import ericsson.services.mms.pips.sdk.paroper.exceptions.ExecutionException;
import ericsson.services.mms.pips.sdk.paroper.exceptions.InitException;
import ericsson.services.mms.pips.sdk.paroper.holders.AbstractBaseOperation;
import ericsson.services.mms.pips.sdk.paroper.parser.XMLMethods;

import java.util.Random;

import org.w3c.dom.Node;

/**
 * Generates a random integer in an interval.
 */
public class RandomNumberGenerator extends AbstractBaseOperation
{

	private static final String TAG_DATATYPE = "Datatype";

	private static final String TAG_MIN = "Min";

	private static final String TAG_MAX = "Max";


	private String dataType = "";

	private int minIntegerSize = 0;

	private int maxIntegerSize = 0;

	private final Random random = new Random(System.nanoTime());


	private static final String	randomMember    = "randomNumberGenerator";
	
	private static final String generateIntegerRandom = "generateIntegerRandom";
    private static final String generateLongRandom = "generateLongRandom";
	
	
	/**
	 * Initialize datatype, minimum and maximum value.
	 * 
	 * @param config
	 * @throws InitException
	 */
	@Override
	public void init ( Node config ) throws InitException
	{
		super.init(config);
		
		// A null result means the Datatype element is absent, and init fails.
		this.dataType = XMLMethods.getElementValue(TAG_DATATYPE, config);
		
		if (this.dataType == null)
			throw new InitException(this.operationName + ": <" + TAG_DATATYPE + "> parameter is missing.");
		
        if ("Integer".equals(this.dataType))
        {
            String minValue = XMLMethods.getElementValue(TAG_MIN, config);
            // An absent element counts as missing; 0 is a valid bound.
            if (minValue == null)
                throw new InitException(this.operationName + ": <" + TAG_MIN + "> parameter is missing.");
            // Text that is not a number makes Integer.parseInt throw NumberFormatException rather
            // than InitException.
            this.minIntegerSize = Integer.parseInt(minValue);

            String maxValue = XMLMethods.getElementValue(TAG_MAX, config);
            if (maxValue == null)
                throw new InitException(this.operationName + ": <" + TAG_MAX + "> parameter is missing.");
            this.maxIntegerSize = Integer.parseInt(maxValue);

            // Max must be strictly greater so that the width later passed to nextInt is positive;
            // for example, Min 5 and Max 5 would give width 0, which nextInt rejects.
            if (this.minIntegerSize >= this.maxIntegerSize)
                throw new InitException(this.operationName + ": <" + TAG_MAX + "> parameter is smaller or equal to <" + TAG_MIN + ">.");

        }
        // Integer is the only supported datatype
        else
        {
            throw new InitException(this.operationName + ": <" + this.dataType + " is not a valid value for " + TAG_DATATYPE + ">.");
        }
    }

    @Override
    public Object execute(Object value) throws ExecutionException
    {

        // Any other datatype yields null; init refuses such values, but setDatatype can still set
        // one.
        if ("Integer".equals(this.dataType))
        {
            return generateIntegerNumber(this.minIntegerSize, this.maxIntegerSize);
        }
        return null;
    }


	
	/**
	 * Generates an Integer with minimum and maximum value as limits.
	 *  
	 * @param theMinSize
	 * @param theMaxSize
	 * @return Integer
	 */
	public Object generateIntegerNumber ( int theMinSize, int theMaxSize )
	{
	    // nextInt(n) returns 0 to n-1, so min 10 and max 15 gives 0 to 4, shifted to 10 to 14; max
	    // itself is never returned. A range wider than Integer.MAX_VALUE overflows to a negative
	    // width.
	    int randomized = this.random.nextInt(theMaxSize - theMinSize);
	    return randomized+theMinSize;
	}
	

	public void setMaxInteger(int max)
	{
	    this.maxIntegerSize = max;
	}
	
	public void setMinInteger(int min)
	{
	    this.minIntegerSize = min;
	}
	
	public void setDatatype(String theDatatype)
	{
        this.dataType = theDatatype;
	}


    @Override
	public void toJava ( JavaFormatterRenderer ren )
	{
		// The member is keyed by its name, so several generator operations rendered together share
		// one Random declaration.
		if(!ren.getMembers().containsKey(randomMember))
		{
			ren.getMembers().put(randomMember, "private final Random "+randomMember+" = new Random(System.nanoTime());");
		}
		
		if ("Integer".equals(this.dataType))
		{
			if(!ren.getMethods().containsKey(generateIntegerRandom))
			{
				String r = "\n";
				r += "\n    private Object "+generateIntegerRandom+"(int min, int max)";
				r += "\n    {";
                r += "\n        return Integer.valueOf(" + randomMember + ".nextInt(max-min)+min);";
                r += "\n    }";

				ren.getMethods().put(generateIntegerRandom, r);
			}
			// The bounds are written into the generated source as literals at render time, so
			// later setter calls do not affect already rendered code.
			ren.println("resultMap.put(\""+paramName+"\", "+generateIntegerRandom+"("+minIntegerSize+", "+maxIntegerSize+") );");
		}
	}
	
	
}
