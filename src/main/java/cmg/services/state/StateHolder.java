package cmg.services.state;

import com.ericsson.cm.common.configurationmanagement.javabeans.ConfigRevId;
import com.ericsson.cm.common.configurationmanagement.javabeans.online.AllRevs;
import com.ericsson.cm.common.configurationmanagement.javabeans.online.ConfigId;
import com.ericsson.cm.common.configurationmanagement.state.ConfigState;
import com.ericsson.cm.common.util.MapWrap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * The purpose of this class is to encapsulate to hold on to the states
 * that are in use in a store
 */
public class StateHolder {
	
	/**
	 * The data structure of all existing state
	 */
	private MapWrap<ConfigId, AllRevs> configStateMap =
		new MapWrap<ConfigId, AllRevs>(new HashMap<ConfigId, AllRevs>());

	/**
	 * Forgets about every state held for the configuration
	 * @param cid the configuration to forget
	 */
	public void removeConfig(ConfigId cid) {
		configStateMap.remove(cid);
	}
	/**
	 * Returns a list of all revision states in the system.
	 * @param aShowAssignedConfigurations currently not used
	 * @param aShowEditLockedConfigurations currently not used
	 * @return a list of all AllRevs in the system. 
	 */
	public List<AllRevs> getAllRevs(boolean aShowAssignedConfigurations, boolean aShowEditLockedConfigurations) {
        // The two flags have no effect. The values are copied into a new list, so adding or
        // removing configurations later does not change the returned list.
        List<AllRevs> lst = new ArrayList<AllRevs>(configStateMap.size());
        for (AllRevs allRev : configStateMap.values()) {
        	lst.add(allRev);
		}
		return lst;
	}
	
	/**
	 * Expects the configuration to be registered by newConfig or put first; the answer is the
	 * checked-out flag of its AllRevs.
	 */
	public boolean isEditLocked(ConfigId aConfigId) {
		return configStateMap.get(aConfigId).isCheckedout();
	}
	
    /**
     * Creates an empty AllRevs only when none is held, so calling this again for a known
     * configuration keeps its existing revision states.
     */
    public void newConfig(ConfigId cid) {
        AllRevs theStates = configStateMap.get(cid);
        if (null == theStates) {
            theStates = new AllRevs(cid);
            configStateMap.put(cid, theStates);
        }
    }

    /**
     * Returns -1 when no states are registered for the configuration, otherwise the value of
     * getOrgRev.
     */
    public int getCoRevision(ConfigId id) {
    	AllRevs revs = configStateMap. get(id);
    	return (revs == null) ? -1 : revs.getOrgRev();
    }
    
    public void put(AllRevs allRevs) {
    	// The key is taken from the AllRevs itself, so an entry already held for the same
    	// configuration id is replaced.
    	configStateMap.put(allRevs.getConfigId(), allRevs);
    }
    
    /**
     * @param revId the revision we want status about
     * @return the State of the requested config revision if one exist, null otherwise
     */
    public ConfigState get(ConfigRevId revId) {
        AllRevs theStates = configStateMap.get(revId.getConfigId());
        if (null != theStates) {
        	return theStates.getState(revId.getRevision());
        }
        return null;
    }
   
    /**
     * Returns all the states registered for the configuration.
     * @param id the configuration
     * @return the registered states
     * @throws IllegalStateException if no state is registered for the configuration
     */
    public AllRevs get(ConfigId id) {
    	AllRevs revs = configStateMap.get(id);
    	if (null == revs) throw new IllegalStateException(
    			"No registered state for '" + id + "'.");
    	return revs;
	}
	/**
     * @return A set of all registered  ConfigIds in the states
     */
    public Set<ConfigId> keySet() {
        // No copy is made here; callers receive the set that MapWrap returns.
        return configStateMap.keySet();
    }	

    /**
     * @return All the states that are contained in the system.
     */
    public Collection<AllRevs> values() {
    	return  configStateMap.values();
	}
    
    
    /**
     * @param id Is the original ConfigRevId that the user requested, i.e. some kind of numeric id
     * @return true if the system registers that we have the revision, false otherwise
     */
    public boolean containsRevision(ConfigRevId id) {
    	AllRevs allRev = configStateMap.get(id.getConfigId());
    	if (null == allRev) {
    		// An unregistered configuration has no revisions.
    		return false;
    	}
    	if (id.isCheckOut()) {    	
    		return (allRev.getOrgRev() == id.getRevision());
    	} else if (id.isCheckOut()) {
    		return (allRev.getOrgRev() != 0);
    	} 
    	// A revision counts as present when its number does not exceed the number of revision
    	// states. For example, with 3 states, revision 3 gives true and revision 4 gives false.
    	if (allRev.getRevisionStates().size() >= id.getRevision()) {
    		return true;
    	}
    	return false;
	}

	/**
     * Removes all registered states.
     */
    public void clear() {
        configStateMap.clear();        
    }

    /**
     * @return true if we have no states registered, false otherwise
     */
	public boolean isEmpty() {		
		return configStateMap.isEmpty();
	}

	/**
	 * Does not add the config if the requested one is not present.
	 * @param configId the configuration to look for
	 * @return true if states are registered for the configuration, false otherwise
	 */
	public boolean containsConfig(ConfigId configId) {
		return configStateMap.containsKey(configId);
	}


}
