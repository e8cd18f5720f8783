package com.ericsson.cm.common.configurationmanagement.javabeans.online;

import com.ericsson.cm.common.configurationmanagement.javabeans.ConfigRevId;

import java.io.Serializable;

/**
 * Names a configuration regardless of its revision: its id, name and the id of the collection
 * that it belongs to; two ids are equal when these three are, and a revision of a configuration
 * (a ConfigRevId) equals only another revision. It also carries the names that
 * loggers and counters show: the collection's name, and the service that the configuration
 * stands in, if any.
 */
public class ConfigId implements Serializable, Comparable<ConfigId> {

	private static final long serialVersionUID = 1L;

	private final int myId;

	private final String myName;

	private final int myCollectionId;

	private String myCollectionName = "";

	private String myServiceName;

	private String myServiceCollectionName;

	private int myServiceId;

	private int myServiceCollectionId;

	private String myPositionInService;

	public ConfigId(int anId, String aName, int aCollectionId) {
		myId = anId;
		myName = aName;
		myCollectionId = aCollectionId;
	}

	/**
	 * The id of a configuration that stands in a service.
	 */
	public ConfigId(int anId, String aName, int aCollectionId, String aCollectionName, int aServiceId, String aServiceName,
			int aServiceCollectionId, String aServiceCollectionName, String aPositionInService) {
		this(anId, aName, aCollectionId);
		setCollectionName(aCollectionName);
		setService(aServiceName, aServiceCollectionName, aServiceId, aServiceCollectionId, aPositionInService);
	}

	public int getId() {
		return myId;
	}

	public String getConfigName() {
		return myName;
	}

	public String getName() {
		return myName;
	}

	public int getCollectionId() {
		return myCollectionId;
	}

	/**
	 * @return the name that counters and sessions know the configuration by: "name.id"
	 */
	public String getConfigurationIdentificationName() {
		return myName + "." + myId;
	}

	public String getCollectionName() {
		return myCollectionName;
	}

	public void setCollectionName(String aCollectionName) {
		myCollectionName = aCollectionName == null ? "" : aCollectionName;
	}

	/**
	 * @return "collection/name" for a configuration of a collection, else the name
	 */
	public String getSystemQualifiedName() {
		return myCollectionName.length() == 0 ? myName : myCollectionName + "/" + myName;
	}

	public String getServiceName() {
		return myServiceName;
	}

	public String getServiceCollectionName() {
		return myServiceCollectionName;
	}

	public int getServiceId() {
		return myServiceId;
	}

	public int getServiceCollectionId() {
		return myServiceCollectionId;
	}

	public String getPositionInService() {
		return myPositionInService;
	}

	/**
	 * Places the configuration in a service.
	 */
	public void setService(String aServiceName, String aServiceCollectionName, int aServiceId, int aServiceCollectionId,
			String aPositionInService) {
		myServiceName = aServiceName;
		myServiceCollectionName = aServiceCollectionName;
		myServiceId = aServiceId;
		myServiceCollectionId = aServiceCollectionId;
		myPositionInService = aPositionInService;
	}

	/**
	 * @return this id without its revision, with the same names
	 */
	public ConfigId getConfigId() {
		ConfigId theId = new ConfigId(myId, myName, myCollectionId);
		theId.myCollectionName = myCollectionName;
		theId.setService(myServiceName, myServiceCollectionName, myServiceId, myServiceCollectionId, myPositionInService);
		return theId;
	}

	@Override
	public boolean equals(Object anObject) {
		if (!(anObject instanceof ConfigId) || (anObject instanceof ConfigRevId) != (this instanceof ConfigRevId)) {
			return false;
		}
		ConfigId theOther = (ConfigId) anObject;
		return myId == theOther.myId && myCollectionId == theOther.myCollectionId
				&& String.valueOf(myName).equals(String.valueOf(theOther.myName));
	}

	@Override
	public int hashCode() {
		return 31 * (31 * myId + myCollectionId) + String.valueOf(myName).hashCode();
	}

	public int compareTo(ConfigId anOther) {
		int c = String.valueOf(myName).compareTo(String.valueOf(anOther.myName));
		if (c == 0) {
			c = Integer.compare(myId, anOther.myId);
		}
		return c == 0 ? Integer.compare(myCollectionId, anOther.myCollectionId) : c;
	}

	@Override
	public String toString() {
		return myName + "/" + myId;
	}
}
