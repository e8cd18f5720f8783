package com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.modulewrapper.profiles;

import cmg.services.config.TextEditorProperty;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.BaseSystem;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.Profile;

/**
 * The configuration of the PIPS module: one &lt;Module load="yes" name="..." version="..."&gt;
 * element whose child elements are the parameters that the module is initialised with. Empty,
 * the module gets no parameters.
 */
public class ModuleWrapperEditorProfile extends Profile {

	private static final long serialVersionUID = 1L;

	public ModuleWrapperEditorProfile(BaseSystem esys) {
		super(esys);
	}

	public TextEditorProperty textEditorString = new TextEditorProperty(this, "");
}
