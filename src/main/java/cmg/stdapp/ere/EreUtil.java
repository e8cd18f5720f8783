/*
 * Reads the mandatory ERE_MaxCost parameter from a map event and returns it as a colon-separated
 * cost string. A String value must already have the expected form and is returned unchanged. A
 * Double value is converted through MonetaryUnits into unscaled:scale:currency. A missing value,
 * any other type, or a non-matching string is logged as severe and raised as ExecutionException.
 */
package cmg.stdapp.ere;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.MapEvent;

import ericsson.ere.datatype.MonetaryUnits;

import java.util.logging.Logger;
import java.util.regex.Pattern;

public class EreUtil {

    private static final String MAXCOST = "ERE_MaxCost";
	
    /**
     * For example, 1250:2 and 1250:2:EUR match, but 12.50 and 1250 do not; the whole string must
     * match.
     */
    private Pattern maxCostPattern = Pattern.compile("\\d+:\\d+(:.+)?");

    private Logger myLogger;
    
    public EreUtil (Logger logger){
    	this.myLogger = logger;
    }
        
    String getMaxCost(MapEvent mapEvent) throws ExecutionException {
            
    	Object maxCostObject = mapEvent.getParameter(MAXCOST);
        if (maxCostObject == null) {
            myLogger.severe("Mandatory field ("+MAXCOST+") missing");
            throw new ExecutionException("Mandatory field ("+MAXCOST+") missing");
        }
        return parseMaxCost(maxCostObject);
    }

    private String parseMaxCost(Object maxCostObject) throws ExecutionException {
        
    	if(maxCostObject instanceof String){
    		if (maxCostPattern.matcher((String) maxCostObject).matches()) {
    			return (String) maxCostObject;
    		}
    	}else if(maxCostObject instanceof Double){
    		return doubleToMonetaryUnit((Double) maxCostObject);
    	}
        myLogger.severe("MaxCost ("+MAXCOST+") can not be interpreted "+ maxCostObject);
        throw new ExecutionException("MaxCost ("+MAXCOST+") can not be interpreted "+ maxCostObject);
    }

    /**
     * Convert a Double value to a MonetaryUnit object and then the correct String format
     */
    
	private String doubleToMonetaryUnit(Double input) {
		// The value is passed on as its Double.toString text, so the scale comes from how that
		// text is printed.
		MonetaryUnits tmpUnit = new MonetaryUnits(input.toString());
		StringBuilder tmpStringBuffer = new StringBuilder(5);
		tmpStringBuffer.append(tmpUnit.getUnscaledValue());
		tmpStringBuffer.append(":");
		tmpStringBuffer.append(tmpUnit.getScale());
		tmpStringBuffer.append(":");
		tmpStringBuffer.append(tmpUnit.getCurrencyCode());
		
		return tmpStringBuffer.toString();
	}
}
