/*
 * Holds the text of an Echo request, given directly or read from the Text child of a DOM node, and
 * writes it as a single escaped Text element. Like ConnectMessage, it replaces buildOperation, so
 * buildParameterList is not reached on the buildMessage path. The static builder takes the
 * operation name from the message, so EchoResponseMessage can reuse it.
 */
package cmg.protocols.gap.messages;

import com.ericsson.cm.common.util.XMLMethods;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class EchoMessage extends AbstractGapMessage 
{

	/**
	  * Constants
	  */
	public static final String OPERATION_NAME = "Echo";

	private String theText;
	 
    public EchoMessage(String text) {
    	theText = text;
    }

    /**
     * Reads the Text element from the node; fails if it is missing.
     */
    public EchoMessage(Node node) throws IllegalArgumentException {

		NodeList incomingParameters = node.getChildNodes();
 		
		for (int i=0;i< incomingParameters.getLength();++i) {

			Node currentItem = incomingParameters.item(i);
			/*
			 * Only element nodes carry parameters.
			 */
			if (currentItem.getNodeType()!=Node.ELEMENT_NODE) {
				continue;
			}
                	
			String parameterName = currentItem.getLocalName();

			// Only the first Text element is read; the break means later ones are ignored.
			if ("Text".equals(parameterName)) {
				/* Read the value of the corresponding current item */
				String value = XMLMethods.getCurrentElementValue(currentItem);
                    	 			
				setText(value);
				break;
			}
		}
		// Fails when no Text element was found, or when the value read from it was null.
		if (getText()==null) {
			throw new IllegalArgumentException("Text tag is missing.");
		}
    }
	
    public StringBuilder buildOperation(StringBuilder strBuf){
    	return buildOperation(strBuf,this);
    }

    /**
    * Writes the operation element containing the text.
    */
    private static StringBuilder buildOperation(StringBuilder strBuf, EchoMessage message) {

		final String operationName = message.getOperationName();

		strBuf.append("\n");
		strBuf.append('<');
		strBuf.append(operationName);
		strBuf.append(" version=\"1.0\">");
		strBuf.append("\n");

		strBuf.append("<Text>");
		// Escaping keeps the text from breaking the XML; for example, a<b&c is written as
		// a&lt;b&amp;c.
		strBuf.append(escapeXml(message.getText()));
		strBuf.append("</Text>");
		strBuf.append("\n");
		
		strBuf.append("</");
		strBuf.append(operationName);
		strBuf.append('>');
		strBuf.append("\n");
		return strBuf;
	}

    private static String escapeXml(String text) {
    	// Null passes through, and StringBuilder.append then writes it as the text null.
    	if (text == null) {
    		return null;
    	}
    	StringBuilder out = new StringBuilder(text.length());
    	for (int i = 0; i < text.length(); ++i) {
    		char c = text.charAt(i);
    		switch (c) {
    			case '&': out.append("&amp;"); break;
    			case '<': out.append("&lt;"); break;
    			case '>': out.append("&gt;"); break;
    			case '"': out.append("&quot;"); break;
    			case '\'': out.append("&apos;"); break;
    			default: out.append(c);
    		}
    	}
    	return out.toString();
    }

    public void setText(String text) {
    	theText = text;
    }

    public String getText() {
    	return theText;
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
