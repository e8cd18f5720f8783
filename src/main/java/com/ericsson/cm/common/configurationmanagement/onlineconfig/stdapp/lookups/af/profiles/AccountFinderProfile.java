/*
 * Holds the account finder connection settings; getChannelType turns the stored transport choice
 * back into a Transport constant by trimming it and matching the exact constant name.
 */
package com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.lookups.af.profiles;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.ActivityProfile;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.BaseSystem;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.Property;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.property.ChoiceProperty;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.propertyvalidation.Validator;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.lookups.af.client.Transport;

/**
 * The account finder servers (DNS, port 53): the primary and an optional secondary host, the
 * transport, the time-out of a query and the number of attempts.
 */
public class AccountFinderProfile extends ActivityProfile {

	private static final long serialVersionUID = 1L;

	public AccountFinderProfile(BaseSystem esys) {
		super(esys);
	}

	public Property primaryURL = new Property(this, "", true);

	public Property secondaryURL = new Property(this, "", false);

	/**
	 * The default is taken from the enum's own name, so the initial value always matches a
	 * constant that getChannelType can parse.
	 */
	public ChoiceProperty transport = new ChoiceProperty(this, Transport.UDP.name(), "UDP, TCP", true, new Validator[] {});

	public Property timeout = new Property(this, 1000, "ms", 1, Integer.MAX_VALUE);

	public Property retries = new Property(this, 1, "", 1, 100);

	/**
	 * Trims surrounding spaces and then matches case-sensitively, so " TCP " gives TCP, while
	 * "tcp" or an empty value makes Transport.valueOf throw IllegalArgumentException.
	 */
	public Transport getChannelType() {
		return Transport.valueOf(transport.getValueAsString().trim());
	}
}
