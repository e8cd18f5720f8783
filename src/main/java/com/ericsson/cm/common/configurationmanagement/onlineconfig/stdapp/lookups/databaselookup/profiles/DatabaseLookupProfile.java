package com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.lookups.databaselookup.profiles;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.ActivityProfile;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.BaseSystem;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.Property;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.propertyvalidation.Validator;

/**
 * Settings of the database lookup: the database pool it queries, and whether a query may give
 * more than one row, up to how many. The query is in the DatabaseLookupEditorProfile.
 */
public class DatabaseLookupProfile extends ActivityProfile {

	private static final long serialVersionUID = 1L;

	public DatabaseLookupProfile(BaseSystem esys) {
		super(esys);
	}

	public Property poolId = new Property(this, "", true, new Validator[] {});

	public Property enableMultipleRows = new Property(this, false);

	public Property maxRowsAllowed = new Property(this, 10, "rows", 1, Integer.MAX_VALUE);

	/** Set once the pool settings of the profile have been moved to the database pool profile */
	public Property isMigrated = new Property(this, false);
}
