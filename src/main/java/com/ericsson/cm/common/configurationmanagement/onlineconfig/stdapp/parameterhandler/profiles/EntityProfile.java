package com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.parameterhandler.profiles;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.BaseSystem;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.Profile;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.Property;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.property.ChoiceProperty;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.propertyvalidation.Validator;

/**
 * The container entity that the parameter handler works on: the container system by name, the
 * event parameter that holds the entity key, what is done with the entity, and how long it lives
 * (seconds, plus the seconds of an event parameter when one is named).
 */
public class EntityProfile extends Profile {

	private static final long serialVersionUID = 1L;

	public EntityProfile(BaseSystem esys) {
		super(esys);
	}

	public ChoiceProperty action = new ChoiceProperty(this, "None", "None, Create, Update, Delete", true, new Validator[] {});

	public Property containerName = new Property(this, "", false);

	public Property entityKey = new Property(this, "", false);

	public Property updateLifeTime = new Property(this, true);

	public Property entityLifeTime = new Property(this, 0, "s", 0, Integer.MAX_VALUE);

	public Property additionalLifeTime = new Property(this, "", false);

	/**
	 * @return 1 for create, 3 for update, 4 for delete, in any case, else 0 (none)
	 */
	public static short actionNameToNum(String anAction) {
		if ("create".equalsIgnoreCase(anAction)) {
			return 1;
		} else if ("update".equalsIgnoreCase(anAction)) {
			return 3;
		} else if ("delete".equalsIgnoreCase(anAction)) {
			return 4;
		}
		return 0;
	}
}
