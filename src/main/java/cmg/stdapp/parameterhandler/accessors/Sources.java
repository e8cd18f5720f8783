package cmg.stdapp.parameterhandler.accessors;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.MapEvent;

/**
 * Holds the two events that accessors read from and write to for one command run.
 */
public class Sources {
    private MapEvent mapEvent;
    private MapEvent containerEvent;

    /**
     * Constructor
     *
     * @param mapEvent      Current map event.
     * @param containerEvent Current container event
     */
    public Sources(MapEvent mapEvent, MapEvent containerEvent) {
        this.mapEvent = mapEvent;
        this.containerEvent = containerEvent;
    }

    /**
     * @return the mapEvent
     */
    public MapEvent getMapEvent() {
        return this.mapEvent;
    }

    /**
     * @return the containerEvent
     */
    public MapEvent getContainerEvent() {
        return this.containerEvent;
    }
}
