/*
 * Serializable record of one master transaction, set once by its constructor and read through
 * getters, with identity taken from the id alone.
 */
package cmg.services.tracer.common;

import java.io.Serializable;

public class MasterTransRecord implements Serializable
{

    private int		id;
    
    private String	requestName;
    
    private String	description;
    
    private long	startTime;
    
    private long	endTime;
    
    private String	sessionID;
    
    private String	type;

    /**
     * After id, the parameters follow the alphabetical order of the field names rather than the
     * order the fields are declared, so callers must pass values in this sequence.
     */
    public MasterTransRecord(int id,String description, long endTime, String requestName, 
				String sessionID, long startTime, String type)
    {
    	this.description = description;
    	this.endTime = endTime;
    	this.id = id;
    	this.requestName = requestName;
    	this.sessionID = sessionID;
    	this.startTime = startTime;
    	this.type = type;
    }


	public int getId() {
		return id;
	}

	public String getRequestName() {
		return requestName;
	}

	public String getDescription() {
		return description;
	}

	public long getStartTime() {
		return startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public String getSessionID() {
		return sessionID;
	}

	public String getType() {
		return type;
	}
	
	
	/**
	 * Two records are equal when their ids match, whatever their other fields hold; null or
	 * another type gives false. Because hashCode returns the id, equal records always share a hash
	 * code.
	 */
	@Override
	public boolean equals(Object obj) {
		if(!(obj instanceof MasterTransRecord)) {
			return false;
		}
		MasterTransRecord record = (MasterTransRecord) obj;
		if(id == record.id) {
			return true;
		}
		return false;
	}
	
	@Override
	public int hashCode() {
		return id;
		
	}
	
}
