package cmg.runtime.congestion.controller;

import cmg.runtime.engine.activity.AbstractCountingActivity;
import cmg.runtime.engine.processing.SignatureMetaData;
import cmg.runtime.engine.transaction.TransactionInitiator;
import cmg.services.Activity;
import cmg.services.BaseSystemHelper;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.BaseSystem;

import java.util.Collection;
import java.util.Collections;

/**
 * Tells which systems of a configuration a congestion level can control: those whose activity
 * initiates transactions, with the request signatures that it counts.
 */
public final class ControllableActivities {

	private ControllableActivities() {
	}

	public static boolean isControllable(BaseSystem system) {
		final Activity activity = activityOf(system);
		return activity instanceof TransactionInitiator && activity instanceof AbstractCountingActivity;
	}

	/**
	 * @return the signatures of the requests that the system's activity initiates, none if it
	 *         is not controllable
	 */
	public static Collection<SignatureMetaData> getSupportedTypes(BaseSystem system) {
		final Activity activity = activityOf(system);
		if (activity instanceof TransactionInitiator && activity instanceof AbstractCountingActivity) {
			final Collection<SignatureMetaData> signatures = ((AbstractCountingActivity<?>) activity)
					.listSupportedSignatures();
			if (signatures != null) {
				return signatures;
			}
		}
		return Collections.emptyList();
	}

	private static Activity activityOf(BaseSystem system) {
		try {
			return BaseSystemHelper.createActivity(system);
		} catch (ClassNotFoundException e) {
			return null;
		}
	}
}
