package com.ericsson.cm.common.configurationmanagement.onlineconfig;

import cmg.services.Services;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.model.Model;
import com.ericsson.cm.common.util.IniFile;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The settings of a node: one profile of each class that the model gives nodes, its connection
 * pools among them. They are kept in the etc folder, in &lt;component name&gt;.server.ini, each
 * profile under the subject of its class short name (see Profile); a value that the file lacks
 * keeps its default.
 */
public class NodeConfiguration implements Serializable {

	private static final long serialVersionUID = 1L;

	private final int myNodeType;

	private final transient SystemComponent myNode;

	private final List<Profile> myProfiles = new ArrayList<Profile>();

	private final String myFilePath;

	/**
	 * Makes the node's profiles and reads their values.
	 *
	 * @param aNodeType the kind of node (3 alarm server, 5 manager, 6 server, 8 tracer)
	 * @throws ServiceNotAvailableException if the model is missing or a value of the file does not
	 *         fit its property
	 */
	public NodeConfiguration(Model aModel, int aNodeType, SystemComponent aNode) throws ServiceNotAvailableException {
		if (aModel == null) {
			throw new ServiceNotAvailableException("The node settings need the model.");
		}
		myNodeType = aNodeType;
		myNode = aNode;
		myFilePath = Services.getEtcPath() + File.separator + Services.getComponentName() + ".server.ini";
		IniFile theFile = new IniFile(myFilePath);
		for (Class<?> theClass : aModel.getNodeProfiles()) {
			Profile theProfile = BaseSystem.createProfile(theClass, null);
			try {
				theProfile.load(theFile, theProfile.getClassShortName());
			} catch (SetPropertyValueException e) {
				throw new ServiceNotAvailableException("The node settings " + myFilePath + " hold a wrong value: " + e.getMessage(), e);
			}
			myProfiles.add(theProfile);
		}
	}

	public int getNodeType() {
		return myNodeType;
	}

	public String getFilePath() {
		return myFilePath;
	}

	/**
	 * @return the first profile that is of the class, or null
	 */
	public <T> T getProfile(Class<T> aClass) {
		for (Profile theProfile : myProfiles) {
			if (aClass.isInstance(theProfile)) {
				return aClass.cast(theProfile);
			}
		}
		return null;
	}

	public Profile[] getAllProfiles() {
		return myProfiles.toArray(new Profile[myProfiles.size()]);
	}

	public <T extends PoolProfile> T getConnectionPoolProfile(Class<T> aClass) {
		return aClass.cast(getProfile(aClass));
	}

	public Collection<PoolProfile> getConnectionPoolProfiles() {
		List<PoolProfile> thePools = new ArrayList<PoolProfile>();
		for (Profile theProfile : myProfiles) {
			if (theProfile instanceof PoolProfile) {
				thePools.add((PoolProfile) theProfile);
			}
		}
		return thePools;
	}

	/**
	 * Puts the pool in the place of the node's pool of the same class, or adds it.
	 */
	public void setConnectionPoolProfile(PoolProfile aPool) {
		replace(aPool);
	}

	/**
	 * Takes the performance settings of the manager and saves them.
	 */
	public void savePerformanceProfile(Profile aProfile) throws IOException, SetPropertyValueException {
		replace(aProfile);
		saveDefaultValues();
	}

	private synchronized void replace(Profile aProfile) {
		for (int i = 0; i < myProfiles.size(); i++) {
			if (myProfiles.get(i).getClass() == aProfile.getClass()) {
				myProfiles.set(i, aProfile);
				return;
			}
		}
		myProfiles.add(aProfile);
	}

	/**
	 * Writes the values of every profile to the node's settings file.
	 */
	public synchronized void saveDefaultValues() throws IOException, SetPropertyValueException {
		IniFile theFile = new IniFile(myFilePath);
		for (Profile theProfile : myProfiles) {
			theProfile.save(theFile, theProfile.getClassShortName());
		}
		theFile.saveFile();
	}

	public void save() throws IOException, SetPropertyValueException {
		saveDefaultValues();
	}

	/**
	 * Saves the values and tells the node that they changed.
	 */
	public void saveAndNotify() throws Exception {
		saveDefaultValues();
		if (myNode instanceof Node) {
			((Node) myNode).notifyUpdate();
		}
	}
}
