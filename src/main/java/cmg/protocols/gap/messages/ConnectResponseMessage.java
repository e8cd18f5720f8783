/*
 * Reuses the ConnectMessage body, changing only the type to RSP and the element name to
 * ConnectResponse, and sets the message number when built.
 */
package cmg.protocols.gap.messages;

public class ConnectResponseMessage extends ConnectMessage 
{

    /**
      * Constants
      */
    public static final String OPERATION_NAME = "ConnectResponse";

    public ConnectResponseMessage(String sessionId, int number) 
    {
    	super(sessionId);
    
    	setNumber(number);
    }

    /**
     * Get Operation type
     */
    public String getType() {
		return "RSP";
    }

    /**
     * Get the name of the operation
     */
    public String getOperationName() {
    	return OPERATION_NAME;
    }
}
