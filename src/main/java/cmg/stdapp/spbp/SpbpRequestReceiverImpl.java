/*
 * Drives one SPBP session between the OL server and an SMSC as a state machine held in
 * sessionState. processMessage acts on a message only when its source, its type and the current
 * state match; it then opens, accepts, releases, readies or closes the session, relays PRIM ACK
 * data, or handles SMSC heartbeats and data. Every wait is a timer entry: a TimeStamp from
 * timeStampFactory paired with a SpbpMessageTimeStampPair and added to, updated in or removed from
 * timeWatcher by session id and message type. performActionOnExpiry takes an expired pair and
 * routes it by message type back into the matching handler. SMSC PRIM Service requests become
 * MasterTransactions counted in transactionCounter; that count drives halt/go flow control and
 * holds teardown in CLEANUP until it reaches zero. setTimeoutHandler, setTimeWatcher and
 * setTimeStampFactory must be called before the first message that starts a timer, because those
 * paths use the fields without a null check.
 */
package cmg.stdapp.spbp;

import cmg.runtime.congestion.controller.CongestionException;
import cmg.runtime.engine.transaction.MasterTransaction;
import cmg.stdapp.spbp.frontend.transport.SpbpConnectionWrapper;
import cmg.util.spbp.timeouthandler.SpbpTimeWatcher;
import cmg.util.timeouthandler.ExpireAction;
import cmg.util.timeouthandler.TimeStamp;
import cmg.util.timeouthandler.TimeStampFactory;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.MapEvent;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.spbp.frontend.profiles.SpbpProfile;
import com.ericsson.tools.encoders.ASN1EncoderHelper;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SpbpRequestReceiverImpl implements SpbpRequestReceiver
{
	private Logger logger;
	/**
	 * Current protocol state. Every handler reads it before acting, and every pending timer
	 * handler checks it again on expiry. A timer left over from an earlier state therefore does
	 * nothing once the state has moved on.
	 */
	private AtomicReference<SessionState> sessionState = new AtomicReference<SessionState>();
	private SpbpConnectionWrapper connectionWrapper;
	private ExpireAction<SpbpMessageTimeStampPair> timeoutHandler;
	private SpbpTimeWatcher timeWatcher;
	private SpbpProfile profile;
	private TimeStampFactory timeStampFactory;
	/**
	 * Set by a HALT heartbeat and cleared by a GO heartbeat from the SMSC. While it is true,
	 * createDataMessage queues PRIM ACKs instead of sending them.
	 */
	private boolean haltHeartbeatReceived = false;
	/**
	 * Encoded PRIM ACK messages built while the SMSC is halted. They are drained in insertion
	 * order into the connection's send queue when GO arrives.
	 */
	private BlockingQueue<byte[]> haltMessageQueue = new LinkedBlockingQueue<byte[]>();
	/**
	 * Consecutive SMSC no-traffic timeouts. A received heartbeat resets it to 0 unless the skip
	 * limit has already been reached. sendClose also reads it to choose the source recorded in the
	 * close entry.
	 */
	private int smscHeartBeatCounter;
	/**
	 * Key of the heartbeat message this side sends, toggled between go and halt by
	 * checkUnprocessesRequestCount. sendOwnHeartBeat sends whichever value is current when the
	 * timer fires.
	 */
	private String heartbeatType;
	private SpbpActivity activity;
	private SpbpMessageFactory messageFactory;

	/**
	 * Transactions begun by processDataMessage and not yet ended. It rises in incrementCounter and
	 * falls only through decrementCounter. It must be zero before performCleanUp lets the session
	 * leave CLEANUP.
	 */
	private AtomicInteger transactionCounter = new AtomicInteger(0);

	/**
	 * Flow-control thresholds with hysteresis. At or above the max, a halt is requested; the halt
	 * is lifted only once the count falls to the min or below.
	 */
	private int maxUnprocessedRequests;
	private int minUnprocessedRequests;
	/**
	 * Timer delays taken from the profile and passed unchanged to createTimeStamp.
	 */
	private int sessionInitTimeout;
	private int noTrafficTimeout;
	private int releaseTimeout;
	private int readyTimeout;
	/**
	 * A value of 0 or less disables the own heartbeat at session accept and stops a PRIM ACK send
	 * from resetting it.
	 */
	private int heartBeatTimeInterval;
	/**
	 * Number of consecutive missed SMSC heartbeat periods tolerated before the session is
	 * released.
	 */
	private int heartBeatSkipCount;

	/**
	 * Delay before performCleanUp retries while transactions are still open.
	 */
	private static final long CLEANUP_WAIT_INTERVAL = 100L;

	/**
	 * While set, SMSC data messages still count as heartbeats and are checked against the limits,
	 * but are not decoded.
	 */
	private boolean maxUnprocessesReqReached = false;

	/**
	 * Copies the limits and profile timeouts into int fields once. A profile changed later is not
	 * seen by this receiver. The constructor leaves the timer collaborators unset, starts in IDLE
	 * and starts with the go heartbeat type.
	 */
	public SpbpRequestReceiverImpl(SpbpConnectionWrapper connectionWrapper,
			SpbpActivity activity)
	{
		this.connectionWrapper = connectionWrapper;
		sessionState.set(SessionState.IDLE);
		this.activity = activity;
		logger = activity.getLogger();
		// The cast throws ClassCastException if the activity's profile is not an SpbpProfile.
		profile = (SpbpProfile) activity.getProfile();
		heartbeatType = "SPBPSessionMessage.heartbeat.go";
		smscHeartBeatCounter = 0;
		maxUnprocessedRequests = activity.getMaxUnprocessedRequests();
		minUnprocessedRequests = activity.getMinUnprocessedRequests();
		messageFactory = SpbpMessageFactory.getInstance(logger);
		sessionInitTimeout = profile.getSessionInitiationTimeOut();
		noTrafficTimeout = profile.getNoTrafficTimeOut();
		releaseTimeout = profile.getReleaseTimeOut();
		readyTimeout = profile.getReadyTimeOut();
		heartBeatTimeInterval = profile.getHeartBeatTimeInterval();
		heartBeatSkipCount = profile.getHeartBeatSkipCount();

	}

	/**
	 * Entry point for all inbound session traffic. It dispatches on source and then type, calling
	 * a handler only from the states listed in each case. Anything else, including unknown types
	 * or sources, leaves isValidSessionState false and is logged and dropped.
	 */
	@Override
	public void processMessage(SpbpMessageWrapper msg)
	{
		// 1. Check message has mandatory fields i.e session id, type of
		// message and message source.
		boolean isValidSessionState = false;

		// A message missing any mandatory field is rejected before any state is read.
		if (msg != null && msg.getSessionId() != null
				&& msg.getTypeOfMsg() != null && msg.getMsgSource() != null)
		{

			if (msg.getMsgSource().equals(SpbpConstant.MsgSource.SMSC))
			{

				switch (msg.getTypeOfMsg())
				{

				case SPBPAccept:

					if (sessionState.get().equals(SessionState.WF_ACCEPT))
					{
						isValidSessionState = true;
						acceptSession(msg);
					}

					break;


				case SPBPRelease:

					if (sessionState.get().equals(SessionState.ACTIVE)
							|| sessionState.get().equals(SessionState.HALTED))
					{
						isValidSessionState = true;
						releaseSession(msg);
					}

					break;

				case SPBPReady:

					if (sessionState.get().equals(SessionState.WF_READY))
					{
						isValidSessionState = true;
						onReadycloseSession(msg);
					}

					break;

				case SPBPClose:

					if (sessionState.get().equals(SessionState.CLEANUP)
							|| sessionState.get().equals(SessionState.WF_CLOSE))
					{
						isValidSessionState = true;
						closeSession(msg);
					}

					break;

				// SMSC heartbeats and data share one path, because any SMSC traffic proves the
				// peer alive and resets the no-traffic timer.
				case SPBPHeartbeat:
				case SPBPData:

					// CLEANUP and WF_READY are included so that heartbeat supervision and halt/go
					// signalling continue while the session is being torn down.
					if (sessionState.get().equals(SessionState.ACTIVE)
							|| sessionState.get().equals(SessionState.HALTED)
							|| sessionState.get().equals(SessionState.WF_READY)
							|| sessionState.get().equals(SessionState.CLEANUP))
					{
						isValidSessionState = true;
						receivedHeartBeat(msg);
					}

					break;

				default:
					break;

				}


			} else if (msg.getMsgSource().equals(SpbpConstant.MsgSource.OL_SERVER))
			{
				switch (msg.getTypeOfMsg())
				{

				case SPBPRelease:
					if (sessionState.get().equals(SessionState.ACTIVE)
							|| sessionState.get().equals(SessionState.HALTED))
					{
						isValidSessionState = true;
						releaseSession(msg);
					}

					break;

				// Accepting data in WF_READY and CLEANUP lets PRIM ACKs for transactions still
				// counted in transactionCounter reach the SMSC. Meanwhile, cleanup waits for that
				// counter to reach zero.
				case SPBPData:
					if (sessionState.get().equals(SessionState.ACTIVE)
							|| sessionState.get().equals(SessionState.WF_READY)
							|| sessionState.get().equals(SessionState.CLEANUP))
					{
						isValidSessionState = true;
						createDataMessage(msg);
					}

					break;

				case SPBPOpen:

					if (sessionState.get().equals(SessionState.IDLE))
					{
						isValidSessionState = true;
						openSession(msg);
					}

					break;

				default:
					break;

				}

			}

			// Also reached for default-branch types and for sources other than SMSC and OL_SERVER,
			// since the flag is never set for them.
			if (!isValidSessionState)
			{
				logger.log(Level.WARNING, "Session State : "
						+ sessionState.get()
						+ " is not valid , discarding message with session id:"
						+ msg.getSessionId() + " Msg Detail = " + msg);
			}

		} else
		{
			logger.log(Level.WARNING,
					"Invalid message, missing mandatory details, session id or type of message or message source");
		}
	}

	/**
	 * Forwards only transaction answers carrying a PRIM ACK status. Whether a message is sent at
	 * once or queued depends only on haltHeartbeatReceived, not on sessionState.
	 */
	private void createDataMessage(SpbpMessageWrapper msg)
	{
		logger.log(Level.FINE, "Creating PRIM ACK message for session id = "
				+ msg.getSessionId());

		Map<String, Object> dataMap = msg.getDataMap();

		if (dataMap != null && dataMap.size() > 0)
		{

			if (dataMap.containsKey("SPBPTransactionMessage.primAck.transStatus"))
			{

				// If in halt state, save message in queue and later
				// send it to SMSC.
				if (!haltHeartbeatReceived)
				{
					// Outgoing traffic stands in for a heartbeat, so the own heartbeat timer is
					// pushed back a full interval. With an interval of 0 or less, no own heartbeat
					// runs and the reset is skipped.
					connectionWrapper.sendMessage(messageFactory.createSpbpDataMessage(msg.getSessionId(),msg.getDataMap()));
					// Reset own heartbeat timer.
					if (heartBeatTimeInterval > 0)
					{
						resetOwnHeartBeatTimer(msg);
					}

				} else
				{
					// A null encoding is dropped here, because LinkedBlockingQueue rejects null
					// elements.
					byte[] dataMessage = messageFactory.createSpbpDataMessage(msg.getSessionId(), msg.getDataMap());
					if (dataMessage != null)
					{
						haltMessageQueue.add(dataMessage);
					}
					logger.log(Level.FINE, "PRIM ACK Message queued, SMSC in HALT mode. Session id = "+ msg.getSessionId());
				}

			} else
			{
				logger.log(Level.FINE,
						"Transaction message type is not PRIM ACK , message ignored. Session id = "
								+ msg.getSessionId());

			}
		} else
		{
			// Both a null map and an empty map end here.
			logger.log(Level.SEVERE,
					"Transaction MapEvent is empty , unable to create data message. Session id = "
							+ msg.getSessionId());

		}
	}

	/**
	 * Moves IDLE to WF_ACCEPT and arms an SPBPOpen timer of sessionInitTimeout. If no accept
	 * arrives in time, the expiry reaches reInitializeSession.
	 */
	private void openSession(SpbpMessageWrapper msg)
	{
		logger.log(Level.FINE, "Received open session request from ol server:- session state = "
						+ sessionState + ", Message Detail = " + msg.toString());

		// 1. Send open session to SMSC.
		connectionWrapper.sendMessage(messageFactory.createSpbpMessage(
				"SPBPSessionMessage.open", msg.getSessionId()));
		// The state is set before the timer pair is built, so the pair records WF_ACCEPT.
		sessionState.set(SessionState.WF_ACCEPT);

		// 2. Set up session initiation timeout timer.
		TimeStamp timeStamp = timeStampFactory.createTimeStamp(sessionInitTimeout,
				timeoutHandler);

		SpbpMessageTimeStampPair pair = new SpbpMessageTimeStampPair(msg.getSessionId(),
				SpbpConstant.msgType.SPBPOpen, timeStamp, sessionState.get(), msg.getMsgSource());

		timeWatcher.add(timeStamp, pair);

		logger.log(Level.FINE, "Sent open session request to smsc:-  Session State = "
						+ sessionState + ", Session Id = "
						+ msg.getSessionId() + " ,timer entry = " + timeStamp.getExpireTime());
	}

	/**
	 * The init timer is removed before the status is checked, so a rejected accept cannot also
	 * trigger reInitializeSession.
	 */
	private void acceptSession(SpbpMessageWrapper msg)
	{
		logger
				.log(Level.FINE,
						"Received accept session request from smsc:- session state = "
								+ sessionState + ", Message Detail = "
								+ msg.toString());

		// 1. cancel session init timeout.
		timeWatcher.remove(msg.getSessionId(),
				SpbpConstant.msgType.SPBPOpen);

		// 2. validate session status code.
		validateAcceptMessage(msg.getDataMap(), msg);

	}

	/**
	 * Only status "0000" opens the session. Any other code is logged together with its reason from
	 * SpbpConstant, and the session drops back to IDLE.
	 */
	private void validateAcceptMessage(Map<String, Object> dataMap,
			SpbpMessageWrapper msg)
	{

		Long sessionId = msg.getSessionId();

		if (dataMap.get("SPBPSessionMessage.accept.sessionStatus").equals(
				"0000"))
		{

			sessionState.set(SessionState.ACTIVE);

			// 1. start own heartbeat
			if (heartBeatTimeInterval > 0)
			{
				// Begins the own heartbeat cycle immediately. Later heartbeats follow at
				// heartBeatTimeInterval.
				startOwnHeartBeat(msg.getSessionId());
			}

			// 2. start monitoring smsc heartbeat.
			if (noTrafficTimeout > 0)
			{
				startMonitoringSmscHeartBeat(msg);
			}

			logger
					.log(Level.FINE,
							"Accepted session:-  Session State = "
									+ sessionState + " Session Id = "
									+ msg.getSessionId() + " heartbeat started");

		} else
		{
			logger
					.log(
							Level.SEVERE,
							"Failed to setup session with sessionId = "
									+ sessionId
									+ " and session state = "
									+ sessionState
									+ " SMSC replied with negative acknowledgement code = "
									+ dataMap
											.get("SPBPSessionMessage.accept.sessionStatus")
									+ " Error Message :"
									+ SpbpConstant
											.getErrorReasonByCode((String) dataMap
													.get("SPBPSessionMessage.accept.sessionStatus")) + " Accept message rejected sending close message");

			// An immediate SPBPClose entry is queued for the session after the state returns to
			// IDLE.
			sessionState.set(SessionState.IDLE);

			TimeStamp timeStamp = timeStampFactory.createTimeStamp(0, timeoutHandler);

			SpbpMessageTimeStampPair pair = new SpbpMessageTimeStampPair(msg.getSessionId(),
					SpbpConstant.msgType.SPBPClose, timeStamp, sessionState.get(),
					SpbpConstant.MsgSource.SMSC);

			timeWatcher.add(timeStamp, pair);
		}
	}

	/**
	 * Replaces nothing by itself: callers that restart the cycle remove the old
	 * SPBPOLServerHeartbeat entry first. The delay of 0 makes the timer fire at once, so
	 * sendOwnHeartBeat sends the current heartbeatType without waiting a full interval.
	 */
	private void startOwnHeartBeat(long sessionId)
	{
		TimeStamp timeStamp = timeStampFactory.createTimeStamp(0, timeoutHandler);

		SpbpMessageTimeStampPair pair = new SpbpMessageTimeStampPair(sessionId,
				SpbpConstant.msgType.SPBPOLServerHeartbeat, timeStamp, sessionState.get(),
				SpbpConstant.MsgSource.OL_SERVER);

		timeWatcher.add(timeStamp, pair);
	}

	/**
	 * Arms the first no-traffic window. Each SMSC heartbeat or data message later replaces it
	 * through timeWatcher.update.
	 */
	private void startMonitoringSmscHeartBeat(SpbpMessageWrapper msg)
	{
		TimeStamp timeStamp = timeStampFactory.createTimeStamp(noTrafficTimeout,
				timeoutHandler);

		SpbpMessageTimeStampPair pair = new SpbpMessageTimeStampPair(msg.getSessionId(),
				SpbpConstant.msgType.SPBPHeartbeat, timeStamp, sessionState.get(),
				msg.getMsgSource());

		timeWatcher.add(timeStamp, pair);
	}

	/**
	 * An SMSC release drives this side into cleanup and, once transactions drain, into sending
	 * ready. A release from the OL server is forwarded to the SMSC and waits in WF_READY for the
	 * SMSC's ready, with releaseTimeout as the limit.
	 */
	private void releaseSession(SpbpMessageWrapper msg)
	{

		// 1. Received release Message from SMSC.
		if (msg.getMsgSource().equals(SpbpConstant.MsgSource.SMSC))
		{

			logger.log(Level.FINE, "Received release session request from smsc:- session state = " + sessionState + ", Message Detail = "
									+ msg.toString());

			try
			{

				// CLEANUP must be set first, because performCleanUp does nothing in any other
				// state.
				sessionState.set(SessionState.CLEANUP);
				performCleanUp(msg.getSessionId(), SpbpConstant.msgType.SPBPSendReady);

			} catch (Exception e)
			{
				logger.log(Level.SEVERE, "Failed to perform cleanup for session id = "+ msg.getSessionId());
			}

		}

		// 2. Received release Message from OL server.
		else if (msg.getMsgSource().equals(SpbpConstant.MsgSource.OL_SERVER))
		{
			logger
					.log(Level.FINE,
							"Received release session request from ol server:- session state = "
									+ sessionState + ", Message Detail = "
									+ msg.toString());

			connectionWrapper.sendMessage(messageFactory.createSpbpMessage(
					"SPBPSessionMessage.release", msg.getSessionId()));

			sessionState.set(SessionState.WF_READY);

			// 2. Set up Release timeout timer.
			TimeStamp timeStamp = timeStampFactory.createTimeStamp(releaseTimeout,
					timeoutHandler);

			SpbpMessageTimeStampPair pair = new SpbpMessageTimeStampPair(msg.getSessionId(),
					SpbpConstant.msgType.SPBPRelease, timeStamp, sessionState.get(),
					msg.getMsgSource());

			timeWatcher.add(timeStamp, pair);

			logger
					.log(Level.FINE,
							"Sent release session request to smsc:- session state = "
									+ sessionState + ", Message Detail = "
									+ msg.toString());

		}

	}

	/**
	 * Arms an SPBPReady timer of readyTimeout. If no SMSC close arrives first,
	 * handleReleaseSessionOnCloseTimeOut forces the session to IDLE.
	 */
	private void sendReady(Long sessionId)
	{
		// 1. Send ready to SMSC.
		connectionWrapper.sendMessage(messageFactory.createSpbpMessage(
				"SPBPSessionMessage.ready", sessionId));

		// 2. Set up Ready timeout timer.
		TimeStamp timeStamp = timeStampFactory.createTimeStamp(readyTimeout,
				timeoutHandler);

		SpbpMessageTimeStampPair pair = new SpbpMessageTimeStampPair(sessionId,
				SpbpConstant.msgType.SPBPReady, timeStamp, sessionState.get(),
				SpbpConstant.MsgSource.SMSC);

		timeWatcher.add(timeStamp, pair);

		logger.log(Level.FINE, "Sent ready request to smsc:- Session id = "
						+ sessionId + " ,session state = " + sessionState);
	}

	/**
	 * Holds the session in CLEANUP until no transactions remain, retrying on a timer; messageType
	 * decides the next step. For example, an SMSC release with 2 open transactions re-arms
	 * SPBPSendReady every CLEANUP_WAIT_INTERVAL. Once decrementCounter brings the count to 0, the
	 * next expiry moves the session to WF_CLOSE and sends ready. SPBPSendClose instead goes to
	 * IDLE and sends close.
	 */
	private void performCleanUp(Long sessionId, SpbpConstant.msgType messageType)
	{

		// 1. Check session state , proceed further if session state is cleanup
		// else return.
		logger.log(Level.FINE, "Performing cleanup for session id = "
						+ sessionId + " and session state = " + sessionState);

		// A retry that fires after the state has left CLEANUP, for example after
		// notifySessionTermination, is logged and dropped. It does not reschedule itself.
		if (sessionState.get().equals(SessionState.CLEANUP))
		{

			// 2. Check transaction count
			if (transactionCounter.get() > 0)
			{

				// 3. If transaction counter is > 0 , then start cleanup timer
				// , so that cleanup is performed later.
				TimeStamp timeStamp = timeStampFactory.createTimeStamp(
						CLEANUP_WAIT_INTERVAL, timeoutHandler);

				// The retry keeps the original SPBPSendReady or SPBPSendClose type, so
				// performActionOnExpiry calls back into this method with the same intent.
				SpbpMessageTimeStampPair pair = new SpbpMessageTimeStampPair(sessionId,
						messageType, timeStamp, sessionState.get(),
						SpbpConstant.MsgSource.OL_SERVER);

				timeWatcher.add(timeStamp, pair);

			} else
			{

				if (messageType.equals(SpbpConstant.msgType.SPBPSendClose))
				{
					// IDLE is set before sendClose, so the close entry it schedules records IDLE.
					sessionState.set(SessionState.IDLE);

					// 3. If transaction counter = 0 then send close.
					sendClose(sessionId);
				} else
				{
					sessionState.set(SessionState.WF_CLOSE);

					// 3. If transaction counter = 0 then send ready.
					sendReady(sessionId);
				}

			}
		} else
		{

			logger.log(Level.WARNING,
					new StringBuilder()
							.append(
									"Invalid session state, cleanup not performed. Session state = ")
							.append(sessionState.get()).append(" , Session id = ")
							.append(sessionId).toString());

		}
	}

	/**
	 * Answers the SMSC's close by stopping the ready timer and both heartbeat timers, then queues
	 * an immediate SPBPClose entry to finish the reset.
	 */
	private void closeSession(SpbpMessageWrapper msg)
	{
		logger
				.log(Level.FINE,
						"Received close session request from smsc:- session state = "
								+ sessionState + ", Message Detail = "
								+ msg.toString());

		sessionState.set(SessionState.IDLE);

		timeWatcher.remove(msg.getSessionId(), SpbpConstant.msgType.SPBPReady);

		stopMonitoringSmscHeartBeat(msg.getSessionId());

		stopOwnHeartBeat(msg.getSessionId());

		TimeStamp timeStamp = timeStampFactory.createTimeStamp(0, timeoutHandler);

		SpbpMessageTimeStampPair pair = new SpbpMessageTimeStampPair(msg.getSessionId(),
				SpbpConstant.msgType.SPBPClose, timeStamp, sessionState.get(),
				SpbpConstant.MsgSource.SMSC);

		timeWatcher.add(timeStamp, pair);

		logger.log(Level.FINE, "Scheduled request for session reset:- session state = "
						+ sessionState + ", Message Detail = "
						+ msg.toString());

	}

	/**
	 * The SMSC's ready answers this side's release. The release timer is cancelled and cleanup
	 * runs toward sending close.
	 */
	private void onReadycloseSession(SpbpMessageWrapper msg)
	{

		logger.log(Level.FINE, "Received ready request from smsc:- session state = " + sessionState + ", Message Detail = "
						+ msg.toString());

		try
		{
			sessionState.set(SessionState.CLEANUP);

			timeWatcher.remove(msg.getSessionId(), SpbpConstant.msgType.SPBPRelease);

			performCleanUp(msg.getSessionId(), SpbpConstant.msgType.SPBPSendClose);

		} catch (Exception e)
		{
			logger.log(Level.SEVERE, "Failed to perform cleanup for session id = "+ msg.getSessionId());
		}

	}

	/**
	 * Sends close, stops both heartbeat timers and queues an immediate SPBPClose entry whose pair
	 * carries no TimeStamp.
	 */
	private void sendClose(Long sessionId)
	{
		// 1. Send close to SMSC.
		connectionWrapper.sendMessage(messageFactory.createSpbpMessage(
				"SPBPSessionMessage.close", sessionId));

		// 2. stop heartbeat
		stopMonitoringSmscHeartBeat(sessionId);

		stopOwnHeartBeat(sessionId);

		// 3. Schedule close
		TimeStamp timeStamp = timeStampFactory.createTimeStamp(0, timeoutHandler);

		SpbpMessageTimeStampPair pair = null;

		// The recorded source shows why the session closed. A counter at or above the skip count
		// means the SMSC went silent, so the source is SMSC. Otherwise it is OL_SERVER. With skip
		// count 3 and counter 3, the entry gets SMSC.
		if (smscHeartBeatCounter >= heartBeatSkipCount)
		{

			pair = new SpbpMessageTimeStampPair(sessionId,
					SpbpConstant.msgType.SPBPClose, null, sessionState.get(),
					SpbpConstant.MsgSource.SMSC);

		} else
		{

			pair = new SpbpMessageTimeStampPair(sessionId,
					SpbpConstant.msgType.SPBPClose, null, sessionState.get(),
					SpbpConstant.MsgSource.OL_SERVER);

		}

		timeWatcher.add(timeStamp, pair);

		logger.log(Level.FINE, "Scheduled close session request:- session state = "
						+ sessionState);
	}

	/**
	 * Runs for every accepted SMSC heartbeat or data message. It updates halt/go, refreshes
	 * no-traffic supervision and, for data, applies flow control before decoding. The flag values
	 * are cast to Integer, so they must be stored as Integer in the data map.
	 */
	private void receivedHeartBeat(SpbpMessageWrapper msg)
	{

		// 1. check heartbeat type , if halt WAIT for GO.
		logger
				.log(Level.FINE,
						"Receiver received heartbeat/Data from smsc:- session state = "
								+ sessionState + ", Message Detail = "
								+ msg.toString());

		// GO counts only when a halt is pending. A GO heartbeat while not halted then falls to the
		// HALT test, which is false unless both keys are set.
		if (msg.getDataMap().get("SPBPSessionMessage.heartbeat.go") != null
				&& (Integer) msg.getDataMap().get(
						"SPBPSessionMessage.heartbeat.go") == 1
				&& haltHeartbeatReceived)
		{

			haltHeartbeatReceived = false;

			// Clear queue and send messages.
			if (haltMessageQueue.size() > 0)
			{
				// Queued messages go straight into the connection's send queue in their original
				// order, bypassing sendMessage, and the own heartbeat timer is not reset here.
				haltMessageQueue.drainTo(connectionWrapper.getSendQueue());
			}

		} else if (msg.getDataMap().get("SPBPSessionMessage.heartbeat.halt") != null
				&& (Integer) msg.getDataMap().get(
						"SPBPSessionMessage.heartbeat.halt") == 1)
		{
			logger
					.log(Level.FINE,
							"Receiver received HALT heartbeat for session id = "
									+ msg.getSessionId()
									+ ", deferring send "
									+ "Message till Go heartbeat is received");

			haltHeartbeatReceived = true;
		}

		// 3. Reset heartbeat timer.
		if (noTrafficTimeout > 0)
		{
			// Skipped when noTrafficTimeout is 0 or less, because no monitoring timer was started
			// at accept.
			resetSmscHeartBeatTimer(msg);
		}

		// 4. check if message is transaction message.
		if (msg.getTypeOfMsg().equals(SpbpConstant.msgType.SPBPData))
		{
			// While halted, the first check can lift the halt; only then does the second block run
			// and decode the message. When not halted, the check may set the halt, but the message
			// that trips the limit is still decoded. For example, with max 100 and a counter of
			// 100, the halt is requested, then this message begins transaction 101.
			if (maxUnprocessesReqReached)
			{
				checkUnprocessesRequestCount(msg.getSessionId());
			}
			if (!maxUnprocessesReqReached)
			{
				checkUnprocessesRequestCount(msg.getSessionId());
				processDataMessage(msg);
			}
		}
	}

	/**
	 * Decodes the hex session data into a transaction map. Only a PRIM Service with transaction 1
	 * or less and pricing 0 starts a MasterTransaction. Congestion and decode failures are logged
	 * and the message is dropped without touching the counter.
	 */
	private void processDataMessage(SpbpMessageWrapper msg)
	{
		logger.log(Level.FINE,
				"Decoding transaction layer message for session id = "
						+ msg.getSessionId());

		try
		{

			byte[] transactionData = ASN1EncoderHelper.hex2Byte(((String) msg
					.getDataMap().get("SPBPSessionMessage.data.sessionData")));

			Map<String, Object> transactionDataMap = SpbpDataDecoder
					.decodeTransactionMessage(transactionData);

			// 5. check if message type is PRIM Service.
			if (transactionDataMap
					.containsKey("SPBPTransactionMessage.primService.transaction")
					&& (Long) transactionDataMap
							.get("SPBPTransactionMessage.primService.transaction") <= 1
					&& (Long) transactionDataMap
							.get("SPBPTransactionMessage.primService.pricing") == 0)
			{

				logger
						.log(Level.FINE,
								"Transaction message is of type PRIM Service for session id = "
										+ msg.getSessionId());

				// If creating the transaction throws CongestionException, the catch below runs
				// before incrementCounter. The count then stays unchanged.
				MasterTransaction transaction = activity
						.createTransaction(new SpbpRequest(activity, activity
								.getShortName()));
				MapEvent mapEvent = activity.getEventFactory()
						.createEvent();
				mapEvent.setParameterContainer(transactionDataMap);
				activity.info(transaction,
						" Transaction created for session id: "
								+ msg.getSessionId() + " with MapEvent "
								+ mapEvent);
				// Maps the transaction id to the session id so the request handler can relate the
				// transaction back to this session.
				activity.getRequestHandler().setTransactionMap(
						transaction.getId(), msg.getSessionId());
				// The increment sits inside the log argument, and the string is built whatever the
				// log level. Moving or removing this line would stop transactions being counted,
				// which would break both flow control and cleanup.
				logger.log(Level.FINE, "No of Request started = "
						+ incrementCounter() + " for session id  = "
						+ msg.getSessionId());
				transaction.begin(mapEvent);

			} else
			{
				logger
						.log(Level.FINE,
								"Transaction type is not PRIM Service ignoring message. session id = "
										+ msg.getSessionId());
			}

		} catch (CongestionException e)
		{
			logger
					.log(
							Level.SEVERE,
							"CongestionException occured ,Transaction cannot be created, session id = "
									+ msg.getSessionId(), e);

		} catch (IOException e)
		{
			logger.log(Level.SEVERE,
					"Exception Occurred while Decoding transaction message, session id = "
							+ msg.getSessionId(), e);
		}
	}

	private int incrementCounter()
	{
		return transactionCounter.incrementAndGet();
	}

	/**
	 * The only way transactionCounter falls. Without it, performCleanUp would keep retrying
	 * indefinitely and the halt would never be lifted.
	 */
	@Override
	public int decrementCounter()
	{
		return transactionCounter.decrementAndGet();
	}

	/**
	 * Switches the heartbeat type with hysteresis. Testing the current type makes each switch
	 * happen once per crossing. Either switch removes and restarts the own heartbeat with delay 0,
	 * so the new GO or HALT goes out at once. The check runs only when SMSC data arrives, not when
	 * decrementCounter lowers the count.
	 */
	private void checkUnprocessesRequestCount(long sessionId)
	{

		logger
				.log(Level.FINE,
						"Polling Counter value to check no of unprocessed requests for session id = "
								+ sessionId);

		if (transactionCounter.get() >= maxUnprocessedRequests
				&& heartbeatType.equals("SPBPSessionMessage.heartbeat.go"))
		{

			logger
					.log(Level.FINE,
							"Max Unprocessed Request reached , sending HALT heartbeat to SMSC, Session id = "
									+ sessionId);

			// 1. change the heartbeatType.
			maxUnprocessesReqReached = true;
			heartbeatType = "SPBPSessionMessage.heartbeat.halt";

			// 2. change timer for Olserver own heartbeat.
			timeWatcher.remove(sessionId,
					SpbpConstant.msgType.SPBPOLServerHeartbeat);

			startOwnHeartBeat(sessionId);

		}
		else if (transactionCounter.get() <= minUnprocessedRequests
				&& heartbeatType.equals("SPBPSessionMessage.heartbeat.halt"))
		{

			// 3. change the heartbeatType.
			maxUnprocessesReqReached = false;
			heartbeatType = "SPBPSessionMessage.heartbeat.go";

			// 4. change timer for Olserver own heartbeat.
			timeWatcher.remove(sessionId,
					SpbpConstant.msgType.SPBPOLServerHeartbeat);

			startOwnHeartBeat(sessionId);

		}
	}

	/**
	 * Pushes the no-traffic window forward. If the skip limit has already been reached,
	 * checkHeartBeatSkipCount releases the session instead, and the counter is not reset. A skip
	 * count of 0 or less makes that check true even at counter 0, so the first heartbeat sends a
	 * release.
	 */
	private void resetSmscHeartBeatTimer(SpbpMessageWrapper msg)
	{

		if (!checkHeartBeatSkipCount(msg.getSessionId()))
		{
			smscHeartBeatCounter = 0;

			TimeStamp timeStamp = timeStampFactory.createTimeStamp(
					noTrafficTimeout, timeoutHandler);

			SpbpMessageTimeStampPair pair = new SpbpMessageTimeStampPair(msg.getSessionId(),
					SpbpConstant.msgType.SPBPHeartbeat, timeStamp, sessionState.get(),
					msg.getMsgSource());

			// update replaces the existing SPBPHeartbeat entry for the session rather than adding
			// a second one.
			timeWatcher.update(msg.getSessionId(), SpbpConstant.msgType.SPBPHeartbeat,
					timeStamp, pair);

			logger.log(Level.FINE, "Re-set smsc heartbeat timer:- session state = "
							+ sessionState + ", Message Detail = "
							+ msg.toString() + " expiry time = "
							+ timeStamp.getExpireTime());
		}

	}

	/**
	 * Restarts the own heartbeat interval after outgoing data, so a heartbeat goes out only after
	 * heartBeatTimeInterval without traffic.
	 */
	private void resetOwnHeartBeatTimer(SpbpMessageWrapper msg)
	{

		TimeStamp timeStamp = timeStampFactory.createTimeStamp(heartBeatTimeInterval,
				timeoutHandler);

		SpbpMessageTimeStampPair pair = new SpbpMessageTimeStampPair(msg.getSessionId(),
				SpbpConstant.msgType.SPBPOLServerHeartbeat, timeStamp, sessionState.get(),
				SpbpConstant.MsgSource.OL_SERVER);

		timeWatcher.update(msg.getSessionId(),
				SpbpConstant.msgType.SPBPOLServerHeartbeat, timeStamp, pair);

		logger
				.log(Level.FINE, "Re-set ol server heartbeat timer:- session state = " + sessionState + ", Message Detail = "
								+ msg.toString() + " expiry time = " + timeStamp.getExpireTime());

	}

	private void stopOwnHeartBeat(Long sessionId)
	{
		timeWatcher.remove(sessionId, SpbpConstant.msgType.SPBPOLServerHeartbeat);
		logger
				.log(Level.FINE, "Stopped ol server heartbeat:- session state = "
						+ sessionState + ", Session Id = " + sessionId);

	}

	private void stopMonitoringSmscHeartBeat(Long sessionId)
	{
		timeWatcher.remove(sessionId, SpbpConstant.msgType.SPBPHeartbeat);
		logger
				.log(Level.FINE, "Stopped monitoring of smsc heartbeat:- session state = "
						+ sessionState + ", Session Id = " + sessionId);

	}

	/**
	 * Routes an expired timer pair by message type, ignoring pairs with any null key field.
	 * SPBPRelease expiry means no ready came, and SPBPReady expiry means no close came.
	 * SPBPSendReady and SPBPSendClose are cleanup retries. Each target rechecks sessionState, so
	 * stale entries do nothing.
	 */
	@Override
	public void performActionOnExpiry(SpbpMessageTimeStampPair pair)
	{

		if (pair != null && pair.getSessionId() != null
				&& pair.getMessageType() != null
				&& pair.getActualSessionState() != null)
		{

			switch (pair.getMessageType())
			{

			case SPBPRelease:
				handleReleaseSessionOnReadyTimeOut(pair.getSessionId());
				break;

			case SPBPReady:
				handleReleaseSessionOnCloseTimeOut(pair.getSessionId());
				break;

			case SPBPHeartbeat:
			case SPBPData:
				smscHeartBeatTimeOut(pair.getSessionId());
				break;

			case SPBPOpen:
				reInitializeSession(pair.getSessionId());
				break;

			case SPBPOLServerHeartbeat:
				sendOwnHeartBeat(pair.getSessionId(), heartbeatType);
				break;

			case SPBPSendReady:
			case SPBPSendClose:
				performCleanUp(pair.getSessionId(), pair.getMessageType());
				break;

			default:

				break;
			}

		}
	}

	/**
	 * Acts only if the accept never came, that is, the state is still WF_ACCEPT. It sends close
	 * and returns the session to IDLE.
	 */
	private void reInitializeSession(Long sessionId)
	{

		if (sessionState.get().equals(SessionState.WF_ACCEPT))
		{
			logger.log(Level.FINE,
					"Session initiation timed-out request:- session state = "
							+ sessionState + ", Session Id = " + sessionId);

			// 1. Send close to SMSC.
			connectionWrapper.sendMessage(messageFactory.createSpbpMessage(
					"SPBPSessionMessage.close", sessionId));
			sessionState.set(SessionState.IDLE);

			// 2. Schedule Session close request.
			TimeStamp timeStamp = timeStampFactory.createTimeStamp(0, timeoutHandler);

			SpbpMessageTimeStampPair pair = new SpbpMessageTimeStampPair(sessionId, SpbpConstant.msgType.SPBPClose, null,
					sessionState.get(), SpbpConstant.MsgSource.SMSC);

			timeWatcher.add(timeStamp, pair);

			logger.log(Level.FINE, "Scheduled session close request for sessionId = "
							+ sessionId + " with session state = " + sessionState);

		}
	}


	/**
	 * The SMSC did not answer the release with ready. The session enters cleanup and closes once
	 * open transactions reach zero.
	 */
	private void handleReleaseSessionOnReadyTimeOut(Long sessionId)
	{

		if (sessionState.get().equals(SessionState.WF_READY))
		{

			logger.log(Level.FINE, "Session Release timed-out request:- session state = " + sessionState + ", Session Id = "
									+ sessionId);

			try
			{

				sessionState.set(SessionState.CLEANUP);
				performCleanUp(sessionId,
						SpbpConstant.msgType.SPBPSendClose);

			} catch (Exception e)
			{

				logger.log(Level.SEVERE, "Failed to perform cleanup for session id = "+ sessionId + " with session state = "+ sessionState);
			}

		}

	}

	/**
	 * The SMSC did not answer ready with close. The session is forced to IDLE, both heartbeat
	 * timers are stopped and an immediate close entry is queued.
	 */
	private void handleReleaseSessionOnCloseTimeOut(Long sessionId)
	{

		if (sessionState.get().equals(SessionState.WF_CLOSE))
		{

			logger.log(Level.FINE, "Session Ready timed-out request:- session state = " + sessionState + ", Session Id = "
									+ sessionId);

			sessionState.set(SessionState.IDLE);

			stopMonitoringSmscHeartBeat(sessionId);

			stopOwnHeartBeat(sessionId);

			// Schedule close.
			TimeStamp timeStamp = timeStampFactory.createTimeStamp(0, timeoutHandler);

			SpbpMessageTimeStampPair pair = new SpbpMessageTimeStampPair(sessionId, SpbpConstant.msgType.SPBPClose, null, sessionState.get(),
							SpbpConstant.MsgSource.SMSC);

			timeWatcher.add(timeStamp, pair);

			logger.log(Level.FINE, "Scheduled Session close request:- session state = " + sessionState + ", Session Id = " + sessionId);

		}

	}

	/**
	 * Counts a missed no-traffic period and re-arms the timer. When the count reaches
	 * heartBeatSkipCount, the session is released. For example, with a skip count of 3, the first
	 * and second expiries re-arm, and the third sends release. Expiries in any state other than
	 * ACTIVE or HALTED are ignored.
	 */
	private void smscHeartBeatTimeOut(Long sessionId)
	{

		if (sessionState.get().equals(SessionState.ACTIVE)
				|| sessionState.get().equals(SessionState.HALTED))
		{

			logger.log(Level.FINE, "SMSC HeartBeat timed-out:- session state = " + sessionState + ", Session Id = " + sessionId);

			incrementHeartBeatCounter();

			logger.log(Level.FINE, "Smsc heartbeat skip counter = "+ smscHeartBeatCounter + " for sessionId = " + sessionId + " , Session state = " + sessionState);

			if (!checkHeartBeatSkipCount(sessionId))
			{

				TimeStamp timeStamp = timeStampFactory.createTimeStamp(noTrafficTimeout, timeoutHandler);

				SpbpMessageTimeStampPair pair = new SpbpMessageTimeStampPair(sessionId, SpbpConstant.msgType.SPBPHeartbeat,
								timeStamp,
								sessionState.get(),
								SpbpConstant.MsgSource.SMSC);

				timeWatcher.update(sessionId, SpbpConstant.msgType.SPBPHeartbeat, timeStamp, pair);

			}

		}

	}

	/**
	 * Sends the given heartbeat type and re-arms the own timer for heartBeatTimeInterval. In IDLE,
	 * WF_ACCEPT or CLEANUP, nothing is sent and the timer is not re-armed, so the cycle stops.
	 */
	private void sendOwnHeartBeat(Long sessionId, String heartBeatType)
	{

		if (sessionState.get().equals(SessionState.ACTIVE)
				|| sessionState.get().equals(SessionState.HALTED)
				|| sessionState.get().equals(SessionState.WF_READY)
				|| sessionState.get().equals(SessionState.WF_CLOSE))
		{

			connectionWrapper.sendMessage(messageFactory.createSpbpMessage(
					heartBeatType, sessionId));

			// Reset own heartbeat.
			TimeStamp timeStamp = timeStampFactory.createTimeStamp(heartBeatTimeInterval, timeoutHandler);

			SpbpMessageTimeStampPair pair = new SpbpMessageTimeStampPair(sessionId, 
					SpbpConstant.msgType.SPBPOLServerHeartbeat, 
					timeStamp, 
					sessionState.get(), 
					SpbpConstant.MsgSource.OL_SERVER);

			timeWatcher.update(sessionId, SpbpConstant.msgType.SPBPOLServerHeartbeat, timeStamp, pair);

			logger.log(Level.FINE, "Sent hearbeat:- session state = "+ sessionState + ", Session Id = " + sessionId);

		}

	}

	/**
	 * Returns true after releasing the session when the missed-heartbeat count has reached the
	 * limit. It is called with side effects from both the heartbeat reset and the timeout path.
	 */
	private boolean checkHeartBeatSkipCount(Long sessionId)
	{

		if (smscHeartBeatCounter >= heartBeatSkipCount)
		{

			// Send release to SMSC.
			connectionWrapper.sendMessage(messageFactory.createSpbpMessage(
					"SPBPSessionMessage.release", sessionId));

			logger.log(Level.FINE, "Sent release session request from OL Server:- session state = "
							+ sessionState + ", Session ID = " + sessionId);

			// WF_READY makes a later SMSC ready lead to cleanup and close. The SPBPRelease timer
			// below limits that wait.
			sessionState.set(SessionState.WF_READY);

			// Set up Release timeout timer.
			TimeStamp timeStamp = timeStampFactory.createTimeStamp(
					releaseTimeout, timeoutHandler);

			SpbpMessageTimeStampPair pair = new SpbpMessageTimeStampPair(sessionId, SpbpConstant.msgType.SPBPRelease, timeStamp,
					sessionState.get(), SpbpConstant.MsgSource.SMSC);

			timeWatcher.add(timeStamp, pair);

			// Stop smsc heartbeat.
			timeWatcher.remove(sessionId, SpbpConstant.msgType.SPBPHeartbeat);

			logger.log(Level.FINE, "Hearbeat skip count exceeded, so sent release session request to smsc:- session state = " 
							+ sessionState + ", Session Id = " + sessionId);

			return true;
		}

		return false;
	}

	private void incrementHeartBeatCounter()
	{
		smscHeartBeatCounter++;
	}

	@Override
	public SessionState getSessionState()
	{
		return sessionState.get();
	}

	/**
	 * The timer collaborators must be set with these setters before the first open. openSession
	 * and every later timer path use them without a null check.
	 */
	public void setTimeoutHandler(
			ExpireAction<SpbpMessageTimeStampPair> timeoutHandler)
	{
		this.timeoutHandler = timeoutHandler;
	}

	public void setTimeWatcher(SpbpTimeWatcher timeWatcher)
	{
		this.timeWatcher = timeWatcher;
	}

	public void setTimeStampFactory(TimeStampFactory timeStampFactory)
	{
		this.timeStampFactory = timeStampFactory;
	}

	/**
	 * Resets only sessionState. Counters, the halt flag, the queue and any pending timers are left
	 * as they are. Pending expiries then find IDLE and do nothing, apart from a cleanup retry,
	 * which logs a warning.
	 */
	@Override
	public void notifySessionTermination()
	{
		this.sessionState.set(SessionState.IDLE);
	}

}
