package cmg.stdapp.modulewrapper;

import cmg.runtime.engine.activity.AbstractSynchronousActivity;
import cmg.runtime.engine.activity.ActivitySetupException;
import cmg.runtime.engine.processing.BasicRequestSignature;
import cmg.runtime.engine.processing.ProcessingResults;
import cmg.runtime.engine.processing.SignatureMetaData;
import cmg.runtime.engine.transaction.PricingParameterHelper;
import cmg.runtime.engine.transaction.Transaction;
import cmg.services.config.MapInput;
import cmg.services.config.MapOutput;
import cmg.stdapp.modulewrapper.configuration.PipsModuleSpecificConfig;
import cmg.stdapp.modulewrapper.configuration.PipsModuleSpecificConfigParser;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.modulewrapper.profiles.ModuleWrapperEditorProfile;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.modulewrapper.profiles.ModuleWrapperProfile;
import com.ericsson.cm.common.priceparameter.SupportSystemType;

import ericsson.services.mms.common.ler.LERAgent;
import ericsson.services.mms.common.pips.exceptions.PipsException;
import ericsson.services.mms.common.pips.interfaces.Module;
import ericsson.services.mms.common.pips.module.BaseModule;
import ericsson.services.mms.common.pips.module.ModuleException;
import ericsson.services.mms.common.pips.util.AlarmKeeper;

import java.util.Arrays;
import java.util.Collection;
import java.util.Map;
import java.util.logging.Logger;

/**
 * The module wrapper.
 * Provides a threadsafe entry to the PIPS modules encapsulated in this
 * activity. Incoming requests are handed round robin to one executor per
 * module; the "action" parameter of the event decides whether the request
 * ends up as a check, charge, refund, rate or event call on the module.
 */
public class ModuleWrapper extends AbstractSynchronousActivity implements MapInput, MapOutput
{
	private Module[] myModules;
	private ExecutionActivity[] myExecutors;
	private int myExecutorNr;

	private Logger myLogger;

	private static final SignatureMetaData CHECK =  new BasicRequestSignature("Check", "ModuleWrapper Check Request. ", Integer.valueOf(0), "Check");
	private static final SignatureMetaData CHARGE =  new BasicRequestSignature("Charge", "ModuleWrapper Charge Request. ", Integer.valueOf(1), "Charge");
	private static final SignatureMetaData REFUND =  new BasicRequestSignature("Refund", "ModuleWrapper Refund Request. ", Integer.valueOf(2), "Refund");
	private static final SignatureMetaData RATE =  new BasicRequestSignature("Rate", "ModuleWrapper Rate Request. ", Integer.valueOf(3), "Rate");
	private static final SignatureMetaData EVENT =  new BasicRequestSignature("Event", "ModuleWrapper Event Request. ", Integer.valueOf(4), "Event");
	
	protected SupportSystemType supportSystemType = SupportSystemType.SUPPORTSYSTEM_TYPE_BSS;

	@Override
	protected final void localInitialize() throws ActivitySetupException {

		myLogger = getLogger ();

		myLogger.info ("ModuleWrapper:initialise():START");

		ModuleWrapperProfile config = (ModuleWrapperProfile) getProfile();
		String moduleClass = config.className.getValueAsString();
		supportSystemType = SupportSystemType.checkSupportSystemType(config.supportSystem.getValueAsString());
		if(!SupportSystemType.checkSupportSystemLicense(supportSystemType,false) && !getSystem().getConfig().isProtected()){
			throw new ActivitySetupException("Failed to get License for "+supportSystemType+"in Activity "+ getName());
		}
		isBackEndPresent = true;
		counterName = PricingParameterHelper.getPricePrameterCounterType(supportSystemType, "tps");
		int size = config.instances.getIntValue();
		super.initialize(size);
		if(config.sharedModule.getBooleanValue()){
			size = 1;
		}

		ModuleWrapperEditorProfile editorProfile =
			getSystem().getProfile(ModuleWrapperEditorProfile.class);
		String configFile = editorProfile.textEditorString.getValueAsString();
		
		PipsModuleSpecificConfigParser moduleConfigParser = getConfigPareser(configFile);
		
		try {
			Map<String, String> moduleConfig = getModulesConfig(moduleConfigParser);
			myModules = createModulesArray(moduleClass, moduleConfig, size);
		} catch (Exception e) {
			throw new ActivitySetupException(e);
		}

		if (myModules != null && myModules[0] != null) {
			myLogger.finer ("Successfully loaded module.");
			myExecutors = createExecutorArray(myModules);
			myLogger.finer ("Created executor activities.");
		}
		else {
			myLogger.severe ("Failed to instantiate.");
		}
	}

	/**
	 * 
	 * Creates an array of loaded modules
	 * 
	 * @param moduleClass - Class of the Module
	 * @param moduleConfig - Configuration of the Module
	 * @param size - Number of instances required
	 * @return Array of the instances of the Module
	 * @throws Exception
	 */
	private Module[] createModulesArray(String moduleClass, Map<String, String> moduleConfig, int size) throws Exception {
		Module[] modules = new Module[size];
		try {
			for( int i = 0; i < size; i++ ) {
				modules[i] = getNewModuleObject(moduleClass, moduleConfig);
			}
		} catch (Exception e) {
			for (Module m : modules) {
				if (m != null && !m.shutdown()) {
					myLogger.warning ("PIPS module : " + m.getName() + " " + m.getVersion() + " failed while shutting down.");
				}
			}
			throw e;
		}
		return modules;
	}

	/**
	 * 
	 * Creates an array of loaded executor activities, one for each module
	 * 
	 * @param modules - Array of the Modules
	 * @return Array of of the ExecutionActivity
	 */
	private ExecutionActivity[] createExecutorArray(Module[] modules) {
		ExecutionActivity[] executors = new ExecutionActivity[modules.length];
		for( int i = 0; i < modules.length; i++ ) {
			executors[i] = new ExecutionActivity(this, modules[i]);
		}
		return executors;
	}

	private PipsModuleSpecificConfigParser getConfigPareser(final String configFile) throws ActivitySetupException
	{
		
		if (configFile == null || configFile.equals(""))
		{
			return null;
		}
		
		PipsModuleSpecificConfigParser moduleConfigParser = null;
		
		try
		{
			moduleConfigParser = new PipsModuleSpecificConfigParser(configFile, false);
		}		
		catch (PipsException e)
		{
			throw new ActivitySetupException(e);
		}
		
		return moduleConfigParser;
	}
	
	/**
	 * Returns the configuration parameters of the first configured module,
	 * or null if no parser is given.
	 * @param moduleConfigParser
	 * @return config
	 */	

	private Map<String, String> getModulesConfig(final PipsModuleSpecificConfigParser moduleConfigParser)
	{
		
		if (null != moduleConfigParser)
		{
			return (moduleConfigParser.getModuleList().get(0)).getConfig();
		}
		
		return null;
		
	}

	@Override
	protected void localCleanup() {
		myLogger.finer ("Unloading PIPS modules.");

		for (Module m : myModules ) {
			if (!m.shutdown()) {
				myLogger.warning ("PIPS module : " + m.getName() + " " + m.getVersion() + " failed while shutting down.");
			}
		}
	}

	/**
	 * Loads a new instance of a PIPS module given a classname
	 * @param moduleClass The full class name of the pips module. A class
	 *                    that the current classloader can find.
	 * @param configurationParameters The configuration the module is initialised with.
	 * @return A new instance of the PIPS module with all agents loaded.
	 * @throws ClassNotFoundException if moduleClass refers to a class that the current classloader hierarchy can't find
	 * @throws IllegalAccessException if the necessary permissions to create a module instance are missing!
	 * @throws InstantiationException if a new module object cannot be instantiated for any other reason!
	 * @throws ModuleException if the init method of the module fails!
	 */
	private BaseModule getNewModuleObject (String moduleClass, Map<String, String> configurationParameters)
	throws Exception
	{
		BaseModule module = null;

		try
		{
			Class<?> pipsClass = Class.forName(moduleClass);
			module = (BaseModule)pipsClass.newInstance();
			module.setAlarmKeeper(new AlarmKeeper( getTriggerIdentifer()));
			module.setLERAgent(new LERAgent(myLogger));
			module.setlogger(myLogger);
			module.init(configurationParameters);
		} catch (ClassNotFoundException classNotFoundException) {
			myLogger.severe ("ModuleWrapper.getNewModuleObject() : init method of module failed. Class for module " + moduleClass + " was not found.");
			throw classNotFoundException;
		} catch (ModuleException moduleException) {
			myLogger.severe ("ModuleWrapper.getNewModuleObject() : init method of module failed. Module "+moduleClass+" could not be instantiated! " + moduleException.getMessage ());
			throw moduleException;
		}
		return module;
	}

	@Override
	protected ProcessingResults localProcess(Transaction transaction) {
		int localNumber = 0;
		synchronized(myExecutors) {
			myExecutorNr = (myExecutorNr + 1)%myExecutors.length;
			localNumber = myExecutorNr;
		}
		try {
			myExecutors[localNumber].performOperation(transaction.getEvent());
		} catch (Exception e) {
			getLogger().severe(e.getMessage());
			return ProcessingResults.CRITICAL;
		}

		return ProcessingResults.SUCCESS;

	}

	/**
	 * Returns the signature matching the action of the event.
	 * @param transaction a transaction
	 * @return a SignatureMetaData object: "Check", "Charge", "Refund", "Rate" or "Event"
	 */
	@Override
	public SignatureMetaData getSignature(Transaction transaction) {
		String action = String.valueOf(transaction.getEvent().getParameter("action"));
		if( action.equals("check")){
			return CHECK;
		}else if( action.equals("charge")){
			return CHARGE;
		}else if( action.equals("refund")){
			return REFUND;
		}else if( action.equals("rate")){
			return RATE;
		}

		return EVENT;       
	}

	/**
	 * Lists all supported signatures - Check, Charge, Refund, Rate and Event - for this activity.
	 * @return A collection containing all possible SignatureMetaData objects for this activity.
	 */
	@Override
	public Collection<SignatureMetaData> listSupportedSignatures() {
		return Arrays.asList( new SignatureMetaData[] { CHECK, CHARGE, REFUND, RATE, EVENT });
	}

	public SupportSystemType getSupportSystemType() {
		return supportSystemType;
	}

	public void setSupportSystemType(SupportSystemType supportSystemType) {
		this.supportSystemType = supportSystemType;
	}

}//Module Wrapper
