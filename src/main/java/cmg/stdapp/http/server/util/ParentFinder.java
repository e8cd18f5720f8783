package cmg.stdapp.http.server.util;

import cmg.services.ActivityImpl;

import java.util.HashMap;

/**
 * This singleton class enables the front-end configurations to
 * register their committers, one per port, so that they can be
 * looked up by port.
 */
public class ParentFinder {
    /**
     * One shared registry of committers keyed by port.
     */
    private static ParentFinder parentFinder;

    private HashMap<Integer, ActivityImpl> parentPort = new HashMap<Integer, ActivityImpl>();

    public static synchronized ParentFinder getInstance() {
        if (parentFinder == null) {
            parentFinder = new ParentFinder();
        }
        return parentFinder;
    }

    /**
     * A port accepts only one committer. A second registration for the same port throws and keeps
     * the first.
     */
    public synchronized void registerHTTPfrontend(Integer port, ActivityImpl committer) throws Exception {
        if (parentPort.containsKey(port)) {
            throw new Exception("Only 1 HTTP front-end is allowed for each port. " + port.intValue());
        }

        parentPort.put(port, committer);
    }

    /**
     * An unregistered port throws rather than returning null.
     */
    public ActivityImpl getCommitter(Integer port) throws Exception {
        if (parentPort.containsKey(port)) {
            return parentPort.get(port);
        } else {
            throw new Exception("No committer was found for port " + port.intValue());
        }
    }

    /**
     * Empties the registry so that every port can be registered again.
     */
    public void cleanup(){
    	parentPort.clear();
    }
}
