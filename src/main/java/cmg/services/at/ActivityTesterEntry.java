package cmg.services.at;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.MapEvent;

import java.io.Serializable;

/**
 * Holds a from activity, a to activity and a map event for the activity tester.
 * 
 */
public class ActivityTesterEntry implements Serializable {

    /**
     * Fixed so that serialized entries remain compatible while the fields stay the same.
     */
    private static final long serialVersionUID = -2675042677272915583L;

    private String myFromActivity;
    private String myToActivity;
    private MapEvent myMapEvent;

    /**
     * Constructor
     * 
     * @param from the from activity.
     * @param to the to activity.
     * @param mapEvent the map event.
     */
    public ActivityTesterEntry(String from, String to, MapEvent mapEvent) {
        // Values are stored as given, with no null checks; the map event is kept by reference.
        myFromActivity = from;
        myToActivity = to;
        myMapEvent = mapEvent;
    }

    /**
     * Returns name of from activity
     * 
     * @return name of from activity
     */
    public String getFromActivity() {
        return myFromActivity;
    }

    /**
     * Returns name of to activity
     * 
     * @return name of to activity
     */
    public String getToActivity() {
        return myToActivity;
    }

    /**
     * Returns a map event
     * 
     * @return a map event
     */
    public MapEvent getMapEvent() {
        return myMapEvent;
    }
}
