/*
 * Holds the SCTP tuning values of a Diameter front or back end as Property fields owned by this
 * Profile, built for the given BaseSystem. Each numeric field passes a default, a unit label and a
 * lowest and highest value, and every default here lies inside its own range.
 */
package com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.diameter.common.profiles;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.BaseSystem;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.Profile;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.Property;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.propertyvalidation.Validator;

/**
 * SCTP settings of a Diameter front or back end whose transport protocol is SCTP. Times are in
 * milliseconds and sizes in bytes, as the stack takes them.
 */
public class DiameterSctpProfile extends Profile {
	private static final long serialVersionUID = 6914839047810745318L;

	public DiameterSctpProfile(BaseSystem esys) {
		super(esys);
	}

	/**
	 * Stream counts stop at 65535 because SCTP carries stream numbers in a 16-bit field.
	 */
	public Property sctpMaxInstreams = new Property(this, 10, "", 1, 65535);
	public Property sctpNumOutstreams = new Property(this, 10, "", 1, 65535);
	public Property sctpMaxInitAttempts = new Property(this, 8, "", 1, 100);
	public Property sctpMaxInitTimeout = new Property(this, 60000, "ms", 1, 3600000);
	public Property sctpRtoInitial = new Property(this, 3000, "ms", 1, 3600000);
	public Property sctpRtoMax = new Property(this, 60000, "ms", 1, 3600000);
	/**
	 * Each RTO field has its own range of 1 to 3600000 ms. The defaults order them as minimum
	 * 1000, initial 3000 and maximum 60000 ms.
	 */
	public Property sctpRtoMin = new Property(this, 1000, "ms", 1, 3600000);
	public Property sctpAsocMaxRxt = new Property(this, 10, "", 1, 100);
	public Property sctpValidCookieLife = new Property(this, 60000, "ms", 1, 3600000);
	public Property sctpHbInterval = new Property(this, 30000, "ms", 1, 3600000);
	public Property sctpPathMaxRxt = new Property(this, 5, "", 1, 100);
	/**
	 * Buffer sizes range from 1024 bytes up to 16777216 bytes, which is 16 MiB. Both buffers
	 * default to 65536 bytes.
	 */
	public Property sctpSendBufferSize = new Property(this, 65536, "bytes", 1024, 16777216);
	public Property sctpReceiveBufferSize = new Property(this, 65536, "bytes", 1024, 16777216);
	/**
	 * This is a table with a single column titled Host IP Address, 150 wide, and no validators.
	 */
	public Property hostIPAddressTable = new Property(this, 5, 1, new String[] {"Host IP Address"}, new int[] {150},
			new Validator[] {});
}
