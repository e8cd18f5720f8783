/*
 * Refunds like RefundAction but also hands the event's whole parameter container to the module's
 * refund call. The PipsResult is copied back into the event by repackResult.
 */
package cmg.stdapp.modulewrapper.actions;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.MapEvent;

import ericsson.services.mms.common.pips.interfaces.Module;
import ericsson.services.mms.common.pips.interfaces.PipsResult;

/**
 * RefundExtendedAction
 */
public class RefundExtendedAction extends ModuleAction {
	
	public RefundExtendedAction(Module moduleRef){
		super(moduleRef,"Refund extended");
	}
	
	public MapEvent performActualAction(MapEvent parms) throws Exception {
		// String.valueOf turns a null parameter value into the text "null", so a missing units or
		// subscriberId is not rejected here.
		PipsResult result =moduleRef.refund(String.valueOf(parms.getParameter("subscriberId")),
				String.valueOf(parms.getParameter("subscriberLocation")),
				String.valueOf(parms.getParameter("transactionId")),
				String.valueOf(parms.getParameter("units")),
				parms.getParameterContainer(),
				"");
				
		repackResult(result, parms);
		return parms;	
	}

}
