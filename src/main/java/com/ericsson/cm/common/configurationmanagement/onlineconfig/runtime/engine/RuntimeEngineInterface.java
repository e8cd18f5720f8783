package com.ericsson.cm.common.configurationmanagement.onlineconfig.runtime.engine;

import cmg.runtime.engine.transaction.TransactionHandlerInterface;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.EventFactory;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.nsbroker.NameSpaceBroker;

/**
 * The engine that runs the transactions of a started configuration.
 */
public interface RuntimeEngineInterface {

	TransactionHandlerInterface getTransactionHandler();

	/**
	 * @return the factory of the configuration's map events, null until the engine has one
	 */
	EventFactory getEventFactory();

	NameSpaceBroker getNameSpaceBroker();
}
