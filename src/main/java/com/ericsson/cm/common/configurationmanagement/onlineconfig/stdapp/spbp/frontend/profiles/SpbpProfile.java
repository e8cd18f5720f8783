/*
 * Declares the SPBP front end's settings as Property fields built with this profile and hands them
 * to the front end as plain values. Each int getter reads one property, and getSPBPConnectionList
 * turns the connection table into SpbpConnectionDetails, one for each row that names an address.
 */
package com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.spbp.frontend.profiles;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.ActivityProfile;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.BaseSystem;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.Property;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings of the SPBP front end: the peer nodes that it connects to (address, port and number of
 * connections), the retries of a connection, the limits of unprocessed requests that stop and
 * resume reading, and the session timers, all in milliseconds.
 */
public class SpbpProfile extends ActivityProfile {

	private static final long serialVersionUID = 1L;

	public SpbpProfile(BaseSystem esys) {
		super(esys);
	}

	/**
	 * The column order Address, Port, Connections must stay as it is, because
	 * getSPBPConnectionList reads each row by index 0, 1 and 2.
	 */
	public Property connectionTable = new Property(this, 1, 3, new String[] { "Address", "Port", "Connections" },
			new int[] { 50, 25, 25 }, null);

	public Property connectionInitializationAttempt = new Property(this, 3, "", 0, 1000);

	public Property connectionInitializationRetryInterval = new Property(this, 5000, "ms", 0, 3600000);

	public Property maxUnprocessedRequestLimit = new Property(this, 1000, "", 1, 1000000);

	public Property minUnprocessedRequestLimit = new Property(this, 100, "", 0, 1000000);

	public Property sessionInitiationTimeOut = new Property(this, 10000, "ms", 0, 3600000);

	public Property sessionReOpenTimeOut = new Property(this, 10000, "ms", 0, 3600000);

	public Property noTrafficTimeOut = new Property(this, 60000, "ms", 0, 3600000);

	public Property releaseTimeOut = new Property(this, 10000, "ms", 0, 3600000);

	public Property readyTimeOut = new Property(this, 10000, "ms", 0, 3600000);

	public Property heartBeatTimeInterval = new Property(this, 30000, "ms", 0, 3600000);

	public Property heartBeatSkipCount = new Property(this, 3, "", 0, 1000);

	/**
	 * @return the rows of the connection table that name an address, in table order
	 */
	public List<SpbpConnectionDetails> getSPBPConnectionList() {
		// A new list of new details objects is built on each call, so callers can change it
		// without touching the table.
		List<SpbpConnectionDetails> theList = new ArrayList<SpbpConnectionDetails>();
		for (Object[] theRow : connectionTable.getMatrixValue()) {
			// Rows whose address is null or empty are skipped, so blank rows left in the table
			// yield nothing.
			if (theRow[0] != null && theRow[0].toString().length() > 0) {
				// A null port stays null, and missing or empty connections default to 1; any other
				// text goes through Integer.parseInt, which throws NumberFormatException on text
				// such as "two". For example, the row {"host-a", "5016", ""} gives host-a, "5016"
				// and 1 connection.
				theList.add(new SpbpConnectionDetails(theRow[0].toString(), theRow[1] == null ? null : theRow[1].toString(),
						theRow[2] == null || theRow[2].toString().length() == 0 ? 1 : Integer.parseInt(theRow[2].toString())));
			}
		}
		return theList;
	}

	/**
	 * The getters below return each property's value through getIntValue; the timer values are in
	 * milliseconds, as their unit says.
	 */
	public int getConnectionInitializationAttempt() {
		return connectionInitializationAttempt.getIntValue();
	}

	public int getConnectionInitializationRetryInterval() {
		return connectionInitializationRetryInterval.getIntValue();
	}

	public int getMaxUnprocessedRequestLimit() {
		return maxUnprocessedRequestLimit.getIntValue();
	}

	public int getMinUnprocessedRequestLimit() {
		return minUnprocessedRequestLimit.getIntValue();
	}

	public int getSessionInitiationTimeOut() {
		return sessionInitiationTimeOut.getIntValue();
	}

	public int getSessionReOpenTimeOut() {
		return sessionReOpenTimeOut.getIntValue();
	}

	public int getNoTrafficTimeOut() {
		return noTrafficTimeOut.getIntValue();
	}

	public int getReleaseTimeOut() {
		return releaseTimeOut.getIntValue();
	}

	public int getReadyTimeOut() {
		return readyTimeOut.getIntValue();
	}

	public int getHeartBeatTimeInterval() {
		return heartBeatTimeInterval.getIntValue();
	}

	public int getHeartBeatSkipCount() {
		return heartBeatSkipCount.getIntValue();
	}
}
