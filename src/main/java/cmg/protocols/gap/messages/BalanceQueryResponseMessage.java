/*
 * Parses a BalanceQueryResponse from the children of a DOM node into a map of converted values,
 * which getParameters returns and buildParameterList can write back out. Only element children
 * whose local name matches a declared parameter are kept, each converted by that parameter's
 * getParameterValue.
 */
package cmg.protocols.gap.messages;

import com.ericsson.cm.common.util.XMLMethods;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class BalanceQueryResponseMessage extends AbstractGapMessage 
{

    /**
      * Constants
      */
    public static final String OPERATION_NAME = "BalanceQueryResponse";

    protected static final List<Parameter> operationParameters=new ArrayList<Parameter>();
    protected Map<String,Object> parameters=new HashMap<String,Object>();

    
    
    static {
        operationParameters.add(new Parameter("TransactionId", false, null, String.class, ""));
        operationParameters.add(new Parameter("RemainingBalance", true, null, Double.class, ""));
        operationParameters.add(new Parameter("BalanceExpireDate", true, null, String.class, "ISO 8601 Time"));
        operationParameters.add(new Parameter("AccountStatusWarning", false, null, String.class, ""));
        
    }
     
    /**
     * Reads the known parameters from the child elements of the node.
     */
    public BalanceQueryResponseMessage(Node node) throws IllegalArgumentException {

		NodeList incomingParameters=node.getChildNodes();
 		
		for (int i=0;i<incomingParameters.getLength();++i) {

			Node currentItem=incomingParameters.item(i);
			/*
			 * Only element nodes carry parameters.
			 */
			if (currentItem.getNodeType()!=Node.ELEMENT_NODE) {
				continue;
			}
                	
			// getLocalName gives null for nodes built without namespace support; in that case no
			// name matches and the element is skipped.
			String parameterName = currentItem.getLocalName();

			for (int pIndex = 0; pIndex < operationParameters.size(); ++pIndex) {

				final Parameter parameter = operationParameters.get(pIndex);
                                
				if (parameter.getName().equals(parameterName)) {
					/* Read the value of the corresponding current item */
					final String value = XMLMethods.getCurrentElementValue(currentItem);
                    	 			
					// Mandatory flags are not checked here, so a missing element just leaves no
					// entry, and a repeated element overwrites the earlier value.
					parameters.put(parameterName, parameter.getParameterValue(value, false));
					break;
				}
			}
		}
    }
	
    public StringBuilder buildParameterList(StringBuilder strBuf){
    	return buildParameterList(strBuf,operationParameters,parameters);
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
    
	public Map<String, Object> getParameters() {
		// Returns the instance's own map, so changes a caller makes to it show up in later calls
		// to buildParameterList.
		return parameters;
	}
}
