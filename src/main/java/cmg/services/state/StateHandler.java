/*
 * Contract for reading and changing per-revision configuration states, grouped per configuration
 * as AllRevs. It also covers check-in and check-out, moving configurations to and from the trash,
 * and the two protection flags. StateHandlerImpl fulfils it with one holder for active
 * configurations and another for deleted ones.
 */
package cmg.services.state;

import cmg.services.User;

import com.ericsson.cm.common.configurationmanagement.javabeans.ConfigRevId;
import com.ericsson.cm.common.configurationmanagement.javabeans.online.AllRevs;
import com.ericsson.cm.common.configurationmanagement.javabeans.online.ConfigId;
import com.ericsson.cm.common.configurationmanagement.state.ConfigState;

import java.util.List;

/**
 * Handles state for configurations and at least one cache of state. Also, ensures changed state is
 * registered and sent out.
 * 
 */
public interface StateHandler {
    /**
     * StateHandlerImpl returns null when the configuration is not among the active ones.
     */
    public ConfigState getConfigState(ConfigRevId revId);

    public List<AllRevs> getAllRevs(boolean showAssignedConfigurations, boolean showEditLockedConfigurations);

    public void setConfigState(AllRevs allRevs);

    public void setStarting(ConfigRevId revId);

    public void setUnassigned(ConfigRevId revId);

    public void setStopping(ConfigRevId revId);

    public void setDraining(ConfigRevId revId);

    /**
     * serverName is passed on to the state-change event.
     */
    public void setAssigning(ConfigRevId revId, String serverName);

    public void setStarted(ConfigRevId revId);

    public void setStopped(ConfigRevId revId);

    /**
     * StateHandlerImpl records a non-null serverName as the assigned server before it checks the
     * state.
     */
    public void setStopped(ConfigRevId revId, String serverName);
    
    public void newConfig(ConfigId id);
    
    public void checkIn(ConfigId id);
    
    public void checkOut(User owner, ConfigRevId revId);
    public void unCheckOut(ConfigId id);
    public void checkOut(User owner, ConfigId id);
    public AllRevs getAllRevsForName(ConfigId id) ;
    public void moveToTrash(ConfigId id);
    public int getCoRevision(ConfigId id);
    public void restoreFromTrash(ConfigId id);
    public List<AllRevs> getDeletedAllRevs();
    public void setConfigStateToTrash(AllRevs revs);
    public boolean isDeleted(ConfigId id);
    public void setProtectedEditAllowed(ConfigRevId revId, boolean enable);
    public void setProtected(ConfigRevId revId, boolean enable);
    public void removeStatesFromCache(ConfigId id);
}
