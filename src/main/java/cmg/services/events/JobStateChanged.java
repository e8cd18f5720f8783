package cmg.services.events;

import com.ericsson.cm.common.configurationmanagement.event.ConfigurationEvent;
import com.ericsson.cm.common.configurationmanagement.javabeans.ConfigRevId;
import com.ericsson.cm.common.configurationmanagement.javabeans.online.AllRevs;

public class JobStateChanged extends ConfigurationEvent{

	
	private static final long serialVersionUID = -3842271950979262933L;
	
	private final AllRevs newState;
	private final int revision;
	private final String myServerName;
	
	/**
	 * @return The new state
	 */
	public AllRevs getState() {
		return newState;
	}
	
	/**
	 * @return Name of the associated server that the state has changed on.
	 */
	public String getServerName() {
		return myServerName;
	}
	
	/**
	 * @param allRevs information about currently loaded job, including parent configuration elements
	 * @param rev revision of the job
	 * @param message name of the server, also used as the event message
	 */
	public JobStateChanged(AllRevs allRevs, int rev, String message) {
		// The base ConfigRevId uses the original revision from allRevs, not rev. A null allRevs
		// throws here.
		super(new ConfigRevId(allRevs.getName(), allRevs.getConfigId().getId(), allRevs.getOrgRev()), message);
		// The server name also serves as the event message.
		myServerName = message;
		newState = allRevs;
		revision = rev;
	}

	
	@Override
	public String toString() {
		return "<JobStateChanged> "+myServerName +","+newState;
	}

	/**
	 * Returns the job revision.
	 * 
	 * @return the job revision.
	 */
	public int getRevision() {
		// Kept separately from the original revision held in the base ConfigRevId.
		return revision;
	}
	
}
