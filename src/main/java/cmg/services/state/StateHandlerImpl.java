/*
 * Keeps AllRevs for active configurations in one StateHolder and for deleted ones in another, and
 * drives their state changes. Each state setter looks up the AllRevs by config id and skips the
 * change when the revision has no state or is already in the target state. Otherwise it changes
 * the AllRevs in place and calls cacheAndRaiseNewState. That method copies the AllRevs, sends a
 * notification for started, draining or stopped states, and raises a JobStateChanged event
 * carrying the copy. Moving to or from the trash shifts an AllRevs between the two holders.
 */
package cmg.services.state;

import cmg.services.Services;
import cmg.services.User;
import cmg.services.events.JobStateChanged;

import com.ericsson.cm.common.configurationmanagement.javabeans.ConfigRevId;
import com.ericsson.cm.common.configurationmanagement.javabeans.online.AllRevs;
import com.ericsson.cm.common.configurationmanagement.javabeans.online.ConfigId;
import com.ericsson.cm.common.configurationmanagement.state.ConfigState;
import com.ericsson.cm.common.faultmanagement.notification.NotificationId;

import java.util.List;

public class StateHandlerImpl implements StateHandler {
    /**
     * Active configurations; every state setter reads from this holder only.
     */
    private StateHolder stateHolder = new StateHolder();
    /**
     * Deleted configurations, filled by moveToTrash and setConfigStateToTrash.
     */
    private StateHolder deletedStateHolder = new StateHolder();

    public StateHandlerImpl() {
    }

    @Override
    public void removeStatesFromCache(ConfigId id){
    	// Acts only on the deleted holder; active entries are left untouched.
    	deletedStateHolder.removeConfig(id);
    }
    
    @Override
    public ConfigState getConfigState(ConfigRevId revId) {
        // An unknown or deleted configuration gives null and is never looked up in the holder.
        if (stateHolder.containsConfig(revId.getConfigId())) {
            return stateHolder.get(revId);
        } else {
            return null;
        }

    }

    @Override
    public void setConfigState(AllRevs allRevs) {
        stateHolder.put(allRevs);
    }

    @Override
    public void setStarting(ConfigRevId revId) {
        // lookup current state for the job
        int rev = revId.getRevision();
        // The config must be in the active holder, because the result is used without a null
        // check; the same holds for every setter below.
        AllRevs a = stateHolder.get(revId.getConfigId());
        // An event is raised only on a real change: a missing revision, or one that is already
        // starting, is skipped.
        if (a.getState(rev) != null && !a.getState(rev).isStarting()) {
            a.setStarting(rev);
            cacheAndRaiseNewState(revId, a, null);
        }

    }

    @Override
    public void setUnassigned(ConfigRevId revId) {
        // lookup current state for the job
        // only interested if this revision is the expected revision
        int rev = revId.getRevision();
        AllRevs a = stateHolder.get(revId.getConfigId());
        if (a.getState(rev) == null || a.getState(rev).isUnassigned()) {
            return;
        }

        // Read before setUnassigned, so the event gets the assigned server as it was before this
        // change.
        String serverName = a.getAssignedServer();
        a.setUnassigned(rev);

        cacheAndRaiseNewState(revId, a, serverName);
    }

    @Override
    public void setStopping(ConfigRevId revId) {
        int rev = revId.getRevision();
        AllRevs a = stateHolder.get(revId.getConfigId());
        // only interested if this revision is the configured revision
        if (a.getState(rev) == null || a.getState(rev).isStopping()) {
            return;
        }
        a.setStopping(rev);
        cacheAndRaiseNewState(revId, a, null);
    }

    @Override
    public void setDraining(ConfigRevId revId) {
        int rev = revId.getRevision();
        AllRevs a = stateHolder.get(revId.getConfigId());
        // only interested if this revision is the configured revision
        if (a.getState(rev) == null || a.getState(rev).isDraining()) {
            return;
        }
        a.setDraining(rev);
        cacheAndRaiseNewState(revId, a, null);
    }

    @Override
    public void setAssigning(ConfigRevId revId, String serverName) {
        int rev = revId.getRevision();
        AllRevs a = stateHolder.get(revId.getConfigId());

        // only interested if this revision is the configured revision
        if (a.getState(rev) == null || a.getState(rev).isAssigning()) {
            return;
        }
        a.setAssigning(rev);

        // The given server name goes into the event; the stored assigned server is not updated
        // here.
        cacheAndRaiseNewState(revId, a, serverName);
    }

    @Override
    public void setStarted(ConfigRevId revId) {
        int rev = revId.getRevision();
        AllRevs a = stateHolder.get(revId.getConfigId());
        // only interested if this revision is the configured revision
        if (a.getState(rev) == null || a.getState(rev).isStarted()) {
            return;
        }
        a.setStarted(rev);
        cacheAndRaiseNewState(revId, a, null);
    }

    @Override
    public void setStopped(ConfigRevId revId) {
        // Passing null leaves the recorded assigned server unchanged.
        setStopped(revId, null);
    }
    
    @Override
    public void setStopped(ConfigRevId revId, String aServerName) {
        AllRevs a = stateHolder.get(revId.getConfigId());
        // The server is recorded even when the revision is already stopped and no event follows.
        if (aServerName != null) {
            a.setAssignedServer(aServerName);
        }
        ConfigState s = null;
        s = a.getState(revId.getRevision());
        if (s != null && !s.isStopped()) {
            a.setStopped(revId.getRevision());
            // The event carries the stored assigned server, which may be the one just set above.
            cacheAndRaiseNewState(revId, a, a.getAssignedServer());
        }
    }

    /**
     * Sends a notification for the new state and raises a state changed event on a copy.
     */
    private void cacheAndRaiseNewState(ConfigRevId revId, AllRevs revs, String serverName) {

        // The config name labels draining and stopped notifications; started notifications use the
        // full revId text instead.
        String aConfigName = revId.getConfigName();

        int rev = revId.getRevision();

        // The copy is taken after the change, so the event holds the new state while later edits
        // to the live AllRevs do not reach listeners.
        AllRevs copyRevs = copyToPreventChanges(revs);
        
        ConfigState theState = copyRevs.getState(rev);
        // A revision without state gets a new ConfigState, so the checks below never see null.
        theState = theState != null ? theState : new ConfigState();

        // At most one notification is sent: started takes priority over draining, and draining
        // over stopped.
        if (theState.isStarted()) {
            Services.notify(revId.toString(), NotificationId.CONFIG_STARTED, theState.toString(), "");
        } else if (theState.isDraining()) {
            Services.notify(aConfigName, NotificationId.CONFIG_DRAINING, theState.toString(), "");
        } else if (theState.isStopped()) {
            Services.notify(aConfigName, NotificationId.CONFIG_STOPPED, theState.toString(), "");
        }
        // The event is raised on every call, whether or not a notification was sent.
        Services.raise(new JobStateChanged(copyRevs, rev, serverName));

    }

    private AllRevs copyToPreventChanges(AllRevs revs) {
        // return a copy
        return new AllRevs(revs);
    }

    @Override
    public List<AllRevs> getAllRevs(boolean showAssignedConfigurations, boolean showEditLockedConfigurations) {
        return stateHolder.getAllRevs(showAssignedConfigurations, showEditLockedConfigurations);
    }

    @Override
    public void newConfig(ConfigId id) {
        stateHolder.newConfig(id);
        
    }

	@Override
	public void checkIn(ConfigId id) {
        AllRevs a = stateHolder.get(id);
        a.checkIn();
        int lastRevision = a.getLastRevision();
    }


	
	@Override
	public void checkOut(User owner, ConfigRevId revId) {
        int rev = revId.getRevision();
        AllRevs a = stateHolder.get(revId.getConfigId());
        a.checkOut(owner.getName(), rev);
        // A revision of 0 or below updates the AllRevs without raising an event.
        if(rev > 0)
        	cacheAndRaiseNewState(revId, a, a.getAssignedServer());
    }
	
	
	
    @Override
	public void checkOut(User owner, ConfigId id) {
        AllRevs a = stateHolder.get(id);
        int lastRevision = a.getLastRevision();
     }

    @Override
    public void unCheckOut(ConfigId id) {
        AllRevs a = stateHolder.get(id);
        a.unCheckOut();
    }

    

    @Override
    public int getCoRevision(ConfigId id) {
        int rev = -1;   
        rev = stateHolder.getCoRevision(id);
        return rev;
    }

    @Override
    public synchronized AllRevs getAllRevsForName(ConfigId id) {
        AllRevs realObject = null;
        // The active holder takes precedence; the deleted holder is checked only when the id is
        // not active.
        if (stateHolder.containsConfig(id)) {
            realObject = stateHolder.get(id);
        } else {
            if (deletedStateHolder.containsConfig(id)) {
                realObject = deletedStateHolder.get(id);
            }
            
        }
        // Returns a copy, so callers editing it do not change the stored AllRevs; returns null
        // when neither holder knows the id.
        return realObject ==null ? null : new AllRevs(realObject);
    }


    @Override
    public void moveToTrash(ConfigId id) {
        // Works on a copy, and that flagged copy is what goes into the trash holder; an unknown id
        // gives null, and setDeleted then throws NullPointerException.
        AllRevs target = getAllRevsForName(id);
        target.setDeleted(true);
        // Removing the id from the active holder before the put makes later lookups find it only
        // in the trash.
        stateHolder.removeConfig(id);
        deletedStateHolder.put(target);
        
    }

    @Override
    public void restoreFromTrash(ConfigId id) {
        // Also works on a copy; the id must be known to one of the holders.
        AllRevs target = getAllRevsForName(id);
        target.setDeleted(false);
        deletedStateHolder.removeConfig(id);
        stateHolder.put(target);
    }

    @Override
    public List<AllRevs> getDeletedAllRevs() {
        return deletedStateHolder.getAllRevs(true, true);
    }

    @Override
    public void setConfigStateToTrash(AllRevs allRevs) {
        deletedStateHolder.put(allRevs);
    }

    @Override
    public boolean isDeleted(ConfigId id) {
        // Deleted here means present in the trash holder, and nothing else is checked.
        return deletedStateHolder.containsConfig(id);
    }

    @Override
    public void setProtectedEditAllowed(ConfigRevId revId, boolean enable) {
        AllRevs a = stateHolder.get(revId.getConfigId());            
        // Sets or clears only this flag on the revision through AllRevs.setState.
        a.setState(revId.getRevision(), State.PROTECTED_EDIT_ALLOWED, enable);

        // There is no change check here: the event is raised even when the flag already had the
        // requested value.
        cacheAndRaiseNewState( revId, a, a.getAssignedServer());
    }

    @Override
    public void setProtected(ConfigRevId revId, boolean enable) {
        AllRevs a = stateHolder.get(revId.getConfigId());
        a.setState(revId.getRevision(), State.CONFIGURATION_PROTECTED, enable);
     
        cacheAndRaiseNewState(revId, a, a.getAssignedServer());
    }
    
}
