/*
 * Message body tagged with Methods.LICENSE_UPDATED that carries a LicenseStorage; the receiver
 * reads each feature's licence and the enabled functions through getLicenseStorage.
 */
package com.ericsson.cm.common.license.commands;

import com.ericsson.cm.common.license.LicenseStorage;
import com.ericsson.cm.common.messagingframework.javabeans.MM_MessageBody;
import com.ericsson.cm.common.messagingframework.javabeans.Methods;

/**
 * The manager's command that hands a server the licences after they changed.
 */
public class LicenseUpdatedCommand extends MM_MessageBody {

	private static final long serialVersionUID = 1L;

	private final LicenseStorage myLicenseStorage;

	public LicenseUpdatedCommand(LicenseStorage aLicenseStorage) {
		super(Methods.LICENSE_UPDATED);
		// The storage is held by reference, so the receiver sees the same object that was passed
		// in.
		myLicenseStorage = aLicenseStorage;
	}

	public LicenseStorage getLicenseStorage() {
		return myLicenseStorage;
	}
}
