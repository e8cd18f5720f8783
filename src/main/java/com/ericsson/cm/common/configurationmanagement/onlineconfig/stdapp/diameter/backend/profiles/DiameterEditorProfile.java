package com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.diameter.backend.profiles;

import cmg.services.config.TextEditorProperty;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.BaseSystem;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.Profile;

/**
 * The XML protocol definition that maps the map events of the Diameter back end to AVPs and back.
 */
public class DiameterEditorProfile extends Profile {
	private static final long serialVersionUID = -1915339425429302171L;

	public DiameterEditorProfile(BaseSystem esys) {
		super(esys);
	}

	public TextEditorProperty textEditorString = new TextEditorProperty(this, "");
}
