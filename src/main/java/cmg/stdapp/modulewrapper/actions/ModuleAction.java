/*
 * Shared base for module-backed actions. It keeps the Module reference given at construction and
 * offers repackResult, which copies a PipsResult's fields into the event under fixed parameter
 * names.
 */
package cmg.stdapp.modulewrapper.actions;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.MapEvent;

import ericsson.services.mms.common.pips.interfaces.Module;
import ericsson.services.mms.common.pips.interfaces.PipsResult;

/**
 * Abstract implementation for module actions to reduce code, which performs the 
 * repacking actions.
 */
public abstract class ModuleAction extends AbstractAction {
	
	protected final Module moduleRef;
	
	protected ModuleAction(Module moduleRef,String actionName) {
		super(actionName);
		this.moduleRef=moduleRef;
	}
	
	public void repackResult(PipsResult result,MapEvent parms) {
		// Only the status is turned into text, by concatenation, so status 0 is stored as "0". The
		// other values are added exactly as the result returns them.
		parms.addParameter("result", result.getStatus()+"");
		parms.addParameter("balance", result.getBalance());
		parms.addParameter("CDRText", result.getCDRText());
		parms.addParameter("price",  result.getPrice());
		parms.addParameter("sp",  result.getSubsequentRequestParameters());
		parms.addParameter("resultDescription",result.getDescription());
	}
	

}
