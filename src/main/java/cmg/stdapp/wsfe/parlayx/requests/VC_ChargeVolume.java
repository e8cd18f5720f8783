package cmg.stdapp.wsfe.parlayx.requests;

import org.apache.axis.types.URI;
import org.telvivex.www.schema.parlayx.common.v1_0.EndUserIdentifier;

/**
 * For ChargeVolume operation - debit volume
 * 
 * 
 */
public class VC_ChargeVolume extends ParlayXRequest {

    /**
     * ChargeVolume operation (EndUserIdentifier)
     * 
     * @param endUserIdentifierIn
     * @param volumeIn
     * @param billingTextIn
     * @param referenceIn
     */
    public VC_ChargeVolume(EndUserIdentifier endUserIdentifierIn, long volumeIn, String billingTextIn,
            String referenceIn) {
        // Billing text is set after the parameters here. The order does not matter because each
        // call writes a separate field or map key.
        super();
        super.setEndUserIdentifier(endUserIdentifierIn);
        super.addParameter("ParlayX_Volume", volumeIn);
        super.setBillingText(billingTextIn);
        super.addParameter("ParlayX_ReferenceCode", referenceIn);
        // VC_RefundVolume sends the same keys with code 6, so code 4 is the only thing that
        // separates a charge from a refund.
        super.setOperation(4);
    }

    /**
     * ChargeVolume operation (URI)
     * 
     * @param endUserIdentifierIn
     * @param volumeIn
     * @param billingTextIn
     * @param referenceIn
     */
    public VC_ChargeVolume(URI endUserIdentifierIn, long volumeIn, String billingTextIn, String referenceIn) {
        super();
        // The URI overload sets end_user_id only; user_id stays null.
        super.setEndUserIdentifier(endUserIdentifierIn);
        super.addParameter("ParlayX_Volume", volumeIn);
        super.setBillingText(billingTextIn);
        super.addParameter("ParlayX_ReferenceCode", referenceIn);
        super.setOperation(4);
    }

}
