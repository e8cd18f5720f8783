/*
 * Supplies the "Config data" title and the label and help text for constants, whose help says
 * parameters are reached with the Config. prefix.
 */
package cmg.services.config;

import java.util.ListResourceBundle;

public class JobConstantsProfileRB extends ListResourceBundle {
	
	public Object[][] getContents() {
		return contents;
	}
	
	static final Object[][] contents = {
		{ "name", "Config data" },
		{ "constants.name", "Parameters" },
		{ "constants.help", "To access the configuration defined parameters in the businesslogic the Config. prefix must be used. Ex. Config.parameterName" },
	};
}
