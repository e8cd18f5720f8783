package cmg.runtime.congestion.trigger;

import cmg.component.Component;
import cmg.services.Services;
import cmg.services.security.SecureRemoteObject;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.congestion.controller.ConfigurationContext;
import com.ericsson.cm.common.logging.LoggerFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * <p/>
 * The TriggerManagerImpl holds and exposes all the Triggers registered in the server to any other
 * component. <br/>
 * The Trigger Manager manages all the triggers that subcribes for Events. <br/>
 * <code>Trigger</code> typically gets registered during startup. <br/>
 * 
 * <p/>
 * This component is able to manage the state of the Triggers registered by the Server.
 * 
 */
public class TriggerManagerImpl extends SecureRemoteObject implements Component<ConfigurationContext>, TriggerManager, TriggerManagerImplMBean {

    /**
     * Holds the name of the Trigger Logger Name Space.
     */
    public static final String LOGGER_NAMESPACE = "module.Traffic Management.Traffic Manager";

    /**
     * Holds the Logger for the Trigger Manager.
     */
    private static final Logger myLogger = LoggerFactory.createLogger( LOGGER_NAMESPACE );

    /**
     * Holds the FQ Name of the component
     */
    private static final String FQN = "runtime.trafficcontrol.TriggerManager";

    /**
     * Holds the MBN of the component
     */
    private static final String MBN = "Runtime:type=Traffic Control,name=Trigger Manager";

    /**
     * Holds the list of of Triggers.
     */
    private final Map<String, Trigger> triggers = new ConcurrentHashMap<String, Trigger>();

    /**
     * @see cmg.component.Component#initialise()
     */
    public void initialise() throws Exception {
        // Triggers registering through Services.getTriggerManager() reach this instance only after
        // this call.
        Services.setTriggerManager( this );
    }

    /**
     * Will retrieve the trigger with the specified name.
     * 
     * @param triggerFQName
     *            the FQ Name of the trigger, see {@link TriggerTypeInfo#getFQTriggerName()}.
     * @see cmg.runtime.congestion.trigger.TriggerManager#getTrigger(String)
     */
    public Trigger getTrigger( final String triggerFQName ) {
        getLogger().log( Level.FINE, "Looking up trigger: " + triggerFQName );
        // Returns null when no trigger has that name. ConcurrentHashMap throws
        // NullPointerException for a null name.
        final Trigger trigger = triggers.get( triggerFQName );
        if ( trigger == null ) {
            // Guarded so the message is not built when FINE is off; the lookup message above is
            // built unconditionally.
            if ( getLogger().isLoggable( Level.FINE ) == true ) {
                getLogger().log( Level.FINE, "Trigger not found: " + triggerFQName );
            }
        }

        return trigger;
    }

    /**
     * @see cmg.runtime.congestion.trigger.TriggerManager#getTriggers()
     */
    public List<TriggerTypeInfo> getTriggers() {
        // Snapshot of the map values in unspecified order; later registrations do not change the
        // returned list.
        final List<TriggerTypeInfo> triggerInfos = new ArrayList<TriggerTypeInfo>( triggers.size() );
        for ( final Trigger trigger : triggers.values() ) {
            triggerInfos.add( trigger.getTriggerInfo() );
        }

        return triggerInfos;
    }

    /**
     * @see cmg.runtime.congestion.trigger.TriggerManagerImplMBean#getRegistredTriggers()
     */
    public List<String> getRegistredTriggers() {

        final List<String> triggerInfos = new ArrayList<String>( triggers.size() );
        for ( final Trigger trigger : triggers.values() ) {
            triggerInfos.add( trigger.getTriggerInfo().getFQTriggerName() );
        }

        return triggerInfos;
    }

    /**
     * Add the Trigger to the Trigger Manager.
     * 
     * @param trigger
     *            the Trigger to be added to the Trigger Manager.
     */
    public void addTrigger( final Trigger trigger ) {
        getLogger().log( Level.INFO, "Added trigger: " + trigger.getTriggerInfo().getFQTriggerName() );
        // Keyed by FQ trigger name, so a second trigger with the same name replaces the first.
        triggers.put( trigger.getTriggerInfo().getFQTriggerName(), trigger );
    }

    /**
     * Remove the Trigger from the Trigger Manager.
     * 
     * @param trigger
     *            the Trigger to be removed from the Trigger Manager.
     */
    public void removeTrigger( final Trigger trigger ) {
        getLogger().log( Level.INFO, "Removed trigger: " + trigger.getTriggerInfo().getFQTriggerName() );
        // Removal is by name, not identity.
        triggers.remove( trigger.getTriggerInfo().getFQTriggerName() );
    }

    /**
     * @see cmg.component.Component#getFQName()
     */
    public String getFQName() {
        return FQN;
    }

    /**
     * @see cmg.component.Component#getLogger()
     */
    public Logger getLogger() {
        return myLogger;
    }

    /**
     * @see cmg.component.Component#startup()
     */
    public void startup() {
    }

    /**
     * @see cmg.component.Component#shutDown()
     */
    @Override
    public void shutDown() {
        // Drops every registration without calling shutDown on the triggers.
        triggers.clear();
    }

    /**
     * @see cmg.component.Component#isManageble()
     */
    public boolean isManageble() {
        // Unlike AbstractTrigger, the manager reports itself as manageable.
        return true;
    }

    /**
     * @see cmg.component.Component#getComponentMBN()
     */
    public String getComponentMBN() {
        return MBN;
    }

    /**
     * @see cmg.component.Component#reload(Object)
     */
    public void reload( ConfigurationContext configurationContext ) throws Exception {
    }
}
