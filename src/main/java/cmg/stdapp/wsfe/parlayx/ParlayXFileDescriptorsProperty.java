package cmg.stdapp.wsfe.parlayx;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.Profile;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.Property;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.SetPropertyValueException;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.propertyvalidation.Validator;

/**
 * A property to define Parlay X operations deploy/undeploy file descriptors.
 * The syntax for this property is:
 * 
 * deploy file | undeploy file
 * 
 */
public class ParlayXFileDescriptorsProperty extends Property{
	private static final long serialVersionUID = -1437954633791784703L;
	/**
	 * Column headers and column widths, in matching order.
	 */
	private static String[] header = {"Type","Value"};
    private static final int[] sizes2 = {70,30};
    
    /**
     * Default constructor which sets a placeholder
     * descriptor.
     * 
     * @param profile
     * @param nofLines
     */
    public ParlayXFileDescriptorsProperty(Profile profile, int nofLines) {
        // Two columns and no validators. The initial value follows the "deploy file | undeploy
        // file" syntax.
        super(profile, nofLines, 2, header, sizes2, new Validator[] { });
        try {
            setValueAsString("deploy file | undeploy file ");
        } catch (SetPropertyValueException ex) {
            // should never happen
        }	
    }
}
