package com.ericsson.cm.common.configurationmanagement.javabeans.online;

import com.ericsson.cm.common.configurationmanagement.state.ConfigState;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The revisions of a configuration, numbered from 1, with the state of each; the server that the
 * configuration is assigned to; and whether a user has it checked out for editing, from which
 * revision (the original revision, 0 when none).
 */
public class AllRevs implements Serializable {

	private static final long serialVersionUID = 1L;

	private final ConfigId myConfigId;

	private final List<ConfigState> myStates = new ArrayList<ConfigState>();

	private String myAssignedServer;

	private String myOwner;

	private boolean myCheckedOut;

	private int myOrgRev;

	private boolean myDeleted;

	public AllRevs(ConfigId aConfigId) {
		myConfigId = aConfigId;
	}

	/**
	 * A copy whose states are copies too.
	 */
	public AllRevs(AllRevs anOther) {
		myConfigId = anOther.myConfigId;
		for (ConfigState theState : anOther.myStates) {
			myStates.add(new ConfigState(theState.getState()));
		}
		myAssignedServer = anOther.myAssignedServer;
		myOwner = anOther.myOwner;
		myCheckedOut = anOther.myCheckedOut;
		myOrgRev = anOther.myOrgRev;
		myDeleted = anOther.myDeleted;
	}

	public ConfigId getConfigId() {
		return myConfigId;
	}

	public String getName() {
		return myConfigId.getConfigName();
	}

	public List<ConfigState> getRevisionStates() {
		return myStates;
	}

	/**
	 * @return the number of the newest revision, 0 when there is none
	 */
	public int getLastRevision() {
		return myStates.size();
	}

	/**
	 * @return the state of the revision, null for a revision that is not there
	 */
	public ConfigState getState(int aRevision) {
		return aRevision >= 1 && aRevision <= myStates.size() ? myStates.get(aRevision - 1) : null;
	}

	/**
	 * Sets or clears bits of the state of the revision, adding the revisions up to it if need be.
	 */
	public void setState(int aRevision, long aStateMask, boolean anEnable) {
		state(aRevision).setState(aStateMask, anEnable);
	}

	private ConfigState state(int aRevision) {
		while (myStates.size() < aRevision) {
			myStates.add(new ConfigState());
		}
		return myStates.get(aRevision - 1);
	}

	public void setUnassigned(int aRevision) {
		state(aRevision).setUnassigned();
	}

	public void setAssigning(int aRevision) {
		state(aRevision).setAssigning();
	}

	public void setStarting(int aRevision) {
		state(aRevision).setStarting();
	}

	public void setStarted(int aRevision) {
		state(aRevision).setStarted();
	}

	public void setStopping(int aRevision) {
		state(aRevision).setStopping();
	}

	public void setStopped(int aRevision) {
		state(aRevision).setStopped();
	}

	public void setDraining(int aRevision) {
		state(aRevision).setDraining();
	}

	public String getAssignedServer() {
		return myAssignedServer;
	}

	public void setAssignedServer(String aServer) {
		myAssignedServer = aServer;
	}

	/**
	 * The user starts editing from the revision.
	 */
	public void checkOut(String anOwner, int aRevision) {
		myOwner = anOwner;
		myOrgRev = aRevision;
		myCheckedOut = true;
	}

	/**
	 * The edits become a new revision, unassigned.
	 */
	public void checkIn() {
		myStates.add(new ConfigState());
		unCheckOut();
	}

	/**
	 * The edits are dropped.
	 */
	public void unCheckOut() {
		myOwner = null;
		myOrgRev = 0;
		myCheckedOut = false;
	}

	public boolean isCheckedout() {
		return myCheckedOut;
	}

	public String getOwner() {
		return myOwner;
	}

	public int getOrgRev() {
		return myOrgRev;
	}

	public boolean isDeleted() {
		return myDeleted;
	}

	public void setDeleted(boolean aDeleted) {
		myDeleted = aDeleted;
	}
}
