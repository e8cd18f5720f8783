package cmg.services;

import cmg.runtime.engine.RuntimeVisitor;
import cmg.runtime.engine.processing.ProcessingResults;
import cmg.runtime.engine.transaction.Transaction;
import cmg.services.compiler.CompilerService;

import com.ericsson.cm.common.authorisation.LicenseException;
import com.ericsson.cm.common.configurationmanagement.javabeans.online.ConfigId;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.ActivityMasterInterface;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.ActivityProfile;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.BaseSystem;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.ConnectionException;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.Node;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.RuntimeIniValues;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.EventFactory;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.runtimeprofile.RuntimeProfileChangedException;
import com.ericsson.cm.common.messagingframework.javabeans.MM_Message;

import java.util.Map;

/**
 * Interface for all activities. An activity is typically represented by a
 * compiled activity object based on code the activity represents.
 * 
 */
public interface Activity extends ActivityMasterInterface {

	/**
	 * Called whenever the activity needs to be initialized with the required
	 * resources.
	 * 
	 * @throws LicenseException
	 *             the activity is not licensed
	 * @throws Exception
	 *             other error
	 */
	public void initialize() throws LicenseException, Exception;

	/**
	 * Called before updating the activity profile or if the system
	 * stops running the activity.
	 */
	public void cleanup();

	/**
	 * Get the name of the activity
	 * 
	 * @return the name
	 */
	public String getName();

	/**
	 * The counter prefix name
	 * 
	 * @return the counter prefix name
	 */
	public String getCounterPreFixName();
	
	/** Returns the node that the activity is executed from
	 * @return the node
	 */
	public Node getNode();

	/** Get the activity profile of this activity object
	 * 
	 * @return the profile
	 */
	public ActivityProfile getProfile();

	/**
	 * Set the system this activities belongs to
	 * 
	 * @param system
	 */
	public void setSystem(BaseSystem system);

	/** Returns the system of which this is an activity
	 * 
	 * @return the system
	 */
	public BaseSystem getSystem();

	/**
	 * Assign this activity to the config
	 * 
	 * @param id
	 *            the config id
	 */
	public void assignTo(ConfigId id);

	/**
	 * Returns the configuration id to which this activity is assigned/belongs
	 * 
	 * @return the config id
	 */
	public ConfigId belongsTo();

	/**
	 * Get the event factory for creating event objects supported by this
	 * activity. 
	 * 
	 * @return the factory
	 */
	public EventFactory getEventFactory();

	/**
	 * Return the compiler service
	 * 
	 * @return the compiler service
	 */
	public CompilerService getCompilerService();

	/**
	 * This is the processing method for transactions
	 * 
	 * @param transaction
	 *            The transaction being processed
	 * @return The processing result
	 */
	public ProcessingResults process(Transaction transaction);

	/**
	 * Called for activity to update using provided profile.
	 * 
	 * @throws RuntimeProfileChangedException
	 *             if profile cannot be updated
	 */
	public void updateRuntimeProfile(RuntimeIniValues ini, MM_Message msg) throws RuntimeProfileChangedException;

	/** Attach a visitor for the next profile update.
	 * 
	 * @param visitor the inspector for profile updates
	 */
	public void attachProfileUpdateInspector(RuntimeVisitor visitor);

	/** Clears the profile update inspector.
	 */
	public void releaseProfileUpdateInspector();

	/** 
	 * Add a value to the transaction total time meter. 
	 * 
	 * @param config
	 * @param time
	 */
	public void addTimeToMeterTransactionTotalTime(ConfigId config, long time);

	/**
	 * Add a value to the transaction execution time meter. 
	 * @param config
	 * @param time
	 */
	public void addTimeToMeterTransactionExecutionTime(ConfigId config, long time);

	/**
	 * Add a value to the transaction setup time meter. 
	 * @param config
	 * @param time
	 */
	public void addTimeToMeterTransactionSetupTime(ConfigId config, long time);
	
	/** Returns true if activity is in trace mode */
	public boolean isTraceEnabled();
	
	/** Set the activity's trace state
	 * @param traceState
	 */
	public void setTraceEnabled(boolean traceState);

	/**
	 * Get the counter definition for PM
	 * 
	 * @return the counter definition map
	 */
	public Map<String, String[]> getCounterDefinitionForPM();
	
	
	/** Notify activity that is should swap old system with new system.
	 * @param oldSystemInstance the old system
	 * @param newSystemInstance the new system
	 * @throws ConnectionException if a connection can not be created or reset
	 * @return true if the activity will be swapped, false if not expecting a swap in systems
	 */
	public boolean swapActivity(BaseSystem oldSystemInstance, BaseSystem newSystemInstance) throws ConnectionException;
	
	/**
	 * Get an unique identifier for an activity.
	 * Used to identify the instance of an activity.
	 * @return The identifier
	 */
	public String getTriggerIdentifer();
	
	/**
	 * Used to inform the activity that the transaction has been suspended.
	 */
	public void transactionSuspended();
	
	/**
	 * Used to inform the activity that the transaction will be resumed.
	 */
	public  void transactionResumed();
}
