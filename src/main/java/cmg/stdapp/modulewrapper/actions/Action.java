package cmg.stdapp.modulewrapper.actions;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.MapEvent;

/**
 * Interface defining an Action, which is called by performAction
 * MapEvent as the parameter.  
 * <br/><br/>
 * It is used to performe an action that should be executed. What
 * to do (permit, deny or dispatch) is decided by the implementing action.
 * <p>
 * Each action should implement this Interface.
 * </p>
 */
public interface Action {
	
	
    /**
     * Values for actionToTake in AbstractAction. The configured key/value pairs are added to the
     * event before any of the three paths runs.
     */
    public static final short ACTION_PERMIT= 0;	
    /**
     * Deny writes the configured code and description as result and resultDescription, without
     * calling performActualAction.
     */
    public static final short ACTION_DENY =  1;	
    /**
     * Dispatch passes the event to dispatchAction and returns whatever that returns.
     */
    public static final short ACTION_DISPATCH =  2;	
	
	/**
	 * Performs this action on the given event.
	 */
	MapEvent performAction(MapEvent parms); 
	
	/**
	 * This method will be called by {@link #performAction(MapEvent)},
	 * if the action {@link Action#ACTION_PERMIT} is selected as action to take.
	 * @param paramContainer The MapEvent passed to the action.
	 * @return the MapEvent with result codes set
	 * @throws Exception in case of an error
	 */
    MapEvent performActualAction(MapEvent paramContainer) throws Exception;
	
    /**
     * This method returns the name of the Action
     * @return the name of this action
     */
    String getName();
	
}
