package cmg.protocols.smpp;

import cmg.stdapp.smsserver.SmsServer;

import com.logica.smpp.pdu.Request;
import com.logica.smpp.pdu.Response;

/**
 * Handles the PDUs that a session receives. A processor belongs to at most one group, which holds
 * the processors of the sessions still running; exit takes it out.
 */
public abstract class PDUProcessor {

	private PDUProcessorGroup group = null;

	/**
	 * @return the command status of the request; 0 accepts a bind
	 */
	public abstract int clientRequest(Request request);

	public abstract void clientResponse(Response response, SmsServer initiator);

	/**
	 * Moves this processor into the group, out of the one that held it before.
	 */
	public void setGroup(PDUProcessorGroup group) {
		if (this.group != null) {
			this.group.remove(this);
		}
		this.group = group;
		if (group != null) {
			group.add(this);
		}
	}

	/**
	 * Ends the processor: it leaves its group.
	 */
	public void exit() {
		if (group != null) {
			group.remove(this);
		}
	}
}
