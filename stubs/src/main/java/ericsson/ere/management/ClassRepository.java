/*
 * Stand-in for the rating engine's field repository of a service (outside code, not served),
 * written from its caller cmg.stdapp.ere.EREPool.
 */
package ericsson.ere.management;

import ericsson.ere.defs.FieldDefinition;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/** The field definitions of a service, by name. */
public class ClassRepository {
	private final Map<String, FieldDefinition> definitions = new LinkedHashMap<String, FieldDefinition>();

	public void addFieldDefinition(FieldDefinition definition) {
		definitions.put(definition.getName(), definition);
	}

	public FieldDefinition getFieldDefinitionByName(String name) {
		return definitions.get(name);
	}

	public Collection<FieldDefinition> getFieldDefinitions() {
		return definitions.values();
	}
}
