package com.ericsson.cm.common.faultmanagement.notification;

import java.io.Serializable;

/**
 * The definition of a notification: its id and name, what it means and what should be done
 * about it. Definitions are equal, and sort, by their id.
 */
public class NotificationInfo implements Serializable, Comparable<NotificationInfo> {

	private static final long serialVersionUID = 1L;

	private final Integer myId;

	private final String myName;

	private final String myDescription;

	private final String myProposedRepairAction;

	public NotificationInfo(Integer anId, String aName, String aDescription, String aProposedRepairAction) {
		myId = anId;
		myName = aName;
		myDescription = aDescription;
		myProposedRepairAction = aProposedRepairAction;
	}

	public Integer getId() {
		return myId;
	}

	public String getName() {
		return myName;
	}

	public String getDescription() {
		return myDescription;
	}

	public String getProposedRepairAction() {
		return myProposedRepairAction;
	}

	@Override
	public int compareTo(NotificationInfo anOther) {
		return myId.compareTo(anOther.myId);
	}

	@Override
	public boolean equals(Object anOther) {
		return anOther instanceof NotificationInfo && myId.equals(((NotificationInfo) anOther).myId);
	}

	@Override
	public int hashCode() {
		return myId.hashCode();
	}
}
