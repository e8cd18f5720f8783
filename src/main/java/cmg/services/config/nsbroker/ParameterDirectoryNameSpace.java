package cmg.services.config.nsbroker;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.nsbroker.FaultReceiver;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.nsbroker.NameSpaceHandler;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.parameterDirectoryService.ParameterDirectoryException;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.parameterDirectoryService.ParameterDirectoryService;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

/**
 * The ParameterDirectoryNameSpace is a NameSpaceHandler that answers the requests towards the
 * parameters of the configuration's parameter directory, e.g. "configuration.myParameter".
 * The parameters are read only: they come from the parameter directory profile, and a changed
 * profile replaces the whole handler in the broker.
 * 
 * Like the SystemPropertyNameSpace, it does not support the bulk methods of a map.
 */
public class ParameterDirectoryNameSpace implements NameSpaceHandler {

    private final String nameSpace;
    private final ParameterDirectoryService parameterDirectory;
    private FaultReceiver faultHandler;

    /**
     * @param theNameSpace the name space that the handler answers for
     * @param aParameterDirectory the parameters; none if null
     */
    public ParameterDirectoryNameSpace(String theNameSpace, ParameterDirectoryService aParameterDirectory) {
        nameSpace = theNameSpace;
        parameterDirectory = aParameterDirectory;
    }

    public String getNameSpace() {
        return nameSpace;
    }

    /**
     * The parameters cannot be made writable.
     */
    public void setReadOnly(boolean flag) {
    }

    public boolean isReadOnly() {
        return true;
    }

    public void setFaultHandler(FaultReceiver faultReceiver) {
        faultHandler = faultReceiver;
    }

    public FaultReceiver getFaultHandler() {
        return faultHandler;
    }

    /**
     * Returns the value of the parameter named by the key, without the name space part.
     * A missing parameter is reported to the fault handler and gives null.
     */
    public Object get(Object key) {
        String name = String.valueOf(key);
        if (parameterDirectory != null) {
            try {
                return parameterDirectory.getValue(name);
            } catch (ParameterDirectoryException e) {
                // reported below
            }
        }
        if (faultHandler != null) {
            faultHandler.missingParameter(key);
        }
        return null;
    }

    public boolean containsKey(Object key) {
        return parameterDirectory != null && parameterDirectory.contains(String.valueOf(key));
    }

    /**
     * Refused: the parameters are read only.
     */
    public Object put(Object key, Object value) {
        if (faultHandler != null) {
            faultHandler.accessDenied(key, "put");
        }
        return null;
    }

    /**
     * Refused: the parameters are read only.
     */
    public Object remove(Object key) {
        if (faultHandler != null) {
            faultHandler.accessDenied(key, "remove");
        }
        return null;
    }

    /**
     * Not Implemented for this NameSpaceHandler.
     */
    public void putAll(Map t) {
    }

    /**
     * Not Implemented for this NameSpaceHandler.
     */
    public void clear() {
    }

    /**
     * Not Implemented for this NameSpaceHandler.
     */
    public int size() {
        return 0;
    }

    /**
     * Not Implemented for this NameSpaceHandler.
     */
    public boolean isEmpty() {
        return false;
    }

    /**
     * Not Implemented for this NameSpaceHandler.
     */
    public boolean containsValue(Object value) {
        return false;
    }

    /**
     * Not Implemented for this NameSpaceHandler.
     */
    public Set keySet() {
        return null;
    }

    /**
     * Not Implemented for this NameSpaceHandler.
     */
    public Collection values() {
        return null;
    }

    /**
     * Not Implemented for this NameSpaceHandler.
     */
    public Set entrySet() {
        return null;
    }
}
