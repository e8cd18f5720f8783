/*
 * Bundles a master transaction, its session and the request being handled in final fields;
 * equality depends on the request alone.
 */
package cmg.runtime.engine.session;

import cmg.runtime.engine.processing.Request;
import cmg.runtime.engine.transaction.MasterTransaction;

public class ParallelInterim { 

	public final MasterTransaction transaction;
	public final SessionData session;
	public final Request request;

	public ParallelInterim (MasterTransaction transaction, SessionData session, Request request) {
		this.transaction = transaction;
		this.session = session;
		this.request = request;
	}

	/** We're not interested in the sessions being equal, just the requests. */
	@Override
	public boolean equals (Object other) {	
		// Instances with equal requests match even when transaction or session differ; null fails
		// instanceof and is unequal.
		if (other instanceof ParallelInterim)
			return request.equals (((ParallelInterim)other).request);
		return false;
	}

}
