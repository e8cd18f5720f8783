/*
 * Issues request ids and keeps requests that await an answer in a concurrent map keyed by each
 * request's own id. Callers take an id from getRequestID, register the request with
 * addPendingRequest, and later take it back with removePendingRequest, which returns null when no
 * request has that key.
 */
package cmg.stdapp.webservices.frontend.request;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

public class WebServiceRequestHandler {
	
	// The next request id to hand out.
	private AtomicInteger requestID = new AtomicInteger(1);
	
	// The pending requests, keyed by request id.
	private ConcurrentHashMap<Long,WebServiceRequest> pendingRequests = new ConcurrentHashMap<Long, WebServiceRequest>();
	
	private Logger myLogger;
	
	public WebServiceRequestHandler(final Logger logger) {
		myLogger = logger;
	}
	
	public Integer getRequestID() {
		// Atomic, so concurrent callers each get a distinct value, starting at 1; past
		// Integer.MAX_VALUE the counter wraps to negative numbers.
		return requestID.getAndIncrement();
	}
	
	public void addPendingRequest(final WebServiceRequest request) {
		final Long key = request.getRequestID();
		// A duplicate id is only logged; the new request then overwrites the earlier one.
		if (pendingRequests.containsKey(key)) {
			myLogger.log(Level.WARNING,"A request with id " + key + " already exists. This will replace the existing one.");
		}
		pendingRequests.put(key, request);
		
		if (myLogger.isLoggable(Level.FINER)) {
			myLogger.log(Level.FINER,"Added request " + request.getRequestID().intValue() + " to requestHandler. Number of request: " + pendingRequests.size());
		}
		
	}
	
	public WebServiceRequest removePendingRequest(final Long key) {
		return pendingRequests.remove(key);
	}
	
	

}
