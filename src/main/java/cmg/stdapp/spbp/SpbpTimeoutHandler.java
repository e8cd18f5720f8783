/*
 * Handles timer expiries for SPBP sessions on its own thread. The timer calls onExpire, which only
 * queues the expired pair. The run loop drains the queue and, while holding the receiver's lock,
 * picks an action from the message type, the receiver's current session state and whether
 * RequestHandler is terminating all sessions. stopTimeOutHandler ends the loop and drops anything
 * still queued.
 */
package cmg.stdapp.spbp;

import cmg.util.timeouthandler.ExpireAction;
import cmg.util.timeouthandler.TimeStamp;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

public class SpbpTimeoutHandler extends Thread implements ExpireAction<SpbpMessageTimeStampPair>{

	private RequestHandler requestHandler;
	private BlockingQueue<SpbpMessageTimeStampPair> timeoutQueue;
	private boolean isRunning;
	private Logger communicationLogger;
	
	public SpbpTimeoutHandler(Logger communicationLogger, RequestHandler requestHandler) {

		this.communicationLogger=communicationLogger;
		
		this.requestHandler=requestHandler;
		
		timeoutQueue = new LinkedBlockingQueue<SpbpMessageTimeStampPair>();

		isRunning = true;
	}

	@Override
	public void onExpire(TimeStamp timeStamp,
			SpbpMessageTimeStampPair spbpMessageTimeStampPair) {
		
		// Only enqueues, so the timer's thread does no session work here.
		timeoutQueue.add(spbpMessageTimeStampPair);
	}

	@Override
	public void run() {

		while (isRunning) {

			try {
				// Waiting at most 200 ms rechecks isRunning at least that often, so a stop takes
				// effect even when no new expiry arrives; a poll that times out yields null, which
				// is skipped.
				SpbpMessageTimeStampPair spbpMessageTimeStampPair = timeoutQueue
						.poll(200, TimeUnit.MILLISECONDS);

				// Without a RequestHandler, polled pairs are discarded.
				if (requestHandler != null) {

					if (spbpMessageTimeStampPair != null && spbpMessageTimeStampPair.getSessionId()!=null) {
						
						SpbpRequestReceiver requestReciever = requestHandler.getReceiver(spbpMessageTimeStampPair.getSessionId());
						if(requestReciever!=null) {	
							// Holding the receiver's lock keeps the state read and the chosen
							// action together against other code that synchronizes on the same
							// receiver.
							synchronized (requestReciever) {
								SessionState currentSessionState =  requestReciever.getSessionState();
								// Open expired while the session is still IDLE: hand an Open back to the receiver unless all sessions are terminating
								if (spbpMessageTimeStampPair.getMessageType().equals(SpbpConstant.msgType.SPBPOpen) && currentSessionState.equals(SessionState.IDLE )) {
									if(!requestHandler.isTerminateAllSessions()) {
										SpbpMessageWrapper msg =new SpbpMessageWrapper(spbpMessageTimeStampPair.getSessionId(), null, SpbpConstant.msgType.SPBPOpen,SpbpConstant.MsgSource.OL_SERVER);
										requestReciever.processMessage(msg);
									}else {
										stopTimeOutHandler();
									}
								// Message Expired and Message is Close and Current State is IDLE OR CLEANUP, the Session Is to be Closed Immediately
								} else if (spbpMessageTimeStampPair.getMessageType().equals(SpbpConstant.msgType.SPBPClose) && (currentSessionState.equals(SessionState.CLEANUP)|| currentSessionState.equals(SessionState.IDLE) )) {
									// A Close from the OL server terminates the session; a Close
									// from any other source only resets it.
									if(spbpMessageTimeStampPair.getMsgSource().equals(SpbpConstant.MsgSource.OL_SERVER))
									  requestHandler.terminateSession(spbpMessageTimeStampPair.getSessionId(),false );
									else
									  requestHandler.resetSession(spbpMessageTimeStampPair.getSessionId()); 
									stopTimeOutHandler(); 
							   } else if (spbpMessageTimeStampPair.getMessageType().equals(SpbpConstant.msgType.SPBPTerminateSession)) {
								     requestHandler.terminateSession(spbpMessageTimeStampPair.getSessionId(),false);
					    } else if(!requestHandler.isTerminateAllSessions()) {
							  requestReciever.performActionOnExpiry(spbpMessageTimeStampPair);
					    } else if(spbpMessageTimeStampPair.getMessageType().equals(SpbpConstant.msgType.SPBPOpen) || 
					    		spbpMessageTimeStampPair.getMessageType().equals(SpbpConstant.msgType.SPBPOLServerHeartbeat) ) {
					      requestHandler.terminateSession(spbpMessageTimeStampPair.getSessionId(),false ); 
					      stopTimeOutHandler(); 
					    }else 
					      requestReciever.performActionOnExpiry(spbpMessageTimeStampPair);
								
							}
						}else {
							// With no receiver for the session, only SPBPRestartSession is acted
							// on. It reconnects to the stored host and port unless all sessions
							// are terminating, and the handler stops in either case; other
							// expiries are dropped.
							if (spbpMessageTimeStampPair.getMessageType().equals(SpbpConstant.msgType.SPBPRestartSession)) {
								if(!requestHandler.isTerminateAllSessions()) {
									requestHandler.restartConnection(
											spbpMessageTimeStampPair.getSessionId(), spbpMessageTimeStampPair.getHostUrl(),
											spbpMessageTimeStampPair.getHostPort());
								}
								 stopTimeOutHandler();
							}
							
						}
					} 
				}

			} catch (InterruptedException e) {

				// An interrupt is treated as a request to stop.
				communicationLogger.severe("Timeout Handler Interrupted while polling Timeout Queue");
				
				stopTimeOutHandler();
			}
		}



	}

	/**
	 * Clearing the queue discards expiries that were not handled yet; the loop exits after its
	 * current pass.
	 */
	public void stopTimeOutHandler() {

		isRunning = false;
		this.timeoutQueue.clear();
	}

}
