package com.ericsson.cm.common.license;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Which licensed functions the licences enable: function key to whether it is licensed.
 */
public class LicenseGroupInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private final Map<String, Boolean> myFunctionMap = new HashMap<String, Boolean>();

	public Map<String, Boolean> getFunctionMap() {
		return myFunctionMap;
	}
}
