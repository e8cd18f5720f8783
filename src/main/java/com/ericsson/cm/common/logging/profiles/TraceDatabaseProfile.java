package com.ericsson.cm.common.logging.profiles;

import cmg.services.config.NodeProfile;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.BaseSystem;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.property.StringProperty;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.propertyvalidation.Validator;

/**
 * The database that the tracer keeps its traces in. The tracer fills in the values left empty.
 */
public class TraceDatabaseProfile extends NodeProfile {

	private static final long serialVersionUID = 1L;

	public TraceDatabaseProfile(BaseSystem esys) {
		super(esys);
	}

	public final StringProperty dbHostName = new StringProperty(this, "", false, new Validator[] {});

	public final StringProperty dbPort = new StringProperty(this, "", false, new Validator[] {});

	public final StringProperty dbName = new StringProperty(this, "", false, new Validator[] {});

	public final StringProperty dbUser = new StringProperty(this, "", false, new Validator[] {});

	public final StringProperty dbPassword = new StringProperty(this, "", false, new Validator[] {});

	public final StringProperty dbdriver = new StringProperty(this, "", false, new Validator[] {});

	public final StringProperty dbUrl = new StringProperty(this, "", false, new Validator[] {});
}
