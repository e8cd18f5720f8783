package cmg.runtime.congestion.controller;

import cmg.communicationmanager.controller.CommunicationManager;
import cmg.communicationmanager.controller.ManagerResponseHandler;
import cmg.component.Component;
import cmg.runtime.congestion.event.TriggerEvent;
import cmg.runtime.congestion.model.Argument;
import cmg.runtime.congestion.model.CongestionLevel;
import cmg.runtime.congestion.model.CongestionModel;
import cmg.runtime.congestion.model.ObjectFactory;
import cmg.runtime.congestion.model.TriggerLevel;
import cmg.runtime.congestion.trigger.Trigger;
import cmg.runtime.congestion.trigger.TriggerManager;
import cmg.runtime.engine.processing.Request;
import cmg.services.Services;
import cmg.services.counter.Counter;
import cmg.services.counter.CounterHandler;
import cmg.services.counter.ValueType;
import cmg.services.event.filter.EventFilter;
import cmg.services.event.monitor.EventMonitor;

import com.ericsson.cm.common.configurationmanagement.javabeans.online.ConfigId;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.ServiceNotAvailableException;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.congestion.controller.CongestionController;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.congestion.controller.TTConfigurationContext;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.congestion.event.CongestionLevelChangeEvent;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.congestion.event.TriggerLevelUpdateEvent;
import com.ericsson.cm.common.faultmanagement.notification.NotificationId;
import com.ericsson.cm.common.logging.LoggerFactory;
import com.ericsson.cm.common.messagingframework.javabeans.EventBody;
import com.ericsson.cm.common.messagingframework.javabeans.MM_Message;
import com.ericsson.cm.common.messagingframework.javabeans.MessageFactory;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * <p>This class represents the Traffic Controller runtime component for a single generic traffic configuration. An instance
 * of this class receives Trigger events from the Trigger Manager that represent ABOVE/BELOW
 * threshold events for a configured traffic control trigger type.</p>
 * <p>The Traffic Controller class implements behaviour of the Traffic Control Setup configuration Object in the Traffic
 * Control architecture. The behaviour of the configuration object is to, based on the Trigger events, set the current
 * active Congestion Level in the Runtime Engine. The logic involved in deciding on what active congestion level to set the
 * Runtime Engine to, is based on trigger event and the list of congestion levels in the configuration.</p>
 * <p>Service users can also check what the configured congestion levels are, and which is currently set in the Runtime
 * Engine. From an outside point of view this is called through the <code>CongestionController</code> interface.</p>
 */
public class TrafficController implements CongestionController, Component<TTConfigurationContext>, EventMonitor, RequestInspector {
    /** The namespace which this class uses to log its activity. */
    public static final String LOGGER_NAMESPACE = "module.Traffic Management.Traffic Controller";

    /** MBN for management bean objects. */
    private static final String MBN = "Runtime:type=Traffic Control,name=Traffic Controller";

    /** The logger for this class. */
    private static final Logger myLogger = LoggerFactory.createLogger(LOGGER_NAMESPACE);

    /** The type of filter used to hold all interesting events in this monitor. */
    private static final EventFilter EVENT_FILTER = new TriggerEventFilter();

    /** Used when no congestion is active to have the Runtime Engine work as regular. */
    private static final RequestInspector ALLOW_ALL_INSPECTOR = new AllowAllInspector();

    /** The <code>RequestInspector</code> object used when active internal runtime level. */
    private final RequestInspector runtimeInspector = new InternalRuntimeInspector();

    /** The Id of the configuration this controller is controlling. */
    private final ConfigId id;

    /** The congestion model for this controller. */
    private CongestionModel congestionModel;
    
    /**
     * The <code>RequestInspector</code> object used.
     */
    private volatile RequestInspector internalInspector = runtimeInspector;

    /**
     * Mapping of the triggers and congestion levels.
     */
    private final Map<TriggerLevel, CongestionLevel> triggerLevelMapping = new HashMap<TriggerLevel, CongestionLevel>();

    /**
     * State of the currently raised congestion levels. Mapped against current congestion level.
     */
    private Map<CongestionLevel, CongestionLevelState<TriggerLevel>> raisedLevels =
        new HashMap<CongestionLevel, CongestionLevelState<TriggerLevel>>();

    /**
     * The currently active congestion levels. This is a sorted map (to generate the
     * passive congestion levels also). The Integer maps to the priority of the
     * congestion level, which is its index in the congestion model list.
     */
    private final SortedMap<Integer, CongestionLevelState<TriggerLevel>> activeLevels =
        new TreeMap<Integer, CongestionLevelState<TriggerLevel>>();

    /**
     * The counter PEG type holder for the number of changes of active level.
     */
    private Counter levelChanges;

    /**
     * The counter PEG type holder for the number of reached trigger levels.
     */
    private Counter triggerLevelRaises;

    /**
     * The counter PEG type holder for the number of ceased trigger levels.
     */
    private Counter triggerLevelCeases;

    /** Used to create objects for the Trigger manager classes. */
    private final ObjectFactory myObjectFactory = new ObjectFactory();

    /**
     * Constructor for this class.
     *
     * @param id The identifier for the configurtion this controller is controlling,
     */
    public TrafficController(final ConfigId id) {
        // Nothing is registered here. initialise reads the congestion model, so setCongestionModel
        // must be called before it.
        this.id = id;
    }

    /**
     * Sets the congestion model registered for the traffic control setup
     * configuration.
     *
     * @param model The congestion model registered for this traffic control setup configuration.
     */
    public void setCongestionModel(final CongestionModel model) {
        congestionModel = model;
    }

    /**
     * Gets the congestion model.
     *
     * @return The congestion model for the traffic controller.
     */
    public CongestionModel getCongestionModel() {
        return congestionModel;
    }

    // Component interface.

    /**
     * Initialises the traffic controller and registers for trigger type events. This
     * must be called before any resource access takes place.
     *
     * @throws ServiceNotAvailableException If any of the depending
     *                 resources were not available.
     * @see Component#initialise()
     */
    public void initialise() throws ServiceNotAvailableException {
        getLogger().log(Level.FINER, "Initialize of the TrafficControl");

        // The counters are created before this monitor is registered, because handle increments
        // them on the first event.
        levelChanges =
            CounterHandler.getInstance().createCounter(id, "levelChanges", ValueType.PEG,
                "levelChanges");
        triggerLevelRaises =
            CounterHandler.getInstance().createCounter(id, "tlRaises", ValueType.PEG,
                "tlRaises");
        triggerLevelCeases =
            CounterHandler.getInstance().createCounter(id, "tlCeases", ValueType.PEG,
                "tlCeases");

        TriggerManager triggerManager = Services.getTriggerManager();

        // Register the trigger levels from the congestion levels to the trigger
        // manager.
        List<CongestionLevel> levels = congestionModel.getCongestionLevel();

        // Only included trigger levels whose trigger type is known are registered and mapped. The
        // others are logged and can never raise a congestion level. Registration as a monitor
        // comes last, so no event arrives before the mapping is filled.
        for (CongestionLevel conLevel : levels) {
            List<TriggerLevel> triggerLevels = conLevel.getTriggerLevel();

            for (TriggerLevel triggerLevel : triggerLevels) {
                if (triggerLevel.isIncluded()) {
                    Trigger trigger = triggerManager.getTrigger(triggerLevel.getType());

                    if (trigger != null) {
                        // The arguments are appended to the model's own trigger level, so the
                        // trigger can tell which configuration a level belongs to. Calling
                        // initialise again on the same model object appends them again.
                        triggerLevel.getArgument().add(
                            createArgument("ConfigurationId", String.valueOf(id.getId())));
                        triggerLevel.getArgument().add(
                            createArgument("ConfigurationName", id.getConfigName()));
                        triggerLevel.getArgument().add(
                            createArgument("ConfigurationCollectionId", String.valueOf(id.getCollectionId())));
                        trigger.addLevel(triggerLevel);
                        // The mapping is keyed by the TriggerLevel object. handle looks up the
                        // level carried in the event, so the trigger must report a level equal to
                        // the one registered here.
                        synchronized (activeLevels) {
                            triggerLevelMapping.put(triggerLevel, conLevel);
                        }
                    } else {
                        getLogger().log(
                            Level.WARNING,
                            conLevel.getName() + ". The trigger : " + triggerLevel.getType()
                                + " cannot be found in the TriggerManager.");
                        getLogger().log(
                            Level.WARNING,
                            conLevel.getName() + ". Ignoring the trigger level : " + triggerLevel.toString());
                    }
                } else {
                    getLogger().log(Level.FINER,
                        conLevel.getName() + ". The trigger level: " + triggerLevel.getType()
                        + " is omitted. Level is not included.");
                }
            }
        }

        // Register this controller as a monitor for trigger events.
        Services.register(this, EVENT_FILTER, false);
    }

    /**
     * Reinitialise the Traffic Controller from a new congestion model. While reloading,
     * all requests are allowed.
     *
     * @param configurationContext Object holding the new data.
     * @throws ServiceNotAvailableException If the service is unavailable.
     * @see Component#reload(Object)
     */
    public synchronized void reload(TTConfigurationContext configurationContext) throws ServiceNotAvailableException {
        getLogger().log(Level.FINER, "Reloading the " + getFQName());

        // Requests are allowed unchecked while the state is torn down and rebuilt. The runtime
        // inspector is restored at the end, also if initialise throws.
        internalInspector = ALLOW_ALL_INSPECTOR;
        
        /*
         * In theory it should be enough to reinitialise but in order to be safe the details will
         * be removed and re added to ensure no data remains that should be removed.
         */
        try {
            resetState();
            // This walks the current congestion model, so it must run before the new model is set
            // below. Otherwise the old trigger levels would stay registered with their triggers.
            removeAllTriggerLevels();
            // The state was cleared without going through removeAndSwapLevel, so no per-level INACTIVE
            // events are sent; only this notification is.
            Services.notify(getId(), NotificationId.CONGESTION_NOT_ACTIVE, "", "");

            setCongestionModel(configurationContext.getCongestionModel());
            initialise();

            getLogger().log(Level.FINER, "Reloading of " + getFQName() + " done.");
        } finally {
            internalInspector = runtimeInspector;
        }
    }

    /**
     * Reset the current runtime state for the configuration
     * controller.
     */
    private void resetState() {
        // activeLevels and raisedLevels are cleared together under the same lock that handle and
        // the runtime inspector use.
        synchronized (activeLevels) {
            activeLevels.clear();
            raisedLevels.clear();
            triggerLevelMapping.clear();
        }
    }

    /**
     * Shut down the controller by un-registering the monitor and removing the trigger levels.
     *
     * @see Component#shutDown()
     */
    public void shutDown() {
        getLogger().log(Level.FINER, "Shutting down the " + getFQName() + "...");

        try {
            // The monitor is unregistered first, so no further trigger event arrives while the
            // levels are being removed.
            Services.unregister(this, false);
        } catch (ServiceNotAvailableException e1) {
            getLogger().warning("Cannot unregister the monitor.");
        }

        removeAllTriggerLevels();

        synchronized (activeLevels) {
            activeLevels.clear();
            raisedLevels.clear();
        }

        getLogger().log(Level.FINER, getFQName() + " for " + getId() + " is shutdown");
    }

    /**
     * Remove all the trigger levels for this configuration from the Trigger Manager.
     */
    private void removeAllTriggerLevels() {
        TriggerManager triggerManager = Services.getTriggerManager();
        // unregister the trigger levels from the congestion levels to the
        // trigger manager.
        List<CongestionLevel> levels = congestionModel.getCongestionLevel();

        for (CongestionLevel conLevel : levels) {
            List<TriggerLevel> triggerLevels = conLevel.getTriggerLevel();

            for (TriggerLevel triggerLevel : triggerLevels) {
                Trigger trigger = triggerManager.getTrigger(triggerLevel.getType());

                if (triggerLevel.isIncluded()) {
                    if (trigger != null) {
                        trigger.removeLevel(triggerLevel);
                    } else {
                        getLogger().log(
                            Level.WARNING,
                            conLevel.getName() + ". The trigger : " + triggerLevel.getType()
                            + " cannot be found in the TriggerManager.");
                    }
                }
            }
        }
    }

    /**
     * Store congestion level and swap active level if needed. If this is the first level it will become active.
     *
     * @param congestionLevelState Congestion level state to store.
     */
    private void storeAndSwapLevel(final CongestionLevelState<TriggerLevel> congestionLevelState) {
        // Called only from handle while it holds the activeLevels lock. The key is the level's
        // index in the model, and the highest key is the active level while the others are
        // passive. For example, with model levels A, B, C at 0, 1, 2 and A active, raising C makes
        // C active and A passive. Raising B afterwards leaves C active and reports B as passive.
        if (activeLevels.size() != 0) {
            // The previous top key is captured before the put, so it can be compared with the top
            // key afterwards.
            Integer activePriorityKey = activeLevels.lastKey();
            CongestionLevelState<TriggerLevel> activeState = activeLevels.get(activePriorityKey);

            activeLevels.put(congestionLevelState.getPriority(), congestionLevelState);

            Integer lastKey = activeLevels.lastKey();
            String newActiveLevelName = congestionLevelState.getStateOwner().getName();
            // A different top key means the new state outranks the previous active one. The old
            // level is reported PASSIVE before the new one is reported ACTIVE. Each event is
            // raised locally and also sent to the manager.
            if (lastKey != activePriorityKey) {
                // Active level has been changed, notify the runtime board of change of level.
                levelChanges.inc();
                getLogger().log(
                    Level.FINER,
                    "Changed active level. Previous: " + activeState.getStateOwner().getName() + ", new: "
                    + newActiveLevelName);
                Services.notify(getId(), NotificationId.CONGESTION_ACTIVE_LEVEL_CHANGED, newActiveLevelName, "");

                CongestionLevelChangeEvent event =
                    new CongestionLevelChangeEvent(getConfigId(), activeState.getStateOwner().getName(),
                        CongestionLevelChangeEvent.State.PASSIVE, CommunicationManager.getInstance().getServerId());
                Services.raise(event);
                sendMessageToManager(event);
                event =
                    new CongestionLevelChangeEvent(getConfigId(), newActiveLevelName,
                        CongestionLevelChangeEvent.State.ACTIVE, CommunicationManager.getInstance().getServerId());
                Services.raise(event);
                sendMessageToManager(event);

            } else { // Active level was not changed, the congestionLevelState has been subscribed.
                getLogger().log(Level.FINER,
                    "Added congestion level in the queue: " + congestionLevelState.getStateOwner().getName());
                CongestionLevelChangeEvent event =
                    new CongestionLevelChangeEvent(getConfigId(), newActiveLevelName,
                        CongestionLevelChangeEvent.State.PASSIVE, CommunicationManager.getInstance().getServerId());
                Services.raise(event);
                sendMessageToManager(event);

            }
        } else {
            // With no other raised level, the first raised level becomes active immediately.
            levelChanges.inc();
            activeLevels.put(congestionLevelState.getPriority(), congestionLevelState);
            getLogger().log(
                Level.FINER,
                "Added active congestion level : " + congestionLevelState.getStateOwner().getName());

            Services.notify(getId(), NotificationId.CONGESTION_LEVEL_ACTIVE, congestionLevelState.getStateOwner()
                .getName(), "");
            CongestionLevelChangeEvent event =
                new CongestionLevelChangeEvent(getConfigId(), congestionLevelState.getStateOwner().getName(),
                    CongestionLevelChangeEvent.State.ACTIVE, CommunicationManager.getInstance().getServerId());
            Services.raise(event);
            sendMessageToManager(event);
        }

        // raisedLevels is how handle finds an existing state for a congestion level, so every
        // stored state must also be registered here.
        raisedLevels.put(congestionLevelState.getStateOwner(), congestionLevelState);
    }

    /**
     * Remove congestion level and swap active level if needed. If this removal results in an empty set of active levels
     * then no level is active.
     *
     * @param congestionLevelState The level to remove.
     */
    private void removeAndSwapLevel(final CongestionLevelState<TriggerLevel> congestionLevelState) {
        // Called when the last trigger level of a state has ceased. The top key is captured before
        // removal to detect whether the removed level was the active one.
        if (activeLevels.size() != 0) {
            Integer activePriorityKey = activeLevels.lastKey();

            raisedLevels.remove(congestionLevelState.getStateOwner());
            activeLevels.remove(congestionLevelState.getPriority());

            // The removed level is always reported INACTIVE, whether it was active or passive.
            CongestionLevelChangeEvent event =
                new CongestionLevelChangeEvent(getConfigId(), congestionLevelState.getStateOwner().getName(),
                    CongestionLevelChangeEvent.State.INACTIVE, CommunicationManager.getInstance().getServerId());
            Services.raise(event);
            sendMessageToManager(event);

            if (activeLevels.size() != 0) {
                Integer lastKey = activeLevels.lastKey();
                // A changed top key means the active level was removed, and the next highest
                // raised level takes over. For example, with keys 0 and 2, removing 2 makes the
                // level at index 0 active. Only an ACTIVE event is sent for it.
                if (lastKey != activePriorityKey) {
                    getLogger().log(
                        Level.FINER,
                        "Changed active level. Previous: " + congestionLevelState.getStateOwner().getName()
                        + " , new: " + activeLevels.get(lastKey).getStateOwner().getName());
                    Services.notify(getId(), NotificationId.CONGESTION_ACTIVE_LEVEL_CHANGED,
                        "Congestion level changed to " + activeLevels.get(lastKey).getStateOwner().getName(), "");
                    CongestionLevelChangeEvent event2 =
                        new CongestionLevelChangeEvent(getConfigId(),
                            activeLevels.get(lastKey).getStateOwner().getName(),
                            CongestionLevelChangeEvent.State.ACTIVE, CommunicationManager.getInstance().getServerId());
                    Services.raise(event2);
                    sendMessageToManager(event2);

                    levelChanges.inc();
                } else {
                    getLogger().log(Level.FINER,
                        "Removed passive congestion level from the queue: "
                        + congestionLevelState.getStateOwner().getName());
                }
            } else {
                // No raised level remains, so no ACTIVE event follows and only the not-active
                // notification is sent.
                getLogger().log(
                    Level.FINER,
                    "Removed active congestion level from the queue: "
                    + congestionLevelState.getStateOwner().getName());
                Services.notify(getId(), NotificationId.CONGESTION_NOT_ACTIVE, "", "");
                levelChanges.inc();
            }
        } else {
            // Failed to remove, log as error.
            getLogger().log(Level.SEVERE,
                "There is no raised level : " + congestionLevelState.getStateOwner().getName());
        }
    }

    /**
     * Get a list of the congestion levels and if they are currently active.
     *
     * @return The list of congestion levels.
     * @see CongestionController#getCurrentState()
     */
    public List<CongestionLevelChangeEvent> getCurrentState() {
        List<CongestionLevelChangeEvent> events;

        // This is a snapshot taken under the lock, with one event per raised level in ascending
        // priority. Only the highest key is reported ACTIVE. The list is empty when no level is
        // raised.
        synchronized (activeLevels) {
            events = new ArrayList<CongestionLevelChangeEvent>();
            if (activeLevels.size() > 0) {
                Integer lastKey = activeLevels.lastKey();
                Iterator<Integer> keyIterator = activeLevels.keySet().iterator();

                // Create the CongestionLevelChangeEvent instances for all
                // levels.

                while (keyIterator.hasNext()) {
                    Integer currentKey = keyIterator.next();
                    CongestionLevelState<TriggerLevel> congestionLevelState = activeLevels.get(currentKey);

                    if (currentKey != lastKey) {
                        events.add(new CongestionLevelChangeEvent(getConfigId(), congestionLevelState.getStateOwner()
                            .getName(), CongestionLevelChangeEvent.State.PASSIVE, CommunicationManager.getInstance()
                                .getServerId()));
                    } else {
                        events.add(new CongestionLevelChangeEvent(getConfigId(), congestionLevelState.getStateOwner()
                            .getName(), CongestionLevelChangeEvent.State.ACTIVE, CommunicationManager.getInstance()
                                .getServerId()));
                    }
                }
            }
        }

        return events;
    }

    /**
     * Get a list of the active trigger levels. A list of events will be generated to bring a second party up to the same
     * state as the internal state of the traffic controller.
     *
     * @return List of trigger level update events.
     */
    public List<TriggerLevelUpdateEvent> getActiveTriggersState() {
        List<TriggerLevelUpdateEvent> events = new ArrayList<TriggerLevelUpdateEvent>();
        // raisedLevels is guarded by the activeLevels lock as well. Every trigger level currently
        // above its threshold yields one event marked as raised.
        synchronized (activeLevels) {
            Iterator<CongestionLevelState<TriggerLevel>> levelStateIterator = raisedLevels.values().iterator();

            while (levelStateIterator.hasNext()) {
                CongestionLevelState<TriggerLevel> conLevelState = levelStateIterator.next();
                Iterator<TriggerLevel> triggerLevelIterator = conLevelState.iterator();

                while (triggerLevelIterator.hasNext()) {
                    TriggerLevel triggerLevel = triggerLevelIterator.next();
                    events.add(new TriggerLevelUpdateEvent(getConfigId(), conLevelState.getStateOwner().getName(),
                        triggerLevel.getType(), true, CommunicationManager.getInstance().getServerId()));
                }
            }
        }
        return events;
    }

    /**
     * Handles the trigger events. Raises and removes the congestion levels
     * for the configuration and sets the active congestion level.
     *
     * @param eventet The <i>TriggerEvent</i> to me handled.
     * @throws RemoteException If remote invocation failed.
     * @see cmg.services.event.monitor.EventMonitor#handle(EventBody)
     */
    public void handle(final EventBody eventet) throws RemoteException {
        // The whole update runs under the activeLevels lock, so the runtime inspector never sees a
        // half-applied change.
        synchronized (activeLevels) {
            // The cast relies on EVENT_FILTER. Any other EventBody arriving here throws
            // ClassCastException.
            TriggerEvent event = (TriggerEvent) eventet;

            TriggerLevel reachedTriggerLevel = event.getTriggerLevel();
            CongestionLevel candidateLevel = triggerLevelMapping.get(reachedTriggerLevel);

            // Events for trigger levels that are not mapped are ignored entirely, with no counter
            // and no update event. This covers levels of other configurations and levels skipped
            // in initialise.
            if (candidateLevel != null) {

                if (event.getCause() == TriggerEvent.EventCause.ABOVE_VALUE) {
                    CongestionLevelState<TriggerLevel> raisedLevel;

                    triggerLevelRaises.inc();

                    // Only the first trigger level reached creates a state and possibly swaps the
                    // active level. Later ones are only added to the existing set.
                    raisedLevel = raisedLevels.get(candidateLevel);

                    if (raisedLevel == null) {
                        Integer priorityOfCandidateLevel = getCongestionLevelPriority(candidateLevel);

                        // A new state builds fresh inspectors, so discard counting restarts each
                        // time a level is raised.
                        raisedLevel = new CongestionLevelState<TriggerLevel>(candidateLevel, priorityOfCandidateLevel);
                        storeAndSwapLevel(raisedLevel);
                    } else {
                        getLogger().log(
                            Level.FINER,
                            "Additional triggel level (" + reachedTriggerLevel
                            + ") was reached for congestion level : " + candidateLevel.getName());
                    }

                    // The set ignores duplicates. A repeated ABOVE event for the same trigger
                    // level does not need a matching number of BELOW events.
                    raisedLevel.add(reachedTriggerLevel);
                } else if (event.getCause() == TriggerEvent.EventCause.BELOW_VALUE) {
                    CongestionLevelState<TriggerLevel> congestionLevelState;

                    triggerLevelCeases.inc();

                    congestionLevelState = raisedLevels.get(candidateLevel);
                    if (congestionLevelState != null) {
                        // The level is removed only once every one of its trigger levels has gone
                        // below. Removing a trigger level that is not in the set changes nothing.
                        congestionLevelState.remove(reachedTriggerLevel);
                        if (congestionLevelState.size() == 0) {
                            removeAndSwapLevel(congestionLevelState);
                        }
                    } else {
                        getLogger().log(
                            Level.SEVERE,
                            "Received a triggel level (" + reachedTriggerLevel
                            + ") which could not be correlated to any congestion level.");
                    }
                }
                // The update event is sent for every mapped event, including a BELOW that could
                // not be correlated. The flag is true only for ABOVE_VALUE.
                TriggerLevelUpdateEvent triggerLevelEvent =
                    new TriggerLevelUpdateEvent(getConfigId(), candidateLevel.getName(), reachedTriggerLevel.getType(),
                           event.getCause() == TriggerEvent.EventCause.ABOVE_VALUE, CommunicationManager.getInstance().getServerId());
                Services.raise(triggerLevelEvent);
                sendMessageToManager(triggerLevelEvent);
            }
        }
    }

    /**
     * Used to control the access to system actions based on the current congestion state.
     *
     * @param request
     *                 The the system action that are initiating this call for control.
     * @throws CongestionException
     *                 On blocked access.
     */
    public void controlAccess(final Request request) throws CongestionException {
        // Delegates to the runtime inspector normally, and to the allow-all inspector while a
        // reload is in progress.
        internalInspector.controlAccess(request);
    }

    /**
     * Find the index of a congestion level in the congestion model.
     *
     * @param congestionLevel
     *                 The congestion level to find.
     * @return The index of the congestion level (which is also a priority in the congestion model).
     */
    private int getCongestionLevelPriority(final CongestionLevel congestionLevel) {
        // The comparison is by identity, so the level must be the same object as in the model
        // list. The method returns -1 if the level is absent. A later position in the list means a
        // higher priority, and that level wins as active.
        List<CongestionLevel> allLevels = congestionModel.getCongestionLevel();
        for (int i = 0; i < allLevels.size(); i++) {
            if (congestionLevel == allLevels.get(i)) {
                return i;
            }
        }
        return -1;
    }

    /**
     *
     * @return Returns the logger for the class.
     */
    public Logger getLogger() {
        return myLogger;
    }

    /**
     * {@inheritDoc}
     */
    public String getId() {
        // For example, config "c" in collection "k" gives "k/c".
        return id.getCollectionName() + '/' + id.getConfigName();
    }

    /**
     * {@inheritDoc}
     */
    public ConfigId getConfigId() {
        return id;
    }

    /**
     * {@inheritDoc}
     */
    public void startup() {
        // Nothing to do here.
    }

    /**
     * {@inheritDoc}
     */
    public String getComponentMBN() {
        return MBN;
    }

    /**
     * {@inheritDoc}
     */
    public String getFQName() {
        return "Traffic Controller";
    }

    /**
     * Should always return false.
     *
     * @see Component#isManageble()
     */
    public boolean isManageble() {
        return false;
    }

    /**
     * {@inheritDoc}
     */
    public void handle(final EventBody[] event) throws RemoteException {
        // Null entries are skipped. Each element takes the lock separately, so requests may be
        // inspected between the elements of one batch.
        for (int i = 0; i < event.length; i++) {
            if (event[i] != null) {
                handle(event[i]);
            }
        }
    }


    /**
     * An internal class that is used to access the internal state instead of allow all.
     */
    class InternalRuntimeInspector implements RequestInspector {

        /**
         * {@inheritDoc}
         */
        public void controlAccess(final Request request) throws CongestionException {
            // The inspection runs under the lock, so the active level's inspectors are only called
            // by one thread at a time on this path. With no raised level, every request is
            // allowed.
            synchronized (activeLevels) {
                if (activeLevels.size() != 0) {
                    Integer priorityKey = activeLevels.lastKey();
                    CongestionLevelState<TriggerLevel> congestionLevelState = activeLevels.get(priorityKey);
                    congestionLevelState.controlAccess(request);
                }
            }
        }
    }

    /**
     * Creates an argument with the given name and value.
     *
     * @param name The argument name.
     * @param value The argument value.
     * @return An argument generated from the object factory.
     */
    private Argument createArgument(String name, String value) {
        Argument argument = myObjectFactory.createArgument();
        argument.setName(name);
        argument.setValue(value);
        return argument;
    }

    /**
     * Send a message to the PM classes.
     *
     * @param eventBody the body of the message.
     */
    private void sendMessageToManager(final EventBody eventBody) {
        // Each event is wrapped in a new message and sent as a command reply through the shared
        // handler.
        MM_Message pmTaskEventRequest = MessageFactory.createEventMessage();
        pmTaskEventRequest.setBody(eventBody);
        ManagerResponseHandler.getInstance().sendCommandReply(pmTaskEventRequest);
    }
}
