/*
 * Shares EchoMessage's parsing and Text output; overriding getType and getOperationName makes the
 * same code write an RSP message with an EchoResponse element.
 */
package cmg.protocols.gap.messages;

import org.w3c.dom.Node;

public class EchoResponseMessage extends EchoMessage 
{

    /**
      * Constants
      */
    public static final String OPERATION_NAME = "EchoResponse";

    public EchoResponseMessage(String text) {
    	super(text);
    }

    public EchoResponseMessage(Node node) throws IllegalArgumentException {
    	super(node);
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
