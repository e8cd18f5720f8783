package ericsson.services.mms.common.pips.interfaces;

import ericsson.services.mms.common.pips.module.ModuleException;
import ericsson.services.mms.common.rate.interfaces.RateService;

import java.util.Map;

/**
 * A PIPS module: the charging and rating that the module wrapper loads by class name, initialises
 * with its configuration parameters and shuts down with the activity.
 */
public interface Module extends ChargingService, RateService {

	/**
	 * @param configMap the configuration parameters of the module, or null when none is given
	 */
	void init(Map<String, String> configMap) throws ModuleException;

	String getName();

	String getVersion();

	String getDescription();

	String getShortDescription();

	/**
	 * @return whether the module released its resources
	 */
	boolean shutdown();
}
