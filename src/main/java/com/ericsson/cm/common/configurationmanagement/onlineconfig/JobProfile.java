package com.ericsson.cm.common.configurationmanagement.onlineconfig;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.property.ChoiceProperty;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.propertyvalidation.Validator;

/**
 * The general settings of a configuration (JobProfileRB names them): the size of the pool of
 * threads that run its transactions and how long a transaction may take.
 */
public class JobProfile extends Profile {

	private static final long serialVersionUID = 1L;

	public JobProfile(BaseSystem esys) {
		super(esys);
	}

	public Property description = new Property(this, "", false);

	public Property processingThreadPoolSize = new Property(this, 10, "threads", 1, 1000);

	public Property transactionTimeout = new Property(this, 30000, "milliseconds", 1, 86400000);

	public Property productRevision = new Property(this, "", false);

	/** The support system that the configuration's traffic is counted for. */
	public Property supportSystem = new ChoiceProperty(this, "BSS", "BSS, SRM", false, new Validator[] {});
}
