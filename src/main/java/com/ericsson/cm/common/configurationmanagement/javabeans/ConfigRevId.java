package com.ericsson.cm.common.configurationmanagement.javabeans;

import com.ericsson.cm.common.configurationmanagement.javabeans.online.ConfigId;
import com.ericsson.cm.common.constant.ConfigType;

/**
 * One revision of a configuration: its ConfigId, the revision number, its type and the name of
 * its collection.
 */
public class ConfigRevId extends ConfigId {

	private static final long serialVersionUID = 1L;

	private final int myRevision;

	private final ConfigType myType;


	private boolean myCheckOut;

	/**
	 * A configuration outside any collection, such as one read from an archive.
	 */
	public ConfigRevId(String aName, int aRevision) {
		this(aName, 0, 0, aRevision, ConfigType.ONLINE, "");
	}

	public ConfigRevId(String aName, int anId, int aRevision) {
		this(aName, anId, 0, aRevision, ConfigType.ONLINE, "");
	}

	public ConfigRevId(String aName, int anId, int aCollectionId, int aRevision, ConfigType aType) {
		this(aName, anId, aCollectionId, aRevision, aType, "");
	}

	public ConfigRevId(String aName, int anId, int aCollectionId, int aRevision, ConfigType aType, String aCollectionName) {
		super(anId, aName, aCollectionId);
		myRevision = aRevision;
		myType = aType;
		setCollectionName(aCollectionName);
	}

	public int getRevision() {
		return myRevision;
	}

	public ConfigType getType() {
		return myType;
	}

	public String getConfigCollection() {
		return getCollectionName();
	}

	public int getCollectionID() {
		return getCollectionId();
	}

	/**
	 * @return whether the id names the checked out copy that is being edited from the revision
	 */
	public boolean isCheckOut() {
		return myCheckOut;
	}

	public void setCheckOut(boolean aCheckOut) {
		myCheckOut = aCheckOut;
	}

	/**
	 * @return "name rev n"
	 */
	public String getConfigRevIDNameAndVersion() {
		return getConfigName() + " rev " + myRevision;
	}

	@Override
	public boolean equals(Object anObject) {
		return super.equals(anObject) && myRevision == ((ConfigRevId) anObject).myRevision;
	}

	@Override
	public int hashCode() {
		return super.hashCode() * 31 + myRevision;
	}

	/**
	 * @return the configuration's name, as it stands in the names of its activities
	 *         ("collection/name/system")
	 */
	@Override
	public String toString() {
		return getConfigName();
	}
}
