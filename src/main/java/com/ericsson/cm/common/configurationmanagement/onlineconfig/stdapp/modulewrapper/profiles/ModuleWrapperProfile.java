package com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.modulewrapper.profiles;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.ActivityProfile;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.BaseSystem;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.Property;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.property.ChoiceProperty;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.propertyvalidation.Validator;

/**
 * The PIPS module that the module wrapper runs: its class, how many executors the activity has,
 * whether they share one module instance, and the support system whose licence it runs under.
 */
public class ModuleWrapperProfile extends ActivityProfile {

	private static final long serialVersionUID = 1L;

	public ModuleWrapperProfile(BaseSystem esys) {
		super(esys);
	}

	public Property className = new Property(this, "ericsson.services.mms.pips.modules.dummy.DummyModule", true);

	public Property instances = new Property(this, 1, "", 1, 1000);

	public Property sharedModule = new Property(this, false);

	public ChoiceProperty supportSystem = new ChoiceProperty(this, "BSS", "BSS, SRM, IntraMM", true, new Validator[] {});
}
