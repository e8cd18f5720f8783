package com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.http.backend.profiles;

import cmg.services.config.TextEditorProperty;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.BaseSystem;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.Profile;

/**
 * The XML-RPC protocol definition of the HTTP back end: the methods, structures and parameters
 * that map a map event to an XML-RPC call and its answer back (only XML-RPC connections need it).
 */
public class HttpBackendEditorProfile extends Profile {

	private static final long serialVersionUID = 1L;

	public HttpBackendEditorProfile(BaseSystem esys) {
		super(esys);
	}

	public TextEditorProperty textEditorString = new TextEditorProperty(this, "");
}
