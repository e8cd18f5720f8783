package com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.abm.profiles;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.ActivityProfile;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.BaseSystem;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.Property;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.property.ChoiceProperty;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.propertyvalidation.Validator;

/**
 * Settings of the ABM client: its ABM servers (a Primary and Secondary ones, or all in load
 * balancing), the answer time-out, the retries of a request, the reconnection interval, the support
 * system charged and the custom event parameters sent along.
 */
public class AbmProfile extends ActivityProfile {

	private static final long serialVersionUID = 1L;

	public AbmProfile(BaseSystem esys) {
		super(esys);
	}

	public Property serverTable = new Property(this, 1, 3, new String[] { "Role", "Host", "Port" }, new int[] { 20, 60, 20 }, null);

	public Property loadBalancing = new Property(this, false);

	public Property reconnectTextBox = new Property(this, 10, "s", 1, 3600);

	public Property timeout = new Property(this, 10, "s", 1, 3600);

	public Property retryLimit = new Property(this, 0, "", 0, 100);

	public Property retryAttemptInterval = new Property(this, 1, "s", 0, 3600);

	public ChoiceProperty supportSystem = new ChoiceProperty(this, "BSS", "BSS, SRM, IntraMM", true, new Validator[] {});

	public Property customParameters = new Property(this, 1, 1, new String[] { "Parameter" }, new int[] { 100 }, null);
}
