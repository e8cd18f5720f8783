/*
 * Node profile with a history setting given 10 in days and the limits 1 and 100000, plus three
 * performance tool settings that stay hidden.
 */
package cmg.services.config;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.BaseSystem;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.Property;

public class GeneralManagerProfile extends NodeProfile {
	public GeneralManagerProfile(BaseSystem esys) {
		super(esys);
		// Hide the performance tool properties
		performanceToolIsStarted.setHidden(true);
		performanceToolCounterGroup.setHidden(true);
		performanceToolCollectingInterval.setHidden(true);
	}

	private static final long serialVersionUID = -8431141549725439825L;
	
	public Property history = new Property(this, 10, "days", 1, 100000);
	public Property performanceToolIsStarted = new Property(this, false);
	public Property performanceToolCounterGroup = new Property(this, "Front-end and Back-end", false);
	/**
	 * The starting value of 300000 sits at the low limit, so it can only be raised, up to 3600000.
	 */
	public Property performanceToolCollectingInterval = new Property(this, 300000, "", 300000, 3600000);
}
