/*
 * Rates an event by passing the whole parameter container to the module's rate call.
 */
package cmg.stdapp.modulewrapper.actions;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.MapEvent;

import ericsson.services.mms.common.pips.interfaces.Module;
import ericsson.services.mms.common.rate.interfaces.RateResult;

/**
 * Rate Action 
 */
public class RateAction extends ModuleAction {
	
	public RateAction(Module moduleRef){
		super(moduleRef,"Rate");
	}
	
	public MapEvent performActualAction(MapEvent parms) throws Exception {
		
		RateResult result = moduleRef.rate(parms.getParameterContainer(),"");
				
		// Unlike the other module actions it skips repackResult and stores only the status, as
		// text, and the description.
		parms.addParameter("result", result.getStatus()+"");
		parms.addParameter("resultDescription",result.getDescription());

		return parms;
	}

}
