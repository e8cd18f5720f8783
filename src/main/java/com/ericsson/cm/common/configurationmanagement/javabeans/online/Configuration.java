package com.ericsson.cm.common.configurationmanagement.javabeans.online;

import cmg.runtime.congestion.model.CongestionModel;

import com.ericsson.cm.common.Version;
import com.ericsson.cm.common.configurationmanagement.javabeans.ConfigRevId;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.BaseSystem;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.ConfigurationException;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.IllegalConfigurationException;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.JobConstantsProfile;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.JobProfile;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.Profile;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.SetPropertyValueException;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.congestion.controller.CongestionController;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.congestion.model.CongestionModelWrapper;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.EventFactory;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.model.Model;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.model.SystemType;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.nsbroker.NameSpaceBroker;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.parameterDirectoryService.ParameterDirectoryProfile;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.parameterDirectoryService.ParameterDirectoryService;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.runtime.engine.RuntimeEngineInterface;
import com.ericsson.cm.common.configurationmanagement.state.ConfigState;
import com.ericsson.cm.common.util.ByteEncoding;
import com.ericsson.cm.common.util.IniFile;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

/**
 * A configuration (a job): its systems, each an instance of a system type of the model, the links
 * between them, its own profiles, its congestion model and its state. Once started it holds the
 * engine, traffic controller and compiler that run it.
 * <p>
 * Its INI form, which load reads and save writes:
 *
 * <pre>
 * [OVERALL_PROPERTIES]
 * name=Example                 the configuration's name
 * systems=Source,Target        its systems, in order
 * TrafficControlModel=         the congestion model, serialized as hex; empty for none
 * version=, buildnumber=, revision=   the software that wrote it (see ConfigUpdater)
 * [JobProfile]                 each profile of the configuration, by class short name:
 * processingThreadPoolSize=10  field=value of its properties
 * [SYSTEM Source]              each system:
 * type=Generic                 its system type of the model
 * id=Source                    its unique id (its name by default)
 * x=10, y=10                   its place in the drawing
 * out=Target                   the systems that it hands its transactions on to
 * [Source.GenericProfile]      each profile of a system, by system name and class short name
 * </pre>
 *
 * A variable that is missing keeps the property's default.
 */
public class Configuration implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final Logger LOGGER = Logger.getLogger("module.Online Module");

	public static final String OVERALL_PROPERTIES = "OVERALL_PROPERTIES";

	private static final String SYSTEM_PREFIX = "SYSTEM ";

	private ConfigRevId myRevId;

	private final Model myModel;

	private final int myVersion;

	private final Map<String, BaseSystem> mySystems = new LinkedHashMap<String, BaseSystem>();

	private final JobProfile myProfile = new JobProfile(null);

	private final JobConstantsProfile myConstantsProfile = new JobConstantsProfile(null);

	private final ParameterDirectoryProfile myParameterDirectoryProfile = new ParameterDirectoryProfile(null);

	private CongestionModelWrapper myCongestionModel = new CongestionModelWrapper(null);

	private ConfigState myState = new ConfigState();

	private boolean myProtected;

	private String myLicense2RunConfig;

	private int myOrgRevision;

	private boolean myLocalFile;

	private String myProductNumber;

	private String myProductRevision;

	private boolean myUnlocked;

	private transient RuntimeEngineInterface myRuntimeEngine;

	private transient CongestionController myTrafficController;

	private transient Object myCompilerService;

	/**
	 * @param aRevId the configuration and its revision
	 * @param aModel the model that its system types come from
	 * @param aVersion the version of the configuration's format
	 */
	public Configuration(ConfigRevId aRevId, Model aModel, int aVersion) {
		myRevId = aRevId;
		myModel = aModel;
		myVersion = aVersion;
	}

	/**
	 * Reads the configuration from its INI form, replacing its systems and profiles' values.
	 *
	 * @throws ConfigurationException if a system names a type that the model lacks, a link a
	 *         system that is not there, or a value does not fit its property
	 */
	public void load(IniFile anIniFile) throws ConfigurationException {
		mySystems.clear();
		try {
			for (Profile theProfile : getProfiles()) {
				theProfile.load(anIniFile, theProfile.getClassShortName());
			}
			for (String theName : split(anIniFile.getValue(OVERALL_PROPERTIES, "systems"))) {
				String theSubject = SYSTEM_PREFIX + theName;
				String theTypeName = anIniFile.getValue(theSubject, "type");
				SystemType theType = myModel == null || theTypeName == null ? null : myModel.getSysType(theTypeName, "");
				if (theType == null) {
					throw new ConfigurationException("The system " + theName + " is of the type " + theTypeName
							+ ", which the model does not hold.");
				}
				BaseSystem theSystem = new BaseSystem(theName, theType, this);
				String theId = anIniFile.getValue(theSubject, "id");
				if (theId != null && theId.length() > 0) {
					theSystem.setUniqueId(theId);
				}
				theSystem.xPosition = toInt(anIniFile.getValue(theSubject, "x"));
				theSystem.yPosition = toInt(anIniFile.getValue(theSubject, "y"));
				for (Profile theProfile : theSystem.getProfiles()) {
					theProfile.load(anIniFile, theName + "." + theProfile.getClassShortName());
				}
				mySystems.put(theName, theSystem);
			}
			for (BaseSystem theSystem : mySystems.values()) {
				for (String theTarget : split(anIniFile.getValue(SYSTEM_PREFIX + theSystem.getName(), "out"))) {
					BaseSystem theTargetSystem = mySystems.get(theTarget);
					if (theTargetSystem == null) {
						throw new ConfigurationException("The system " + theSystem.getName() + " is linked to " + theTarget
								+ ", which is not there.");
					}
					theSystem.getSettings().connectOutStream(theTargetSystem);
				}
			}
		} catch (SetPropertyValueException e) {
			throw new ConfigurationException(e.getMessage(), e);
		}
		loadTrafficControlModel(anIniFile.getValue(OVERALL_PROPERTIES, "TrafficControlModel"));
	}

	/**
	 * Writes the configuration in its INI form.
	 */
	public void save(IniFile anIniFile) throws ConfigurationException {
		try {
			saveOverallProperties(anIniFile);
			for (Profile theProfile : getProfiles()) {
				theProfile.save(anIniFile, theProfile.getClassShortName());
			}
			for (BaseSystem theSystem : mySystems.values()) {
				String theSubject = SYSTEM_PREFIX + theSystem.getName();
				anIniFile.setValue(theSubject, "type", theSystem.getType().getName());
				anIniFile.setValue(theSubject, "id", theSystem.getUniqueId());
				anIniFile.setValue(theSubject, "x", String.valueOf(theSystem.xPosition));
				anIniFile.setValue(theSubject, "y", String.valueOf(theSystem.yPosition));
				anIniFile.setValue(theSubject, "out", names(theSystem.getSettings().getOutConnections()));
				for (Profile theProfile : theSystem.getProfiles()) {
					theProfile.save(anIniFile, theSystem.getName() + "." + theProfile.getClassShortName());
				}
			}
		} catch (SetPropertyValueException e) {
			throw new ConfigurationException(e.getMessage(), e);
		}
	}

	/**
	 * Writes the name, the list of systems, the congestion model and the software version that
	 * ConfigUpdater reads.
	 */
	public void saveOverallProperties(IniFile anIniFile) throws ConfigurationException {
		anIniFile.setValue(OVERALL_PROPERTIES, "name", getName());
		anIniFile.setValue(OVERALL_PROPERTIES, "version", Version.getInstance().getVersion());
		anIniFile.setValue(OVERALL_PROPERTIES, "buildnumber", Version.getInstance().getBuildNumber());
		anIniFile.setValue(OVERALL_PROPERTIES, "revision", Version.getInstance().getManagerProductCode());
		anIniFile.setValue(OVERALL_PROPERTIES, "systems", names(getAllSystems()));
		anIniFile.setValue(OVERALL_PROPERTIES, "TrafficControlModel", trafficControlModel());
	}

	private String trafficControlModel() throws ConfigurationException {
		CongestionModel theModel = getCongestionModel();
		if (theModel.getCongestionLevel().isEmpty()) {
			return "";
		}
		try {
			ByteArrayOutputStream theBytes = new ByteArrayOutputStream();
			ObjectOutputStream theOut = new ObjectOutputStream(theBytes);
			theOut.writeObject(theModel);
			theOut.close();
			return ByteEncoding.toHexString(theBytes.toByteArray());
		} catch (IOException e) {
			throw new ConfigurationException("The congestion model of " + getName() + " cannot be written: " + e, e);
		}
	}

	private void loadTrafficControlModel(String aText) throws ConfigurationException {
		if (aText == null || aText.trim().length() == 0) {
			myCongestionModel = new CongestionModelWrapper(null);
			return;
		}
		try {
			ObjectInputStream theIn = new ObjectInputStream(new ByteArrayInputStream(ByteEncoding.fromHexString(aText.trim()))) {
				@Override
				protected Class<?> resolveClass(ObjectStreamClass aDesc) throws IOException, ClassNotFoundException {
					if (!isCongestionModelClass(aDesc.getName())) {
						throw new InvalidClassException(aDesc.getName(), "not part of a congestion model");
					}
					return super.resolveClass(aDesc);
				}
			};
			myCongestionModel = new CongestionModelWrapper((CongestionModel) theIn.readObject());
			theIn.close();
		} catch (Exception e) {
			throw new ConfigurationException("The congestion model of " + getName() + " cannot be read: " + e, e);
		}
	}

	private static boolean isCongestionModelClass(String aName) {
		String theName = aName.replaceFirst("^\\[+L?", "");
		return (aName.startsWith("[") && theName.length() == 1) || theName.startsWith("cmg.runtime.congestion.")
				|| theName.startsWith("java.lang.") || theName.startsWith("java.math.") || theName.startsWith("java.util.");
	}

	/**
	 * Takes the congestion model of runtime changes, when they hold one: the TrafficControlModel
	 * of their subject OVERALL_PROPERTIES.
	 *
	 * @return whether the changes held a congestion model
	 */
	public boolean loadCongestionModel(IniFile theChanges) throws ConfigurationException {
		String theModel = theChanges.getValue(OVERALL_PROPERTIES, "TrafficControlModel");
		if (theModel == null) {
			return false;
		}
		loadTrafficControlModel(theModel);
		return true;
	}

	private static List<String> split(String aList) {
		List<String> theItems = new ArrayList<String>();
		if (aList != null) {
			for (String theItem : aList.split(",")) {
				if (theItem.trim().length() > 0) {
					theItems.add(theItem.trim());
				}
			}
		}
		return theItems;
	}

	private static String names(BaseSystem[] theSystems) {
		StringBuilder theNames = new StringBuilder();
		for (BaseSystem theSystem : theSystems) {
			theNames.append(theNames.length() == 0 ? "" : ",").append(theSystem.getName());
		}
		return theNames.toString();
	}

	private static int toInt(String aText) throws ConfigurationException {
		try {
			return aText == null || aText.trim().length() == 0 ? 0 : Integer.parseInt(aText.trim());
		} catch (NumberFormatException e) {
			throw new ConfigurationException("'" + aText + "' is not a position.", e);
		}
	}

	public ConfigRevId getConfigRevId() {
		return myRevId;
	}

	public void setConfigRevId(ConfigRevId aRevId) {
		myRevId = aRevId;
	}

	public ConfigId getConfigId() {
		return myRevId.getConfigId();
	}

	public String getName() {
		return myRevId.getConfigName();
	}

	public String getCollectionName() {
		return myRevId.getConfigCollection();
	}

	/**
	 * @return "name rev n"
	 */
	public String getDisplayName() {
		return myRevId.getConfigRevIDNameAndVersion();
	}

	public Model getModel() {
		return myModel;
	}

	public int getVersion() {
		return myVersion;
	}

	/**
	 * Adds a system; it becomes part of this configuration.
	 */
	public void addSystem(BaseSystem aSystem) {
		aSystem.setConfig(this);
		mySystems.put(aSystem.getName(), aSystem);
	}

	public Map<String, BaseSystem> getSystems() {
		return mySystems;
	}

	public BaseSystem[] getAllSystems() {
		return mySystems.values().toArray(new BaseSystem[mySystems.size()]);
	}

	public BaseSystem getSystemByName(String aName) {
		return mySystems.get(aName);
	}

	public JobProfile getProfile() {
		return myProfile;
	}

	public JobConstantsProfile getJobConstantsProfile() {
		return myConstantsProfile;
	}

	/**
	 * @return the profiles of the configuration itself
	 */
	public Profile[] getProfiles() {
		return new Profile[] {myProfile, myConstantsProfile, myParameterDirectoryProfile};
	}

	/**
	 * @return the profiles of the configuration, then those of each system
	 */
	public Profile[] getAllProfiles() {
		List<Profile> theProfiles = new ArrayList<Profile>();
		for (Profile theProfile : getProfiles()) {
			theProfiles.add(theProfile);
		}
		for (BaseSystem theSystem : mySystems.values()) {
			for (Profile theProfile : theSystem.getProfiles()) {
				theProfiles.add(theProfile);
			}
		}
		return theProfiles.toArray(new Profile[theProfiles.size()]);
	}

	public ParameterDirectoryService getParameterDirectory() {
		return new ParameterDirectoryService(myParameterDirectoryProfile);
	}

	public CongestionModel getCongestionModel() {
		return myCongestionModel.getCongestionModel();
	}

	public void setCongestionModel(CongestionModelWrapper aModel) {
		myCongestionModel = aModel;
	}

	public ConfigState getState() {
		return myState;
	}

	public void setConfigState(ConfigState aState) {
		myState = aState;
	}

	public boolean isProtected() {
		return myProtected;
	}

	public void setProtected(boolean aProtected) {
		myProtected = aProtected;
	}

	/**
	 * @return the licence feature that a protected configuration runs under
	 */
	public String getLicense2RunConfig() {
		return myLicense2RunConfig;
	}

	public void setLicense2RunConfig(String aFeature) {
		myLicense2RunConfig = aFeature;
	}

	/**
	 * @return whether the configuration is protected and runs under the feature
	 */
	public boolean isLicensedConfiguration(String aFeature) {
		return myProtected && aFeature != null && aFeature.equals(myLicense2RunConfig);
	}

	public RuntimeEngineInterface getRuntimeEngine() {
		return myRuntimeEngine;
	}

	public void setRunTimeEngine(RuntimeEngineInterface anEngine) {
		myRuntimeEngine = anEngine;
	}

	public CongestionController getTrafficController() {
		return myTrafficController;
	}

	public void setTrafficController(CongestionController aController) {
		myTrafficController = aController;
	}

	public Object getCompilerService() {
		return myCompilerService;
	}

	public void setCompilerServce(Object aCompilerService) {
		myCompilerService = aCompilerService;
	}

	public EventFactory getEventFactory() {
		return myRuntimeEngine == null ? null : myRuntimeEngine.getEventFactory();
	}

	public NameSpaceBroker getNameSpaceBroker() {
		return myRuntimeEngine == null ? null : myRuntimeEngine.getNameSpaceBroker();
	}

	public String getServiceName() {
		return myRevId.getServiceName();
	}

	public String getServiceCollectionName() {
		return myRevId.getServiceCollectionName();
	}

	public int getServiceId() {
		return myRevId.getServiceId();
	}

	public int getServiceCollectionId() {
		return myRevId.getServiceCollectionId();
	}

	public String getPositionInService() {
		return myRevId.getPositionInService();
	}

	public void setServiceName(String aName) {
		ConfigId theId = myRevId;
		theId.setService(aName, theId.getServiceCollectionName(), theId.getServiceId(), theId.getServiceCollectionId(),
				theId.getPositionInService());
	}

	public void setServiceCollectionName(String aName) {
		ConfigId theId = myRevId;
		theId.setService(theId.getServiceName(), aName, theId.getServiceId(), theId.getServiceCollectionId(),
				theId.getPositionInService());
	}

	public void setServiceId(int anId) {
		ConfigId theId = myRevId;
		theId.setService(theId.getServiceName(), theId.getServiceCollectionName(), anId, theId.getServiceCollectionId(),
				theId.getPositionInService());
	}

	public void setServiceCollectionId(int anId) {
		ConfigId theId = myRevId;
		theId.setService(theId.getServiceName(), theId.getServiceCollectionName(), theId.getServiceId(), anId,
				theId.getPositionInService());
	}

	public void setPositionInService(String aPosition) {
		ConfigId theId = myRevId;
		theId.setService(theId.getServiceName(), theId.getServiceCollectionName(), theId.getServiceId(),
				theId.getServiceCollectionId(), aPosition);
	}

	public int getCollectionID() {
		return myRevId.getCollectionId();
	}

	public int getRevision() {
		return myRevId.getRevision();
	}

	/**
	 * Gives the configuration another revision number, keeping its other names.
	 */
	public void setRevision(int aRevision) {
		myRevId = copy(myRevId.getConfigName(), aRevision);
	}

	public void setName(String aName) {
		myRevId = copy(aName, myRevId.getRevision());
	}

	private ConfigRevId copy(String aName, int aRevision) {
		ConfigRevId theId = new ConfigRevId(aName, myRevId.getId(), myRevId.getCollectionId(), aRevision, myRevId.getType(),
				myRevId.getConfigCollection());
		theId.setService(myRevId.getServiceName(), myRevId.getServiceCollectionName(), myRevId.getServiceId(),
				myRevId.getServiceCollectionId(), myRevId.getPositionInService());
		theId.setCheckOut(myRevId.isCheckOut());
		return theId;
	}

	/**
	 * @return the revision that this one was edited from
	 */
	public int getOrgRevision() {
		return myOrgRevision;
	}

	public void setOrgRevision(int aRevision) {
		myOrgRevision = aRevision;
	}

	/**
	 * @return whether the configuration was read from a file of the server rather than given by
	 *         the manager
	 */
	public boolean isLocalFile() {
		return myLocalFile;
	}

	public void setLocalFile(boolean aLocalFile) {
		myLocalFile = aLocalFile;
	}

	public String getProductNumber() {
		return myProductNumber;
	}

	public void setProductNumber(String aProductNumber) {
		myProductNumber = aProductNumber;
	}

	public String getProductRevision() {
		return myProductRevision;
	}

	public void setProductRevision(String aProductRevision) {
		myProductRevision = aProductRevision;
	}

	/**
	 * @return whether a protected configuration may be edited
	 */
	public boolean getUnlocked() {
		return myUnlocked;
	}

	public void setUnlocked(boolean anUnlocked) {
		myUnlocked = anUnlocked;
	}

	/**
	 * @throws IllegalConfigurationException if the configuration is protected and the node's
	 *         licence does not hold the feature that it runs under
	 */
	public void checkLicense2RunConfig() throws IllegalConfigurationException {
		if (myProtected && !com.ericsson.cm.common.Services.isLicensedItem(myLicense2RunConfig)) {
			throw new IllegalConfigurationException(getDisplayName() + " is protected and needs the licence "
					+ myLicense2RunConfig + ", which the node does not hold.");
		}
	}

	/**
	 * Reports a fault of the configuration, such as an activity that failed to start.
	 */
	public void raise(String aMessage) {
		LOGGER.severe(getDisplayName() + ": " + aMessage);
	}

	/**
	 * Ceases what was raised for the configuration, as a start that succeeds does, and, when it is
	 * removed, lets go of the activities of its systems. Its engine stays: a started configuration
	 * runs on it.
	 */
	public void ceaseAll(boolean aWithActivities) {
		if (aWithActivities) {
			for (BaseSystem theSystem : mySystems.values()) {
				theSystem.setActivity(null);
			}
		}
	}

	@Override
	public String toString() {
		return getDisplayName();
	}
}
