/*
 * Builds a request that adds an amount to an existing reservation, storing the reservation id and
 * the amount in the parameter map, with its own billing text and operation code 1.
 */
package cmg.stdapp.wsfe.parlayx.requests;

import java.math.BigDecimal;

/**
 * For ReserveAdditionalAmount operation
 * 
 *
 */
public class RA_ReserveAdditionalAmount extends ParlayXRequest {

	/**
	 * ReserveAdditionalAmount operation
	 * 
	 * @param reservationIdentifierIn
	 * @param amountIn
	 * @param billingTextIn
	 */
	public RA_ReserveAdditionalAmount (
			String reservationIdentifierIn,
			BigDecimal amountIn,
			String billingTextIn)
	{
		super ();
		super.setBillingText (billingTextIn);
		super.addParameter("ParlayX_ReservationID", reservationIdentifierIn);
		super.addParameter("ParlayX_Amount", amountIn);
		super.setOperation(1);
	}
	

}
