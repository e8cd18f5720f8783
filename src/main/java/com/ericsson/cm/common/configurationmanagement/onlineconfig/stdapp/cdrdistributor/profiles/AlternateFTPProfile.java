package com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.cdrdistributor.profiles;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.BaseSystem;

/**
 * The alternate FTP host that the CDR files are delivered to when the primary host cannot be
 * reached: the same settings as the file distributor's.
 */
public class AlternateFTPProfile
		extends com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.distributor.profiles.AlternateFTPProfile {

	private static final long serialVersionUID = 1L;

	public AlternateFTPProfile(BaseSystem esys) {
		super(esys);
	}
}
