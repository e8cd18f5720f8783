package cmg.services.config.nsbroker;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.nsbroker.FaultReceiver;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.nsbroker.NameSpaceHandler;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

/**
 * The SystemPropertyHandler is a NameSpaceHandler handles all requests towards
 * the system properties of the server. E.g. Server.
 * 
 * This local NSbroker does not support the default implementation defined in
 * the NameSpaceHnadler interface.
 */
public class SystemPropertyNameSpace implements NameSpaceHandler {
    /**
     * Read-write by default. The factory sets its shared instance to read-only.
     */
    private boolean readOnly = false;
    private FaultReceiver faultHandler;
	/**
	 * Keys passed to containsKey and remove must include this prefix and a dot, e.g.
	 * "Server.user.home". get takes the key with or without it.
	 */
	private final static String SYSTEM_PROPTERTY_NAME_SPACE = "Server";
    /**
     * @param flag
     */
    public void setReadOnly(boolean flag) {
        this.readOnly = flag;
    }

    public boolean isReadOnly() {
        return this.readOnly;
    }

    /**
     * @param faultReceiver
     */
    public void setFaultHandler(FaultReceiver faultReceiver) {
        faultHandler = faultReceiver;        
    }

    public FaultReceiver getFaultHandler() {        
        return faultHandler;
    }

    public String getNameSpace() {       
        return SYSTEM_PROPTERTY_NAME_SPACE;
    }

    /**
     * Returns the value from the System.getProperty() method.
     * The broker passes the key without the 'Server.' prefix, e.g. "user.home"
     * for "Server.user.home"; a key that still has it is read the same.
     * 
     * @param key
     */
    public Object get(Object key) {
        // String.valueOf turns a null key into "null", which names no property.
        String keyn = String.valueOf(key); 
        if (!keyn.startsWith(SYSTEM_PROPTERTY_NAME_SPACE+".")){
            keyn = SYSTEM_PROPTERTY_NAME_SPACE + "." + keyn;
        }
        
        String keyVal = getValidKeyName(keyn);
        
        // "Server." on its own leaves an empty name and returns null.
        if ( keyVal == null || "".equals(keyVal)) {
            faultHandler.error("The key " + keyn + " is not complete.");
            return null;
        }
                
        // e.g. "Server.user.home" reads the JVM property "user.home". The result is null if that
        // property is unset.
        return System.getProperty(keyn.substring(SYSTEM_PROPTERTY_NAME_SPACE.length()+1,keyn.length()));
    }

    /**
     * Sets the key with the specified value in the system Properties.
     *       
     * @param value
     */
    public Object put(Object key, Object value) {
        if(readOnly){
            if(faultHandler != null)
                faultHandler.accessDenied(key,"put");
            return null;
        }else{
            // Here the "Server." prefix is removed, as in get and remove. System.setProperty
            // returns the previous value.
            String keyn = String.valueOf(key);
            if (keyn.startsWith(SYSTEM_PROPTERTY_NAME_SPACE+".") && keyn.length() > SYSTEM_PROPTERTY_NAME_SPACE.length()+1)
                keyn = getValidKeyName(keyn);
            return System.setProperty(keyn, String.valueOf(value));
        }
    }

    /**
     * Ignores its argument, so bulk puts never reach the system properties, even when writable.
     */
    public void putAll(Map t) {
    }

    /**
     * Returns the number of elements in this map.
     * 
     * @return the number of elements in this map.
     */
    public int size() {        
        // Counts all JVM properties, not only those reachable through the prefix.
        return System.getProperties().size();
    }

    /**
     * Returns true if this map contains no key-value mappings.
     * 
     * @return true if this map contains no key-value mappings.
     */
    public boolean isEmpty() {
        if (System.getProperties().size() == 0)
            return true;
        else
            return false;
    }

    /**
     * Returns true if this map contains a mapping for the specified key.
     * 
     * @param key
     * @return
     */
    public boolean containsKey(Object key) {
        String keyn = String.valueOf(key);
        
        if (keyn.startsWith(SYSTEM_PROPTERTY_NAME_SPACE+".")){
            String keyVal = getValidKeyName(keyn);
            
            if ( keyVal == null || "".equals(keyVal)) {
                faultHandler.error("The key " + keyn + " is not complete.");
                return false;
            } else{
                // True only when the property named after the prefix has a non-null value.
                String prop = System.getProperty(keyVal);
                if(prop != null)
                    return true;
            }
        }
        return false;
    }
    
    /* 
     * Return the key stripped for the server name space part.
     */
    private String getValidKeyName(String key) {
        // Assumes the key starts with "Server.". Callers check this before calling, because a
        // shorter key would throw StringIndexOutOfBoundsException.
        return key.substring(SYSTEM_PROPTERTY_NAME_SPACE.length() + 1, key.length());        
    }
    

    /**
     * Returns true if this map contains one or more keys mapped to the specified value.
     * The system properties will always be Strings and return the value false
     * 
     * @param value
     * @return true if this map contains one or more keys mapped to the specified value.
     */
    public boolean containsValue(Object value) {       
        // Always false, whatever value is passed.
        return false;
    }
    
    /**
     * Removes the mapping for this key from this map if it is present.
     * 
     * @param key
     * @return the previous value associated with key, 
     *         or null if there was no mapping for key. 
     */
    public Object remove(Object key) {
        if(readOnly){
            if(faultHandler != null)
                faultHandler.accessDenied(key,"remove");
            return null;
        }else{
            String keyn = String.valueOf(key);
            if (keyn.startsWith(SYSTEM_PROPTERTY_NAME_SPACE+".")){
                // Only prefixed keys are removed. Any other key returns null and changes nothing.
                return System.getProperties().remove(keyn.substring(SYSTEM_PROPTERTY_NAME_SPACE.length()+1,keyn.length()));
            }
        }
        return null;
    }
    
    /**
     * Not Implemented for this NameSpaceHandler.
     * 
     */
    public void clear() {       
    }

    /**
     * Not Implemented for this NameSpaceHandler.
     * 
     */
    public Set keySet() {      
        // Returns null instead of an empty set, so callers iterating keys must check for null.
        return null;
    }

    /**
     * Not Implemented for this NameSpaceHandler.
     *          
     */
    public Collection values() {       
        return null;
    }

    /**
     * Not Implemented for this NameSpaceHandler.
     * 
     */
    public Set entrySet() {        
        return null;
    }
}
