package com.ericsson.cm.common.configurationmanagement.onlineconfig.property;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.Profile;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.Property;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.propertyvalidation.Validator;

/**
 * The rules of the disk watcher: rows of a folder, the percentage of its disk in use at which a
 * warning is raised and the one at which traffic is stopped.
 */
public class DiskWatcherProperty extends Property {

	private static final long serialVersionUID = 1L;

	public DiskWatcherProperty(Profile aProfile, int aRows) {
		super(aProfile, aRows, 3, new String[] {"Directory", "Warning level (%)", "Stop level (%)"}, new int[] {60, 20, 20},
				new Validator[] {});
	}
}
