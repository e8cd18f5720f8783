/*
 * Maps each subscription id type to the map event parameter that holds it, with defaults Msisdn
 * and Imsi; getInParameterName resolves the type chosen by SubscriptionIdTypePrioProfile.
 */
package com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.lookups.af.profiles;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.BaseSystem;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.Profile;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.Property;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.lookups.af.client.Identifier;

/**
 * The map event parameters that hold the subscription id of each type.
 */
public class TypeMappingProfile extends Profile {

	private static final long serialVersionUID = 1L;

	public TypeMappingProfile(BaseSystem esys) {
		super(esys);
	}

	public Property msisdn = new Property(this, "Msisdn", true);

	public Property imsi = new Property(this, "Imsi", true);

	public String getInParameterName(SubscriptionIdTypePrioProfile.PropertyPair aPair) {
		// Any type other than Msisdn selects imsi, and the configured name is trimmed, so stray
		// spaces around it are dropped.
		return (aPair.type == Identifier.Msisdn ? msisdn : imsi).getValueAsString().trim();
	}
}
