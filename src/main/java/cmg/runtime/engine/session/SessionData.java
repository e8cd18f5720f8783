/*
 * Holds one session's ids, record number, state, timing values and application data, plus a queue
 * of active transactions and a set of subsessions that is built on first use. The constructor and
 * toMap move the plain fields to and from a string-keyed map through the shared key constants. The
 * queue and the subsessions are not part of that map. Equality and subsession lookup rest on the
 * id alone.
 */
package cmg.runtime.engine.session;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;

public class SessionData implements Serializable {
	private static final long serialVersionUID = -8602364528916596828L;
	
	/*
	 * Keys used in the map form of the session data.
	 */
	public static final String Session_Id = "Session-Id";
	public static final String Correlation_Id = "Correlation-Id";
	public static final String Parent_Session_Id = "Parent-Session-Id";
	public static final String Owner_Id = "Owner-Id";
	public static final String Configuration_Id = "Configuration-Id";
	public static final String Origin_Host = "Origin-Host";
	public static final String Record_Number = "Record-Number";
	public static final String Session_State = "Session-State";
	public static final String Session_Data = "Session-Data";
	public static final String Expiry_Time = "Expiry-Time";
	public static final String Creation_Time = "Creation-Time";
	public static final String Update_Time = "Update-Time";
	public static final String Interim_Period = "Interim-Period";
	
	private final String id;

	private String correlationID;
	private String relatedSessionID;
	private String ownerID;
	private String configurationID;
	private String originHost;
	private int recordNumber;
	private int state = -1;
	private long creationTime;
	private long updateTime;
	private long timeoutTime;	
	private long interimPeriod;
	private Object additionalData; // Application specific data

	/**
	 * FIFO of transactions in progress; its size drives isActive, hasParallelTransactions and the
	 * counts returned by the add and remove calls.
	 */
	private final ConcurrentLinkedQueue<SessionDataHolder> interimQueue = new ConcurrentLinkedQueue<SessionDataHolder>();	
	
	/**
	 * Null until the first addSubsession; because equality is by id, a second subsession with the
	 * same id is not added.
	 */
	private Set<SessionData> subsessions;
	
	/**
	 * A null map or a missing Session-Id throws IllegalArgumentException, and Configuration-Id
	 * must be present because toString is called on its value. Record number and state fall back
	 * to -1 unless they are stored as Integer, and the four time fields fall back to -1 unless
	 * they are stored as Long.
	 */
	public SessionData( Map m ) {
		if ( m == null )
			throw new IllegalArgumentException( "A session id can't be null" );
		Object o = null;
		this.id = ( String ) m.get( Session_Id );
		if ( this.id == null )
			throw new IllegalArgumentException( "A session id can't be null" );

		this.correlationID = ( String )m.get( Correlation_Id );
		this.relatedSessionID = ( String )m.get( Parent_Session_Id );
		this.ownerID = ( String )m.get( Owner_Id );
		this.configurationID = m.get(Configuration_Id).toString();

		this.originHost = ( String )m.get( Origin_Host );
		o = m.get( Record_Number );
		this.recordNumber = (o != null && o instanceof Integer)? ( ( Integer ) o ).intValue() : -1;
		o = m.get( Session_State );
		this.state = (o != null && o instanceof Integer)? ( ( Integer ) o ).intValue() : -1;
		this.additionalData = m.get( Session_Data );
		o = m.get( Expiry_Time );
		this.timeoutTime =  (o != null && o instanceof Long)? ( ( Long ) o ).longValue() : -1;
		o = m.get( Creation_Time );
		this.creationTime =  (o != null && o instanceof Long)? ( ( Long ) o ).longValue() : -1;
		o = m.get( Update_Time );
		this.updateTime =  (o != null && o instanceof Long)? ( ( Long ) o ).longValue() : -1;
		o = m.get( Interim_Period );
		this.interimPeriod =  (o != null && o instanceof Long)? ( ( Long ) o ).longValue() : -1;
	}

	/**
	 * Leaves the other fields at their defaults, so state stays -1 and isInitialized reports false
	 * until setState gives 0 or more.
	 */
	public SessionData(String id) {
		if (id == null) 
			throw new IllegalArgumentException("A session id can't be null");
		
		this.id = id;
	}
	
	/**
	 * Ints and longs are boxed as Integer and Long, the exact types the map constructor checks, so
	 * a map from here rebuilds the same values.
	 */
	public Map<String,Object> toMap() {
		Map<String,Object> map = new HashMap<String,Object>();
		map.put(Session_Id, id);
		map.put(Correlation_Id, correlationID);
		map.put(Parent_Session_Id, relatedSessionID);
		map.put(Owner_Id, ownerID);
		map.put(Configuration_Id, configurationID);
		map.put(Origin_Host, originHost);
		map.put(Record_Number, recordNumber);
		map.put(Session_State, state);
		map.put(Session_Data, additionalData);
		map.put(Expiry_Time, timeoutTime);
		map.put(Creation_Time, creationTime);
		map.put(Update_Time, updateTime);
		map.put(Interim_Period, interimPeriod);
		
		return map;
	}
	
	public String getId() {
		return id;
	}	
	
	public String getCorrelationID() {
		return correlationID;
	}
	
	public void setCorrelationID(String correlationID) {
		this.correlationID = correlationID;
	}
	
	public String getOriginHost() {
		return originHost;
	}
	
	public void setOriginHost(String host) {
		originHost = host;
	}
	
	public int getRecordNumber() {
		return recordNumber;
	}
	
	public void setRecordNumber(int number) {
		recordNumber = number;
	}
	
	public int getState() {
		return state;
	}
	
	public void setState(int state) {
		this.state = state;
	}

	public String getOwnerID() {
		return ownerID;
	}

	public void setOwnerID(String ownerID) {
		this.ownerID = ownerID;
	}
		
	public long getCreationTime() {
		return creationTime;
	}

	public void setCreationTime(long creationTime) {
		this.creationTime = creationTime;
	}

	public long getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}
	
	public long getInterimPeriod() {
		return interimPeriod;
	}

	public void setInterimPeriod(long interimPeriod) {
		this.interimPeriod = interimPeriod;
	}

	public long getTimeoutTime() {
		return timeoutTime;
	}
	
	public void setTimeoutTime(long timeoutTime) {
		this.timeoutTime = timeoutTime;
	}
	
	/**
	 * 
	 * @param interimPeriod
	 * @return <code>long</code> the given period if it is positive,
	 * otherwise the time remaining until the current expiry time
	 */
	public long incrementTimeout(long interimPeriod) {
		// With now at 10000 and a period of 3000, the expiry becomes 13000 and 3000 is returned;
		// with a period of 0 and an expiry of 12000, nothing changes and 2000 is returned, and the
		// result turns negative once the expiry has passed.
		long now = System.currentTimeMillis();
		if(interimPeriod > 0) {
			long timeout = now + interimPeriod;
			this.setUpdateTime(now);
			this.setInterimPeriod(interimPeriod);
			this.setTimeoutTime(timeout);
			
			return interimPeriod;
		} else {
			// The timeout is set to zero, leaving the timeout to the original
			// expiry time.
			return this.getTimeoutTime() - now;			
		}
	}

	public Object getAdditionalData() {
		return additionalData;
	}
	
	public void setAdditionalData( Object additionalData ) {
		this.additionalData = additionalData;
	}
	
	public String getRelatedSessionID() {
		return relatedSessionID;
	}

	public void setRelatedSessionID(String relatedSessionID) {
		this.relatedSessionID = relatedSessionID;
	}
	
	public String getConfigurationID() {
		return configurationID;
	}
	
	public void setConfigurationID(String configIdentificationName) {
		this.configurationID = configIdentificationName;
	}
	
	public boolean isInitialized() {
		if(state > -1)
			return true;
		return false;	
	}
	
	/**
	 * Returns the length after adding, so a result of 2 means another transaction was already
	 * running and hasParallelTransactions now reports true.
	 */
	public int addActiveTransaction(SessionDataHolder holder) {		
		interimQueue.add( holder );		
		return interimQueue.size();
	}
	
	/**
	 * Drops the head, whichever holder it is, and returns true once the queue is empty; polling an
	 * empty queue changes nothing.
	 */
	public boolean removeActiveTransaction() {
		interimQueue.poll();

		return interimQueue.size() <= 0 ;
	}
	/**
	 * Removes the given holder wherever it sits in the queue, not the head.
	 */
	public boolean removeActiveTransaction(SessionDataHolder holder) {
		this.unqueue(holder);
		return interimQueue.size() <= 0 ;
	}	
	public void removeActiveTransactions() {			
		interimQueue.clear();;
	}
	public boolean isActive() {
		return interimQueue.size() > 0;
	}
	
	public boolean hasParallelTransactions() {
		return interimQueue.size() > 1;
	}
	
	public int getActiveTransactions() {
		return interimQueue.size();
	}
	
	public boolean addSubsession(SessionData subsession) {
		if(subsessions == null)
			subsessions = new HashSet<SessionData>();
		
		return subsessions.add(subsession);
	}
	
	public boolean removeSubsession(SessionData subsession) {
		return (subsession != null && subsessions != null) ? subsessions.remove(subsession) : false;		
	}
	
	public boolean hasSubsessions() {
		return (subsessions != null && subsessions.size() > 0);
	}
	
	/**
	 * Linear search by id; subSessionId must not be null once a subsession exists, because equals
	 * is called on it.
	 */
	public SessionData getSubsession(String subSessionId) {
		if (subsessions != null && subsessions.size() > 0) {
			for(SessionData subsession : subsessions) {
				if(subSessionId.equals(subsession.getId()))
					return subsession;
			}
		}
		
		return null;
	}
	
	/**
	 * Return the subsessions of this session.
	 * @return empty <tt>Set</tt> if the session has no subsessions, otherwise
	 * the <tt>Set</tt> of subsessions itself.
	 */
	public Set<SessionData> getSubsessions() {
		// Additions to the fresh empty set returned here are not kept by this session.
		return (subsessions == null) ? new HashSet<SessionData>(0) : subsessions;
	}
	
	@Override
	public boolean equals(Object obj) {
		// Both constructors refuse a null id, so the comparison comes down to equal id strings,
		// matching hashCode.
		if (obj != null && obj instanceof SessionData) {
			SessionData other = (SessionData) obj;
            return (id==null && other.id==null) ? true : id.equals(other.id);

		} else {
			return false;
		}
	}
	
	@Override
	public int hashCode() {
		return id.hashCode();
	}
	
	/**
	 * Matches by record number rather than by object and counts from the head starting at zero;
	 * with holders numbered 4, 5 and 6 queued, a holder numbered 6 gives 2, and no match gives -1.
	 */
	public int getQueuePosition(SessionDataHolder holder) {
		Iterator<SessionDataHolder> itr = interimQueue.iterator();	
		int pos = 0;
		
		while(itr.hasNext()) {
			SessionDataHolder i = itr.next();
			if(holder.getRecordNumber() == i.getRecordNumber() )
				return pos;
			
			pos++;
		}		
		return -1;
	}	
	
	/**
	 * The returned holder may be a different object from the argument that merely shares its
	 * record number.
	 */
	public SessionDataHolder getQueued(SessionDataHolder holder) {
		SessionDataHolder old = null;
		Iterator<SessionDataHolder> itr = interimQueue.iterator();
		while(itr.hasNext()) {
			SessionDataHolder i = itr.next();			
			if(holder.getRecordNumber() == i.getRecordNumber() )
				return i;
		}		
		return old;		
	}	
	/**
	 * Uses the queue's equals-based remove, whereas getQueued and getQueuePosition compare record
	 * numbers.
	 */
	public void unqueue(SessionDataHolder holder) {
		interimQueue.remove(holder);
	}	
}
