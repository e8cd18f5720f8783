package cmg.runtime.engine.transaction;

import cmg.runtime.engine.processing.ProcessingResults;
import cmg.services.Activity;
import cmg.services.mapevent.MapEventImpl;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.ActivityMasterInterface;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.mapevent.MapEvent;

import java.util.ArrayList;
import java.util.Deque;
import java.util.EmptyStackException;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;

/**
 * 
 * A wrapper for a transaction instance
 * 
 */
public class TransactionImpl implements cmg.runtime.engine.transaction.Transaction {

	/* *************************************************** */
	/* Private fields */
	/* *************************************************** */

	/* transaction state */
	private TransactionState myState = TransactionState.INITIAL;
	/**
	 * Null until the first transition.
	 */
	private TransactionState lastState = null;

	/* The master transaction to which this transaction belongs. */
	private MasterTransaction myMaster;

	private MapEvent myEvent;

	/* Id of this instance, if fork (for composite transactions) */
	private int seqNo = 0;

	/* Current state timestamp */
	private long enterTS = 0;
	/**
	 * Duration of the last left state, e.g. entered at 1000 ms and left at 1250 ms gives 250.
	 */
	private long lastStateDeltaTime = 0;

	/* Accumulated interval for state */
	/** Accumulated queue waiting time */
	private long queueTime = 0;
	/** Accumulated time doing processing */
	private long processingTime = 0;
	/** Accumulated suspended time */
	private long suspendedTime = 0;
	/** Accumulated initial state time */
	private long initialTime = 0;

	/** The next activity */
	private Activity nextActivity;

	/** The latest activity */
	private Activity latestActivity;

	private Deque<Activity> callStack = new LinkedList<Activity>();

	/* Trace during model execution */
	private List<TraceEntry> myTrace = new LinkedList<TraceEntry>();

	/** Object used for synchronization */
	private Object mutex = new Object();

	/** The snapshot request time */
	private long mySnapshotTimestamp;

	/** Description text, typically failure text. */
	private String descriptionText = "Not available";

	/** Holds the transactionId in whatever thread processes its steps */
	public static ThreadLocal<Long> transactionId = new InheritableThreadLocal<Long>();

	/* *************************************************** */
	/* Constructors */
	/* *************************************************** */

	/**
	 * @param aMaster
	 */
	public TransactionImpl(MasterTransaction aMaster) {
		// Stamped first, so the INITIAL time is counted from construction.
		this.enterTS = makeTimeStamp();
		myMaster = aMaster;
		// set the initiator as latest activity
		latestActivity = (Activity) aMaster.getTransactionInitiator()
				.getActivity();
		// Every instance registers itself with its master when created; split registers clones the
		// same way.
		aMaster.append(this);
	}

	/* *************************************************** */
	/* Public methods */
	/* *************************************************** */

	/**
	 * @return the master transaction
	 */
	public MasterTransaction getMaster() {
		return myMaster;
	}

	/**
	 * @return the id
	 */
	public long getId() {
		return getMaster().getId();
	}

	@Override
	public long getGlobalId() {
		return getMaster().getGlobalId();
	}

	/**
	 * @return the seqNo
	 */
	public int getSeqNo() {
		return seqNo;
	}

	/**
	 * Gets the full id of this instance, syntax is [id.seqno]
	 * 
	 * @return The full id string
	 */
	public String getFQId() {
		// For example, id 42 with seqNo 3 gives "42.3".
		return new StringBuilder().append(getId()).append('.')
				.append(getSeqNo()).toString();
	}

	/**
	 * @return the handler
	 */
	public TransactionHandler getTransactionHandler() {
		return (TransactionHandler) getMaster().getHandler();
	}

	/**
	 * @return the event
	 */
	public MapEvent getEvent() {
		return myEvent;
	}

	/**
	 * @param event
	 */
	public void setEvent(MapEvent event) {
		myEvent = event;
	}

	/** Change the transaction state to enqueued */
	public void enqueue() {
		setState(TransactionState.QUEUED);
	}

	/** Change the transaction state to active */
	public void activate() {
		setState(TransactionState.PROCESSING);
	}

	/** Change the transaction state to suspended */
	public void suspend() {
		setState(TransactionState.WAITING);
	}

	/** Set the transaction to timeout */
	public void timeout() {
		setState(TransactionState.TIMEOUT);
	}

	/** Terminate the transaction with a failure */
	public void fail() {
		setState(TransactionState.FAILED);
	}

	/** Terminate the transaction successfully */
	public void terminate() {
		setState(TransactionState.FINAL);
	}

	/** Resume the transaction */
	public void resume() {
		enqueue();
	}

	/** Signal the transaction is completed */
	public void finish() {
	}

	/**
	 * @param aState
	 */
	private void setState(TransactionState aState) {
		// Once the state is final, every later transition is ignored, so the first end state
		// reached is the one that stays.
		if (!isFinished()) {
			// Taken before exitState, because the inc*Time calls there add this value to the
			// counter of the state being left.
			lastStateDeltaTime = makeTimeStamp() - enterTS;
			lastState = myState;
			// Runs while myState still holds the old state, so exitState switches on the state
			// being left.
			exitState(aState);
			myState = aState;
			enterTS = makeTimeStamp();
			// Runs after myState is assigned, so enterState switches on the new state; the
			// argument passed is not used.
			enterState(lastState);
		}
	}

	/**
	 * @param previousState
	 */
	private void enterState(TransactionState previousState) {
		switch (myState) {
		case FAILED:
			setDescriptionText("Failed in " + getCurrentActivity().getName());
			getMaster().subTransactionEnded();
			break;
		case FINAL:
			setDescriptionText("Successful in "
					+ getCurrentActivity().getName());
			if (isInitiator(getLatestActivity())) {
				getMaster().initiatorReachedOk(this);
			}
			getMaster().subTransactionEnded();
			break;
		case QUEUED:
			getTransactionHandler().enqueue(this); // add to queue manager
			break;
		case TIMEOUT:
			setDescriptionText("Timeout in " + getCurrentActivity().getName());
			getMaster().subTransactionEnded();
			break;
		case WAITING:
			// Entering WAITING notifies the next activity, while leaving WAITING notifies the
			// latest one; setNextActivity in between makes these two different activities.
			nextActivity.transactionSuspended();
			break;
		default:
			break;
		}
	}

	/**
	 * @param newState
	 */
	private void exitState(TransactionState newState) {
		switch (myState) {
		case INITIAL:
			incInitialTime();
			break;
		case PROCESSING:
			incProcessingTime();
			break;
		case QUEUED:
			incQueueTime();
			break;
		case WAITING:
			incSuspendedTime();
			latestActivity.transactionResumed();
			break;
		default:
			break;
		}
	}

	/** @return the current state */
	public TransactionState getState() {
		return myState;
	}

	/** @return the previous state */
	public TransactionState getLastState() {
		return lastState;
	}

	/** @return the current unix timestamp */
	private long makeTimeStamp() {
		return System.currentTimeMillis();
	}

	/** @return the next activity */
	public Activity getNextActivity() {
		return nextActivity;
	}

	/** @param activity the next activity to set */
	public void setNextActivity(ActivityMasterInterface activity) {
		// The outgoing next activity becomes the latest; a null argument does not clear
		// latestActivity.
		if (nextActivity != null) {
			// Previous next is now latest
			latestActivity = nextActivity;
		}
		nextActivity = (Activity) activity;

		// Terminate transaction if this has been marked with no next
		if (nextActivity == null) {
			// A null next activity ends the transaction as successful (FINAL).
			terminate();
		}

		if (myEvent != null) {
			//I have an event, check if systems differ between activities
			if(latestActivity != null && nextActivity != null){
				// Configs are compared by identity; the event's name space broker is switched only
				// when the next activity's config is a different object.
				if(!(latestActivity.getSystem().getConfig() == nextActivity.getSystem().getConfig())) {
					getEvent().setNameSpaceBroker(nextActivity.getSystem().getConfig().getNameSpaceBroker());
				}
			}
		}
	}

	/**
	 * Clone the transaction engine
	 */
	@Override
	public Transaction clone() {
		try {
			TransactionImpl copy = (TransactionImpl) super.clone();
			synchronized (mutex) {
				/* The copy gets its own mutex */
				copy.mutex = new Object();

				/* Do not copy text */
				copy.descriptionText = "";

				/* Ensure the latest activity is set */
				copy.latestActivity = latestActivity;

				// Increments the original, not the copy: with seqNo 0 the copy keeps 0 and the
				// original moves to 1, so the two are told apart by seqNo.
				++seqNo;

				if (getEvent() != null) {
					MapEvent newEvent = (MapEvent)((MapEventImpl) getEvent()).clone();
					copy.setEvent(newEvent);
				}

				/* Ensure a new trace instance */
				copy.myTrace = new ArrayList<TraceEntry>();
				
				//Add the last trace item
				if(myTrace.size()>0) {
					// The copy's trace starts with only the original's last entry.
					copy.myTrace.add(myTrace.get(myTrace.size()-1));
				}
				/* Do a shallow copy of the call stack */
				copy.callStack = new LinkedList<Activity>(copy.callStack);
			}
			return copy;
		} catch (CloneNotSupportedException e) {
			// On CloneNotSupportedException the same instance comes back, so split would register
			// it with the master a second time.
			return this;
		}
	}

	@Override
	public Transaction split() {
		/* Clone the transaction instance */
		Transaction copy = clone();
		/* Ensure it is registered with the master transaction */
		getMaster().append(copy);
		return copy;
	}

	/**
	 * Orders by master id and then seqNo; equals and hashCode use the same two fields.
	 */
	@Override
	public int compareTo(Transaction another) {
		if (getId() == another.getId()) {
			if (getSeqNo() == another.getSeqNo()) {
				return 0;
			} else if (getSeqNo() < another.getSeqNo()) {
				return -1;
			} else {
				return 1;
			}
		} else if (getId() < another.getId()) {
			return -1;
		} else {
			return 1;
		}
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj instanceof TransactionImpl) {
			return 0 == compareTo((TransactionImpl) obj);
		}
		return false;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// The id is truncated to int, and equal instances still hash alike.
		result = prime * result + (int) getId();
		result = prime * result + getSeqNo();
		return result;
	}

	public boolean isFinished() {
		return getState().isFinal();
	}

	@Override
	public Activity getCurrentActivity() {
		if (getNextActivity() != null) {
			return getNextActivity();
		}
		return getLatestActivity();
	}

	@Override
	public Activity getLatestActivity() {
		return latestActivity;
	}

	// ==================================================================
	// TRACE FUNCTIONS
	// ==================================================================

	/**
	 * @return the duration of the last left state
	 */
	public long getStateDeltaTime() {
		return lastStateDeltaTime;
	}

	@Override
	public List<TraceEntry> getTrace() {
		return myTrace;
	}

	/**
	 * @param activity
	 */
	public void pushTrace(ActivityMasterInterface activity) {
		// The sequence is taken and checked even when tracing is OFF.
		long traceSequence = getMaster().getNextSequence();
		((TransactionHandler) getMaster().getHandler()).checkSequence(this,
				traceSequence);
		int level = getMaster().getTraceLevel().intValue();
		if (level < Level.OFF.intValue()) {
			MapEvent evt = null;
			// The event is attached only at INFO or finer, and only if the new or the latest
			// activity has trace enabled.
			if (level <= Level.INFO.intValue()
					&& ((activity != null && activity.isTraceEnabled()) || (latestActivity != null && latestActivity
							.isTraceEnabled()))) {
				evt = getEvent();
			}
			myTrace.add(new TraceEntry(latestActivity, activity, getState(),
					evt, getGlobalId(), traceSequence, getMaster()
							.getTraceLevel()));
		}
	}

	/**
	 * Each call adds the last left state's duration again, so a call outside setState counts it
	 * twice.
	 */
	public void incProcessingTime() {
		processingTime += getStateDeltaTime();
	}

	public long getProcessingTime() {
		return processingTime;
	}

	public void incQueueTime() {
		queueTime += getStateDeltaTime();
	}

	public long getQueueTime() {
		return queueTime;
	}

	public long getTotalTime() {
		// Measured up to the last state transition, not up to now.
		return enterTS - getMaster().getStartTime();
	}

	public void incSuspendedTime() {
		suspendedTime += getStateDeltaTime();
	}

	public long getSuspendedTime() {
		return suspendedTime;
	}

	public void incInitialTime() {
		initialTime += getStateDeltaTime();
	}

	public long getInitialTime() {
		return initialTime;
	}

	public long getLastTransitionTimeStamp() {
		return enterTS;
	}

	public long getSnapshotTime() {
		return mySnapshotTimestamp;
	}

	public void setSnapshotTime(long timestamp) {
		mySnapshotTimestamp = timestamp;
	}

	/**
	 * @return the descriptionText
	 */
	public String getDescriptionText() {
		return descriptionText;
	}

	/**
	 * @param descriptionText the descriptionText to set
	 */
	public void setDescriptionText(String descriptionText) {
		this.descriptionText = descriptionText;
	}

	public void pushStack(ActivityMasterInterface element) {
		callStack.push((Activity) element);
	}

	public Activity popStack() {
		// LinkedList.pop throws NoSuchElementException on an empty stack.
		return callStack.pop();
	}

	public Activity peekStack() {
		try {
			// Deque.peek returns null when the stack is empty.
			return callStack.peek();
		} catch (EmptyStackException e) {
			return null;
		}
	}

	public void run() {
		// Inheritable, so threads started from this thread see the same id.
		transactionId.set(getId());
		Activity next = getNextActivity();
		activate();
		ProcessingResults result = ProcessingResults.SUCCESS;
		// The loop ends on a null next activity or on any result other than SUCCESS; only CRITICAL
		// marks the transaction failed.
		while (next != null && result == ProcessingResults.SUCCESS) {
			// Checked before each activity, because a timeout can be set while an activity is
			// running.
			if (getState() == TransactionState.TIMEOUT) {
				((TransactionHandler) myMaster
						.getHandler())
						.getLogger()
						.severe(
								"Stopped processing of transaction "
										+ getId()
										+ " due to transaction timeout. Current activity: "
										+ getCurrentActivity().getName());
				break;
			}
			try {
				pushTrace(next);
				result = next.process(this);
				if (result == ProcessingResults.CRITICAL) {
					fail();
					return;
				}
				// Re-read after process, because the activity sets the next one through
				// setNextActivity.
				next = getNextActivity();
			} catch (Exception e) {
				String currentActivityName = getCurrentActivity().getName();
				
				// Fail the transaction and stop execution here
				fail();

				StringBuilder strBuff = new StringBuilder();
				strBuff.append("Processing error, current activity was '")
						.append(currentActivityName);
				strBuff.append("', next activity was ");
				strBuff.append("'").append(next.getName()).append(
						"'\n Exception was: ");
				strBuff.append(e).append("\n Message: ");

				StackTraceElement[] trace = e.getStackTrace();
				strBuff.append(e.toString()).append("\n");
				for (int i = 0; i < trace.length; i++) {
					strBuff.append(trace[i].toString()).append("\n");
				}
				((TransactionHandler) myMaster.getHandler()).getLogger().severe(strBuff.toString());
				return; // Stop the transaction
			}
		}
	}
	
	/**
	 * Adds TransactionId, FullyQualifiedId, GlobalId, and the master state to the stringbuilder.
	 * @param bob the stringbuilder
	 * @return the same StringBuilder with information appended.
	 */
	public StringBuilder addTransactionInfo(StringBuilder bob) {
		String fqid = getFQId();
		Long tid = getId();
		Long gid = getGlobalId();
		String tt = getMaster()!=null ? getMaster().getState() : null;
		bob.append(" TID:").append(tid==null?"?":tid);
		bob.append(" FQID:").append(fqid==null?"?":fqid);
		bob.append(" GID:").append(gid==null?"?":gid);
		bob.append(" TT:").append(tt==null?"?":tt);
		return bob;
	}

	@Override
	public boolean isInitiator(ActivityMasterInterface activity) {
		// Anything that is not a TransactionInitiator is never the initiator.
		if (activity instanceof TransactionInitiator) {
			return getMaster().getTransactionInitiator().equals(activity);
		} else {
			return false;
		}
	}
}
