package com.ericsson.cm.common.configurationmanagement.state;

import cmg.services.state.AbstractState;

/**
 * The state of a configuration revision, as the bits of cmg.services.state.State. The run states
 * (stopped, started, assigning, starting, stopping, draining, unassigned) exclude each other;
 * the other bits (locks, protection) are kept apart from them.
 */
public class ConfigState extends AbstractState {

	private static final long serialVersionUID = 1L;

	private static final long RUN_STATES = UNASSIGNED | STOPPED | STARTED | ASSIGNING | STARTING | STOPPING | DRAINING;

	public ConfigState() {
		this(UNASSIGNED);
	}

	public ConfigState(long aState) {
		state = aState;
	}

	private void setRunState(long aState) {
		state = (state & ~RUN_STATES) | aState;
	}

	public void setUnassigned() {
		setRunState(UNASSIGNED);
	}

	public void setAssigning() {
		setRunState(ASSIGNING);
	}

	public void setStarting() {
		setRunState(STARTING);
	}

	public void setStarted() {
		setRunState(STARTED);
	}

	public void setStopping() {
		setRunState(STOPPING);
	}

	public void setStopped() {
		setRunState(STOPPED);
	}

	public void setDraining() {
		setRunState(DRAINING);
	}

	public boolean isUnassigned() {
		return isStateEnabled(UNASSIGNED);
	}

	public boolean isAssigning() {
		return isStateEnabled(ASSIGNING);
	}

	public boolean isStarting() {
		return isStateEnabled(STARTING);
	}

	public boolean isStarted() {
		return isStateEnabled(STARTED);
	}

	public boolean isStopping() {
		return isStateEnabled(STOPPING);
	}

	public boolean isStopped() {
		return isStateEnabled(STOPPED);
	}

	public boolean isDraining() {
		return isStateEnabled(DRAINING);
	}
}
