/*
 * Handles JobStopEvent notifications for the server node. The feature name "ALL" stops every job
 * on the node. Any other name stops each stored configuration that holds a system whose type
 * activity equals that name. Failures are logged and not thrown. The node sits in a static field,
 * so each construction replaces it for all instances.
 */
package cmg.services;

import cmg.services.event.EventHandle;
import cmg.services.events.JobStopEvent;

import com.ericsson.cm.common.authorisation.license.LicenseKeyValue;
import com.ericsson.cm.common.configurationmanagement.javabeans.online.Configuration;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.BaseSystem;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.IllegalConfigurationException;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.ServiceNotAvailableException;
import com.ericsson.cm.common.messagingframework.javabeans.EventBody;

import java.util.logging.Level;
import java.util.logging.Logger;

public class JobStopEventHandle implements EventHandle{
	private static ConfigurableNodeImpl serverNode= null;
	private Logger myLogger;

	public JobStopEventHandle(ConfigurableNodeImpl node) {
		serverNode = node;
		myLogger = serverNode.getLogger();
	}
	
	/**
	 * Built when the class is first loaded, which sets serverNode to whatever
	 * ConfigurableNodeImpl.getInstance() returns at that moment.
	 */
	private static JobStopEventHandle myInstance = new JobStopEventHandle((ConfigurableNodeImpl)ConfigurableNodeImpl.getInstance());
	
	public static JobStopEventHandle getInstance(){
		return myInstance;
	}
	
	
	@Override
	public synchronized void processEvent(EventBody event) {
		String featureName = ((JobStopEvent)event).getFeatureName();
		// Exact, case-sensitive match. Any other value, null included, goes to stopIndividualJobs,
		// where null matches no system.
		if("ALL".equals(featureName)){
			stopAllJobs();
		}
		else{
			stopIndividualJobs(featureName);
		}		
	}

	@Override
	public boolean discardEvent(EventBody event) {
		// Events are never discarded.
		return false;
	}
	
	
	/**
	 * This method stops all the jobs on the server
	 */
	private void stopAllJobs() {
		try {
			myLogger.severe("Stopping all the jobs of server: "+ serverNode.getIdentifier() );
			serverNode.stopAll(false);
		} catch (Exception e) {
			myLogger.log(Level.SEVERE, "Exception occurred while stopping all the jobs.", e);
		}

	}
	
	
	
	/**
	 * This method stops specific job, specified by the job name. It shall look for all the 
	 * configurations stored on the server, and shall stop the ones containing the specified job.
	 * Configurations whose license key is not valid for now are skipped.
	 * @param featureName
	 */
	private void stopIndividualJobs(String featureName) {
		try {
			for (Configuration config : serverNode.getConfigurations() ) {
				try {
					LicenseKeyValue lkey = Services
							.getLicenceKeyValue(config.getLicense2RunConfig());

					// Processing continues only when no key was found or its validity code is 102.
					// Any other code skips the configuration.
					if (null != lkey
							&& lkey.getValid() != 102) {

						continue;
					}
				} catch (ServiceNotAvailableException e1) {
		
					// When the license service can't be reached, the configuration is still
					// checked and may be stopped.
					myLogger.log(Level.WARNING, "Failed to verify license for "+
												config.getName()+", no connection with license manager. Allow it to continue until the next check.", e1);
				}

				for (BaseSystem system : config.getAllSystems()) {
					if (system.getType().getActivity().equals(featureName)) {
						try {						
							myLogger.severe("Stopping the configuration "+ config.getDisplayName());
							((ConfigurableNodeImpl)Services.getLocalNode()).stop(config.getConfigId(), false, true, false);
							// Break after the first successful stop, so each configuration is
							// stopped at most once. If stop throws, later matching systems in the
							// same configuration are tried.
							break;
						} catch (IllegalConfigurationException e) {
							myLogger.log(Level.SEVERE, "Could not stop the configuration due to the reason", e);
						}
					}
				}
			}
		} catch (Exception e) {
			// Any exception escaping the inner handlers ends the whole scan, and the remaining
			// configurations go unchecked.
			myLogger.log(Level.SEVERE, "Exception occured while stopping the configuration.", e);
		}
	}	
}
