package cmg.stdapp.routers.valuerouter.compiler;

import cmg.runtime.engine.transaction.Transaction;
import cmg.stdapp.container.ContainerManager;

import com.ericsson.cm.common.configurationmanagement.javabeans.ConfigRevId;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.nsbroker.NameSpaceBroker;

import java.util.logging.Logger;

/**
 * Interface for the ValueRouterController.
 */
public interface ValueRouterControllerInterface extends ValueRouterInterface {

	/**
	 * Initializes the internals of the controller.
	 * 
	 * @see cmg.stdapp.routers.valuerouter.compiler.ValueRouterInterface#initialize()
	 * @param superLogger
	 *            - super class logger
	 * @param nameSpaceBroker
	 *            - NameSpaceBroker to be used when create and receive
	 *            Iterators.
	 * @param configRevId
	 *            - the revision id of the configuration.
	 * @param containerManager
	 *            - container
	 */
	public void initInternals(Logger superLogger,
			NameSpaceBroker nameSpaceBroker, ConfigRevId configRevId,
			ContainerManager containerManager);

	/**
	 * Sets the new event to be processed.
	 * 
	 * @param transaction
	 *            The transaction to be processed
	 */
	public void setTransaction(Transaction transaction);

}
