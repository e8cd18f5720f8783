package cmg.stdapp.wsfe.parlayx.requests;

import java.math.BigDecimal;

import org.apache.axis.types.URI;
import org.telvivex.www.schema.parlayx.common.v1_0.EndUserIdentifier;

/**
 * For ReserveAmount operation - lock amount of money
 * 
 *
 */
public class RA_ReserveAmount extends ParlayXRequest {

	/**
	 * ReserveAmount operation
	 * 
	 * @param endUserIdentifierIn
	 * @param amountIn
	 * @param billingTextIn
	 */
	public RA_ReserveAmount(EndUserIdentifier endUserIdentifierIn, BigDecimal amountIn, String billingTextIn) {
		// Neither a reference code nor a reservation id is supplied. Code 0 equals the default of
		// operation.
		super();
		super.setBillingText(billingTextIn);
		super.setEndUserIdentifier(endUserIdentifierIn);
		super.addParameter("ParlayX_Amount", amountIn);
		super.setOperation(0);
	}

	/**
	 * ReserveAmount operation where end user id is URI
	 * 
	 * @param endUserIdentifierIn
	 * @param amountIn
	 * @param billingTextIn
	 */
	public RA_ReserveAmount(URI endUserIdentifierIn, BigDecimal amountIn, String billingTextIn) {
		super();
		super.setBillingText(billingTextIn);
		// The URI overload sets end_user_id only; user_id stays null.
		super.setEndUserIdentifier(endUserIdentifierIn);
		super.addParameter("ParlayX_Amount", amountIn);
		super.setOperation(0);
	}
}
