package com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.webservices.backend.profile;

import cmg.services.config.TextEditorProperty;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.BaseSystem;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.Profile;

/**
 * The source files of the client, as the tree of folders and files that WSFileStructureHelper
 * writes out before they are compiled.
 */
public class WebServicesBETreeProfile extends Profile {

	private static final long serialVersionUID = 1L;

	public WebServicesBETreeProfile(BaseSystem esys) {
		super(esys);
	}

	public TextEditorProperty tree = new TextEditorProperty(this, "");
}
