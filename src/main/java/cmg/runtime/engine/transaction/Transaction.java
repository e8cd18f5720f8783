/*
 * Declares a transaction that runs as a Runnable, can be cloned, split and ordered, and carries a
 * map event between the activities of its master transaction. getState and getLastState report its
 * TransactionState, in which TIMEOUT, FAILED and FINAL are the final states. The timing getters
 * give durations and timestamps in long values, and a trace and an activity stack hold the
 * activities it has passed.
 */
package cmg.runtime.engine.transaction;

import cmg.services.Activity;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.ActivityMasterInterface;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.MapEvent;

import java.util.List;

/**
 * One branch of a master transaction: carries the map event from activity to activity.
 */
public interface Transaction extends Runnable, Cloneable, Comparable<Transaction> {

	MasterTransaction getMaster();

	long getId();

	long getGlobalId();

	int getSeqNo();

	String getFQId();

	MapEvent getEvent();

	void setEvent(MapEvent event);

	void enqueue();

	void activate();

	void suspend();

	void resume();

	void timeout();

	void fail();

	void terminate();

	void finish();

	TransactionState getState();

	TransactionState getLastState();

	Activity getNextActivity();

	/**
	 * The setter takes an ActivityMasterInterface while getNextActivity returns an Activity.
	 */
	void setNextActivity(ActivityMasterInterface activity);

	Activity getCurrentActivity();

	Activity getLatestActivity();

	Transaction clone();

	Transaction split();

	boolean isFinished();

	List<TraceEntry> getTrace();

	void pushTrace(ActivityMasterInterface activity);

	/**
	 * @return how long the transaction stayed in the state that it left last, in milliseconds
	 */
	long getStateDeltaTime();

	long getProcessingTime();

	long getQueueTime();

	long getTotalTime();

	long getSuspendedTime();

	long getInitialTime();

	long getLastTransitionTimeStamp();

	/**
	 * The snapshot time is whatever the caller last passed to setSnapshotTime.
	 */
	long getSnapshotTime();

	void setSnapshotTime(long timestamp);

	String getDescriptionText();

	void setDescriptionText(String descriptionText);

	/**
	 * pushStack takes an ActivityMasterInterface, but popStack and peekStack return Activity.
	 */
	void pushStack(ActivityMasterInterface element);

	Activity popStack();

	Activity peekStack();

	StringBuilder addTransactionInfo(StringBuilder bob);

	boolean isInitiator(ActivityMasterInterface activity);
}
