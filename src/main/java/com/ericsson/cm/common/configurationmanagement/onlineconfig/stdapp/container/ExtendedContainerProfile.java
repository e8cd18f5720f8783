package com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.container;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.ActivityProfile;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.BaseSystem;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.Property;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.property.ChoiceProperty;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.propertyvalidation.Validator;

/**
 * Settings of the container activity: how long an entity lives, how long before its expiry its
 * pre-expiry map event is sent (0 for none), both in seconds, and what happens on expiry.
 */
public class ExtendedContainerProfile extends ActivityProfile {

	private static final long serialVersionUID = 1L;

	public ExtendedContainerProfile(BaseSystem esys) {
		super(esys);
	}

	public Property life = new Property(this, 3600, "seconds", 1, 31536000, new Validator[] {});

	public Property preExpiry = new Property(this, 0, "seconds", 0, 31536000, new Validator[] {});

	public ChoiceProperty onExpire = new ChoiceProperty(this, "Remove", "Remove, Remove & Send MapEvent", true, new Validator[] {});
}
