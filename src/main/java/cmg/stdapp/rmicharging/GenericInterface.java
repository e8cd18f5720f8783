/*
 * Single event call: takes a request map and event name, returns a map, may throw.
 */
package cmg.stdapp.rmicharging;

import java.util.Map;

public interface GenericInterface {
    public Map event(Map request, String eventName) throws Exception;
}
