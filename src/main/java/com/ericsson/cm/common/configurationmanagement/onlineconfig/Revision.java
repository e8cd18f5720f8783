package com.ericsson.cm.common.configurationmanagement.onlineconfig;

import java.io.Serializable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A revision of the product and a build of it, in the order that they were released. A product
 * revision such as "CXC_172_8170_R4D53" or "R5A" ends in an R-state: "R", a number, letters and
 * an optional number; revisions are ordered by the R-state's number, letters and number, then by
 * the build. A revision with no R-state (such as "") comes first.
 */
public class Revision implements Comparable<Revision>, Serializable {

	private static final long serialVersionUID = 1L;

	private static final Pattern R_STATE = Pattern.compile("R(\\d+)([A-Z]+)(\\d*)$");

	private final String myProductRevision;

	private final int myBuildNumber;

	private final int myMajor;

	private final String myLetters;

	private final int myMinor;

	public Revision(String aProductRevision, int aBuildNumber) {
		myProductRevision = aProductRevision == null ? "" : aProductRevision.trim();
		myBuildNumber = aBuildNumber;
		Matcher theMatcher = R_STATE.matcher(myProductRevision.toUpperCase());
		if (theMatcher.find()) {
			myMajor = Integer.parseInt(theMatcher.group(1));
			myLetters = theMatcher.group(2);
			myMinor = theMatcher.group(3).length() == 0 ? 0 : Integer.parseInt(theMatcher.group(3));
		} else {
			myMajor = -1;
			myLetters = "";
			myMinor = 0;
		}
	}

	public String getProductRevision() {
		return myProductRevision;
	}

	public int getBuildNumber() {
		return myBuildNumber;
	}

	public int compareTo(Revision anOther) {
		int c = Integer.compare(myMajor, anOther.myMajor);
		if (c == 0) {
			c = Integer.compare(myLetters.length(), anOther.myLetters.length());
		}
		if (c == 0) {
			c = myLetters.compareTo(anOther.myLetters);
		}
		if (c == 0) {
			c = Integer.compare(myMinor, anOther.myMinor);
		}
		return c == 0 ? Integer.compare(myBuildNumber, anOther.myBuildNumber) : c;
	}

	@Override
	public boolean equals(Object anObject) {
		return anObject instanceof Revision && compareTo((Revision) anObject) == 0;
	}

	@Override
	public int hashCode() {
		return ((myMajor * 31 + myLetters.hashCode()) * 31 + myMinor) * 31 + myBuildNumber;
	}

	@Override
	public String toString() {
		return myProductRevision + ".b" + myBuildNumber;
	}
}
