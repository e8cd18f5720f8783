/*
 * Accumulates, over one pass through a set of loggers, three flags for each of six logger groups:
 * at debug, changed to debug, reset from debug. Every setter ORs its argument into its fields, so
 * once a flag is true no later call clears it; all start false, and an instance has no reset, so
 * each pass needs a new one. Getters only read the fields.
 */
package com.ericsson.cm.common.logging.util;

/**
 * What a change of the logger settings did to the six groups of loggers (business, module,
 * transaction, manager, tracer and the others): whether a logger of the group is at a debug level,
 * whether one was changed to such a level, and whether one was raised out of it. Each is set once
 * any logger of the group gives it.
 */
public class LevelChangedToDebugFlag {

	/**
	 * The eighteen fields form six triples, one per group, each triple written only by that
	 * group's two setters.
	 */
	private boolean business;

	private boolean businessChangedToDebug;

	private boolean businessResetFromDebug;

	private boolean module;

	private boolean moduleChangedToDebug;

	private boolean moduleResetFromDebug;

	private boolean transaction;

	private boolean transactionChangedToDebug;

	private boolean transactionResetFromDebug;

	private boolean manager;

	private boolean managerChangedToDebug;

	private boolean managerResetFromDebug;

	private boolean tracer;

	private boolean tracerChangedToDebug;

	private boolean tracerResetFromDebug;

	private boolean unknown;

	private boolean unknownChangedToDebug;

	private boolean unknownResetFromDebug;

	public boolean isBusiness() {
		return business;
	}

	public void setBusiness(boolean isAtDebug) {
		// OR keeps an earlier true: setBusiness(true) then setBusiness(false) leaves business
		// true, so the result means some logger was at debug, not the last one.
		business |= isAtDebug;
	}

	public boolean isBusinessLogLevelChangedToDebug() {
		return businessChangedToDebug;
	}

	public boolean isBusinessLogLevelResetFromDebug() {
		return businessResetFromDebug;
	}

	/**
	 * Takes both change flags in one call and ORs each into its own field; neither argument
	 * affects the other.
	 */
	public void setBusinessLogLevelChanged(boolean isChangedToDebug, boolean isResetFromDebug) {
		// Calls with (true, false) then (false, true) leave both businessChangedToDebug and
		// businessResetFromDebug true, so both can hold for one instance.
		businessChangedToDebug |= isChangedToDebug;
		businessResetFromDebug |= isResetFromDebug;
	}

	public boolean isModule() {
		return module;
	}

	public void setModule(boolean isAtDebug) {
		module |= isAtDebug;
	}

	public boolean isModuleLogLevelChangedToDebug() {
		return moduleChangedToDebug;
	}

	public boolean isModuleLogLevelResetFromDebug() {
		return moduleResetFromDebug;
	}

	public void setModuleLogLevelChanged(boolean isChangedToDebug, boolean isResetFromDebug) {
		moduleChangedToDebug |= isChangedToDebug;
		moduleResetFromDebug |= isResetFromDebug;
	}

	public boolean isTransaction() {
		return transaction;
	}

	public void setTransaction(boolean isAtDebug) {
		transaction |= isAtDebug;
	}

	public boolean isTransactionLogLevelChangedToDebug() {
		return transactionChangedToDebug;
	}

	public boolean isTransactionLogLevelResetFromDebug() {
		return transactionResetFromDebug;
	}

	public void setTransactionLogLevelChanged(boolean isChangedToDebug, boolean isResetFromDebug) {
		transactionChangedToDebug |= isChangedToDebug;
		transactionResetFromDebug |= isResetFromDebug;
	}

	public boolean isManager() {
		return manager;
	}

	public void setManager(boolean isAtDebug) {
		manager |= isAtDebug;
	}

	public boolean isManagerLogLevelChangedToDebug() {
		return managerChangedToDebug;
	}

	public boolean isManagerLogLevelResetFromDebug() {
		return managerResetFromDebug;
	}

	public void setManagerLogLevelChanged(boolean isChangedToDebug, boolean isResetFromDebug) {
		managerChangedToDebug |= isChangedToDebug;
		managerResetFromDebug |= isResetFromDebug;
	}

	public boolean isTracer() {
		return tracer;
	}

	public void setTracer(boolean isAtDebug) {
		tracer |= isAtDebug;
	}

	public boolean isTracerLogLevelChangedToDebug() {
		return tracerChangedToDebug;
	}

	public boolean isTracerLogLevelResetFromDebug() {
		return tracerResetFromDebug;
	}

	public void setTracerLogLevelChanged(boolean isChangedToDebug, boolean isResetFromDebug) {
		tracerChangedToDebug |= isChangedToDebug;
		tracerResetFromDebug |= isResetFromDebug;
	}

	public boolean isUnknown() {
		return unknown;
	}

	/**
	 * Accumulates the same way as the five named groups; which logger counts as unknown is decided
	 * by the caller.
	 */
	public void setUnknown(boolean isAtDebug) {
		unknown |= isAtDebug;
	}

	public boolean isUnknownLogLevelChangedToDebug() {
		return unknownChangedToDebug;
	}

	public boolean isUnknownLogLevelResetFromDebug() {
		return unknownResetFromDebug;
	}

	public void setUnknownLogLevelChanged(boolean isChangedToDebug, boolean isResetFromDebug) {
		// As with every other pair, a reset after a change does not clear the change flag: both
		// remain true.
		unknownChangedToDebug |= isChangedToDebug;
		unknownResetFromDebug |= isResetFromDebug;
	}
}
