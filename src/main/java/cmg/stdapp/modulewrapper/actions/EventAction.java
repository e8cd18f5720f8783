package cmg.stdapp.modulewrapper.actions;

import cmg.stdapp.rmicharging.GenericInterface;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.MapEvent;

/**
 * <p>
 * The Event Action
 * </p>
 */
public class EventAction {
	
	/**
	 * Not an Action, so configured keys, values and actionToTake are never applied here.
	 */
	protected final GenericInterface moduleRef;
	
	/**
	 * Constructs and initializes a new instance of the class with
	 * the supplied objects.
	 *
	 * @param moduleReference A reference to the PIPS module
	 *
	 */
	public EventAction(GenericInterface moduleReference){
		this.moduleRef=moduleReference;
	}
	
	/**
	 * Executes a event query to the PIPS Module and packs the response in the
	 * event parameters.
	 * @param parms the MapEvent
	 * @return a MapEvent containing the result
	 */
	public MapEvent performActualAction(MapEvent parms) throws Exception {
		// Whatever the module's event() returns is added to this event, and the same event object
		// is returned.
		parms.addParameters(moduleRef.event(parms.getParameterContainer(),""));		
		return parms;	
	}
	

}
