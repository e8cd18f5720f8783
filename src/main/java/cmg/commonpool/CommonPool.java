package cmg.commonpool;

import cmg.runtime.engine.activity.ActivitySetupException;

import java.util.HashSet;
import java.util.Set;

import org.apache.commons.pool.PoolUtils;
import org.apache.commons.pool.impl.GenericObjectPool;

/**
 * Object pool that records which activities use it. It removes itself from its manager once the
 * last one unsubscribes.
 */
public class CommonPool extends GenericObjectPool {

    /**
     * The set of activities subscribed to this pool.
     */
    private final Set<String> mySubscribedActivities = new HashSet<String>();

    private String myPoolName;

    private static final int DISABLE_TIME_OUT = -1;
    private CommonPoolManager manager = null;

    public void setManager(CommonPoolManager manager) {
        this.manager = manager;
    }

    public void initialize(String poolId, int maxActive) throws ActivitySetupException {
        super.setTestOnBorrow(false);
        // In commons-pool a negative maxIdle means idle objects are never discarded, so idle
        // connections are kept until eviction is enabled.
        super.setMaxIdle(DISABLE_TIME_OUT);

        super.setMaxActive(maxActive);
        myPoolName = poolId;

        try {
            // Prefill target is 1 below 5, 5 for 5–9, and 8 for 10 or more. Objects already in the
            // pool are subtracted so a repeated initialize does not overfill. For example,
            // maxActive 12 with 3 idle prefills 5.
            int prefillLimit = 1;
            if (maxActive >= 10) {
                prefillLimit = 8;
            } else if (maxActive >= 5) {
                prefillLimit = 5;
            }
            prefillLimit -= (getNumActive() + getNumIdle());
            if (prefillLimit > 0) {
                PoolUtils.prefill(this, prefillLimit);
            }
        } catch (ActivitySetupException e) {
            throw e;
        } catch (Exception e) {
            throw new ActivitySetupException("Failed to initialize connection pool '" + poolId + "': " + e.getMessage(), e);
        }

    }

    public void initialize(String poolId, int maxActive, int dbTimeOut) throws ActivitySetupException {
        // Base settings come first. The block below then overrides maxIdle.
        initialize(poolId, maxActive);

        // -1 keeps idle objects unlimited and eviction off. Otherwise idle objects are capped at
        // maxActive, and the evictor runs every dbTimeOut seconds (30 gives 30000 ms). It tests up
        // to maxActive objects per run and keeps minIdle using the same tiers as prefill.
        if (DISABLE_TIME_OUT != dbTimeOut) {
            super.setMaxIdle(maxActive);
            super.setTimeBetweenEvictionRunsMillis(1000L * dbTimeOut);
            int minIdle = 1;
            if (maxActive >= 10) {
                minIdle = 8;
            } else if (maxActive >= 5) {
                minIdle = 5;
            }
            super.setMinIdle(minIdle);
            super.setTestWhileIdle(true);
            super.setNumTestsPerEvictionRun(maxActive);
        }
    }


    protected void cleanup(String id) {
    }


    protected void registerActivity(CommonPoolActivity anActivity) throws ActivitySetupException {
    }


    /**
	 * Disassociates the given activity from this pool.
	 * @param anActivity The activity to disassociate from this pool.
	 */
	protected void unregisterActivity(CommonPoolActivity anActivity) {
    }


    /**
	 * Gets the name of this pool.
	 * @return The name of this pool.
	 */
	public String getMyPoolName() {
		return myPoolName;
	}


	/**
	 * Adds a new activity to this pool's set of subscribed activities.
     * @param activityName Name of the activity subscribing to this pool.
	 */
	public void subscribe(String activityName) throws ActivitySetupException {

        // Duplicate names are ignored, so one unsubscribe removes an activity however often it
        // subscribed.
        mySubscribedActivities.add(activityName);

	}

	/**
	 * Removes an activity from this pool's set of subscribed activities.
	 * @param activityName
	 *            Name of the activity that is unsubscribing from this pool.
	 */
	public void unsubscribe(String activityName) {
		// Every exception is swallowed, including the one from a manager that was never set.
		try {

            // Remove the activity from the subscribed set.
			if (mySubscribedActivities.contains(activityName)) {
                mySubscribedActivities.remove(activityName);
            }

            // If the set of subscribed activities is empty, remove this pool
			// from the pools managed by the pool manager.
			if (mySubscribedActivities.isEmpty() && manager.exists(myPoolName)) {
				manager.remove(myPoolName);

				mySubscribedActivities.clear();
                myPoolName = null;
			}
		} catch (Exception e) {
			// do nothing
		}
	}

	/**
	 * Looks up an activity by filter rule. Not supported by default.
	 *
	 * @param aFilterRule
	 * @return always null
	 */
	public CommonPoolActivity filter(String aFilterRule) {
        return null;
    }
}
