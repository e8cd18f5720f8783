package cmg.services.config.nsbroker;

import cmg.services.state.ConfigurationState;

import com.ericsson.cm.common.configurationmanagement.javabeans.ConfigRevId;
import com.ericsson.cm.common.configurationmanagement.javabeans.online.Configuration;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.JobConstantsProfile;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.nsbroker.NameSpaceBroker;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.nsbroker.NameSpaceHandler;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.parameterDirectoryService.ParameterDirectoryService;

public class NameSpaceBrokerFactory {

	/**
	 * Name of configuration namespace
	 */
	public static final String CONFIGURATION_NAMESPACE = "Config";

	/**
	 * Builds a broker with three handlers: the "Config" constants, the shared "Server" system
	 * properties, and "configuration" backed by the parameter directory. Each call creates a new
	 * broker and a new Config handler.
	 */
	public static NameSpaceBroker createNSBroker(JobConstantsProfile constantsProfile, ParameterDirectoryService parameterDirectory, ConfigRevId revId) {
		NameSpaceBroker broker = new NameSpaceBrokerImpl();
		
		// Create name space hander that handlers configuration parameters.
		NameSpaceHandler constantNameSpace = NameSpaceFactory.createConfigurationHandler("Config");

		// The the constants from the job contants profile and populate them into configuration name space.
		Object[][] matrix = constantsProfile.constants.getMatrixValue();
		// Each matrix row holds the name, value and data type in columns 0, 1 and 2.
		for ( int rowIndex = 0; rowIndex < matrix.length; rowIndex++ ) {
			
			//Get name of parameter
			String parameterName = JobConstantsProfile.getValue(matrix[rowIndex][0]);
			
			
			//Get value of parameter
			String parameterValue = JobConstantsProfile.getValue(matrix[rowIndex][1]);
			
			//Get data type of parameter
			String datatype = JobConstantsProfile.getValue(matrix[rowIndex][2]);
            // Stays null when the value fails to parse, so that row is skipped below instead of
            // stored.
            Object objectValue = null; 
            
            try {
            	// Type names are matched exactly and case-sensitively. Any other name keeps the
            	// raw string, e.g. type "double" stores "1.5" as a String.
            	if (datatype.equals("Double")) {
            		objectValue = new Double(parameterValue);
            	} else if (datatype.equals("Float")) {
            		objectValue = new Float(parameterValue);
            	} else if (datatype.equals("Integer")) {
            		// e.g. "42" becomes 42, while "4.2" or "99999999999" throws
            		// NumberFormatException and is logged.
            		objectValue = new Integer(parameterValue);
            	} else if (datatype.equals("Long")) {
            		objectValue = new Long(parameterValue);
            	} else if (datatype.equals("Short")) {
            		objectValue = new Short(parameterValue);
            	} else {
            		// Default is String
            		objectValue = parameterValue;
            	}
            	
            } catch (NumberFormatException e) {
            	// The row is reported 1-based, so the first matrix row appears as row 1.
            	Configuration.LOGGER.severe(revId + ":" + constantsProfile.getName() + " contains invalid value {row,col}={" + (rowIndex+1) + ',' + (1+1) + "}. " + e.getMessage());	
            }
            
            // Add the objectValue the name space if it's a valid name and value.
            if ( ( objectValue != null ) && ! "".equals(parameterName) ) {
                constantNameSpace.put(parameterName, objectValue);
            }
        }
        // Stored as "Config.State" inside the Config map. This and all other puts must happen
        // before setReadOnly below, because after that put is refused and only reported.
        constantNameSpace.put(constantNameSpace.getNameSpace()+".State", new ConfigurationState(revId));
        
        //
        // Add configuration namesplace to broker. Set the configuration namespace broker as ready only. 
        // No modifications, no add, no remove will be performed on it, because the parameters are got from the
        // job constant configuration files.
        broker.addNameSpaceHandler(constantNameSpace);
        constantNameSpace.setReadOnly(true);
        
        //Add Server System Properties name space to broker
        broker.addNameSpaceHandler(NameSpaceFactory.createSystemPropertyHandler());
        
        //Add ParameterDirectoryService namespace to broker:
        broker.addNameSpaceHandler(new ParameterDirectoryNameSpace("configuration",parameterDirectory));  
        
        // Return the created broker!
		return broker;
	}

}
