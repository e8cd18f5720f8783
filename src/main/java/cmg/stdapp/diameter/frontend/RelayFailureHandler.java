/*
 * Counts a failed relay response when a failure is reported for a message whose request
 * RelayCounterHandler recorded. It removes the element text stored under the message's end-to-end
 * id. Only if that entry exists does it increment the granular failure counter, using the activity
 * name, config id and counter definition that RelayCounterHandler left in the shared
 * DiameterNetworkElementInfo.
 */
package cmg.stdapp.diameter.frontend;

import cmg.runtime.engine.processing.NetworkElementInfoImpl;
import cmg.services.counter.Counter;
import cmg.services.counter.GranularCounterHandler;
import cmg.services.counter.ValueType;

import com.ericsson.pps.diameter.rfcapi.base.avp.AvpDataException;
import com.ericsson.pps.diameter.rfcapi.base.message.DiameterMessage;
import com.ericsson.pps.diameter.rfcapi.base.message.FailureMessageListener;

import java.util.logging.Logger;

public class RelayFailureHandler implements FailureMessageListener{
	
	public static final String DELIMITER = ";";
	public static final String EMPTY_STRING = "";
	private Logger myLogger;
	
	public RelayFailureHandler(Logger logger){
		this.myLogger = logger;
	}
	
	public void processFailure(DiameterMessage message, DiameterMessage answer) {
		DiameterNetworkElementInfo diaNetInfo = DiameterNetworkElementInfo.getInstance();
		String counterName;
		String originRealm = EMPTY_STRING;
		
		// Removing the entry means a later answer with the same end id finds nothing, and a
		// repeated failure report is not counted.
		String peerInfo = diaNetInfo.getPeerInfoMap().get(message.getEndId() + "");
		if (peerInfo != null) {
			diaNetInfo.getPeerInfoMap().remove(message.getEndId() + "");
			try {
				if (message.getAvp(296) != null) {
					originRealm = message.getAvp(296).getAsUTF8String();
				}
				// Same layout as a failed response in RelayCounterHandler, e.g.
				// "act;Relay-Response;realmA;failed", with the realm read from the failed message,
				// not from answer.
				counterName = diaNetInfo.getActivityName() + DELIMITER + "Relay-Response" + DELIMITER + originRealm + DELIMITER + "failed";
				Counter granularCounter = GranularCounterHandler.getInstance().createCounterForRelay(diaNetInfo.getConfigId(), counterName, ValueType.PEG, diaNetInfo.getCounterDefinition(), new NetworkElementInfoImpl(peerInfo));
				granularCounter.inc();
			}catch(AvpDataException e){
				myLogger.finer("Exception whle processing diamter Request Avp's");
			}
			catch (Exception exception) {
				myLogger.finer("Exception whle processing diamter Request");
			}
		}
	}

}
