/*
 * Stand-in for the rating engine's field definition (outside code, not served), written from its
 * caller cmg.stdapp.ere.EREPool: one <field> of a service in the manager file.
 */
package ericsson.ere.defs;

/** A field of a service: its name, value type, parameter type (IN, OUT or VARIABLE) and whether it is mandatory. */
public class FieldDefinition {
	private final String name;
	private final String type;
	private final String parameterType;
	private final boolean mandatory;

	public FieldDefinition(String name, String type, String parameterType, boolean mandatory) {
		this.name = name;
		this.type = type;
		this.parameterType = parameterType;
		this.mandatory = mandatory;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	public String getParameterType() {
		return parameterType;
	}

	public boolean isMandatory() {
		return mandatory;
	}
}
