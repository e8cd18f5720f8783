/*
 * Static helpers that find, or create once, the Activity bound to a BaseSystem. The activity
 * getter unwraps a ConnectorActivity to its inner implementation. The creation method picks the
 * activity from the system's first ActivityProfile, which getMainProfile finds. A passive profile
 * of one of two passive-capable kinds gets a passive activity. Any other case gets an activity
 * instantiated by reflection from the class name in the system type.
 */
package cmg.services;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.BaseSystem;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.model.SystemType;

public class BaseSystemHelper extends BaseSystem {

	private static final long serialVersionUID = -2583777486690493583L;

	public BaseSystemHelper(String name) {
    super(name);
  }
  
  public static Activity getActivity(BaseSystem bs) {
    Activity activity = (Activity) bs.getActivity();
    // A ConnectorActivity is replaced by getImpl(), so callers get the inner activity. Any other
    // activity, or null, is returned unchanged.
    if ( activity !=  null && activity instanceof cmg.stdapp.connector.ConnectorActivity ) {
      return ((cmg.stdapp.connector.ConnectorActivity) activity).getImpl();
    }
    return activity;
  }
  
  public static Activity createActivity(BaseSystem bs) throws ClassNotFoundException {
    Activity activity = (Activity) bs.getActivity();
    // An activity is created only when none is attached, so later calls return the one already
    // stored on the system.
    if (null == activity) {
    	try {
    		com.ericsson.cm.common.configurationmanagement.onlineconfig.Profile p = BaseSystemHelper.getMainProfile(bs);
    		// PassiveAbleActivityProfile is tested first, so a passive profile that is both kinds
    		// gets a PassiveActivity.
    		if (p != null && p.isPassive() && p instanceof com.ericsson.cm.common.configurationmanagement.onlineconfig.PassiveAbleActivityProfile) {
    			activity = new PassiveActivity();
    		} else if (p != null && p.isPassive() && p instanceof com.ericsson.cm.common.configurationmanagement.onlineconfig.PassiveAbleAsynchronousActivityProfile) {
    			activity = new PassiveAsynchronousActivity();
    		} else {	
    			SystemType type = bs.getType();
    			// The class named by the system type must be loadable and have an accessible
    			// no-argument constructor. Instantiation and access failures are rethrown below as
    			// ClassNotFoundException, with the original as cause.
    			Class tmpClass = Class.forName(type.getActivity());
    			activity = (Activity) tmpClass.newInstance();
    		}
      	// The activity and the system are linked in both directions before the activity is
      	// returned.
      	activity.setSystem(bs);
      	bs.setActivity(activity);
    	} catch (java.lang.ClassNotFoundException e) {
        throw new java.lang.ClassNotFoundException(e.toString(),e);
      } catch (InstantiationException e) {
        throw new ClassNotFoundException(e.toString(),e);
      } catch (java.lang.IllegalAccessException e) {
        throw new java.lang.ClassNotFoundException(e.toString(),e);
      } 
    }
    return activity;
  }


  public static com.ericsson.cm.common.configurationmanagement.onlineconfig.ActivityProfile getMainProfile(BaseSystem bs) {
    com.ericsson.cm.common.configurationmanagement.onlineconfig.Profile[] profiles = bs.getProfiles();
    // Profiles are scanned in array order and the first ActivityProfile wins; if there is none,
    // the result is null.
    for (com.ericsson.cm.common.configurationmanagement.onlineconfig.Profile profile : profiles) {
      if (profile instanceof com.ericsson.cm.common.configurationmanagement.onlineconfig.ActivityProfile) {
        return (com.ericsson.cm.common.configurationmanagement.onlineconfig.ActivityProfile) profile;
      }
    }
    return null;
  }    

}
