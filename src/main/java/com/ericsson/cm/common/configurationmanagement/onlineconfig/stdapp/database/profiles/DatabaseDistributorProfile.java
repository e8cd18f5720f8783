package com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.database.profiles;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.ActivityProfile;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.BaseSystem;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.Property;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.property.ChoiceProperty;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.propertyvalidation.Validator;

/**
 * Settings of the database distributor: the database pool and table it writes to, the SQL
 * command, the support system it counts for, the date format of constant dates, and the
 * columns, one a row: map value (${parameter} or a constant), column, SQL type and whether the
 * column identifies the row ("Yes" or "No").
 */
public class DatabaseDistributorProfile extends ActivityProfile {

	private static final long serialVersionUID = 1L;

	public DatabaseDistributorProfile(BaseSystem esys) {
		super(esys);
	}

	public Property poolId = new Property(this, "", true, new Validator[] {});

	public Property tableName = new Property(this, "", true, new Validator[] {});

	public ChoiceProperty commandList = new ChoiceProperty(this, "Insert", "Insert, Update, Delete, Insert/Update", true, new Validator[] {});

	public ChoiceProperty supportSystem = new ChoiceProperty(this, "BSS", "BSS, SRM, IntraMM", true, new Validator[] {});

	public Property dateFormat = new Property(this, "yyyy-MM-dd HH:mm:ss", true, new Validator[] {});

	public Property parameterList = new Property(this, 0, 4, new String[] {
		"Map Value", "Column", "Type", "Identifier"
	}, new int[] {
		150, 120, 80, 60
	}, new Validator[] {});

	/** Set once the pool settings of the profile have been moved to the database pool profile */
	public Property isMigrated = new Property(this, false);
}
