package cmg.stdapp.nokia_iacc;

/**
 * Monitoring interface of the IACC server.
 */
public interface Nokia_IACC_ServerImplMBean {

	/**
	 * @return the credit reservations not yet committed or cancelled
	 */
	int getNumberOfReservations();
}
