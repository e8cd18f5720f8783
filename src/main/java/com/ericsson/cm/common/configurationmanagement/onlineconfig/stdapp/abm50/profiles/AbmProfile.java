package com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.abm50.profiles;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.ActivityProfile;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.BaseSystem;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.Property;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.property.ChoiceProperty;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.propertyvalidation.Validator;

/**
 * Settings of the ABM 5.0 client: its ABM servers (a Primary and Secondary ones, or all in load
 * balancing) with the connections to open to each and their answer time-out, the reconnection
 * interval, the support system charged and the custom event parameters sent along.
 */
public class AbmProfile extends ActivityProfile {

	private static final long serialVersionUID = 1L;

	public AbmProfile(BaseSystem esys) {
		super(esys);
	}

	public Property serverTable = new Property(this, 1, 5, new String[] { "Role", "Host", "Port", "Clients", "Timeout (s)" }, new int[] { 20, 40, 15, 10, 15 }, null);

	public Property loadBalancing = new Property(this, false);

	public Property reconnectTextBox = new Property(this, 10, "s", 1, 3600);

	public ChoiceProperty supportSystem = new ChoiceProperty(this, "BSS", "BSS, SRM, IntraMM", true, new Validator[] {});

	public Property customParameters = new Property(this, 1, 1, new String[] { "Parameter" }, new int[] { 100 }, null);
}
