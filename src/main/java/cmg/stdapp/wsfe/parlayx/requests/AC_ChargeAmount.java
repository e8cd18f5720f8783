package cmg.stdapp.wsfe.parlayx.requests;

import java.math.BigDecimal;

import org.apache.axis.types.URI;
import org.telvivex.www.schema.parlayx.common.v1_0.EndUserIdentifier;

/**
 * For ChargeAmount operation -direct debiting
 * 
 *
 */
public class AC_ChargeAmount extends ParlayXRequest {

	
	/**
	 * Only user_id is set here; end_user_id stays null, so the overload chosen decides which
	 * identifier field the request carries.
	 */
	public AC_ChargeAmount(EndUserIdentifier endUserIdentifierIn, BigDecimal amountIn, String billingTextIn, String referenceIn) {
		super();
		super.setBillingText(billingTextIn);
		super.setEndUserIdentifier(endUserIdentifierIn);
		super.addParameter("ParlayX_Amount", amountIn);
		super.addParameter("ParlayX_ReferenceCode", referenceIn);
		// Code 12 marks this request as ChargeAmount and must stay distinct from the codes the
		// other request classes set.
		super.setOperation(12);
	}

	/**
	 * For ChargeAmount operation where end user id is URI
	 * @param endUserIdentifierIn
	 * @param amountIn
	 * @param billingTextIn
	 * @param referenceIn
	 */
	public AC_ChargeAmount(URI endUserIdentifierIn, BigDecimal amountIn, String billingTextIn, String referenceIn) {
		super ();
		super.setBillingText (billingTextIn);
		// The URI overload sets end_user_id only; user_id stays null.
		super.setEndUserIdentifier(endUserIdentifierIn);
		super.addParameter("ParlayX_Amount", amountIn);
		super.addParameter("ParlayX_ReferenceCode", referenceIn);
		super.setOperation(12);
		
	}
}
