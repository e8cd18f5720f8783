package cmg.services.config.nsbroker;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.nsbroker.FaultReceiver;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.nsbroker.NameSpaceHandler;

import java.util.HashMap;

/**
 * An implementation of NameSpaceHandler interface. This class represents the
 * Configuration namespace.
 */
@SuppressWarnings("rawtypes")
public class ConfigurationNameSpace extends HashMap<Object, Object> implements NameSpaceHandler {

	/**
	 * Generated class serial version UID.
	 */
    private static final long serialVersionUID = -761870457171842791L;
    
    /**
     * Starts read-write so the factory can fill the map before locking it. Only put, remove and
     * clear check this flag.
     */
    private boolean readOnly = false;
    
    /**
     * Every NameSpaceHandler handles one name space. This is the name of the
     * name space. Name spaces are normally hierarchical. To maintain flexibility
     * name spaces are possible to modify. Other than that, the name space is
     * constant.
     */
    private String nameSpace; 
    
    /**
     * Fault handler.
     */
    private FaultReceiver faultHandler;
    
    /**
     * The name is not checked here. A null or empty name is rejected only when the handler is
     * registered with the broker.
     */
    public ConfigurationNameSpace(String theNameSpace) {
    	nameSpace = theNameSpace;
    }

    /**
     * Get the Name Space that this Name Space Handler handles.
     * 
     * @return Name of the Name Space 
     */
    public String getNameSpace() {
        return nameSpace;
    }

    /**
     * Sets the read-only status of this NameSpaceHandler. A read-only
     * NameSpaceHandler will not accept any modifications to it. <b>The default
     * state is read-write.</b> If the NameSpaceHandler is set to read-only
     * after an illegal operation the FaultReceiver will be notified. 
     * 
     * @param <code>true</code> if this NameSpaceHandler should be read-only, 
     *        <code>false</code> if it should be read-write.
     */
    public void setReadOnly(boolean flag) {
        this.readOnly = flag;
    }

    /**
     * Retrieves the current read-only state of this NameSpaceHandler.
     * 
     * @return The current read-only state.
     */
    public boolean isReadOnly() {
        return this.readOnly;
    }
    
    /**
     * Set the FaultReceiver for this NameSpaceHandler.
     * 
     * @param faultReceiver the FaultReceiver
     */
    public void setFaultHandler(FaultReceiver faultReceiver) {
        faultHandler = faultReceiver;
    }
    
    /**
     * Returns the current FaultReceiver used by this NameSpaceHandler.
     * 
     * @return The current FaultReceiver instance.
     */
    public FaultReceiver getFaultHandler() {
        return faultHandler;
    }

    
    /**
     * Adds the specified mapping to this map. If the a value in the map id already
     * associated with the key that value is overwritten.
     * 
     * @param key
     * @param value
     * @return
     */
    @SuppressWarnings("unchecked")
	public Object put(Object key, Object value) {
        // When read-only, the map is left unchanged and null is returned. Callers cannot tell this
        // apart from a key that had no previous value.
        if (this.readOnly) {
            // With no FaultReceiver set, the denial is silent.
            if (faultHandler != null)
                faultHandler.accessDenied(key, "put");
            return null;
        } else {
            return super.put(key,value);
        }
	}
    
    /**
     * Removes the specified mapping from this map. If the namespace is read-only
     * nothing is removed and the FaultReceiver is notified.
     * 
     * @param key
     * @return 
     */
    @SuppressWarnings("unchecked")
    public Object remove(Object key) {
        if (readOnly) {
            if (faultHandler != null)
                faultHandler.accessDenied(key, "remove");
            return null;
        } else {
            // Uses the same read-only rule as put, reporting the denied key with operation
            // "remove".
            return super.remove(key);
        }
    }
    
    /**
     * Removes all mappings unless the namespace is read-only.
     * 
     * @see java.util.Map#clear()
     */
    public void clear() {
    	if (readOnly) {
            // "*" is reported as the key because clear affects every key rather than a single one.
            if (faultHandler != null)
                faultHandler.accessDenied("*", "clear");
    	} else {
            super.clear();
    	}
    }
}
