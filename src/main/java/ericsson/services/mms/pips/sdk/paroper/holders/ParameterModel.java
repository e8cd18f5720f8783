/*
 * Registry of parameter groups held in a Hashtable keyed by group name. addGroup rejects a name
 * that is already registered, and getGroup returns null for an unknown name.
 */
package ericsson.services.mms.pips.sdk.paroper.holders;

import ericsson.services.mms.pips.sdk.paroper.exceptions.DuplicateException;
import ericsson.services.mms.pips.sdk.paroper.interfaces.ParameterGroup;

import java.util.Hashtable;
import java.util.Map;

public class ParameterModel {

	private Map<String, ParameterGroup> parameterGroups;

	public ParameterModel() {
		parameterGroups = new Hashtable<String, ParameterGroup>();
	}

	public void addGroup(ParameterGroup group) throws DuplicateException {
		// The group name is read when the group is added, so renaming a group later leaves it
		// under its old key.
		if (parameterGroups.containsKey(group.getGroupName()))
			throw new DuplicateException("Group already defined.");

		// Hashtable does not allow null keys, so a group with a null name causes a
		// NullPointerException.
		parameterGroups.put(group.getGroupName(), group);
	}

	public ParameterGroup getGroup(String groupName) {
		return parameterGroups.get(groupName);
	}
}
