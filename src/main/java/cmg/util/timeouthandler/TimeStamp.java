package cmg.util.timeouthandler;

import java.io.Serializable;

public class TimeStamp implements Serializable, Comparable<TimeStamp> {

	private static final long serialVersionUID = 1630303607942698723L;

	private final long expireTime;
	private final int sequenceNumber;
	private final ExpireAction action;

	/**
	 * Use only {@link TimeStampFactory} to create.
	 */
	public TimeStamp(long exp, int seqno, ExpireAction theAction) {
		expireTime = exp;
		sequenceNumber = seqno;
		action = theAction;
	}

	/**
	 * Orders by expiry time, then by sequence number. Stamps equal in both compare as 0, so in a
	 * TreeMap the later one replaces the earlier entry.
	 */
	public int compareTo(TimeStamp other) {

		if (this.getExpireTime() < other.getExpireTime()) {
			return -1;
		} else if (this.getExpireTime() > other.getExpireTime()) {
			return 1;
		} else {

			if (this.getSequenceNumber() < other.getSequenceNumber()) {
				return -1;
			} else if (this.getSequenceNumber() > other.getSequenceNumber()) {
				return 1;
			} else {
				return 0;
			}
		}
	}

	public long getExpireTime() {
		return expireTime;
	}

	public int getSequenceNumber() {
		return sequenceNumber;
	}

	/**
	 * Get the action whose onExpire method is called when the timestamp
	 * expires. The action must have been specified at creation-time by
	 * {@link TimeStampFactory}.
	 * 
	 * @return the action, can be null.
	 */
	public ExpireAction getAction() {
		return action;
	}

}
