package com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.gtp.gtpprime.backend.profiles;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.ActivityProfile;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.BaseSystem;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.Property;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.property.BooleanProperty;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.property.ChoiceProperty;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.propertyvalidation.Validator;

/**
 * CDR handling of the GTP' back end: the CGFs that records go to (priority, host, port and, for
 * TCP, the number of connections), how records are encoded and batched, and where they are kept
 * on disk when no CGF takes them.
 */
public class GTPCDRHandlingProfile extends ActivityProfile {

	private static final long serialVersionUID = 1L;

	public GTPCDRHandlingProfile(BaseSystem esys) {
		super(esys);
	}

	public Property cgfList = new Property(this, 3, 4, new String[] { "Priority", "Host", "Port", "Connections" },
			new int[] { 60, 150, 60, 80 }, new Validator[] {});

	public ChoiceProperty encodingType = new ChoiceProperty(this, "BER", "BER", true, new Validator[] {});

	public BooleanProperty indefiniteLengthEncoding = new BooleanProperty(this, false);

	public BooleanProperty validateEachRequest = new BooleanProperty(this, true);

	public BooleanProperty supportMultipleCDRs = new BooleanProperty(this, false);

	public Property maxCDRsInMemory = new Property(this, 10, "", 1, 255);

	public Property maxTimeInMemory = new Property(this, 5, "s", 1, 3600);

	public Property keepDir = new Property(this, "gtpbe", true, new Validator[] {});

	public Property maxCDRsInFile = new Property(this, 1000, "", 1, Integer.MAX_VALUE);
}
