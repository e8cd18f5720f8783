package com.ericsson.cm.common.configurationmanagement.onlineconfig.model;

import cmg.services.Services;

import com.ericsson.cm.common.authorisation.license.LicenseKeyValue;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.FrontEndConnectionRule;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.ServiceNotAvailableException;
import com.ericsson.cm.common.util.IniFile;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

/**
 * The model of the product, read from the etc folder (model.ini): the system types that
 * configurations are made of and the profiles of the nodes. Its layout:
 *
 * <pre>
 * [NODE]
 * profiles=class,class...        the profiles of a node's settings, for every kind of node
 * [TYPE name]
 * activity=class                 the activity class
 * profiles=class,class...        the main profile first
 * category=n                     the group that it is shown in (0 by default)
 * settings=frontend              for a type whose activity starts transactions: no link to it
 * interfaces=name,name...
 * displayType=text               the name shown, the type's name by default
 * license=feature                the licence feature that the type needs
 * </pre>
 *
 * A type whose activity or profile class is not in the build is left out, with a warning, and so
 * is a node profile class that is not in the build. A type
 * whose licence feature the licence keys of the node do not hold is discarded: it stays known to
 * the configurations, and its activities are stopped.
 */
public class Model implements Serializable {

	private static final long serialVersionUID = 1L;

	/** The file name of the model in the etc folder. */
	public static final String FILE_NAME = "model.ini";

	private static final String TYPE_PREFIX = "TYPE ";

	private static final Logger LOGGER = Logger.getLogger(Model.class.getName());

	private static volatile Map<String, String> theThruPutKeyMap = new HashMap<String, String>();

	private static volatile Map<String, String> theNodeKeyMap = new HashMap<String, String>();

	private final Map<String, SystemType> myTypes = new LinkedHashMap<String, SystemType>();

	private final Class<?>[] myNodeProfiles;

	/**
	 * Reads the model of the etc folder.
	 *
	 * @throws ServiceNotAvailableException if the file is missing or names a class that is not
	 *         there
	 */
	public static Model read() throws ServiceNotAvailableException {
		File theFile = new File(Services.getEtcPath(), FILE_NAME);
		if (!theFile.isFile()) {
			throw new ServiceNotAvailableException("The model " + theFile + " is missing.");
		}
		return new Model(new IniFile(theFile.getPath()));
	}

	/**
	 * @throws ServiceNotAvailableException if a type names no activity
	 */
	public Model(IniFile anIniFile) throws ServiceNotAvailableException {
		List<Class<?>> theNodeProfiles = new ArrayList<Class<?>>();
		for (String theName : split(anIniFile.getValue("NODE", "profiles"))) {
			try {
				theNodeProfiles.add(Class.forName(theName));
			} catch (ClassNotFoundException e) {
				LOGGER.warning("The node profile " + theName + " is left out of the model: it is not there.");
			}
		}
		myNodeProfiles = theNodeProfiles.toArray(new Class<?>[theNodeProfiles.size()]);
		for (String theSubject : anIniFile.getSubjects()) {
			if (theSubject.startsWith(TYPE_PREFIX)) {
				String theName = theSubject.substring(TYPE_PREFIX.length()).trim();
				String theActivity = anIniFile.getValue(theSubject, "activity");
				if (theActivity == null || theActivity.length() == 0) {
					throw new ServiceNotAvailableException("The system type " + theName + " of the model names no activity.");
				}
				Class<?>[] theProfiles;
				try {
					Class.forName(theActivity, false, Model.class.getClassLoader());
					theProfiles = classes(anIniFile.getValue(theSubject, "profiles"));
				} catch (ClassNotFoundException e) {
					LOGGER.warning("The system type " + theName + " is left out of the model: " + e.getMessage());
					continue;
				} catch (ServiceNotAvailableException e) {
					LOGGER.warning("The system type " + theName + " is left out of the model: " + e.getMessage());
					continue;
				}
				String theCategory = anIniFile.getValue(theSubject, "category");
				String theDisplayType = anIniFile.getValue(theSubject, "displayType");
				String theFeature = anIniFile.getValue(theSubject, "license");
				LicenseKeyValue theKey = null;
				if (theFeature != null && theFeature.length() > 0) {
					theKey = new LicenseKeyValue();
					theKey.setFeatureName(theFeature);
				}
				myTypes.put(theName, new SystemType(theName, theCategory == null ? 0 : Integer.parseInt(theCategory), theProfiles,
						"frontend".equals(anIniFile.getValue(theSubject, "settings")) ? new FrontEndConnectionRule() : null,
						theActivity, split(anIniFile.getValue(theSubject, "interfaces")), theKey,
						theDisplayType == null ? theName : theDisplayType));
			}
		}
	}

	private static String[] split(String aList) {
		List<String> theItems = new ArrayList<String>();
		if (aList != null) {
			for (String theItem : aList.split(",")) {
				if (theItem.trim().length() > 0) {
					theItems.add(theItem.trim());
				}
			}
		}
		return theItems.toArray(new String[theItems.size()]);
	}

	private static Class<?>[] classes(String aList) throws ServiceNotAvailableException {
		String[] theNames = split(aList);
		Class<?>[] theClasses = new Class<?>[theNames.length];
		for (int i = 0; i < theNames.length; i++) {
			try {
				theClasses[i] = Class.forName(theNames[i]);
			} catch (ClassNotFoundException e) {
				throw new ServiceNotAvailableException("The model names the profile " + theNames[i] + ", which is not there.", e);
			}
		}
		return theClasses;
	}

	public SystemType[] getAllSysType() {
		return myTypes.values().toArray(new SystemType[myTypes.size()]);
	}

	/**
	 * @param aName the type's name
	 * @param aVersion the version of the model asked for; the model holds one, and "" names it
	 * @return the type, or null if the model has none of that name
	 */
	public SystemType getSysType(String aName, String aVersion) {
		return myTypes.get(aName);
	}

	/**
	 * @return the types whose licence feature is not held by the node's licence keys
	 */
	public SystemType[] getAllDiscardedSysType() {
		List<SystemType> theDiscarded = new ArrayList<SystemType>();
		for (SystemType theType : myTypes.values()) {
			if (theType.getLicenseKeyValue() != null
					&& !com.ericsson.cm.common.Services.isLicensedItem(theType.getLicenseKeyValue().getFeatureName())) {
				theDiscarded.add(theType);
			}
		}
		return theDiscarded.toArray(new SystemType[theDiscarded.size()]);
	}

	/**
	 * @return the profile classes of a node's settings
	 */
	public Class<?>[] getNodeProfiles() {
		return myNodeProfiles.clone();
	}

	/**
	 * @return the licence that the node itself runs under: the first node feature that the
	 *         licence handler has set, or null when it has set none
	 */
	public LicenseKeyValue getNodeLicense() {
		if (theNodeKeyMap.isEmpty()) {
			return null;
		}
		LicenseKeyValue theKey = new LicenseKeyValue();
		theKey.setFeatureName(theNodeKeyMap.keySet().iterator().next());
		return theKey;
	}

	public static Map<String, String> getThruPutKeyMap() {
		return theThruPutKeyMap;
	}

	public static void setThruPutKeyMap(Map<String, String> aMap) {
		theThruPutKeyMap = aMap == null ? new HashMap<String, String>() : aMap;
	}

	public static void setNodeKeyMap(Map<String, String> aMap) {
		theNodeKeyMap = aMap == null ? new HashMap<String, String>() : aMap;
	}
}
