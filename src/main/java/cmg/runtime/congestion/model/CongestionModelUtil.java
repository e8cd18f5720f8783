package cmg.runtime.congestion.model;

import cmg.runtime.congestion.controller.ControllableActivities;
import cmg.runtime.congestion.trigger.SupportedTriggers;
import cmg.runtime.congestion.trigger.TriggerTypeInfo;
import cmg.runtime.engine.processing.SignatureMetaData;

import com.ericsson.cm.common.configurationmanagement.javabeans.online.Configuration;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.BaseSystem;

import java.math.BigInteger;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Static helpers only; the private constructor prevents instances.
 */
public class CongestionModelUtil {

	private CongestionModelUtil() {

	}

	/**
	 * Make a Deep Copy of the supplied Model.
	 * 
	 * @param model
	 *            the Model to be copied.
	 * 
	 * @return a Deep Copy of the supplied Model
	 */
	public static CongestionModel deepCopy( final CongestionModel model ) {
		// Levels, trigger levels, activities and signatures are new objects in the same order as
		// the source. Argument objects are added by reference, so both models share them.
		final ObjectFactory objFactory = new ObjectFactory();

		final CongestionModel newModel = objFactory.createCongestionModel();

		final List<CongestionLevel> congestionLevels = model.getCongestionLevel();
		for ( final CongestionLevel level : congestionLevels ) {
			final CongestionLevel newLevel = objFactory.createCongestionLevel();
			newLevel.setName( level.getName() );

			// Begin Level trigger levels and activities
			final List<TriggerLevel> levels = level.getTriggerLevel();
			for ( final TriggerLevel triggerLevel : levels ) {
				final TriggerLevel newTriggerLevel = objFactory.createTriggerLevel();
				newTriggerLevel.setType( triggerLevel.getType() );
				newTriggerLevel.setMin( triggerLevel.getMin() );
				newTriggerLevel.setMax( triggerLevel.getMax() );

				final List<Argument> newArguments = newTriggerLevel.getArgument();
				for ( final Argument argument : triggerLevel.getArgument() ) {
					newArguments.add( argument );
				}
				newTriggerLevel.setIncluded( triggerLevel.isIncluded() );

				newLevel.getTriggerLevel().add( newTriggerLevel );
			}

			final List<Activity> activities = level.getActivity();
			for ( final Activity activity : activities ) {
				final Activity newActivity = objFactory.createActivity();
				newActivity.setName( activity.getName() );
				newActivity.setType( activity.getType() );

				final List<Signature> signatures = activity.getSignature();
				for ( final Signature signature : signatures ) {
					final Signature newSignature = objFactory.createSignature();
					newSignature.setIdentifier( signature.getIdentifier() );
					newSignature.setBlockingRate( signature.getBlockingRate() );
					newSignature.setName( signature.getName() );
					newActivity.getSignature().add( newSignature );
				}
				newLevel.getActivity().add( newActivity );
			}
			// End Level trigger levels and activities
			
			newModel.getCongestionLevel().add( newLevel );
		}

		return newModel;
	}

	/**
	 * Merge the configuration of the controllable activities with the configuration of the
	 * congestion model.
	 * <br>
	 * If a new activity appear in the configuration it will be added to the first level of the
	 * Configuration.
	 * <br>
	 * If the configuration removed an activity the the activity will be removed from the congestion
	 * model.
	 * 
	 * @param source
	 *            the configuration.
	 * @param conModel
	 *            the congestion model.
	 */
	public static void updateCongestionModel( final Configuration source, final CongestionModel conModel ) {
		// Only controllable systems are merged here; activities and arguments that no longer match
		// anything are pruned afterwards by consistencyCheck.
		final BaseSystem[] systems = source.getAllSystems();
		final ObjectFactory objFactory = new ObjectFactory();

		for ( int i = 0; i < systems.length; i++ ) {
			final String activityType = systems[i].getType().getName();
			if ( ControllableActivities.isControllable( systems[i] ) ) {
				final String activityName = systems[i].getName();

				// Declared outside the level loop and never reset, so a new Activity is created
				// only while nothing has been found yet, which is the first level. A later level
				// without a match updates the last matched activity instead.
				Activity activityToAdd = null;
				final List<CongestionLevel> congestionLevels = conModel.getCongestionLevel();
				for ( final CongestionLevel congestionLevel : congestionLevels ) {
					final List<Activity> activities = congestionLevel.getActivity();

					for ( final Activity activityCandidate : activities ) {
						// Activities and signatures are matched by exact, case-sensitive name.
						if ( activityCandidate.getName().equals( activityName ) ) {
							activityToAdd = activityCandidate;
							break;
						}
					}
					if ( activityToAdd == null ) {
						activityToAdd = objFactory.createActivity();
						congestionLevel.getActivity().add( activityToAdd );
					}

					activityToAdd.setType( activityType );
					activityToAdd.setName( activityName );

					// The same collection drives both adding missing signatures and pruning stale
					// ones below.
					final Collection<SignatureMetaData> signatures = ControllableActivities.getSupportedTypes( systems[i] );
					for ( final SignatureMetaData s : signatures ) {
						Signature signature = null;

						// An existing signature keeps its blocking rate and identifier; metadata
						// values are applied only to signatures created here.
						for ( final Signature existingSignature : activityToAdd.getSignature() ) {
							if ( existingSignature.getName().equals( s.getName() ) ) {
								signature = existingSignature;
								break;
							}
						}
						if ( signature == null ) {
							// The new signature we found need to be added to configurationModel
							signature = objFactory.createSignature();
							// Built from the decimal string of the ratio, e.g. 25 gives BigInteger
							// 25.
							signature.setBlockingRate( new BigInteger( String.valueOf( s.getBlockingRatio() ) ) );
							signature.setIdentifier( String.valueOf( s.getIdentifier() ) );
							signature.setName( s.getName() );
							activityToAdd.getSignature().add( signature );
						}
					}

					// Begin section that remove non-existing signatures
					final Iterator<Signature> itr = activityToAdd.getSignature().iterator();
					while ( itr.hasNext() ) {
						final Signature activitySignature = itr.next();

						boolean found = false;
						for ( final SignatureMetaData configSignature : signatures ) {
							if ( configSignature.getName().equals( activitySignature.getName() ) ) {
								found = true;
								break;
							}
						}

						if ( !found ) {
							itr.remove(); // Signature does not exists in configuration - Remove
						}
					}
					// End section that removes non-existing signatures
				}
			}
		}

		// Runs after the merge, so activities added above are already present when stale ones are
		// removed.
		consistencyCheck( source, conModel );
	}

	/**
	 * Make sure that the congestion model is consistent with the configuration.
	 * <br>
	 * 
	 * In case that the configuration and the congestion model is not consistent the congestion model will be modified.
	 * <br>
	 * 
	 * @param source
	 *            the configuration.
	 * @param conModel
	 *            the congestion model.
	 */
	private static void consistencyCheck( final Configuration source, final CongestionModel conModel ) {
		final List<CongestionLevel> levels = conModel.getCongestionLevel();
		for ( final CongestionLevel level : levels ) {
			// Check if all the activities are still found in the configuration
			final Iterator<Activity> activities = level.getActivity().iterator();
			while ( activities.hasNext() ) {
				final Activity activityCandidate = activities.next();
				final BaseSystem[] systems = source.getAllSystems();
				boolean found = false;
				// An activity survives if its name matches any system, controllable or not.
				for ( int i = 0; i < systems.length; i++ ) {

					if ( activityCandidate.getName().equals( systems[i].getName() ) ) {
						found = true;
						break;
					}
				}
                // Activity was not found - remove from Configuration model.
				if ( !found ) {
					activities.remove(); 
				}
			}

			// Check that the Arguments is found in the TriggerInfo.
			final List<TriggerLevel> triggerLevels = level.getTriggerLevel();
			for ( final TriggerLevel triggerLevel : triggerLevels ) {
				final TriggerTypeInfo ttInfo = SupportedTriggers.locateTriggerInfo( triggerLevel.getType() );
				// Trigger levels of an unknown type keep all their arguments.
				if ( ttInfo == null ) {
					continue; // The Information about the trigger does not exists, skip.
				}

				final Iterator<Argument> argIterator = triggerLevel.getArgument().iterator();
				while ( argIterator.hasNext() ) {
					final Argument argument = argIterator.next();

					boolean found = false;
					// Arguments not listed in the trigger info are dropped. Missing required ones
					// are not added here, so addLevel can still reject the level.
					for ( final String argumentName : ttInfo.getArguments() ) {
						if ( argumentName.equals( argument.getName() ) ) {
							found = true;
							break;
						}
					}
                    // Argument could not be found in the TriggerInfo - Remove from TriggerLevel
					if ( !found ) { 
						argIterator.remove();
					}
				}

			}
		}
	}

}
