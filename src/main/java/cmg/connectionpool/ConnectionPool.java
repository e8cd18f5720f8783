package cmg.connectionpool;

import cmg.runtime.engine.activity.ActivitySetupException;

import java.util.HashSet;

/**
 * Programs wishing to use a pool of components must subclass this class to
 * create a pool. Use the constructor to initialize the connections. Override
 * the registerActivity()/unregisterActivity() and/or cleanup() methods.
 * 
 */
public abstract class ConnectionPool {
  /**
   * A HashSet, so subscribing the same activity twice keeps one entry, and iteration order is not
   * defined.
   */
  protected HashSet<PoolActivity> mySubscribedActivities = new HashSet<PoolActivity>();

  protected PoolActivity myDefaultActivity;

  protected String myPoolName;

  public void subscribe(PoolActivity aSubscriber)
      throws ActivitySetupException {
    // registerActivity runs first, so if it throws, the subscriber is not added.
    registerActivity(aSubscriber);
    mySubscribedActivities.add(aSubscriber);

  }

  public void unsubscribe(PoolActivity aSubscriber) {

    // Clears the default when its owner leaves, so setDefault can accept a new one.
    if (aSubscriber == myDefaultActivity)
      myDefaultActivity = null;

    unregisterActivity(aSubscriber);
    mySubscribedActivities.remove(aSubscriber);

    // Once the last subscriber leaves, the pool is dropped from the manager and cleaned up. The
    // next getPool for this class creates a fresh instance.
    if (mySubscribedActivities.isEmpty()) {
      (ConnectionPoolManager.getInstance()).remove(this.getClass());
      cleanup();
    }
  }

  /*
   * Report the name of the pool
   */
  public String getName() {
    return (myPoolName);
  }

  /*
   * Cycle through all the subscribed activities, asking each activity's
   * activity instance if it is interested in the event.
   */
  public PoolActivity filter(String aFilterRule) {
    // Returns the first interested activity in HashSet order, which is not defined when several
    // match, or null when none match.
    for (PoolActivity pa : mySubscribedActivities) {
      if (pa.isInterested(aFilterRule)) {
        return (pa);
      }
    }
    return (null);
  }

  /*
   * Default ActivityInstance registers itself as the default activity
   * instance.
   */
  public void setDefault(PoolActivity anActivity)
      throws ActivitySetupException {
    // Passing the current default again also throws. unsubscribe is the only place that clears the
    // default.
    if (this.myDefaultActivity != null) {
      throw (new ActivitySetupException(
          "There can only be one default activity, "
              + myDefaultActivity.getName()
              + " is already default for " + myPoolName));
    }
    this.myDefaultActivity = anActivity;
  }

  public PoolActivity getDefault() {
    return (this.myDefaultActivity);
  }

  protected void cleanup() {
  }

  protected void registerActivity(PoolActivity anActivity)
      throws ActivitySetupException {
    // Nothing here
  }

  protected void unregisterActivity(PoolActivity anActivity) {
    // Nothing here
  }
}
