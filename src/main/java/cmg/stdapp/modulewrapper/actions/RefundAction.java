/*
 * Refunds through the module. It reads subscriberId, subscriberLocation, transactionId and units
 * from the event as text, calls refund, and copies the PipsResult back with repackResult.
 */
package cmg.stdapp.modulewrapper.actions;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.MapEvent;

import ericsson.services.mms.common.pips.interfaces.Module;
import ericsson.services.mms.common.pips.interfaces.PipsResult;

/**
 * Refund Action
 */
public class RefundAction extends ModuleAction {
	
	public RefundAction(Module moduleRef){
		super(moduleRef,"Refund");
	}
	
	public MapEvent performActualAction(MapEvent parms) throws Exception {
		// Exceptions thrown by refund reach performAction, which records result 9 and the
		// exception.
		PipsResult result =moduleRef.refund(String.valueOf(parms.getParameter("subscriberId")),
				String.valueOf(parms.getParameter("subscriberLocation")),
				String.valueOf(parms.getParameter("transactionId")),
				String.valueOf(parms.getParameter("units")),
				"");
				
		repackResult(result, parms);
		return parms;	
	}

}
