/*
 * Carries one SPBP message to a SpbpRequestReceiver: its session id, field map, message type and
 * where it came from.
 */
package cmg.stdapp.spbp;

import java.util.Map;

public class SpbpMessageWrapper {

	private Long sessionId;
	/**
	 * Stored by reference, not copied. It may be null, as in the Open message that the timeout
	 * handler builds.
	 */
	private Map<String, Object> dataMap;
	private SpbpConstant.msgType typeOfMsg;
	private SpbpConstant.MsgSource msgSource;
	
	public SpbpMessageWrapper(Long sessionID, Map<String, Object> dataMap,SpbpConstant.msgType typeOfMsg,SpbpConstant.MsgSource msgSource){
		
		this.sessionId= sessionID;
		this.dataMap = dataMap;
		this.typeOfMsg = typeOfMsg;
		this.msgSource = msgSource;
	}

	public Long getSessionId() {
		return sessionId;
	}

	public Map<String, Object> getDataMap() {
		return dataMap;
	}

	public SpbpConstant.msgType getTypeOfMsg() {
		return typeOfMsg;
	}

	public SpbpConstant.MsgSource getMsgSource() {
		return msgSource;
	}
	
	/**
	 * Joins all four fields for logging; a null map prints as "null".
	 */
	@Override
	public String toString() {
		StringBuilder msgDetail=new StringBuilder();
		msgDetail.append("SessionId = "+sessionId);
		msgDetail.append(", Msg Type = "+typeOfMsg);
		msgDetail.append(", Msg Source = "+msgSource);
		msgDetail.append(", Msg Data "+dataMap);
		return msgDetail.toString();
	}
}
