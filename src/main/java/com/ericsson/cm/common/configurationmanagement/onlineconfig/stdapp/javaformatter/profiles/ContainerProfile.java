package com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.javaformatter.profiles;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.ActivityProfile;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.BaseSystem;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.IllegalProfileException;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.Property;

/**
 * Settings of the Java Formatter: the container that its code reaches ("None" or empty for none),
 * and the file that its code reads when enabled.
 */
public class ContainerProfile extends ActivityProfile {
	private static final long serialVersionUID = 4406263771871312466L;

	public ContainerProfile(BaseSystem esys) {
		super(esys);
	}

	public Property containerName = new Property(this, "None", false);
	public Property enable = new Property(this, false);
	public Property filePath = new Property(this, "", false);

	/**
	 * @return the value of the property of that field name
	 * @throws IllegalProfileException when the profile has no such property
	 */
	public String getValueAsString(String aFieldName) throws IllegalProfileException {
		for (Property theProperty : getProperties()) {
			if (theProperty.getFieldName().equals(aFieldName)) {
				return theProperty.getValueAsString();
			}
		}
		throw new IllegalProfileException("No property " + aFieldName + " in " + getName());
	}
}
