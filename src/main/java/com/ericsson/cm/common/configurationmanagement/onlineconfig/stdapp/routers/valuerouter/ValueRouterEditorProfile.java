package com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.routers.valuerouter;

import cmg.services.config.TextEditorProperty;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.BaseSystem;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.Profile;

/**
 * The routing code of the value router: the body of its class, with public initialize() and
 * getRouteDestination(DataObject) methods and private others. getRouteDestination names the
 * connected activity that an event goes to, or FILTER_OUT to drop it.
 */
public class ValueRouterEditorProfile extends Profile {
	private static final long serialVersionUID = 2071994861412212578L;

	public ValueRouterEditorProfile(BaseSystem esys) {
		super(esys);
	}

	public TextEditorProperty textEditorString = new TextEditorProperty(this,
			"public void initialize() {\n}\n\npublic String getRouteDestination(DataObject data) throws Exception {\n"
					+ "\treturn \"FILTER_OUT\";\n}\n");
}
