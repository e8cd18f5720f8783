/*
 * Holds the trace database connection settings as seven text properties of a node profile, each
 * starting as an empty string.
 */
package com.ericsson.cm.common.logging.profiles;

import cmg.services.config.NodeProfile;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.BaseSystem;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.Property;

/**
 * The database that the tracer keeps its traces in. The tracer fills in the values left empty.
 */
public class TraceDatabaseProfile extends NodeProfile {

	private static final long serialVersionUID = 1L;

	public TraceDatabaseProfile(BaseSystem esys) {
		super(esys);
	}

	/**
	 * All seven share the constructor arguments ("", false), so none has a default of its own;
	 * dbPort is text like the rest, unlike the numeric kB and count properties of the log file
	 * profiles.
	 */
	public final Property dbHostName = new Property(this, "", false);

	public final Property dbPort = new Property(this, "", false);

	public final Property dbName = new Property(this, "", false);

	public final Property dbUser = new Property(this, "", false);

	public final Property dbPassword = new Property(this, "", false);

	public final Property dbdriver = new Property(this, "", false);

	public final Property dbUrl = new Property(this, "", false);
}
