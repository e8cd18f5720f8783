package cmg.stdapp.wsfe.parlayx.requests;

/**
 *
 * For ChargeReservedVolume operation
 * 
 *
 */
public class RV_ChargeReservation extends ParlayXRequest {

	/**
	 * ChargeReservedVolume operation
	 * 
	 * @param reservationIDIn
	 * @param volumeIn
	 * @param billingTextIn
	 * @param referensCodeIn
	 */
	public RV_ChargeReservation(String reservationIDIn,
			long volumeIn, String billingTextIn, String referensCodeIn) {
		super();
		super.setBillingText(billingTextIn);
		super.addParameter("ParlayX_ReservationID",
				reservationIDIn);
		super.addParameter("ParlayX_ReferenceCode",
				referensCodeIn);
		// The long volume is boxed to a Long in the map, unlike the BigDecimal amount used by the
		// amount-based requests.
		super.addParameter("ParlayX_Volume", volumeIn);
		super.setOperation(10);
	}
}
