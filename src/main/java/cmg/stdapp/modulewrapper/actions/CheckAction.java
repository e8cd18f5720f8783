/*
 * Queries the module's check call with subscriberId, subscriberLocation, transactionId and units
 * read from the event as text. The PipsResult is stored in the same event through repackResult.
 */
package cmg.stdapp.modulewrapper.actions;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.MapEvent;

import ericsson.services.mms.common.pips.interfaces.Module;
import ericsson.services.mms.common.pips.interfaces.PipsResult;

/**
 * Check Action
 */
public class CheckAction extends ModuleAction {
	
	public CheckAction(Module moduleRef){
		super(moduleRef,"Check");
	}
	
	public MapEvent performActualAction(MapEvent parms) throws Exception {
		// String.valueOf turns a null parameter value into the text "null" instead of failing.
		PipsResult result =moduleRef.check(String.valueOf(parms.getParameter("subscriberId")),
				String.valueOf(parms.getParameter("subscriberLocation")),
				String.valueOf(parms.getParameter("transactionId")),
				String.valueOf(parms.getParameter("units")),
				"");
				
		repackResult(result, parms);
		return parms;	
	}

}
