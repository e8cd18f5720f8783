package cmg.stdapp.nokia_iacc;

/**
 * Monitoring interface of the watcher that expires the IACC credit reservations.
 */
public interface ReservationWatcherMBean {

	int getNumberOfReservations();

	/**
	 * @return whole seconds until the reservation of the session expires, or -1 for an unknown
	 *         session
	 */
	long getSessionTimeLeft(String sessionId);
}
