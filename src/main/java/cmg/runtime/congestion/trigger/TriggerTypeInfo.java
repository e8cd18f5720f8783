package cmg.runtime.congestion.trigger;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Describes a type of trigger: its fully qualified name, which trigger levels name as their
 * type, its short name and the arguments that each of its levels must have.
 */
public class TriggerTypeInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private static final String FQ_PREFIX = "runtime.trigger.";

	private final String name;
	private final List<String> arguments;

	protected TriggerTypeInfo(String name, String... arguments) {
		this.name = name;
		this.arguments = Collections.unmodifiableList(Arrays.asList(arguments));
	}

	public String getFQTriggerName() {
		return FQ_PREFIX + name;
	}

	public String getNFQTriggerName() {
		return name;
	}

	public List<String> getArguments() {
		return arguments;
	}

	@Override
	public String toString() {
		return getFQTriggerName() + getArguments();
	}
}
