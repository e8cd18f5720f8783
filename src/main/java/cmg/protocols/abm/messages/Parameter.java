package cmg.protocols.abm.messages;

/**
 * One parameter of an ABM operation: its name in the DATA attribute and whether an event must hold
 * it (prefixed with ABM_) for the message to be built.
 */
public class Parameter {
	private final String name;
	private final boolean mandatory;

	public Parameter(String name, boolean mandatory) {
		this.name = name;
		this.mandatory = mandatory;
	}

	public String getName() {
		return name;
	}

	public boolean isMandatory() {
		return mandatory;
	}
}
