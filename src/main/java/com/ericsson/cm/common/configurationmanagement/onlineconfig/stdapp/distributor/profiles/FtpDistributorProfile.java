/*
 * Declares the delivery settings of the distributor as public Property fields owned by this
 * profile. They cover the transfer type, the host, port, login and remote folder, the transfer
 * mode, and separate retry counts and intervals for connecting and for transferring. They also
 * hold the temporary name suffix and the switch to the alternate host.
 */
package com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.distributor.profiles;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.BaseSystem;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.Profile;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.Property;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.property.BooleanProperty;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.property.ChoiceProperty;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.propertyvalidation.Validator;

/**
 * Where the files are delivered over FTP or SFTP, how a connection and a transfer are retried
 * (retries, and the interval between them in seconds), and whether the alternate host is used.
 */
public class FtpDistributorProfile extends Profile {

	private static final long serialVersionUID = 1L;

	public FtpDistributorProfile(BaseSystem esys) {
		super(esys);
	}

	/**
	 * Delivery is off by default; FTP, SFTP and stand-alone FTP are the other choices.
	 */
	public ChoiceProperty ftpType = new ChoiceProperty(this, "Disabled", "Disabled, FTP, SFTP, Stand alone FTP", true, new Validator[] {});

	public Property host = new Property(this, "", false, new Validator[] {});

	/**
	 * Defaults to the standard FTP port 21, kept within 1 to 65535.
	 */
	public Property portNumber = new Property(this, 21, "", 1, 65535);

	public Property loginName = new Property(this, "", false, new Validator[] {});

	public Property loginPassWord = new Property(this, "", false, new Validator[] {});

	public Property remoteDir = new Property(this, "", false, new Validator[] {});

	public BooleanProperty createRemoteDir = new BooleanProperty(this, false);

	/** true: binary transfers, false: ASCII */
	public BooleanProperty mode = new BooleanProperty(this, true);

	/**
	 * Connection retries and their interval: 3 tries, 10 seconds apart, by default. Both may be
	 * set to 0.
	 */
	public Property retries = new Property(this, 3, "", 0, Integer.MAX_VALUE);

	public Property retryInterval = new Property(this, 10, "s", 0, Integer.MAX_VALUE);

	/**
	 * The same pair as above, counted separately for a transfer rather than for a connection.
	 */
	public Property retriesForTransfer = new Property(this, 3, "", 0, Integer.MAX_VALUE);

	public Property retryIntervalForTransfer = new Property(this, 10, "s", 0, Integer.MAX_VALUE);

	/**
	 * Given as a key=value text, by default a .tmp suffix.
	 */
	public Property tempFileNameAppendValue = new Property(this, "Suffix=.tmp", false, new Validator[] {});

	public BooleanProperty alternateFTP = new BooleanProperty(this, false);
}
