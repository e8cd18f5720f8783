package com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.diameter.frontend.profiles;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.BaseSystem;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.Profile;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.Property;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.propertyvalidation.Validator;

/**
 * The XML protocol definitions of the Diameter front end, by name. The locally supported and proxy
 * applications of its DiameterProfile name the one they use.
 */
public class DiameterProtocolDefinitionProfile extends Profile {
	private static final long serialVersionUID = 7440386521063419327L;

	public DiameterProtocolDefinitionProfile(BaseSystem esys) {
		super(esys);
	}

	public Property definitions = new Property(this, 5, 2, new String[] {"Name", "Definition"}, new int[] {100, 400},
			new Validator[] {});
}
