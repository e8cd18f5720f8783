package com.ericsson.cm.common.configurationmanagement.onlineconfig.model;

import cmg.services.Services;

import com.ericsson.cm.common.util.IniFile;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Reads the licence features that the model gives a kind of node: in model.ini, the subject named
 * by the node's profile information, whose variable (such as "profiles") lists "feature:description"
 * pairs.
 */
public final class ModelHelper {

	private static Logger theLogger = Logger.getLogger(ModelHelper.class.getName());

	private ModelHelper() {
	}

	public static void setLogger(Logger aLogger) {
		theLogger = aLogger;
	}

	/**
	 * @return the descriptions by feature, in the order of the file, or null when the model has none
	 */
	public static Map<String, String> getLicenseKeys(String aSubject, String aVariable) {
		IniFile theModel = new IniFile(Services.getEtcPath() + File.separator + Model.FILE_NAME);
		String theList = theModel.getValue(aSubject, aVariable);
		if (theList == null) {
			theLogger.log(Level.WARNING, "The model holds no " + aVariable + " of " + aSubject + ".");
			return null;
		}
		Map<String, String> theKeys = new LinkedHashMap<String, String>();
		for (String thePair : theList.split(",")) {
			int theColon = thePair.indexOf(':');
			if (theColon > 0) {
				theKeys.put(thePair.substring(0, theColon).trim(), thePair.substring(theColon + 1).trim());
			}
		}
		return theKeys;
	}
}
