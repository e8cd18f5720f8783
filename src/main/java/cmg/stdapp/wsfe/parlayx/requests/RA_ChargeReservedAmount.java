package cmg.stdapp.wsfe.parlayx.requests;

import java.math.BigDecimal;

/**
 * For ChargeReservedAmount operation- debit reserved amount
 * 
 *
 */
public class RA_ChargeReservedAmount extends ParlayXRequest {

	/**
	 * ChargeReservedAmount
	 * @param reservationIdentifierIn
	 * @param amountIn
	 * @param billingTextIn
	 * @param referenceIn
	 */
	public RA_ChargeReservedAmount (
			String reservationIdentifierIn,
			BigDecimal amountIn,
			String billingTextIn,
			String referenceIn)
	{
		// No end user is set. The reservation id alone identifies what is charged, so user_id and
		// end_user_id both stay null.
		super();
		super.setBillingText(billingTextIn);
		super.addParameter("ParlayX_ReservationID", reservationIdentifierIn);
		super.addParameter("ParlayX_Amount", amountIn);
		super.addParameter("ParlayX_ReferenceCode", referenceIn);
		super.setOperation(2);
	}
}
