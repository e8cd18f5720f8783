/*
 * Holds process-wide tracer settings in one instance created eagerly with the class: a JMS URL, an
 * availability flag and a map from strings to int arrays, each read and written through plain
 * accessors.
 */
package cmg.services;

import java.util.HashMap;

public class TracerManagerBean {

    /**
     * Because the constructor is private, this is the only instance the class creates, and
     * getInstance never returns null.
     */
    private static TracerManagerBean tracerBean = new TracerManagerBean();
    private String jmsUrl = null;
    private boolean isTracerAvailabe;
    /**
     * This stays null until setMaxOfAllTableIds is called. The getter returns the stored map
     * itself, so a caller's edits change the shared state.
     */
    private HashMap<String, int[]> maxOfAllTableIds;

    private TracerManagerBean(){};

    /**
     * Get the singleton instance
     */
    public static TracerManagerBean getInstance() {
        return tracerBean;
    }

    public String getJmsUrl() {
        return jmsUrl;
    }

    public void setJmsUrl(final String jmsUrl) {
        this.jmsUrl = jmsUrl;
    }

    public boolean isTracerAvailabe() {
        return isTracerAvailabe;
    }

    public void setTracerAvailabe(final boolean isTracerAvailabe) {
        this.isTracerAvailabe = isTracerAvailabe;
    }

    public HashMap<String, int[]> getMaxOfAllTableIds() {
        return maxOfAllTableIds;
    }

    public void setMaxOfAllTableIds(final HashMap<String, int[]> maxOfAllTableIds) {
        this.maxOfAllTableIds = maxOfAllTableIds;
    }

}
