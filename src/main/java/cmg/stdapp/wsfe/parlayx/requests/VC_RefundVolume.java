package cmg.stdapp.wsfe.parlayx.requests;

import org.apache.axis.types.URI;
import org.telvivex.www.schema.parlayx.common.v1_0.EndUserIdentifier;

/**
 * For RefundVolume operation - partial or full payment refund
 * 
 * 
 */
public class VC_RefundVolume extends ParlayXRequest {

    /**
     * RefundVolume operation (EndUserIdentifier)
     * 
     * @param endUserIdentifierIn
     * @param volumeIn
     * @param billingTextIn
     * @param referenceIn
     */
    public VC_RefundVolume(EndUserIdentifier endUserIdentifierIn, long volumeIn, String billingTextIn,
            String referenceIn) {
        // Same keys as VC_ChargeVolume, so code 6 alone marks the request as a refund.
        super();
        super.setEndUserIdentifier(endUserIdentifierIn);
        super.addParameter("ParlayX_Volume", volumeIn);
        super.setBillingText(billingTextIn);
        super.addParameter("ParlayX_ReferenceCode", referenceIn);
        super.setOperation(6);
    }

    /**
     * RefundVolume operation (URI)
     * 
     * @param endUserIdentifierIn
     * @param volumeIn
     * @param billingTextIn
     * @param referenceIn
     */
    public VC_RefundVolume(URI endUserIdentifierIn, long volumeIn, String billingTextIn, String referenceIn) {
        // The URI overload sets end_user_id only; user_id stays null.
        super();
        super.setEndUserIdentifier(endUserIdentifierIn);
        super.addParameter("ParlayX_Volume", volumeIn);
        super.setBillingText(billingTextIn);
        super.addParameter("ParlayX_ReferenceCode", referenceIn);
        super.setOperation(6);
    }
}
