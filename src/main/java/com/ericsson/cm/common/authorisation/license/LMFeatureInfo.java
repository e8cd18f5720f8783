/*
 * Its fields are final and set only by the constructor, which stores the Date objects as passed,
 * without copying them. The getters return those same objects, so a change to a returned Date
 * shows through.
 */
package com.ericsson.cm.common.authorisation.license;

import java.util.Date;

/**
 * What the licence server tells about one licence of a feature.
 */
public class LMFeatureInfo {

	private final String myVersion;

	private final int myHardLimit;

	private final Date myStartDate;

	private final Date myExpiryDate;

	public LMFeatureInfo(String aVersion, int aHardLimit, Date aStartDate, Date anExpiryDate) {
		myVersion = aVersion;
		myHardLimit = aHardLimit;
		myStartDate = aStartDate;
		myExpiryDate = anExpiryDate;
	}

	public String getVersion() {
		return myVersion;
	}

	public int getHardLimit() {
		return myHardLimit;
	}

	public Date getStartDate() {
		return myStartDate;
	}

	public Date getExpiryDate() {
		return myExpiryDate;
	}
}
