package com.ericsson.cm.common.configurationmanagement.onlineconfig.nsbroker;

/**
 * The name spaces that a configuration's business logic reads parameters from, by the name
 * space's name: "Config.name" is the parameter name of the name space Config.
 */
public interface NameSpaceBroker {

	void addNameSpaceHandler(NameSpaceHandler aHandler) throws IllegalArgumentException;

	void removeNameSpaceHandler(String aNameSpace);

	NameSpaceHandler locateNameSpace(String aNameSpace);

	/**
	 * @param aKey "nameSpace.parameter"
	 */
	Object get(String aKey);

	Object get(String aNameSpace, String aParameter);

	/**
	 * Replaces the handler of the same name space.
	 */
	void updateNameSpacehandler(NameSpaceHandler aHandler);
}
