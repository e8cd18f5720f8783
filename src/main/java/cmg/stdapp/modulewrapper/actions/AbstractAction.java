package cmg.stdapp.modulewrapper.actions;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.MapEvent;

import java.util.ArrayList;

/**
 * Abstract class implementing Action-Interface. Each action should extend this class
 * and implement the performActualAction method.
 * <br/><br/>
 * This class provides the methods to perform an action that should be executed. What
 * to do (permit, deny or dispatch to another action) is selected by {@link #actionToTake}.
 */
public abstract class AbstractAction implements Action {
	private final String actionName;
    
    public short actionToTake=Action.ACTION_PERMIT;
    public Action dispatchAction;
	
	public int code= 0;
	public String description= "";
	
	/**
	 * keys and values are parallel lists: the key at each index is paired with the value at the
	 * same index, so values needs at least as many entries as keys.
	 */
	public ArrayList<String> keys = null;
	public ArrayList<String> values = null;
	
	protected AbstractAction(String actionName){
		this.actionName=actionName;
	}
	
	/**
	 * Adds the configured key/value pairs to the event and then permits, dispatches
	 * or denies it according to {@link #actionToTake}.
	 */
	public MapEvent performAction(MapEvent parms) { 
		if (keys!=null){
			for (int l=0; l<keys.size(); l++){
				parms.addParameter(keys.get(l),values.get(l));
			}
		}
		
		// Every value other than ACTION_PERMIT and ACTION_DISPATCH, ACTION_DENY included, takes
		// the last branch.
		if (actionToTake==Action.ACTION_PERMIT){
			try{
				parms=performActualAction(parms);
			}catch(Exception x){
				// A thrown exception is turned into result "9", with the exception itself as
				// description. The event is still returned.
				parms.addParameter("result", Integer.toString(9));
				parms.addParameter("resultDescription",x);
			}
			
			return parms;
		}
		else if (actionToTake==Action.ACTION_DISPATCH){
			// dispatchAction must be set whenever actionToTake is ACTION_DISPATCH.
			return dispatchAction.performAction(parms);
		}
		else{
			parms.addParameter("result", Integer.toString(code));
			parms.addParameter("resultDescription",description);
			
			return parms;
		}
	}
		
	public String getName(){
		return actionName;
	}
	
}
