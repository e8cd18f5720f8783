package com.ericsson.cm.common.authorisation.license;

import java.rmi.RemoteException;

/**
 * The shutdown hook that gives back to the licence server the licences that this process holds.
 */
public class LicenseReleaseCleanUp extends Thread {

	private final LicenseHandler myHandler;

	public LicenseReleaseCleanUp(LicenseHandler aHandler, String aName) {
		super(aName);
		myHandler = aHandler;
	}

	@Override
	public void run() {
		try {
			myHandler.releaseAllLicenses();
		} catch (RemoteException e) {
			// the process ends; the server frees the licences when they time out
		}
	}
}
