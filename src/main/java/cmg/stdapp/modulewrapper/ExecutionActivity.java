/*
 * Routes one map event to a PIPS module operation chosen by its "action" parameter. The
 * constructor binds one action object per operation to the same module. performOperation then
 * picks the plain or extended variant from the "ext" parameter and returns the map event produced
 * by that action.
 */
package cmg.stdapp.modulewrapper;

import cmg.stdapp.modulewrapper.actions.ChargeAction;
import cmg.stdapp.modulewrapper.actions.ChargeExtendedAction;
import cmg.stdapp.modulewrapper.actions.CheckAction;
import cmg.stdapp.modulewrapper.actions.CheckExtendedAction;
import cmg.stdapp.modulewrapper.actions.EventAction;
import cmg.stdapp.modulewrapper.actions.ModuleAction;
import cmg.stdapp.modulewrapper.actions.RateAction;
import cmg.stdapp.modulewrapper.actions.RefundAction;
import cmg.stdapp.modulewrapper.actions.RefundExtendedAction;
import cmg.stdapp.rmicharging.GenericInterface;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.MapEvent;

import ericsson.services.mms.common.pips.interfaces.Module;

public class ExecutionActivity {

	private final ModuleAction charge;
	private final ModuleAction chargeExt;
	private final ModuleAction check;
	private final ModuleAction checkExt;
	private final ModuleAction refund;
	private final ModuleAction refundExt;
	/**
	 * Null when the module does not implement GenericInterface; "event" requests are then rejected
	 * as unsupported.
	 */
	private final EventAction eventAction;
	private final ModuleAction rate;

	public ExecutionActivity(final ModuleWrapper parent, Module moduleRef) {
		charge = new ChargeAction(moduleRef);
		chargeExt = new ChargeExtendedAction(moduleRef);
		check = new CheckAction(moduleRef);
		checkExt = new CheckExtendedAction(moduleRef);
		refund = new RefundAction(moduleRef);
		refundExt = new RefundExtendedAction(moduleRef);
		rate = new RateAction(moduleRef);

		eventAction = createEventAction(moduleRef);
	}

	private EventAction createEventAction(Module moduleRef) {
		if (moduleRef instanceof GenericInterface) {
			return new EventAction((GenericInterface) moduleRef);
		}
		return null;
	}

	public MapEvent performOperation(MapEvent mapEvent) throws Exception {

		// A missing action writes result code 9 and a description into the event before throwing,
		// so the event also carries the failure.
		String action = (String)mapEvent.getParameter("action");
		if( action == null){
			mapEvent.addParameter("result", "9");
			mapEvent.addParameter("resultDescription", "Action is not specified");
			throw new Exception("No action is specified.");
		}

		// Only the exact string "yes" selects the extended variant; any other value or an absent
		// parameter uses the plain action, and rate ignores this parameter.
		String ext = String.valueOf(mapEvent.getParameter("ext"));
		// Action names are matched case-sensitively, so "Check" falls through to the unsupported
		// branch.
		if( action.equals("check")){
			if (ext.equals("yes")) {
				return checkExt.performAction(mapEvent);
			}else {
				return check.performAction(mapEvent);
			}
		}else if( action.equals("charge")){
			if (ext.equals("yes")) {
				return chargeExt.performAction(mapEvent);
			}else {
				return charge.performAction(mapEvent);
			}
		}else if( action.equals("refund")){
			if (ext.equals("yes")) {
				return refundExt.performAction(mapEvent);
			}else {
				return refund.performAction(mapEvent);
			}
		}else if( action.equals("rate")){

			return rate.performAction(mapEvent);
		}
		else if (null != eventAction && action.equals("event")) {
			return eventAction.performActualAction(mapEvent);
		}

		else{
			// An unknown action gets the same result code 9 as a missing one, then an exception.
			mapEvent.addParameter("result", "9");
			mapEvent.addParameter("resultDescription", "Action " + action + " is not supported. Only check, charge, refund, rate are valid values for parameter action.");
			throw new Exception("Action " + action + " is not supported. Only check, charge, refund, rate are valid values for parameter action ");
		}

	}
}
