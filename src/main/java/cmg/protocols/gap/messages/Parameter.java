package cmg.protocols.gap.messages;

/**
 * One parameter of a GAP operation: its element name, whether a message must hold it, its default,
 * the type that its text is read as and a description.
 */
public class Parameter {
	private final String name;
	private final boolean mandatory;
	private final Object defaultValue;
	private final Class<?> type;
	private final String description;

	public Parameter(String name, boolean mandatory, Object defaultValue, Class<?> type, String description) {
		this.name = name;
		this.mandatory = mandatory;
		this.defaultValue = defaultValue;
		this.type = type;
		this.description = description;
	}

	public String getName() {
		return name;
	}

	public boolean isMandatory() {
		return mandatory;
	}

	/**
	 * Reads the text of an element as this parameter's type. An absent or empty text gives the
	 * default when useDefault is set, else the text itself.
	 * @throws IllegalArgumentException if the text is not a number of the parameter's type
	 */
	public Object getParameterValue(String value, boolean useDefault) throws IllegalArgumentException {
		if (value == null || value.length() == 0) {
			return useDefault ? defaultValue : value;
		}
		try {
			if (type == Integer.class) {
				return Integer.valueOf(value.trim());
			} else if (type == Long.class) {
				return Long.valueOf(value.trim());
			} else if (type == Double.class) {
				return Double.valueOf(value.trim());
			}
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException("Invalid value '" + value + "' of " + name);
		}
		return value;
	}
}
