package cmg.stdapp.container;

import cmg.runtime.engine.activity.ActivitySetupException;
import cmg.services.Activity;
import cmg.services.BaseSystemHelper;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.BaseSystem;

/**
 * This class provides utility methods for containers
 * 
 * 
 */
public class ContainerUtil {

	/**
	 * Returns the ContainerManager instance of the peer container with the
	 * container name given
	 * 
	 * @param rootSystem
	 *            - root system
	 * @param containerName
	 *            - name of the peer container
	 * @return - the ContainerManager instance of the peer container, or null
	 *         if no system with that name exists
	 * @throws ActivitySetupException
	 *             if the lookup fails
	 */
	public static ContainerManager findContainer(BaseSystem rootSystem,
			String containerName) throws ActivitySetupException {
		ContainerManager container = null;
		BaseSystem system = null;

		try {
			// Any failure during the lookup, including a ClassCastException when the activity is
			// not a ContainerManager, is reported as ActivitySetupException.
			system = rootSystem.getConfig().getSystemByName(containerName);
			if (system != null) {
				Activity activity = BaseSystemHelper.getActivity(system);
				container = (ContainerManager) activity;
			}
		} catch (Exception e) {
			throw new ActivitySetupException("Container with name "
					+ containerName + " could not be found.", e);
		}
		// Null here means no system with that name exists; a failed lookup throws instead.
		return container;
	}

}
