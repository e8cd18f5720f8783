package com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.lookups.databaselookup.profiles;

import cmg.services.config.TextEditorProperty;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.BaseSystem;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.Profile;

/**
 * The SQL query of the database lookup: SELECT ... FROM ... WHERE ..., with map event values
 * written as ${name}.
 */
public class DatabaseLookupEditorProfile extends Profile {

	private static final long serialVersionUID = 1L;

	public DatabaseLookupEditorProfile(BaseSystem esys) {
		super(esys);
	}

	public TextEditorProperty textEditorString = new TextEditorProperty(this, "");
}
