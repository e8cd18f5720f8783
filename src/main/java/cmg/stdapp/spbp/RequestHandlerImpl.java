/*
 * Tracks every open session in four concurrent maps keyed by session id: receiver, timeout handler
 * thread, connection wrapper, plus a map from transaction id to session. registerConnection builds
 * a receiver and a started timeout handler for a new connection, then tells the receiver it is
 * open. notifyReceiver decodes incoming bytes and hands them to that session's receiver. Reset and
 * termination first remove the receiver, lock on it, clear the session's pending time-watcher
 * entries and then close or reopen through the connection manager for the wrapper's host and port.
 * The add methods queue timed requests on the time watcher, and terminateAllSessions sets a flag
 * that stops later reopening and reconnecting.
 */
package cmg.stdapp.spbp;

import cmg.stdapp.spbp.frontend.transport.SpbpConnectionManager;
import cmg.stdapp.spbp.frontend.transport.SpbpConnectionWrapper;
import cmg.util.timeouthandler.TimeStamp;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.spbp.frontend.profiles.SpbpProfile;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Level;
import java.util.logging.Logger;

public class RequestHandlerImpl implements RequestHandler{
	/**
	 * Removing a session's entry here is what claims it for reset or termination, so a second
	 * concurrent call for the same id finds nothing and only logs.
	 */
	private Map<Long,SpbpRequestReceiver> sessionToReceiverMap;

	/**
	 * Each entry is a thread started in registerReceiver and is the target that timed requests for
	 * that session are created against.
	 */
	private Map<Long,SpbpTimeoutHandler> sessionToTimeoutHandlerMap;
	/**
	 * Read for the host URL and port that select the connection manager when a session is closed
	 * or reopened.
	 */
	private Map<Long,SpbpConnectionWrapper> sessionToConnectionWrapperMap;
	private Map<Long, Long> transactionToSessionMap;
	private SpbpActivity activity;
	/**
	 * Set to true by terminateAllSessions and never cleared in this class; once set, resets close
	 * instead of reopening and restartConnection does nothing.
	 */
	private AtomicReference<Boolean> terminateAllSessions = new AtomicReference<Boolean>(false);
	private Logger logger;
	/**
	 * Serialises the reconnect-and-register block of restartConnection so concurrent restarts do
	 * not interleave their map updates.
	 */
	private Object lock = new Object();

	public RequestHandlerImpl(SpbpActivity activity){
		sessionToReceiverMap = new ConcurrentHashMap<Long,SpbpRequestReceiver>();
		sessionToTimeoutHandlerMap = new ConcurrentHashMap<Long,SpbpTimeoutHandler>();
		sessionToConnectionWrapperMap = new ConcurrentHashMap<Long, SpbpConnectionWrapper>();
		transactionToSessionMap = new ConcurrentHashMap<Long, Long>();
		this.activity = activity;
		this.logger = activity.getLogger();
	}

	@Override
	public void registerConnection(SpbpConnectionWrapper connectionWrapper) {
		// The wrapper must already carry its session id; a repeated id replaces the earlier
		// wrapper, receiver and timeout handler entries.
		Long sessionId = connectionWrapper.getSessionId();
		sessionToConnectionWrapperMap.put(sessionId, connectionWrapper);
		SpbpRequestReceiver receiver = registerReceiver(sessionId,connectionWrapper);


		//Notify receiver about new connection
		SpbpMessageWrapper msg = new SpbpMessageWrapper(sessionId,null,SpbpConstant.msgType.SPBPOpen,
				SpbpConstant.MsgSource.OL_SERVER);
		// An SPBPOpen with no payload and OL_SERVER as source tells the new receiver its
		// connection is up.
		receiver.processMessage(msg);
	}

	/**
	 * @param sessionId
	 * @param connectionWrapper
	 * @return registered receiver
	 */
	private SpbpRequestReceiver registerReceiver(Long sessionId,SpbpConnectionWrapper connectionWrapper) {
		// Every registration, including those after a reset or restart, creates and starts a new
		// timeout handler thread bound to this handler.
		SpbpTimeoutHandler timeoutHandler = new SpbpTimeoutHandler(logger,this);
		sessionToTimeoutHandlerMap.put(sessionId, timeoutHandler);				
		SpbpRequestReceiverImpl reqRec = new SpbpRequestReceiverImpl(connectionWrapper,activity);
		reqRec.setTimeoutHandler(timeoutHandler);
		reqRec.setTimeWatcher(activity.getTimeWatcher());
		reqRec.setTimeStampFactory(activity.getTimeStampFactory());
		// The receiver is put in the map only after its timeout handler, time watcher and
		// timestamp factory are set.
		sessionToReceiverMap.put(sessionId, reqRec);
		timeoutHandler.start();
		logger.log(Level.FINE, "Registered receiver and started timeout handler for sessionId = "+sessionId);
		return reqRec;
	}

	@Override
	public void notifyReceiver(byte[] msg){
		try{
			// A decode failure is logged and dropped; a decoded message with a null or unknown
			// session id is discarded without logging.
			SpbpMessageWrapper msgWrapper = SpbpDataDecoder.receiverSPBPMessage(msg);
			SpbpRequestReceiver receiver = msgWrapper.getSessionId() != null ? sessionToReceiverMap.get(msgWrapper.getSessionId()) : null;
			if(receiver != null){
				receiver.processMessage(msgWrapper);
			}

		}catch(IOException e){
			logger.log(Level.SEVERE, "Exception Occurred while decoding message from SMSC",e);
		}

	}

	@Override
	public SpbpRequestReceiver getReceiver(Long sessionId) {
		SpbpRequestReceiver receiver = null;
		if(sessionId != null)
			receiver = sessionToReceiverMap.get(sessionId);
		return receiver;
	}

	//Notification from receiver, close and re-open connection
	@Override
	public void resetSession(Long sessionId) {
		try{
			logger.log(Level.FINE, "Request Handler received request for session "
					+ "reset for session with id = "+sessionId);
			// Removal decides which caller does the reset; the receiver, wrapper and timeout
			// handler entries for the old id are all gone before reopening starts.
			SpbpRequestReceiver receiver = sessionToReceiverMap.remove(sessionId);
			if(receiver != null){
				// Locking the receiver keeps this reset from overlapping terminateAllSessions,
				// which locks the same object while handling that session.
				synchronized (receiver) {
					SpbpConnectionWrapper connectionWrapper = sessionToConnectionWrapperMap.remove(sessionId);
					sessionToTimeoutHandlerMap.remove(sessionId);
					SpbpConnectionManager connectionManager =activity.getConnectionManager(connectionWrapper.getHostUrl(), connectionWrapper.getHostPort());
					if(connectionManager != null){

						// This will remove all the waiting request
						activity.getTimeWatcher().clearAll(sessionId);

						// Once termination of all sessions is requested, the old session is only
						// closed and no new one is opened.
						if(!isTerminateAllSessions()) {
							logger.log(Level.FINE, "Request Handler closing session with id = "+sessionId+
									" with session state = "+receiver.getSessionState()+" scheduling request to open a new session");
							// The connection manager supplies a new session id; the same
							// connection wrapper is re-registered under it with a fresh receiver
							// and timeout handler.
							Long newSessionId = connectionManager.resetSession(sessionId);
							sessionToConnectionWrapperMap.put(newSessionId, connectionWrapper);
							receiver = registerReceiver(newSessionId,connectionWrapper);

							//Schedule request to open new session
							TimeStamp timeStamp = activity.getTimeStampFactory()
									.createTimeStamp(((SpbpProfile)activity.getProfile()).getSessionReOpenTimeOut(), sessionToTimeoutHandlerMap.get(newSessionId));
							SpbpMessageTimeStampPair pair = new SpbpMessageTimeStampPair(newSessionId,SpbpConstant.msgType.SPBPOpen,
									timeStamp, SessionState.IDLE, SpbpConstant.MsgSource.SMSC);
							activity.getTimeWatcher().add(timeStamp, pair);
							logger.log(Level.FINE, "Request Handler closed session with id = "+sessionId+" and session state = "
									+receiver.getSessionState()+" scheduled request to open a new session with id = "+newSessionId);
						}
						else {
							connectionManager.closeConnection(sessionId);
							logger.log(Level.FINE, "Request Handler closed session with id = "+sessionId+" and session state = "
									+receiver.getSessionState());
						}
					}else{
						// Thrown only to reach the catch below, which logs it; by then the
						// session's map entries have already been removed.
						throw new Exception("Connection Manager corresponding to connection wrapper not found");
					}
				}
			}else{
				logger.log(Level.FINE, "Request Receiver not found for this session id :"+sessionId);
			}
		}catch (Exception e) {
			logger.log(Level.SEVERE, "Unable to reset invalid session = "+sessionId,e);
		}
	}

	/**
	 * Terminates the session and closes its connection.
	 * @param sessionId
	 * @param terminateTimeoutHandler
	 */
	@Override
	public void terminateSession(Long sessionId, boolean terminateTimeoutHandler) {
		try {
			logger.log(Level.FINE, "Request Handler received request for session "
					+ "termination for session with id = "+sessionId+" terminateTimeoutHandler : "+terminateTimeoutHandler);
			// As in resetSession, this removal decides which caller does the termination; the
			// timeout handler entry stays in its map here.
			SpbpRequestReceiver receiver = sessionToReceiverMap.remove(sessionId);
			SpbpConnectionManager connectionManager = null;
			if(receiver != null){
				synchronized (receiver) {
					SpbpConnectionWrapper connectionWrapper = sessionToConnectionWrapperMap.remove(sessionId);
					SpbpTimeoutHandler timeOutHandler = sessionToTimeoutHandlerMap.get(sessionId);
					
					// This will let the blocking thread know that session is going to terminate.
					receiver.notifySessionTermination();
					
					// Stop the timeout handler thread and wait for it to end only when requested.
					if(terminateTimeoutHandler) {
						// Stop, interrupt and join make this call wait until the handler thread
						// ends; an InterruptedException from join lands in the catch and skips
						// closing the connection.
						timeOutHandler.stopTimeOutHandler();
						timeOutHandler.interrupt();
						timeOutHandler.join();
					}
					connectionManager = activity.getConnectionManager(connectionWrapper.getHostUrl(), connectionWrapper.getHostPort());
					
					if(connectionManager != null){
						// This will remove all the waiting request
						activity.getTimeWatcher().clearAll(sessionId);

						connectionManager.closeConnection(sessionId);
						logger.log(Level.FINE, "Request Handler terminated session with id = "+sessionId+" and session state = "
								+receiver.getSessionState());
					}else{
						throw new Exception("Connection Manager corresponding to connection wrapper not found");
					}
				}

			}else{
				logger.log(Level.FINE, "Request Receiver not found for this session id :"+sessionId);
			}
		}catch (Exception e) {
			logger.log(Level.SEVERE, "Unable to terminate invalid session = "+sessionId,e);
		}
	}

	/**
	 * Sends release request to peer server for active or halted sessions and closes the
	 * connection of sessions for which no release request is needed.
	 * @throws InterruptedException
	 */
	public void terminateAllSessions() throws InterruptedException {
		logger.log(Level.FINE, "Request Handler received request for terminating all sessions:- "+sessionToReceiverMap.keySet());
		// The flag is set before the walk so resets and restarts running meanwhile stop reopening
		// sessions.
		setTerminateAllSessions();

		// ConcurrentHashMap iteration tolerates concurrent removal, so sessions removed by a reset
		// or termination during the walk may or may not be visited.
		for ( Map.Entry<Long,SpbpRequestReceiver> entrySet : sessionToReceiverMap.entrySet()){
			if(entrySet.getValue() != null){	
				synchronized (entrySet.getValue()) {
					SessionState sessionState = entrySet.getValue().getSessionState();
					
					// send Release request to peer server for active or halted sessions
					if(sessionState.equals(SessionState.ACTIVE) || sessionState.equals(SessionState.HALTED)){
						SpbpMessageWrapper msg = new SpbpMessageWrapper(entrySet.getKey(), null, SpbpConstant.msgType.SPBPRelease, SpbpConstant.MsgSource.OL_SERVER);
						entrySet.getValue().processMessage(msg);
					}
					else if(sessionState.equals(SessionState.IDLE) || sessionState.equals(SessionState.CLEANUP)
							|| sessionState.equals(SessionState.WF_ACCEPT)){

						// For rest of the session i.e. sessions which does not need release request,
						// remove it from map and close the connection.

						SpbpConnectionWrapper connectionWrapper = sessionToConnectionWrapperMap.remove(entrySet.getKey());
						SpbpConnectionManager connectionManager =activity.getConnectionManager(connectionWrapper.getHostUrl(), connectionWrapper.getHostPort());
						activity.getTimeWatcher().clearAll(entrySet.getKey());
						// A close failure is logged per session so the loop goes on to the
						// remaining sessions.
						try {
							connectionManager.closeConnection(entrySet.getKey());
							logger.log(Level.FINE, "Request Handler closed session with id = "+entrySet.getKey()+" and session state = "
									+sessionState);
						} catch (Exception e) {
							logger.log(Level.SEVERE, "Unable to terminate invalid session = "+entrySet.getKey(),e);
						}	
					}	
				}
			}
		}		

	}

	/**
	 * This function would return whether termination of all sessions has been requested
	 * @return
	 */
	public synchronized boolean isTerminateAllSessions() {
		// Checked by resetSession and restartConnection before either opens anything new.
		return terminateAllSessions.get();
	}

	/**
	 * Marks that all sessions are being terminated, so that sessions are not re-opened
	 * and connections are not re-tried afterwards.
	 */
	private synchronized void setTerminateAllSessions() {
		this.terminateAllSessions.set(true);
	}

	/**
	 * set transaction mapping for sent request
	 */
	public void setTransactionMap(long transactionId, Long sessionId){
		transactionToSessionMap.put(transactionId, sessionId);
	}

	/*
	 * This function will return the Session Id corresponding to the transaction Id.
	 */
	public Long getSessionIdFromTransactionMap(long transactionId) {
		return transactionToSessionMap.get(transactionId);	
	}

	/**
	 * The removed value is unboxed to long, so the id must currently be mapped; an unmapped id
	 * makes the unboxing throw NullPointerException.
	 */
	public long removeTransactionIdFromMap(long transactionId){
		return transactionToSessionMap.remove(transactionId);
	}


	/**
	 * Schedules an immediate terminate session request
	 */
	public void addTerminateSessionRequest(Long sessionId) {
		// Uses get, so the timeout handler stays registered; for a session without a handler
		// nothing is queued.
		SpbpTimeoutHandler timeoutHandler = sessionToTimeoutHandlerMap.get(sessionId);
		if (timeoutHandler != null) {
			//Schedule terminate session request
			TimeStamp timeStamp = activity.getTimeStampFactory()
					.createTimeStamp(0, timeoutHandler);
			SpbpMessageTimeStampPair pair = new SpbpMessageTimeStampPair(sessionId, SpbpConstant.msgType.SPBPTerminateSession, timeStamp, null,
					SpbpConstant.MsgSource.OL_SERVER);
			activity.getTimeWatcher().add(timeStamp, pair);
		}
	}


	@Override
	public void addResetSession(Long sessionId, String hostUrl, int hostPort) {
		// Unlike addTerminateSessionRequest this removes the handler, so a second call for the
		// same id queues nothing.
		SpbpTimeoutHandler timeoutHandler = sessionToTimeoutHandlerMap.remove(sessionId);
		if(timeoutHandler != null) {
			TimeStamp timeStamp = activity.getTimeStampFactory().createTimeStamp(0, timeoutHandler);
			SpbpMessageTimeStampPair pair = new SpbpMessageTimeStampPair(sessionId,SpbpConstant.msgType.SPBPRestartSession,
					timeStamp, null, SpbpConstant.MsgSource.OL_SERVER);	

			// set host details to re-open tcp connection with
			pair.setHostPort(hostPort);
			pair.setHostUrl(hostUrl);

			activity.getTimeWatcher().add(timeStamp, pair);
		}

	}
	
	@Override
	public void restartConnection(Long sessionId, String hostUrl, int hostPort){		
		SpbpConnectionWrapper connWrapper = null;

		// A missing wrapper counts as disconnected; a wrapper that still reports connected makes
		// the call do nothing.
		connWrapper = sessionToConnectionWrapperMap.get(sessionId);
		
		//cancel if termination of all sessions is requested.
		if(!isTerminateAllSessions()) {
			logger.log(Level.FINE, "Re-trying connection with SMSC : "+hostUrl+" on Port :"+hostPort);
			if (connWrapper ==null || !(connWrapper.isConnected())) {
								
				// Try to re-connect with the given host.
				SpbpConnectionManager connectionManager =activity.getConnectionManager(hostUrl, hostPort);
				if(connectionManager != null) {
					try {
						synchronized (lock) {
							// A null result is treated as failure and only logged; a non-null
							// wrapper carries its own session id, which the rest of the block uses
							// instead of sessionId.
							connWrapper = connectionManager.restartTcpConnection(sessionId, hostUrl, hostPort, this);

							//Connection successfully re-opened
							if(connWrapper != null) {
								//Register the successfully opened connection under its session Id.
								sessionToConnectionWrapperMap.put(connWrapper.getSessionId(), connWrapper);
								connWrapper.setSessionId(connWrapper.getSessionId());
								// The wrapper is started before its receiver is registered and the
								// delayed SPBPOpen is queued, matching the reopen path in
								// resetSession.
								connWrapper.start();
								logger.log(Level.INFO,"Connection created successfully , registring Receiver with New Connection");
								SpbpRequestReceiver receiver = registerReceiver(connWrapper.getSessionId(), connWrapper);

								TimeStamp timeStamp = activity.getTimeStampFactory()
										.createTimeStamp(((SpbpProfile)activity.getProfile()).getSessionReOpenTimeOut(), 
												sessionToTimeoutHandlerMap.get(connWrapper.getSessionId()));
								SpbpMessageTimeStampPair pair = new SpbpMessageTimeStampPair(connWrapper.getSessionId(),
										SpbpConstant.msgType.SPBPOpen,
										timeStamp, SessionState.IDLE, SpbpConstant.MsgSource.SMSC);
								activity.getTimeWatcher().add(timeStamp, pair);
								logger.log(Level.FINE, "Request Handler closed session with id = "+sessionId+" and session state = "
										+receiver.getSessionState()+" scheduled request to open a new session with id = "+connWrapper.getSessionId());
							}else {
								logger.log(Level.SEVERE , "Reconnection with SMSC:" +hostUrl +
										" Failed , unable to reconnect");
							}
						}
					}catch(InterruptedException e) {
						logger.log(Level.SEVERE,"Failed to Re-connect to SMSC : "+hostUrl+" Exception "+e);
					}
				}else {
					logger.log(Level.SEVERE , "Connection Manager not found , cannot reconnect");
				}
			}
		}
	}

}
