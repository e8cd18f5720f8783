package com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.container.profiles;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.ActivityProfile;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.BaseSystem;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.Property;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.property.ChoiceProperty;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.propertyvalidation.Validator;

/**
 * Where a container keeps its entities: in a database table of a database pool, or replicated
 * to a peer container (own and peer URI), and what a restart does with the stored entities.
 */
public class PersistentContainerProfile extends ActivityProfile {

	private static final long serialVersionUID = 1L;

	public PersistentContainerProfile(BaseSystem esys) {
		super(esys);
	}

	public Property isPersistent = new Property(this, false);

	public Property poolId = new Property(this, "", true, new Validator[] {});

	public Property tableName = new Property(this, "container", true, new Validator[] {});

	public ChoiceProperty onRestart = new ChoiceProperty(this, "Keep", "Keep, Remove, Keep & Send MapEvent, Remove & Send MapEvent", true, new Validator[] {});

	public Property isReplicating = new Property(this, false);

	public Property ownReplicationUri = new Property(this, "", true, new Validator[] {});

	public Property peerReplicationUri = new Property(this, "", true, new Validator[] {});

	/** Set once the pool settings of the profile have been moved to the database pool profile */
	public Property isMigrated = new Property(this, false);
}
