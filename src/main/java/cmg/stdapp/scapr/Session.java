/*
 * Holds one accounting session: a numeric identifier, a state (IDLE, IN_PROGRESS, RESPONDED or
 * TIME_OUT), a text session id, the pending response packet with its destination host and port,
 * and per-session counters. The owning SessionHandler supplies the logger used when the state
 * changes.
 */
package cmg.stdapp.scapr;

import cmg.protocols.radius.RadiusPacket;
import cmg.util.timeouthandler.TimeStamp;

import java.net.InetAddress;
import java.util.logging.Level;

public class Session 
{
	public enum State
	{
		IDLE,
		IN_PROGRESS,
		RESPONDED,
		TIME_OUT
	}
	private Long sessionIdentifier;
	private State state;
	private String sessionId = "";
	
	public RadiusPacket responsePacket;
	int accoutingRecordNumber;
	
	public InetAddress host;
	public int port;
	
	int acctStatusType;
	
	public TimeStamp interimTimeout;
	
	long interimInterval;
	
	int originState;
	
	int resultCode;
	
	String nasIP;
	
	String sessionGroup;
	
	SessionHandler myHandler;
	
	/**
	 * A new session starts IDLE with record number 0, interim interval 3000, origin state -1 and
	 * result code 0.
	 */
	public Session(Long sessionIdentifier, SessionHandler sessionHandler)
	{
		this.sessionIdentifier = sessionIdentifier;
		this.myHandler = sessionHandler;
		accoutingRecordNumber = 0;
		state = State.IDLE;
		interimInterval = 3000;
		originState = -1;
		resultCode = 0;
		sessionId = "";
	}
	
	public Long getSessionIdentifier(){
		return sessionIdentifier;
	}
	
	/**
	 * Any state may follow any other, since nothing checks the transition; the log message is
	 * built only when FINER logging is on.
	 */
	public void setState(State newState)
	{
		if (myHandler.getLogger().isLoggable(Level.FINER)) {
			StringBuilder debugMessage = new StringBuilder();
			debugMessage.append("Changing state on session ");
			debugMessage.append(getLogInfo());
			debugMessage.append(" from ");
			debugMessage.append(state);
			debugMessage.append(" to ");
			debugMessage.append(newState);
			
			myHandler.getLogger().fine(debugMessage.toString());
		}
		
		state = newState;
	}
	
	public State getState()
	{
		return state;
	}
	
	public void setSessionID(String sessionID) throws Exception
	{
		sessionId = sessionID;
	}
	
	public String getSessionID()
	{
		return sessionId;
	}
	
	/**
	 * Produces text such as "(identifier: 7, sessionId: abc)" for log lines; the session id part
	 * is empty until setSessionID is called.
	 */
	public String getLogInfo() {
		StringBuilder info = new StringBuilder();
		info.append("(identifier: ");
		info.append(getSessionIdentifier());
		info.append(", sessionId: ");
		info.append(getSessionID());
		info.append(")");
		return info.toString();
	}

}
