/*
 * Keeps, per session id, the parallel interim requests waiting on that session, and pegs queued,
 * unqueued and aborted counters as requests enter and leave. put appends to a session's list. The
 * remove variants take out either a whole session's list or a single request, and their flag picks
 * the unqueued or the aborted counter. Lookups by holder match on record number, and tearDown
 * deletes the counters and empties the map.
 */
package cmg.runtime.engine.session;

import cmg.services.counter.Counter;
import cmg.services.counter.CounterHandler;
import cmg.services.counter.ValueType;

import com.ericsson.cm.common.configurationmanagement.javabeans.online.ConfigId;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.model.SystemType;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class ParallelInterimHandler {
	/**
	 * When queueParallelInterims is false all three counters stay null, so every inc call and
	 * tearDown does nothing.
	 */
	static class CounterUpdater {
		final Counter queuedParallelInterimCnt;
		final Counter unqueuedParallelInterimCnt;		
		final Counter abortedParallelInterimCnt;		
		
		public CounterUpdater(ConfigId id, String activityName, SystemType type, boolean queueParallelInterims) {
			if(queueParallelInterims) { 		
				String def = type.getName();
				CounterHandler ch = CounterHandler.getInstance();

				String cnt = ".Parallel Interims Queued";
				// Each counter gets the activity name plus the suffix, and also the system type
				// name plus the same suffix.
				queuedParallelInterimCnt = ch.createCounter(id, activityName + cnt, ValueType.PEG, def + cnt );				
				
				cnt = ".Parallel Interims Unqueued";
				unqueuedParallelInterimCnt = ch.createCounter(id, activityName + cnt, ValueType.PEG, def + cnt );				
				
				cnt = ".Parallel Interims Aborted";
				abortedParallelInterimCnt = ch.createCounter(id, activityName + cnt, ValueType.PEG, def + cnt );		
			} else {
				queuedParallelInterimCnt = null;
				unqueuedParallelInterimCnt = null;
				abortedParallelInterimCnt = null;
			}
		}
		public void incQueued() {
			incQueued(1);
		}
		public void incQueued(int num) {
			if(queuedParallelInterimCnt != null)
				queuedParallelInterimCnt.incValue(num);
		}
		public void incUnqueued() {
			incUnqueued(1);
		}
		public void incUnqueued(int num) {
			if(unqueuedParallelInterimCnt != null)
				unqueuedParallelInterimCnt.incValue(num);
		}
		public void incAborted() {
			incAborted(1);
		}
		public void incAborted(int num) {
			if(abortedParallelInterimCnt != null)
				abortedParallelInterimCnt.incValue(num);
		}

		public void tearDown() {
			CounterHandler ch = CounterHandler.getInstance();
			if(queuedParallelInterimCnt != null) ch.deleteCounter(queuedParallelInterimCnt.getCounterId());
			if(unqueuedParallelInterimCnt != null) ch.deleteCounter(unqueuedParallelInterimCnt.getCounterId());
			if(abortedParallelInterimCnt != null) ch.deleteCounter(abortedParallelInterimCnt.getCounterId());
		}
	}
	
	private final CounterUpdater counterUpdater;
	public ParallelInterimHandler(ConfigId id, String activityName, SystemType type, boolean queueParallelInterims) {
		counterUpdater = new CounterUpdater(id, activityName, type, queueParallelInterims);		
	}

	/**
	 * Deletes the counters as well as the queued requests; clear, by contrast, empties the map but
	 * keeps the counters.
	 */
	public void tearDown() {
		counterUpdater.tearDown();
		parallelInterimMap.clear();
	}
	
	/**
	 * Map session id to List of parallel interim requests
	 */
	ConcurrentHashMap<String, List<ParallelInterim>> parallelInterimMap = 
		new ConcurrentHashMap<String, List<ParallelInterim>>();
	
	/**
	 * Appends to a copy of the session's list and stores that copy, replacing the previous list
	 * object; the queued counter rises by one per call.
	 */
	public void put(ParallelInterim interim) {
		String id = interim.session.getId();
		
		List<ParallelInterim> lst = get(id);		
		lst.add(interim);
		parallelInterimMap.put(id, lst);

		counterUpdater.incQueued();
	}
	
	public void clear() {
		parallelInterimMap.clear();
	}
	
	/**
	 * Always returns a new LinkedList, which is empty for an unknown session, so callers can
	 * change it without touching the stored list.
	 */
	public List<ParallelInterim> get(String sessionId) {
		List<ParallelInterim> lst = parallelInterimMap.get(sessionId);		

		List<ParallelInterim> cpy = new LinkedList<ParallelInterim>();
		if(lst != null) cpy.addAll(lst);			
				
		return cpy;
	}
		
	public List<ParallelInterim> remove(String sessionId) {
		return remove(sessionId, false);
	}
	
	/**
	 * Every request in the removed list counts once; for example, three requests removed with
	 * isAborted false raise the unqueued counter by 3, and an unknown id returns an empty list and
	 * adds 0.
	 */
	public List<ParallelInterim> remove(String sessionId, boolean isAborted) {
		List<ParallelInterim> lst = parallelInterimMap.remove(sessionId);
		if(lst == null) lst = new LinkedList<ParallelInterim>();

		if(isAborted) {
			counterUpdater.incAborted(lst.size());
		} else {
			counterUpdater.incUnqueued(lst.size());
		}
		
		return lst;
	}
	public boolean remove(ParallelInterim i) {
		return remove(i, false);
	}
	
	/**
	 * Removes from the list held in the map itself and counts only a request that was found; an
	 * emptied list stays in the map.
	 */
	public boolean remove(ParallelInterim i, boolean isAborted) {
		if(i != null && i.session != null) {
			List<ParallelInterim> lst = parallelInterimMap.get(i.session.getId());
			boolean wasRemoved = (lst != null) ? lst.remove(i) : false;
			
			if(wasRemoved) {
				if(isAborted) {
					counterUpdater.incAborted();
				} else {
					counterUpdater.incUnqueued();
				}								
			}
			return wasRemoved;
		}
		return false;
	}	
	/**
	 * Always counts the request as unqueued, never as aborted.
	 */
	boolean remove(SessionData session, SessionDataHolder holder) {
		ParallelInterim i = this.get(session, holder);	
		if(i != null) 
			return remove(i);		
		else			
			return false;
	}
	ParallelInterim get(SessionData session, SessionDataHolder holder) {	
		return this.get(session.getId(), holder);			
	}		
	/**
	 * Returns the first queued request whose session data record number equals the holder's, or
	 * null.
	 */
	ParallelInterim get(String sessionId, SessionDataHolder holder) {
		ParallelInterim old = null;
		List<ParallelInterim> lst = get(sessionId);	

		Iterator<ParallelInterim> itr = lst.iterator();
		while(itr.hasNext()) {
			ParallelInterim i = itr.next();			
			if(i.request.getSessionData().getRecordNumber() == holder.getRecordNumber()) {
				old = i;
				break;
			}
		}		
		return old;
	}
	boolean contains(String sessionId, SessionDataHolder holder) {
		return this.get(sessionId, holder) != null;
	}
}
