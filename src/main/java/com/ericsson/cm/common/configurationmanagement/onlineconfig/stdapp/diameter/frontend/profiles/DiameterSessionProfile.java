/*
 * Session handling settings of the Diameter front end, held as Property fields of a Profile. They
 * cover timeouts, flags for stateless mode, parallel interims, link failure and duplicate
 * detection, the record number sequence policy, and cleanup timing.
 */
package com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.diameter.frontend.profiles;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.BaseSystem;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.Profile;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.Property;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.diameter.common.sequencecheck.SequenceChecker;

/**
 * Session handling of the Diameter front end.
 */
public class DiameterSessionProfile extends Profile {
	private static final long serialVersionUID = -5546180407151404542L;

	public DiameterSessionProfile(BaseSystem esys) {
		super(esys);
	}

	/**
	 * The default of 3600 seconds is one hour, and the upper bound is Integer.MAX_VALUE seconds.
	 */
	public Property sessionTimeout = new Property(this, 3600, "seconds", 1, Integer.MAX_VALUE);
	public Property responseTimeout = new Property(this, 10, "seconds", 1, 3600);
	public Property statelessModeEnabled = new Property(this, false);
	public Property allowParallelInterims = new Property(this, false);
	public Property queueParallelInterims = new Property(this, false);
	/**
	 * This holds a SequenceChecker.Policies constant name as text, with NONE as the default; the
	 * other five constant names are the remaining choices.
	 */
	public Property recordNumberSequenceCheck = new Property(this, SequenceChecker.Policies.NONE.name(), true);
	public Property linkFailureEnabled = new Property(this, false);
	public Property duplicateRequestDetection = new Property(this, false);
	public Property cleanupInterval = new Property(this, 60, "seconds", 1, 3600);
	/**
	 * The default of 300 seconds is five minutes, and the upper bound of 86400 seconds is one day.
	 */
	public Property maxRequestAge = new Property(this, 300, "seconds", 1, 86400);
	public Property enableRedirect = new Property(this, false);
	public Property containerName = new Property(this, "", false);
}
