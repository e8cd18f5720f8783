/*
 * Builds a Connect request whose operation element carries only a SessionId. It overrides
 * buildOperation, so the parameter-list path is not used. The static helper asks the message for
 * its operation name, which lets a subclass reuse it unchanged.
 */
package cmg.protocols.gap.messages;

public class ConnectMessage extends AbstractGapMessage 
{

	/**
	  * Constants
	  */
	public static final String OPERATION_NAME = "Connect";

	private final String theSessionId;
	 
    public ConnectMessage(String sessionId) {
    	theSessionId = sessionId;
    }
	  
	public String getSessionId()
	{
		return theSessionId;
	}
    
	public StringBuilder buildOperation(StringBuilder strBuf){
		return buildOperation(strBuf,this);
	}

	/**
	* Writes the operation element containing the session id.
	*/
	private static StringBuilder buildOperation(StringBuilder strBuf, ConnectMessage message){

		final String operationName = message.getOperationName();

		strBuf.append("\n");
		strBuf.append('<');
		strBuf.append(operationName);
		strBuf.append(" version=\"1.0\">");
		strBuf.append("\n");

		strBuf.append("<SessionId>");
		// The session id is appended as is; a null id appears as the four letters null.
		strBuf.append(message.getSessionId());
		strBuf.append("</SessionId>");
		strBuf.append("\n");
		
		strBuf.append("</");
		strBuf.append(operationName);
		strBuf.append('>');
		strBuf.append("\n");
		return strBuf;
	}
	
	/**
	 * Get Operation type
	 */
	public String getType() {
		return "REQ";
	}    	

	/**
	 * Get the name of the operation
	 */
	public String getOperationName() {
		return OPERATION_NAME;
	}

	public StringBuilder buildParameterList(StringBuilder strBuf){
		return null;
	}
}
