package cmg.protocols.parlay.cs;

import java.io.Serializable;

/**
 * This class is a helper class for the charging manager and the charging session.
 */
public final class SortableSessionContainer implements Serializable, Comparable<SortableSessionContainer> {

	/** The serial version uid value */
	private static final long serialVersionUID = -7698749160490175812L;

	/** The IpChargingSession associated with this SortableSessionContainer */
	final IpChargingSessionImpl session;

	/**
	 * The end time for this session. 
	 */
	long endTime;

	/** Flag is true if the session is in temp reservation state */
	final boolean reservation;

	/** Holds a key for temp reservation SortableSessionContainers */
	String key;

	/**
	 * This is the constructor for the SortableSessionContainer.
	 */
	SortableSessionContainer(IpChargingSessionImpl theSession,
							 long theEndTime,
							 boolean toReserve) {

		this.session = theSession;
		this.endTime = theEndTime;
		this.reservation = toReserve;
	}

	/**
	 * This method compares two SortableSessionContainers, sorting them by their end time
	 * and then by their session id.
	 * 
	 * @see java.lang.Comparable#compareTo(Object)
	 */
	@Override
	public int compareTo(SortableSessionContainer other) {

		if (this.endTime < other.endTime) return -1;
		if (this.endTime > other.endTime) return 1;

		if (this.session.getSessionID() == other.session.getSessionID()) return 0;
		if (this.session.getSessionID() < other.session.getSessionID()) return -1;
		return 1;
	}
}
