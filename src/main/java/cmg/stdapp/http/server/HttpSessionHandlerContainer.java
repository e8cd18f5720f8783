/*
 * Holds one HttpSessionHandler per port in a static map. getInstance returns a new object whenever
 * myInstance is null, and this class never assigns it, but every instance reads and writes the
 * same static store.
 */
package cmg.stdapp.http.server;

import java.util.HashMap;

/**
 * HttpSessionHandlerContainer implements a container
 * for the HttpSessionHandler instances, keyed by port.
 * 
 */
public class HttpSessionHandlerContainer {

    private static HttpSessionHandlerContainer myInstance;
    private static HashMap<Integer,HttpSessionHandler> store = new HashMap<Integer, HttpSessionHandler>();   


    public static HttpSessionHandlerContainer getInstance()
    {
        if (null != myInstance) {
            return myInstance;
        }
        else {
            return new HttpSessionHandlerContainer();
        }        
    }
    
    public void addSessionHandler(int port, HttpSessionHandler handler) {
        // Adding a handler for a port already present replaces the earlier handler.
        store.put(port, handler);
    }
    
    public HttpSessionHandler getSessionhandler(Integer port) {
        return store.get(port);
    }
    
    public void finishSessionHandler(Integer port) {
        // Removing an absent port leaves the store unchanged.
        store.remove(port);
    }
}
