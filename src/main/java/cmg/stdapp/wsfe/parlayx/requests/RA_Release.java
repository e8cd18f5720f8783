package cmg.stdapp.wsfe.parlayx.requests;

/**
 * For Release operation - unlock reserved amount
 *
 */
public class RA_Release extends ParlayXRequest {

	/**
	 * Release operation
	 * 
	 * @param reservationIdentifier
	 */
	public RA_Release (String reservationIdentifier)
	{
		// Only the reservation id is sent, and the billing text stays empty.
		super();
		super.addParameter("ParlayX_ReservationID",reservationIdentifier);
		super.setOperation(3);
	}
}
