package cmg.util.expirywatcher;

/**
 * The time at which an expirable expires. Two time stamps of the same time are told apart by
 * their id, so that an expiry watcher keeps both.
 */
public class TimeStamp implements Comparable<TimeStamp> {

	private final long timeStamp;
	private final String id;

	public TimeStamp(long timeStamp, String id) {
		this.timeStamp = timeStamp;
		this.id = id;
	}

	public long getTimeStamp() {
		return timeStamp;
	}

	public String getId() {
		return id;
	}

	@Override
	public int compareTo(TimeStamp other) {
		if (timeStamp != other.timeStamp) {
			return timeStamp < other.timeStamp ? -1 : 1;
		}
		return String.valueOf(id).compareTo(String.valueOf(other.id));
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof TimeStamp && compareTo((TimeStamp) obj) == 0;
	}

	@Override
	public int hashCode() {
		return (int) (timeStamp ^ (timeStamp >>> 32)) * 31 + String.valueOf(id).hashCode();
	}

	@Override
	public String toString() {
		return id + "@" + timeStamp;
	}
}
