package cmg.runtime.congestion.model;

import java.io.Serializable;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

/**
 * A level of a trigger (named by its type, the trigger's name): the trigger raises it above
 * max and ceases it below min. Only included levels are given to their trigger.
 */
public class TriggerLevel implements Serializable {

	private static final long serialVersionUID = 1L;

	protected String type;
	protected BigInteger min;
	protected BigInteger max;
	protected List<Argument> argument;
	protected boolean included;

	public String getType() {
		return type;
	}

	public void setType(String value) {
		this.type = value;
	}

	public BigInteger getMin() {
		return min;
	}

	public void setMin(BigInteger value) {
		this.min = value;
	}

	public BigInteger getMax() {
		return max;
	}

	public void setMax(BigInteger value) {
		this.max = value;
	}

	/**
	 * @return the live list of arguments
	 */
	public List<Argument> getArgument() {
		if (argument == null) {
			argument = new ArrayList<Argument>();
		}
		return argument;
	}

	public boolean isIncluded() {
		return included;
	}

	public void setIncluded(boolean value) {
		this.included = value;
	}

	@Override
	public String toString() {
		return type + "[" + min + ", " + max + "]" + getArgument();
	}
}
