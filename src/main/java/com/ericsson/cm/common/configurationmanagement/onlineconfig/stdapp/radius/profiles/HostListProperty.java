package com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.radius.profiles;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.Profile;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.Property;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.propertyvalidation.Validator;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

/**
 * The RADIUS clients that may send requests, one a row: host (name or address) and the shared
 * secret.
 */
public class HostListProperty extends Property {

	private static final long serialVersionUID = 1L;

	public HostListProperty(Profile aProfile) {
		super(aProfile, 0, 2, new String[] {
			"Host", "Secret"
		}, new int[] {
			150, 150
		}, new Validator[] {});
	}

	/**
	 * @return the secret of each host, as the host is written
	 */
	public Map<String, String> getSecretTable() {
		Map<String, String> theTable = new HashMap<String, String>();
		for (Object[] theRow : getMatrixValue()) {
			theTable.put(String.valueOf(theRow[0]).trim(), String.valueOf(theRow[1]));
		}
		return theTable;
	}

	/**
	 * @return the secret of each host address; a host written twice, by name and by address, is
	 *         one entry, the later row's
	 * @throws UnknownHostException if a host cannot be resolved
	 */
	public Map<InetAddress, String> getSecretTableBasedOnUniqueHosts() throws UnknownHostException {
		Map<InetAddress, String> theTable = new HashMap<InetAddress, String>();
		for (Object[] theRow : getMatrixValue()) {
			theTable.put(InetAddress.getByName(String.valueOf(theRow[0]).trim()), String.valueOf(theRow[1]));
		}
		return theTable;
	}
}
