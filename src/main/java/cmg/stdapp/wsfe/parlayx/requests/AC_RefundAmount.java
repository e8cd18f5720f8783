package cmg.stdapp.wsfe.parlayx.requests;

import java.math.BigDecimal;

import org.apache.axis.types.URI;
import org.telvivex.www.schema.parlayx.common.v1_0.EndUserIdentifier;

/**
 * For RefundAmount operation - partial or full payment refund
 * 
 *
 */
public class AC_RefundAmount extends ParlayXRequest {

	/**
	 * For operation RefundAmount
	 * @param endUserIdentifierIn
	 * @param amountIn
	 * @param billingTextIn
	 * @param referenceIn
	 */
	public AC_RefundAmount(EndUserIdentifier endUserIdentifierIn, BigDecimal amountIn, String billingTextIn, String referenceIn) {
		// Same parameter keys as AC_ChargeAmount, so the operation code 13 is the only thing that
		// tells a refund apart from a charge.
		super();
		super.setBillingText(billingTextIn);
		super.setEndUserIdentifier(endUserIdentifierIn);
		super.addParameter("ParlayX_Amount", amountIn);
		super.addParameter("ParlayX_ReferenceCode", referenceIn);
		super.setOperation(13);
	}

	/**
	 * For RefundAmount operation where end user id is URI
	 * @param endUserIdentifierIn
	 * @param amountIn
	 * @param billingTextIn
	 * @param referenceIn
	 */
	public AC_RefundAmount(URI endUserIdentifierIn, BigDecimal amountIn, String billingTextIn, String referenceIn) {
		super ();
		super.setBillingText (billingTextIn);
		// The URI overload sets end_user_id only; user_id stays null.
		super.setEndUserIdentifier(endUserIdentifierIn);
		super.addParameter("ParlayX_Amount", amountIn);
		super.addParameter("ParlayX_ReferenceCode", referenceIn);
		super.setOperation(13);
	}
}
