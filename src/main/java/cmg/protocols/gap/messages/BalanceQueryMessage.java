/*
 * Builds the BalanceQuery request from the parameter container of a MapEvent and writes it through
 * the base class's shared parameter-list code. The static list fixes which parameters exist, their
 * order in the XML and which are mandatory. The per-instance map holds the values of one message.
 */
package cmg.protocols.gap.messages;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.MapEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BalanceQueryMessage extends AbstractGapMessage 
{

    /**
      * Constants
      */
    public static final String OPERATION_NAME = "BalanceQuery";

    protected static final List<Parameter> operationParameters=new ArrayList<Parameter>();
    protected final Map<String,Object> parameters=new HashMap<String,Object>();

    
    
    static {
        operationParameters.add(new Parameter("TransactionId", false, null, String.class, ""));
        operationParameters.add(new Parameter("MinImsi", true, null, String.class, ""));
        operationParameters.add(new Parameter("MdnMsisdn", true, null, String.class, ""));
        
    }
     
    /**
     * Copies the known parameters from the event, failing on missing mandatory ones.
     */
    public BalanceQueryMessage(MapEvent event) throws IllegalArgumentException {

    	final Map<String,Object> incomingParameters=event.getParameterContainer();
        
        for (int i = 0; i < operationParameters.size(); ++i) {
             
        	final Parameter operationParameter = operationParameters.get(i);
        	final String parameterName = operationParameter.getName();
        	final Object value = incomingParameters.get(parameterName);
                
        	// A parameter missing from the container, or mapped to null, fails only if it is
        	// mandatory; a message lacking MinImsi throws Missing parameter 'MinImsi'.
        	if (value == null) {
        		if (operationParameter.isMandatory()) {
        			throw new IllegalArgumentException("Missing parameter '" + parameterName + '\'');
        		}
                	
        		// A key present with a null value is kept as an empty string, so it still appears
        		// as an empty element. An absent optional key is left out of the output.
        		if (incomingParameters.containsKey(parameterName)) {
        			parameters.put(parameterName, "");
        		}
                
        	} else {
				
        		parameters.put(parameterName, value);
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
    	return "REQ";
    }
    
    /**
     * Get the name of the operation
     */
    public String getOperationName() {
    	return OPERATION_NAME;
    }
}
