/*
 * Charges like ChargeAction but also passes the event's whole parameter container to the module's
 * charge call. The PipsResult is then copied into the event by repackResult.
 */
package cmg.stdapp.modulewrapper.actions;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.MapEvent;

import ericsson.services.mms.common.pips.interfaces.Module;
import ericsson.services.mms.common.pips.interfaces.PipsResult;

/**
 * Charge Extended Action
 */
public class ChargeExtendedAction extends ModuleAction {
	
	public ChargeExtendedAction(Module moduleRef){
		super(moduleRef,"Charge extended");
	}
	
	public MapEvent performActualAction(MapEvent parms) throws Exception {
		// Exceptions are not caught here; performAction catches them and stores result 9 with the
		// exception as resultDescription.
		PipsResult result =moduleRef.charge(String.valueOf(parms.getParameter("subscriberId")),
				String.valueOf(parms.getParameter("subscriberLocation")),
				String.valueOf(parms.getParameter("transactionId")),
				String.valueOf(parms.getParameter("units")),
				parms.getParameterContainer(),
				"");
		
				
		repackResult(result, parms);
		return parms;	
	}

}
