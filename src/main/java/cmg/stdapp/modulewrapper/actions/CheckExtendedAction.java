/*
 * Runs the module's check call with the four standard parameters plus the event's whole parameter
 * container. The PipsResult is written back into the event with repackResult.
 */
package cmg.stdapp.modulewrapper.actions;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.MapEvent;

import ericsson.services.mms.common.pips.interfaces.Module;
import ericsson.services.mms.common.pips.interfaces.PipsResult;

/**
 * CheckExtendedAction
 */
public class CheckExtendedAction extends ModuleAction {
	
	public CheckExtendedAction(Module moduleRef){
		super(moduleRef,"Check extended");
	}
	
	public MapEvent performActualAction(MapEvent parms) throws Exception {
		// Failures are not handled here; performAction catches any exception and sets result to 9.
		PipsResult result =moduleRef.check(String.valueOf(parms.getParameter("subscriberId")),
				String.valueOf(parms.getParameter("subscriberLocation")),
				String.valueOf(parms.getParameter("transactionId")),
				String.valueOf(parms.getParameter("units")),
				parms.getParameterContainer(),
				"");
			
		repackResult(result, parms);
		return parms;	
	}

}
