package com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.lookups.af.profiles;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.BaseSystem;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.Profile;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.property.ChoiceProperty;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.lookups.af.client.Identifier;

/**
 * The order in which the subscription id types are tried: the first whose map event parameter is
 * present is queried, and the next one when the account finder knows no such name.
 */
public class SubscriptionIdTypePrioProfile extends Profile {

	private static final long serialVersionUID = 1L;

	private static final String TYPES = "Msisdn, Imsi";

	/** A subscription id type at a priority. */
	public static class PropertyPair {
		public final Identifier type;

		PropertyPair(Identifier aType) {
			type = aType;
		}
	}

	public SubscriptionIdTypePrioProfile(BaseSystem esys) {
		super(esys);
	}

	public ChoiceProperty priority1 = new ChoiceProperty(this, Identifier.Msisdn.name(), TYPES, true, null);

	public ChoiceProperty priority2 = new ChoiceProperty(this, Identifier.Imsi.name(), TYPES, true, null);

	/**
	 * @return the number of priorities, one a subscription id type
	 */
	public static Integer calculateNumberLicenses() {
		return Integer.valueOf(Identifier.values().length);
	}

	/**
	 * @param aPriority 1 for the first
	 */
	public PropertyPair getPrio(int aPriority) {
		ChoiceProperty theProperty = aPriority == 1 ? priority1 : priority2;
		return new PropertyPair(Identifier.valueOf(theProperty.getValueAsString().trim()));
	}
}
