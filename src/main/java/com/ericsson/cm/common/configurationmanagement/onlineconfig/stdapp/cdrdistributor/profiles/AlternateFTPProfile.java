package com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.cdrdistributor.profiles;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.BaseSystem;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.Profile;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.Property;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.propertyvalidation.Validator;

/**
 * The alternate FTP host that the CDR files are delivered to when the primary host cannot be reached.
 */
public class AlternateFTPProfile extends Profile {

	private static final long serialVersionUID = 1L;

	public AlternateFTPProfile(BaseSystem esys) {
		super(esys);
	}

	public Property alternateHost = new Property(this, "", false, new Validator[] {});

	public Property alternateHostportNumber = new Property(this, 21, "", 1, 65535);

	public Property alternateHostloginName = new Property(this, "", false, new Validator[] {});

	public Property alternateHostloginPassWord = new Property(this, "", false, new Validator[] {});

	public Property alternateHostremoteDir = new Property(this, "", false, new Validator[] {});
}
