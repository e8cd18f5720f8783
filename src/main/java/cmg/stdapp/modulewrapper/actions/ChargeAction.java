/*
 * Charges a subscriber through the module. performActualAction reads four event parameters as
 * text, calls charge, and copies the PipsResult back into the same event through repackResult.
 */
package cmg.stdapp.modulewrapper.actions;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.MapEvent;

import ericsson.services.mms.common.pips.interfaces.Module;
import ericsson.services.mms.common.pips.interfaces.PipsResult;

/**
 * Implementation of the Charge action to redirect the event to the PipsModule.
 */
public class ChargeAction extends ModuleAction {
	
	public ChargeAction(Module moduleRef){
		super(moduleRef,"Charge");
	}
	
	public MapEvent performActualAction(MapEvent parms) throws Exception {
		// String.valueOf turns a null parameter value into the text "null". Exceptions from charge
		// reach performAction, which sets result to 9.
		PipsResult result =moduleRef.charge(String.valueOf(parms.getParameter("subscriberId")),
				String.valueOf(parms.getParameter("subscriberLocation")),
				String.valueOf(parms.getParameter("transactionId")),
				String.valueOf(parms.getParameter("units")),
				"");
		
				
		repackResult(result, parms);
		return parms;	
	}

}
