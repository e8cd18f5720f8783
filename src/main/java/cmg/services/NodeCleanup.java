/*
 * Thread that stops another node's component: after setNodeName, run looks the node up through
 * Services and asks its system component to terminate non-immediately.
 */
package cmg.services;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.ServiceNotAvailableException;
import com.ericsson.cm.common.util.PermissionException;

import java.util.logging.Logger;

public class NodeCleanup extends Thread {

    /**
     * Empty until setNodeName is called, so it must be set before the thread starts.
     */
    private String nodeName = "";
    private Logger myLogger;
    
    public NodeCleanup(String name, Logger theLogger) {
    	super(name);
    	
    	myLogger = theLogger;
    }

    /**
     * Any exception, including a null pointer when the node or its component is missing, is logged
     * at FINER and swallowed, so the finished message is still logged.
     */
    public void run() {
    	myLogger.finer("Starting NodeCleanup on Node: " + nodeName);
        try {
            Services.getNode(nodeName).getSystemComponent().terminate(false);
            

        } catch (PermissionException pe) {
        	myLogger.finer("PermissionException when trying to run NodeCleanup on Node: " + nodeName + ". Message = " + pe.getMessage());
        } catch (ServiceNotAvailableException se) {
        	myLogger.finer("The Manager is not available or the node " + nodeName + " is already terminated.");
        } catch (NullPointerException ne) {
        	myLogger.finer("The Manager is not available or the node " + nodeName + " is already terminated.");
        } catch (Exception ex) {
            myLogger.finer("Exception when trying to run NodeCleanup on Node: " + nodeName + ". " + ex.getClass() + ". Message = " + ex.getMessage());
        }

    	myLogger.finer("Finished NodeCleanup on Node: " + nodeName);
    }

    public void setNodeName(String name) {
        nodeName = name;
    }
}
