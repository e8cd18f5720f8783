package com.ericsson.cm.common.configurationmanagement.onlineconfig;

import com.ericsson.cm.common.authorisation.license.LicenseKeyValue;
import com.ericsson.cm.common.configurationmanagement.javabeans.online.Configuration;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.model.SystemType;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.runtime.engine.IRuntimeReplaceLogListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A system of a configuration: a named instance of a system type, with one profile of each of the
 * type's profile classes, its place in the drawing, its links to the systems that it hands its
 * transactions on to, and the activity that runs it once the configuration is provisioned.
 */
public class BaseSystem implements Serializable, Cloneable {

	private static final long serialVersionUID = 1L;

	private String myName;

	private String myUniqueId;

	private SystemType myType;

	private Configuration myConfig;

	private Profile[] myProfiles = new Profile[0];

	private Settings mySettings = new Settings(this);

	private transient ActivityMasterInterface myActivity;

	public int xPosition;

	public int yPosition;

	public BaseSystem(String aName) {
		myName = aName;
		myUniqueId = aName;
	}

	/**
	 * A system of the type, with a new profile of each of its profile classes.
	 *
	 * @throws IllegalArgumentException if a profile class cannot be made with a BaseSystem
	 */
	public BaseSystem(String aName, SystemType aType, Configuration aConfig) {
		this(aName);
		myType = aType;
		myConfig = aConfig;
		Class<?>[] theClasses = aType.getProfiles();
		myProfiles = new Profile[theClasses.length];
		for (int i = 0; i < theClasses.length; i++) {
			myProfiles[i] = createProfile(theClasses[i], this);
		}
	}

	/**
	 * @return a new profile of the class, made with its constructor that takes a BaseSystem
	 */
	public static Profile createProfile(Class<?> aClass, BaseSystem aSystem) {
		try {
			return (Profile) aClass.getConstructor(BaseSystem.class).newInstance(aSystem);
		} catch (Exception e) {
			throw new IllegalArgumentException("The profile " + aClass.getName() + " cannot be made: " + e, e);
		}
	}

	public String getName() {
		return myName;
	}

	public void setName(String aName) {
		myName = aName;
	}

	public String getUniqueId() {
		return myUniqueId;
	}

	public void setUniqueId(String anId) {
		myUniqueId = anId;
	}

	public SystemType getType() {
		return myType;
	}

	public void setType(SystemType aType) {
		myType = aType;
	}

	public Configuration getConfig() {
		return myConfig;
	}

	public void setConfig(Configuration aConfig) {
		myConfig = aConfig;
	}

	public LicenseKeyValue getLicenseKeyValue() {
		return myType == null ? null : myType.getLicenseKeyValue();
	}

	public Profile[] getProfiles() {
		return myProfiles;
	}

	public void setProfiles(Profile[] theProfiles) {
		myProfiles = theProfiles;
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

	/**
	 * Applies the changes of the subject named by the system to its profiles, keeping the values
	 * that they replace.
	 *
	 * @throws SetPropertyValueException if a key names no property of the system, or a value does
	 *         not fit its property
	 */
	public void loadRuntimeSettings(RuntimeIniValues theChanges, IRuntimeReplaceLogListener aListener)
			throws SetPropertyValueException {
		for (String theKey : theChanges.getVariables(myName)) {
			Property theProperty = findProperty(theKey);
			if (theProperty == null) {
				throw new SetPropertyValueException(myName + " has no property " + theKey + ".");
			}
			String theValue = theChanges.getValue(myName, theKey);
			theChanges.addPropertyRollbackValues(myName, theKey, theProperty.serialize());
			theProperty.deserialize(theValue);
			if (aListener != null) {
				aListener.logMessage(myName + "." + theKey + " set.\n");
			}
		}
	}

	private Property findProperty(String aKey) {
		for (Profile theProfile : myProfiles) {
			for (Property theProperty : theProfile.getProperties()) {
				if (aKey.equals(RuntimeIniValues.createKeyPrefix(theProperty))) {
					return theProperty;
				}
			}
		}
		return null;
	}

	/**
	 * @return the first activity profile, or null
	 */
	public ActivityProfile getMainProfile() {
		return getProfile(ActivityProfile.class);
	}

	/**
	 * A copy of the system with copies of its profiles, of the same values, and no links or
	 * activity; null if a value cannot be copied.
	 */
	public BaseSystem absoluteClone() {
		BaseSystem theCopy = new BaseSystem(myName);
		theCopy.myUniqueId = myUniqueId;
		theCopy.myType = myType;
		theCopy.myConfig = myConfig;
		theCopy.xPosition = xPosition;
		theCopy.yPosition = yPosition;
		theCopy.myProfiles = new Profile[myProfiles.length];
		try {
			for (int i = 0; i < myProfiles.length; i++) {
				theCopy.myProfiles[i] = createProfile(myProfiles[i].getClass(), theCopy);
				theCopy.myProfiles[i].setPassive(myProfiles[i].isPassive());
				Property[] theFrom = myProfiles[i].getProperties();
				Property[] theTo = theCopy.myProfiles[i].getProperties();
				for (int j = 0; j < theFrom.length; j++) {
					theTo[j].deserialize(theFrom[j].serialize());
				}
			}
		} catch (SetPropertyValueException e) {
			return null;
		}
		return theCopy;
	}

	public ActivityMasterInterface getActivity() {
		return myActivity;
	}

	public void setActivity(ActivityMasterInterface anActivity) {
		myActivity = anActivity;
	}

	public Settings getSettings() {
		return mySettings;
	}

	public void setSettings(Settings theSettings) {
		mySettings = theSettings;
	}

	/**
	 * A copy that shares the profiles, type and links, with no activity.
	 */
	@Override
	public Object clone() {
		try {
			BaseSystem theCopy = (BaseSystem) super.clone();
			theCopy.myActivity = null;
			return theCopy;
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public String toString() {
		return myName;
	}

	/**
	 * The links of a system: the systems that it hands transactions on to, in the order that they
	 * were linked, and the number of systems that hand transactions to it.
	 */
	public static class Settings implements Serializable {

		private static final long serialVersionUID = 1L;

		private BaseSystem myOwner;

		private final List<BaseSystem> myOut = new ArrayList<BaseSystem>();

		private final List<BaseSystem> myIn = new ArrayList<BaseSystem>();

		public Settings(BaseSystem anOwner) {
			myOwner = anOwner;
		}

		/**
		 * Makes these the links of another system, such as the one that replaces the owner.
		 */
		public void associate(BaseSystem aSystem) {
			for (BaseSystem theTarget : myOut) {
				theTarget.getSettings().myIn.remove(myOwner);
				theTarget.getSettings().myIn.add(aSystem);
			}
			for (BaseSystem theSource : myIn) {
				List<BaseSystem> theOut = theSource.getSettings().myOut;
				int i = theOut.indexOf(myOwner);
				if (i >= 0) {
					theOut.set(i, aSystem);
				}
			}
			myOwner = aSystem;
		}

		public BaseSystem[] getOutConnections() {
			return myOut.toArray(new BaseSystem[myOut.size()]);
		}

		public BaseSystem[] getInConnections() {
			return myIn.toArray(new BaseSystem[myIn.size()]);
		}

		public int getNbOfInConnections() {
			return myIn.size();
		}

		public int getNbOfOutConnections() {
			return myOut.size();
		}

		/**
		 * Links the owner to the target, once.
		 */
		public void connectOutStream(BaseSystem aTarget) {
			if (!myOut.contains(aTarget)) {
				myOut.add(aTarget);
				aTarget.getSettings().myIn.add(myOwner);
			}
		}

		public void removeOutStream(BaseSystem aTarget) {
			if (myOut.remove(aTarget)) {
				aTarget.getSettings().myIn.remove(myOwner);
			}
		}
	}
}
