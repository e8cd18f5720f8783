package cmg.util.spbp.timeouthandler;

import cmg.stdapp.spbp.SpbpConstant;
import cmg.stdapp.spbp.SpbpMessageTimeStampPair;
import cmg.util.timeouthandler.TimeStamp;
import cmg.util.timeouthandler.TimeWatcher;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

/**
 * Time watcher for SPBP messages. Besides the timestamp tree it keeps a map of
 * session id -> message type -> timestamp so that pending timers can be looked
 * up, updated and removed per session and message type.
 */
public class SpbpTimeWatcher extends TimeWatcher
{
	/**
	 * Holds at most one timestamp per session and message type, so only the most recent timer for
	 * that pair can be found through this map. The tree is keyed by timestamp and holds the pair
	 * object.
	 */
	private Map<Long,Map<SpbpConstant.msgType,TimeStamp>> map  = new HashMap<Long,Map<SpbpConstant.msgType,TimeStamp>> ();
	public SpbpTimeWatcher(Logger aLogger) {
		super(aLogger);
	}
	/**
	 * Adding timestamp to the tree. Does not check for timestamps already in the list.
	 * Objects that are not a SpbpMessageTimeStampPair are ignored.
	 * 
	 * @param ts
	 * @param obj
	 */
	@Override
	public void add(TimeStamp ts, Object obj) {
		//check if the type of object is proper
		if(obj instanceof SpbpMessageTimeStampPair)
		{
			// The lock and the tree come from TimeWatcher. The map and the tree are only ever
			// changed together under this lock, which keeps them in step.
			lock.lock();
			try {
				// The inner map is created on the first timer for a session.
				if(!map.containsKey(((SpbpMessageTimeStampPair) obj).getSessionId()))
				{
					map.put(((SpbpMessageTimeStampPair) obj).getSessionId(), new HashMap<SpbpConstant.msgType,TimeStamp> ());
				}
				// A second add for the same session and message type overwrites the map entry. The
				// earlier timestamp is left in the tree.
				map.get(((SpbpMessageTimeStampPair) obj).getSessionId()).put(((SpbpMessageTimeStampPair) obj).getMessageType(), ts);
				tree.put(ts, obj);
			}catch (Throwable e) {
				// Every Throwable is logged here and swallowed, so the caller never sees a failed
				// add.
				myLogger.severe("Unexpected error when adding timestamp: "+e.getMessage());
			}finally{
				lock.unlock();
			}				
		}
	}
	
	/**
	 * removes a timestamp from to the tree. called once we are finished with the timer (successful or not)
	 * 
	 * @param ts
	 */
	@Override
	public void remove(TimeStamp ts) {
		if (ts == null) {
			myLogger.info("Failed to remove the timestamp as it is not initialized. Timestamp is null");
			return;
		}
		lock.lock();
		try {
			// The cast relies on add storing only SpbpMessageTimeStampPair objects. A timestamp
			// that is not in the tree returns null and nothing else changes.
			SpbpMessageTimeStampPair msgTimeStampPair = (SpbpMessageTimeStampPair)tree.remove(ts);
			if(msgTimeStampPair != null)
			{
				Map<SpbpConstant.msgType,TimeStamp> msgTypeTimeStampMap = map.get(msgTimeStampPair.getSessionId());
				if(msgTypeTimeStampMap != null)
				{
					if(ts.equals(msgTypeTimeStampMap.get(msgTimeStampPair.getMessageType())))
						msgTypeTimeStampMap.remove(msgTimeStampPair.getMessageType());
					// Sessions whose last timer is gone are dropped, so the outer map does not
					// grow with finished sessions.
					if(msgTypeTimeStampMap.size()==0)
						map.remove(msgTimeStampPair.getSessionId());
				}
			}
		} catch (Throwable t) {
			myLogger.info("Unable to remove the timestamp due to the error-" + t.getMessage());
		} finally {
			lock.unlock();
		}
	}
	
	/**
	 * removes a timestamp from the tree corresponding to any request already waiting for the session id and message type
	 * called once we are finished with the timer (successful or not)
	 * 
	 * @param sessionId
	 * @param messageType
	 */
	public void remove(Long sessionId, SpbpConstant.msgType messageType) {
		if ((sessionId == null) || (messageType == null)) {
			myLogger.info("Failed to remove the timestamp, session id = "+sessionId+" message type = "+messageType);
			return;
		}
		lock.lock();
		try {
			// using map of sessions -> message types -> timestamps for look-up
			Map<SpbpConstant.msgType,TimeStamp> msgTypeTimeStampMap = map.get(sessionId);
			if(msgTypeTimeStampMap != null)
			{
				// This is null when the session has no timer for this message type.
				TimeStamp ts = msgTypeTimeStampMap.remove(messageType);
				if(msgTypeTimeStampMap.size()==0)
					map.remove(sessionId);
				tree.remove(ts);
			}
		} catch (Throwable t) {
			myLogger.info("Unable to remove the timestamp due to the error-" + t.getMessage());
		} finally {
			lock.unlock();
		}
	}
	
	/**
	 * replaces the timestamp of the request already waiting for the session id and message type
	 * with the new timestamp value. Nothing is done if the session has no pending timestamps.
	 * 
	 * @param sessionId
	 * @param messageType
	 * @param newtimeStamp
	 * @param obj
	 */
	public void update(Long sessionId, SpbpConstant.msgType messageType, TimeStamp newtimeStamp, Object obj) {
		if ((sessionId == null) || (messageType == null)) {
			myLogger.info("Failed to update the timestamp, session id = "+sessionId+" message type = "+messageType);
			return;
		}
		lock.lock();
		try {
			// using map of sessions -> message types -> timestamps for look-up
			Map<SpbpConstant.msgType,TimeStamp> msgTypeTimeStampMap = map.get(sessionId);
			// Nothing happens only when the session has no timers at all. Otherwise the new
			// timestamp is stored for this message type even if none was pending for it.
			if(msgTypeTimeStampMap != null)
			{
				TimeStamp ts = msgTypeTimeStampMap.remove(messageType);
				tree.remove(ts);
				msgTypeTimeStampMap.put(messageType, newtimeStamp);
				// Timestamp remove casts whatever is stored, so obj is expected to be a
				// SpbpMessageTimeStampPair.
				tree.put(newtimeStamp, obj);
			}
		} catch (Throwable t) {
			myLogger.info("Unable to remove the timestamp due to the error-" + t.getMessage());
		} finally {
			lock.unlock();
		}
	}
	/**
	 * does nothing, use clearAll(Long) instead
	 */
	@Override
	@Deprecated
	public void clear() {
		
	}
	
	/**
	 * removes all timestamps of the given session from the tree
	 */
	public void clearAll(Long sessionId) {
		lock.lock();
		try {
			// using map of sessions -> message types -> timestamps for look-up
			Map<SpbpConstant.msgType,TimeStamp> msgTypeTimeStampMap = map.get(sessionId);
			if(msgTypeTimeStampMap != null)
			{
				// The tree entries are removed, then the session's entry in the map.
				for(TimeStamp ts: msgTypeTimeStampMap.values())
				{
					tree.remove(ts);
				}
				map.remove(sessionId);
			}
		} catch (Throwable t) {
			myLogger.severe("Unexpected error when clearing timestamps for sessionId: "+sessionId+t.getMessage());
		} finally {
			lock.unlock();
		}
	}
}
