package cmg.runtime.congestion.trigger;

import cmg.component.Component;
import cmg.runtime.congestion.event.TriggerEvent;
import cmg.runtime.congestion.event.TriggerEventImpl;
import cmg.runtime.congestion.model.Argument;
import cmg.runtime.congestion.model.TriggerLevel;
import cmg.services.Services;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.congestion.controller.ConfigurationContext;

import java.util.List;
import java.util.logging.Level;

/**
 * Simple Implementation of a Trigger. The implementation implements multiple interfaces, see comments.
 * 
 */
public abstract class AbstractTrigger implements Trigger, Component<ConfigurationContext>, TriggerManagement {

	/**
	 * Constant containing the MBN prefix.
	 */
	private static final String MBN_PREFIX = "Runtime:type=Traffic Control,name=";

	/**
	 * Method to be implemented by the concrete Trigger implementation.
	 * 
	 * @see #addLevel(TriggerLevel)
	 */
	public abstract void validateTrigger( final TriggerLevel triggerLevel ) throws IllegalArgumentException;

	/**
	 * Method to be implemented by the concrete Trigger implementation.
	 * Registers the validated trigger level with the concrete Trigger.
	 */
	public abstract void registerLevel( TriggerLevel triggerLevel );
	
	
	/**
	 * Method to be implemented by the concrete Trigger implementation.
	 * Unregisters the trigger level from the concrete Trigger.
	 */
	public abstract void unregisterLevel( TriggerLevel triggerLevel );


	
	/**
	 * @see Trigger#addLevel(TriggerLevel)
	 */
	public final void addLevel( final TriggerLevel triggerLevel ) throws IllegalArgumentException {
		// Required arguments are checked before the concrete validation. Both checks run before
		// logging and registration, so a rejected level is never registered.
		validateArguments(triggerLevel);
		validateTrigger(triggerLevel);
		
		getLogger().finer(
			"Adding trigger level: " + triggerLevel.getType() + " with arguments: " + composeArguments( triggerLevel.getArgument() )
					+ ", with boundries Max=" + triggerLevel.getMax() + ", Min=" + triggerLevel.getMin() );

		registerLevel(triggerLevel);
	}

	/**
	 * Format a Collection of Arguments.
	 * 
	 * @param arguments
	 *            the collection of Arguments to be formatted to a String.
	 * @return Return a String representation of the Arguments.
	 */
	private static final String composeArguments( final List<Argument> arguments ) {
		// Example: arguments a=1 and b=2 give "[a=1;b=2;]"; an empty list gives "[]".
		final StringBuilder strBuf = new StringBuilder();

		strBuf.append( '[' );
		for ( final Argument arg : arguments ) {
			strBuf.append( arg.getName() );
			strBuf.append( '=' );
			strBuf.append( arg.getValue() );
			strBuf.append( ';' );
		}
		strBuf.append( ']' );

		return strBuf.toString();
	}

	/**
	 * @see Trigger#removeLevel(TriggerLevel)
	 */
	public void removeLevel( TriggerLevel triggerLevel ) {
		// Unlike addLevel, this neither validates nor is final.
		getLogger().finer(
				"Removing trigger level: " + triggerLevel.getType() + " with arguments: " + composeArguments( triggerLevel.getArgument() )
						+ ", with boundries Max=" + triggerLevel.getMax() + ", Min=" + triggerLevel.getMin() );
		
		unregisterLevel(triggerLevel);
	}

	/**
	 * Validate that Arguments of the <code>triggerLevel</code> has all the required Arguments specified in the Trigger Info.
	 * 
	 * @param triggerLevel
	 * @throws IllegalArgumentException
	 *             in case that not all required Arguments is specified.
	 */
	private void validateArguments( final TriggerLevel triggerLevel ) throws IllegalArgumentException {
		final List<Argument> providedArguments = triggerLevel.getArgument();
		final List<String> requiredArguments = getTriggerInfo().getArguments();

		// Only missing arguments fail; extra or duplicate provided arguments are accepted.
		for ( final String requiredArg : requiredArguments ) {
			boolean exist = false;

			for ( final Argument providedArg : providedArguments ) {
				if ( requiredArg.equals( providedArg.getName() ) ) {
					exist = true;
					break;
				}
			}

			if ( !exist ) {
				throw new IllegalArgumentException( "TriggerLevel does not contain the required argument: " + requiredArg );
			}
		}
	}

	/**
	 * @see cmg.component.Component#initialise()
	 */
	public final void initialise() throws Exception {
		// The trigger is set up locally before the manager can hand it out.
		localInitialise();
		register();
	}

	/**
	 * Register the trigger in the Trigger Manager.
	 * 
	 */
	private void register() {
		Services.getTriggerManager().addTrigger( this );
	}

	/**
	 * @see cmg.component.Component#getFQName()
	 */
	public final String getFQName() {
		return getTriggerInfo().getFQTriggerName();
	}

	/**
	 * @see cmg.component.Component#getComponentMBN()
	 */
	public final String getComponentMBN() {
		// Example: NFQ trigger name "Load" gives "Runtime:type=Traffic Control,name=Load".
		return MBN_PREFIX + getTriggerInfo().getNFQTriggerName();
	}

	/**
	 * @see cmg.component.Component#shutDown()
	 */
	public void shutDown() {
		// The manager removes by FQ name, so whichever trigger is registered under that name is
		// removed.
		Services.getTriggerManager().removeTrigger( this );
	}

	/**
	 * Trigger a Event to be dispatched to the Subscribing trigger types.<br>
	 * 
	 * @param triggerLevel
	 *            the trigger level that triggered the Event to be sent.
	 * @param triggerValue
	 *            the value that triggered teh trigger to trigger.
	 * @param cause
	 *            the cause of the Event.
	 * 
	 * @see TriggerEvent.EventCause
	 */
	public void fireEvent( final TriggerLevel triggerLevel, final double triggerValue, final TriggerEvent.EventCause cause ) {
		getLogger().log( Level.FINER,
				getTriggerInfo().getNFQTriggerName() + " is firing event. value: " + triggerValue + " " + cause + " " );
		// The event carries the current trigger info, so listeners can tell which trigger fired.
		Services.raise( new TriggerEventImpl( triggerLevel, cause, triggerValue, getTriggerInfo() ) );
	}

	/**
	 * @see cmg.component.Component#isManageble()
	 */
	public boolean isManageble() {
		return false;
	}

	/**
	 * @see cmg.component.Component#reload(Object)
	 */
	public void reload( ConfigurationContext configurationContext ) throws Exception {
		// Configuration changes are not applied; only a warning is logged.
		getLogger().warning("Runtime reload is not supported."); 
	}
}
