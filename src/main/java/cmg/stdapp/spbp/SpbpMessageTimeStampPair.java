/*
 * Records one expiring SPBP message: its session, type and source, its timer timestamp and the
 * session state passed in when it was created. SpbpTimeoutHandler reads these fields when the
 * timer fires.
 */
package cmg.stdapp.spbp;

import cmg.util.timeouthandler.TimeStamp;

public class SpbpMessageTimeStampPair {
	
	private Long sessionId; 
	private SpbpConstant.msgType messageType;
	private TimeStamp timestamp;
	/**
	 * A snapshot from construction; the timeout handler decides on the receiver's current state
	 * instead.
	 */
	private SessionState actualSessionState;
	private SpbpConstant.MsgSource msgSource;
	
	/**
	 * Set only through the setters; the timeout handler passes host and port to restartConnection
	 * when a SPBPRestartSession expires. hostPort stays 0 until set.
	 */
	private String hostUrl;
	private int hostPort;
	
	public SpbpMessageTimeStampPair(Long sessionId, SpbpConstant.msgType messageType, TimeStamp timestamp,
			SessionState sessionState, SpbpConstant.MsgSource msgSource) {
		
		this.sessionId=sessionId;
		this.messageType=messageType;
		this.timestamp=timestamp;
		actualSessionState=sessionState;
		this.msgSource=msgSource;
		
	}

	
	public Long getSessionId() {
		return sessionId;
	}
	public SpbpConstant.msgType getMessageType() {
		return messageType;
	}
	public TimeStamp getTimestamp() {
		return timestamp;
	}


	public SessionState getActualSessionState() {
		return actualSessionState;
	}


	public SpbpConstant.MsgSource getMsgSource() {
		return msgSource;
	}

	public String getHostUrl() {
		return hostUrl;
	}

	public void setHostUrl(String hostUrl) {
		this.hostUrl = hostUrl;
	}

	public int getHostPort() {
		return hostPort;
	}

	public void setHostPort(int hostPort) {
		this.hostPort = hostPort;
	}


}
