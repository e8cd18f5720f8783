/*
 * Delivers an answer from business logic to the HTTP request thread that is waiting for it.
 * processAnswer finds the pending request by the session ID carried in the answer, stores the
 * answer and marks it done. It then wakes the waiting thread and drops the request from the port's
 * pending list.
 */
package cmg.stdapp.http.server;

import cmg.runtime.engine.processing.ProcessingResults;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.MapEvent;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * 
 * This response engine is responsible to forward response answers passing it to the HTTP server 
 * with the result.
 */
class HttpResponseEngine  {
    private HttpSessionHandlerContainer sHandlerContainer = HttpSessionHandlerContainer.getInstance();
    private Integer port;
    Logger myLogger;
  

    public HttpResponseEngine(final Integer portIn, final Logger logger) {
        myLogger = logger;
        port = portIn;
    }

    public ProcessingResults processAnswer(final MapEvent response) {
        if (myLogger.isLoggable(Level.FINER)) {
            myLogger.finer("Trying to process answer...in HTTP response engine.");}
        // The answer must carry an Integer session ID under HTTPSessionID. A failure while looking
        // up the pending request returns CRITICAL.
        Integer sessionKey =
		(Integer)response.getParameter("HTTPSessionID");
        HttpRequestSession currentSession = null;
        try {
        currentSession = sHandlerContainer.getSessionhandler(port).getPendingRequest(sessionKey);
        } catch (final Exception exception) {
            myLogger.severe("Exception occurred while trying to retrieve the session info in HTTP Response Engine"+exception);
            return ProcessingResults.CRITICAL;
        }
        
        if (currentSession != null) {            
            // The response and state are set before notify, so the woken servlet thread sees state
            // 1 and reads the answer instead of reporting a timeout.
            currentSession.setResponse(response);
            currentSession.setState((short) 1);
            if(myLogger.isLoggable(Level.FINER)) {
                myLogger.finer("Notify response on session : "+currentSession.getSessionID().intValue());
            }
            synchronized(currentSession) {
                currentSession.notify();
            }
            if(myLogger.isLoggable(Level.FINER)) {
                myLogger.finer("After notify response on session : "+currentSession.getSessionID().intValue());
            }
            sHandlerContainer.getSessionhandler(port).removePendingRequest(currentSession.getSessionID());
            if(myLogger.isLoggable(Level.FINER)) {
                myLogger.finer("After remove response on session : "+currentSession.getSessionID().intValue());
            }
            return ProcessingResults.SUCCESS;
           
        }
        // No pending request means none was registered under that ID or it was already removed,
        // and the answer is dropped as CRITICAL.
        if (myLogger.isLoggable(Level.FINER)) {
            myLogger.finer("Got response but no session waiting, Event = "+response.toString());
        }
        return ProcessingResults.CRITICAL;

    }

}
