package com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.intercom.front.profiles;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.ActivityProfile;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.BaseSystem;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.Property;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.propertyvalidation.Validator;

/**
 * Settings of the intercom front end, which fetches the files of an intercom back end over FTP
 * and starts a transaction for each of their lines: the FTP server and login, the name of the
 * back end's server (its files lie in /var/opt/mediation/MMStorage/&lt;server&gt;/intercom), the
 * file prefix, the delimiter (a character, or its ASCII code as \nnn) and the parameters of a
 * line, one a row, the poll interval in seconds and the pacing of the requests.
 */
public class IntercomFrontProfile extends ActivityProfile {

	private static final long serialVersionUID = 1L;

	public IntercomFrontProfile(BaseSystem esys) {
		super(esys);
	}

	public Property ftpAddress = new Property(this, "", true, new Validator[] {});

	public Property ftpPort = new Property(this, 21, "", 1, 65535);

	public Property ftpUser = new Property(this, "", true, new Validator[] {});

	public Property ftpPassword = new Property(this, "", false, new Validator[] {});

	public Property ftpConnectionTimeout = new Property(this, 10000, "ms", 0, Integer.MAX_VALUE);

	public Property ftpPollInterval = new Property(this, 30, "s", 1, Integer.MAX_VALUE);

	public Property useNewLineCharInDataCommands = new Property(this, false);

	public Property serverName = new Property(this, "", true, new Validator[] {});

	public Property filePrefix = new Property(this, "intercom", true, new Validator[] {});

	public Property delimiter = new Property(this, ",", true, new Validator[] {});

	public Property parameterList = new Property(this, 0, 1, new String[] {
		"Parameter"
	}, new int[] {
		150
	}, new Validator[] {});

	public Property maxRequestRate = new Property(this, 0, "requests/s", 0, Integer.MAX_VALUE);

	public Property congestionRetries = new Property(this, 3, "", 0, Integer.MAX_VALUE);

	public Property congestionTimeout = new Property(this, 1000, "ms", 0, Integer.MAX_VALUE);
}
