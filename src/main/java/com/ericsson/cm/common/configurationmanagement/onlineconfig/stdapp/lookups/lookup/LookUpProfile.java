package com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.lookups.lookup;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.ActivityProfile;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.BaseSystem;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.Property;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.property.ChoiceProperty;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.propertyvalidation.Validator;

/**
 * Settings of the lookup: the lookup pool it queries and its connection type ("ldap" or "dns",
 * "Undefined" to take the service of the pool); for LDAP the map parameters that hold the DN and
 * the search filter, the search scope and the attributes read (parted by commas); for DNS the map
 * parameter that holds the name, and the class and type queried ("ANY" for all); and the
 * attributes given back, one a row: attribute and the map parameter that takes its value.
 */
public class LookUpProfile extends ActivityProfile {

	private static final long serialVersionUID = 1L;

	public LookUpProfile(BaseSystem esys) {
		super(esys);
	}

	public Property poolId = new Property(this, "", true, new Validator[] {});

	public Property connectionType = new Property(this, "Undefined", false);

	public Property ldapDN = new Property(this, "", false);

	public Property ldapSearchFilter = new Property(this, "", false);

	public ChoiceProperty ldapScope = new ChoiceProperty(this, "BASE_LEVEL", "BASE_LEVEL, ONE_LEVEL, SUBTREE_LEVEL", true, new Validator[] {});

	public Property ldapAttributes = new Property(this, "", false);

	public Property dnsQName = new Property(this, "", false);

	public Property dnsQClass = new Property(this, "IN", false);

	public Property dnsQType = new Property(this, "ANY", false);

	public Property parameterList = new Property(this, 0, 2, new String[] {
		"Attribute", "Map Parameter"
	}, new int[] {
		120, 120
	}, new Validator[] {});

	/** Set once the pool settings of the profile have been moved to the lookup pool profile */
	public Property isMigrated = new Property(this, false);
}
